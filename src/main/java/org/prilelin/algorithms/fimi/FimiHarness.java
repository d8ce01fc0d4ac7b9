package org.prilelin.algorithms.fimi;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.prilelin.algorithms.fimi.costmodel.FimiCostModelConfiguration;
import org.prilelin.algorithms.fimi.costmodel.FimiCostModelProperties;
import org.prilelin.algorithms.fimi.costmodel.FimiStatistics;
import org.prilelin.algorithms.fimi.costmodel.PreProcessedDatasetProps;
import org.prilelin.debug.Debugger;
import org.prilelin.exception.NimbleCheckedRuntimeException;
import org.prilelin.exception.TaskException;
import org.prilelin.io.AbstractDataset;
import org.prilelin.task.AbstractTask;
import org.prilelin.task.AbstractWrapperTaskMaster;

/**
 * Runs the cost model of its parameters' costmodel element on its input transactions: each
 * training run splits, prunes and sorts, and mines with the run's settings.
 */
public class FimiHarness extends AbstractWrapperTaskMaster {

	private static final long serialVersionUID = -2206245788711400474L;

	FimiCostModelConfiguration costModelConfig = new FimiCostModelConfiguration();

	ArrayList<FimiStatistics> statistics = new ArrayList<FimiStatistics>();

	@Override
	public boolean execute() throws TaskException {
		costModelConfig.parseDocument(getPMLConfiguration().getTaskConfig().getParameters());
		try {
			for (FimiCostModelProperties run : costModelConfig.getTrainingProps()) {
				TestTrainingPartitionTask split = split(run.getTrainingPercentage());
				PruneAndSortTask prune = pruneAndSort(split.getOutputDataset(0), run.getMinSupport());
				HybridAprioriPGInMemoryTask mine = new HybridAprioriPGInMemoryTask();
				mine.setMinSupport(run.getMinSupport());
				mine.setMaxItemsetLevel(run.getMaxItemsetLength() - 1);
				if (run.getKitemsetgroups() > 0)
					mine.setKitemsetgroups(run.getKitemsetgroups());
				if (run.getItemspergroup() > 0)
					mine.setItemspergroup(run.getItemspergroup());
				mine.setRandomGroups(run.isRandomGroups());
				mine.setDepthFirst(run.isDepthFirst());
				mine.setChooseStrategy(run.getStrategy());
				mine.setMaxkrandomgroup(run.getMaxkrandomgroup());
				if (run.getMaxItemsPerGroup() > 0)
					mine.setMaxItemsPerGroup(run.getMaxItemsPerGroup());
				if (run.getSequentialCandidateGenerationMaxSize() > 0)
					mine.setSequentialCandidateGenerationMaxSize(run.getSequentialCandidateGenerationMaxSize());
				mine.setVerbose(run.getVerbose());
				mine.setNumberofTransactions(run.getNumberofTransactions() > 0 ? run.getNumberofTransactions() : prune.numberofRecords);
				mine.setNumberofitems(run.getNumberofItems() > 0 ? run.getNumberofItems() : prune.numberofItems);
				mine = (HybridAprioriPGInMemoryTask) runTask(mine, prune.getOd());
				statistics.addAll(mine.getStatistics());
				writeLevelWiseCounts(mine.levelWiseCounts, run.getResultFile());
			}
		} catch (NimbleCheckedRuntimeException | IOException e) {
			throw new TaskException(this, e);
		}
		return true;
	}

	private TestTrainingPartitionTask split(int percentage) throws NimbleCheckedRuntimeException {
		TestTrainingPartitionTask split = new TestTrainingPartitionTask();
		split.setTrainingPercentage(percentage);
		split = (TestTrainingPartitionTask) runTask(split, getInputDataset(0));
		Debugger.log("training transactions = " + split.getNumberofTransactions() + " training items = "
				+ split.getNumberofItems(), false);
		return split;
	}

	/**
	 * A preprocessing run of the same MinSupport gives the RecordSize; else the task reads it from
	 * the parameters.
	 */
	private PruneAndSortTask pruneAndSort(AbstractDataset input, int minSupport) throws NimbleCheckedRuntimeException {
		PruneAndSortTask prune = new PruneAndSortTask();
		prune.setMinSupport(minSupport);
		for (PreProcessedDatasetProps preProcessing : costModelConfig.getPreProcessingConfigs())
			if (preProcessing.getMinSupport() == minSupport)
				prune.setRecordSize(preProcessing.getBlockSize() / 8);
		return (PruneAndSortTask) runTask(prune, input);
	}

	private AbstractTask runTask(AbstractTask task, AbstractDataset input) throws NimbleCheckedRuntimeException {
		task.setNumInputDatasets(1);
		task.addInputDataset(input, 0);
		getDAGQueue().pushTask(task);
		return getDAGQueue().waitOnTask(task);
	}

	/**
	 * Line n of the file is the number of frequent itemsets of n items.
	 */
	private void writeLevelWiseCounts(ArrayList<Long> levelWiseCounts, String resultFile) throws IOException {
		Debugger.log("levelwise counts = " + levelWiseCounts.subList(1, levelWiseCounts.size()), false);
		if (resultFile == null)
			return;
		File file = new File(resultFile);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (PrintWriter writer = new PrintWriter(file)) {
			for (int n = 1; n < levelWiseCounts.size(); n++)
				writer.println(levelWiseCounts.get(n));
		}
	}
}
