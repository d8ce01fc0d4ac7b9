/*
 * Splits input records at random into a training output (index 0) and a test output (index 1) in a
 * single pass. Both outputs copy their settings from input dataset 0. Only records sent to
 * training are counted, as transactions and as items, and mergeTasks sums those counts across
 * tasks.
 */
package org.prilelin.algorithms.fimi;

import org.prilelin.debug.Debugger;
import org.prilelin.exception.DatasetException;
import org.prilelin.exception.TaskException;
import org.prilelin.io.AbstractRecordSerializable;
import org.prilelin.io.utils.SparseDataset;
import org.prilelin.io.utils.SparseRecord;
import org.prilelin.task.AbstractIterativeTaskSystemSerializable;
import org.prilelin.task.AbstractTask;

public class TestTrainingPartitionTask extends
        AbstractIterativeTaskSystemSerializable {

    private static final long serialVersionUID = -1724515193158960397L;

    /**
     * Fraction of records sent to training; the default 0.0 sends every record to test.
     */
    private double trainingPercentage = 0.0;

    SparseDataset test;

    SparseDataset training;

    private int iteration = 0;
    long numberofTransactions=0;
    long numberofItems=0;

    @Override
    public boolean beginIteration() {
        // Only iteration 0 runs; every later call returns false.
        if (iteration == 0) {
            Debugger.log("beginiteration:: splitting as test and training...",
                    false);
            return true;
        }
        return false;
    }

    @Override
    public void endIteration() {
        iteration++;

    }

    @Override
    public void mergeTasks(AbstractTask mergeTask) {
        // A copy split a partition of its own: its training counts add to these.
        TestTrainingPartitionTask remoteTask = (TestTrainingPartitionTask) mergeTask;
        numberofTransactions += remoteTask.numberofTransactions;
        numberofItems += remoteTask.numberofItems;
    }

    @Override
    public void finalizeTask() {
        test.close();
        training.close();
    }

    @Override
    public void initializeTask() throws TaskException {
	    setNumOutputDatasets(2);
	    
	    // Each output is created and registered only once, even if initialization repeats.
	    if(training == null){
	        training = new SparseDataset();
	        training.copyFrom((SparseDataset)getInputDataset(0));
	        addOutputDataset(training, 0);
	    }
	    
	    if(test == null){
	        test = new SparseDataset();
	        test.copyFrom((SparseDataset)getInputDataset(0));
	        addOutputDataset(test, 1); 
	    }
    
    }

    @Override
    public void processRecord (
            AbstractRecordSerializable dataRecord) throws TaskException {
        try {
            // Math.random() lies in [0,1), so a fraction of 0.7 sends about 70% of records to
            // training, and a fraction of 1.0 or more sends all of them.
            if (Math.random() < trainingPercentage){
            	numberofTransactions++;
            	// Items are counted per transaction through the sparse record's element count.
            	numberofItems+=((SparseRecord) dataRecord).getNumElements();
                training.appendRecord(dataRecord);
            }
            else
                test.appendRecord(dataRecord);
        } catch (DatasetException e) {
            throw new TaskException(this, e);
        }
    }

    public void setTrainingPercentage(double trgPercentage) {
        // Takes a whole percentage, so 70 becomes 0.7.
        trainingPercentage = trgPercentage/100.0;
    }

	@Override
	public String getTaskName() {
		return "TestTrainingPartitionTask";
	}
	
	public long getNumberofTransactions() {
		return numberofTransactions;
	}

	public long getNumberofItems() {
		return numberofItems;
	}
}
