/*
 * Counts and prunes transaction items in two passes over sparse records, driven by the iteration
 * field. In pass 0 each item value's occurrences are counted into itemsetCounts, and endIteration
 * then keeps the items whose count reaches minSupport in freqOneItemSet. In pass 1 each record
 * loses its items missing from that set. The rest are ordered by ascending count and packed into a
 * long buffer with -1 after each transaction. The buffer is flushed to the single output dataset
 * as a binary block record when the next transaction would not fit, and at the end of each
 * partition. mergeTasks adds another task's counts in pass 0 and its written item and transaction
 * totals in pass 1.
 */
package org.prilelin.algorithms.fimi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.prilelin.debug.Debugger;
import org.prilelin.exception.DatasetException;
import org.prilelin.exception.TaskException;
import org.prilelin.io.AbstractRecordSerializable;
import org.prilelin.io.utils.BinaryBlockDataset;
import org.prilelin.io.utils.BinaryBlockRecord;
import org.prilelin.io.utils.SparseRecord;
import org.prilelin.task.AbstractIterativeTaskSystemSerializable;
import org.prilelin.task.AbstractTask;
import org.prilelin.utils.NimbleUtils;
import org.prilelin.utils.NimbleXMLUtils;

public class PruneAndSortTask extends AbstractIterativeTaskSystemSerializable {
    /**
     * Items whose pass-0 count reached minSupport, mapped to that count; pass 1 uses it both to
     * prune and as the sort key.
     */
    private HashMap<Long, Long> freqOneItemSet = null;

    private static final long serialVersionUID = -3448259127229307242L;

    /**
     * Output dataset of long blocks, created once when iteration 1 begins; finalizeTask closes it,
     * so that pass must have begun first.
     */
    BinaryBlockDataset od;

    /**
     * Occurrence count per item value, built in pass 0 and set to null when pass 1 begins.
     */
    private HashMap<Long, Long> itemsetCounts;

    /**
     * 0 means counting, 1 means pruning and writing; only endIteration advances it.
     */
    private int iteration = 0;

    /**
     * -1 means unset, so initializeTask reads the "MinSupport" parameter instead.
     */
    private int minSupport = -1;

    /**
     * Capacity of one output block in longs; -1 means unset, so initializeTask reads "RecordSize"
     * in bytes and divides it by Long.BYTES (8).
     */
    private int recordSize = -1;

    private long[] recordinMemory;

    /**
     * Next free slot in recordinMemory, which is also the length written on a flush.
     */
    int offsetIdx = 0;

    /**
     * Items and transactions written in pass 1, summed across tasks by mergeTasks.
     */
    long numberofItems = 0;
    long numberofRecords = 0;

    public HashMap<Long, Long> getFreqOneItemSet() {
        return freqOneItemSet;
    }

    public HashMap<Long, Long> getItemsetCounts() {
        return itemsetCounts;
    }

    public void setMinSupport(int minSupport) {
        this.minSupport = minSupport;
    }

    public void setRecordSize(int recordSize) {
        this.recordSize = recordSize;
    }

    @Override
    public boolean beginIteration() throws TaskException {
        if (iteration == 0) {
            Debugger.log(
                    "beginiteration:: iteration 0 counting one item phase..."
                            + NimbleUtils.getSystemTime(), false);
            return true;
        }
        if (iteration == 1) {
            // Creating the dataset only when absent keeps a repeated begin from registering a
            // second output.
            if (od == null) {
                od = new BinaryBlockDataset();
                od.setType("java.lang.Long");
                setNumOutputDatasets(1);
                addOutputDataset(od, 0);
            }
            itemsetCounts = null;
            Debugger.log(
                    "beginiteration:: iteration 1 pruning infrequent..."
                            + NimbleUtils.getSystemTime(), false);
            return true;
        }
        // Any iteration after 1 returns false, so the task asks for exactly two passes.
        return false;
    }

    @Override
    public void endIteration() {
        if (iteration == 0) {
            populateFreqItems();
        }
        iteration++;
    }

    private void populateFreqItems() {
        // The >= test keeps items whose count equals minSupport; with minSupport 3 and counts
        // {5:4, 7:3, 9:2}, items 5 and 7 are kept.
        for (Long items : itemsetCounts.keySet()) {
            if (itemsetCounts.get(items) >= minSupport) {
                freqOneItemSet.put(items, itemsetCounts.get(items));
            }
        }
        Debugger.log("freq one items = " + freqOneItemSet.size(),
                false);
        Debugger.log("itemsets = " + itemsetCounts.size(), false);

    }

    @Override
    public void finalizeTask() {
        od.close();
        Debugger.log("filepath = " + od.getFilePath() + " complete time = "
                + NimbleUtils.getSystemTime(), false);
        Debugger.log("numberofTransactions = " + numberofRecords
                + " numberofitems = " + numberofItems, false);
    }

    @Override
    public void initializeTask() {
        // Setter values take precedence; Integer.parseInt throws NumberFormatException on
        // non-numeric text.
        if (minSupport == -1) {
            minSupport = Integer.parseInt(NimbleXMLUtils.getTextValue(
                    getPMLConfiguration().getTaskConfig().getParameters(),
                    "MinSupport"));
        }
        if (recordSize == -1) {
            // Integer division drops a remainder, so 1030 bytes gives 128 longs.
            recordSize = Integer.parseInt(NimbleXMLUtils.getTextValue(
                    getPMLConfiguration().getTaskConfig().getParameters(),
                    "RecordSize")) / Long.BYTES;
        }
        // Maps are created only when absent, so repeated initialization keeps the counts already
        // gathered.
        if (itemsetCounts == null) {
            itemsetCounts = new HashMap<Long, Long>();
        }

        if (freqOneItemSet == null) {
            freqOneItemSet = new HashMap<Long, Long>();
        }
        offsetIdx = 0;

    }

    @Override
    public void mergeTasks(AbstractTask mergeTask) {
        Debugger.log("In merge tasks", false);
        PruneAndSortTask remoteTask = (PruneAndSortTask) mergeTask;
        // Adds remote counts key by key: local {5:2} with remote {5:3, 9:1} becomes {5:5, 9:1}.
        if (iteration == 0) {
            Iterator<Long> it = remoteTask.getItemsetCounts().keySet()
                    .iterator();
            while (it.hasNext()) {
                Long key = it.next();
                long val = remoteTask.itemsetCounts.get(key);
                if (this.itemsetCounts.containsKey(key)) {
                    this.itemsetCounts.put(key, this.itemsetCounts.get(key)
                            + val);
                } else {
                    this.itemsetCounts.put(key, val);
                }
            }
        }
        if (iteration == 1) {
        	this.numberofItems+=remoteTask.numberofItems;
        	this.numberofRecords+=remoteTask.numberofRecords;
        		
        }

    }

    @Override
    public void processRecord(AbstractRecordSerializable dataRecord)
            throws TaskException {
        // Allocated lazily because noMoreRecordsInPartition drops the buffer; recordSize must be
        // set by initializeTask before the first record.
        if (recordinMemory == null) {
            recordinMemory = new long[recordSize];
        }
        if (iteration == 0) {
            countItems((SparseRecord) dataRecord);
        }
        if (iteration == 1) {
            pruneSortAndWrite((SparseRecord) dataRecord);
        }
    }

    private void countItems(SparseRecord dataRecord) {
        // A value repeated within one record is counted once per occurrence.
        for (int i = 0; i < dataRecord.getNumElements(); i++) {

            Long itemset = dataRecord.valueOf(i);
            if (itemsetCounts.containsKey(itemset)) {
                itemsetCounts.put(itemset, itemsetCounts.get(itemset) + 1);
            } else {
                itemsetCounts.put(itemset, 1L);
            }
        }
    }

    private void pruneSortAndWrite(SparseRecord dataRecord)
            throws TaskException {
        // prune
        ArrayList<Long> transaction = new ArrayList<Long>();
        // Keeps record order and duplicates; only membership in freqOneItemSet is tested.
        for (int i = 0; i < dataRecord.getNumElements(); i++) {
            if (freqOneItemSet.containsKey(dataRecord.valueOf(i))) {
                transaction.add(dataRecord.valueOf(i));
            }
        }

        // sort
        if (transaction.size() > 0) {
            // Insertion sort by ascending frequency, with ties going to the smaller item first:
            // record [4,8,2] with counts {4:10, 8:3, 2:3} gives [8,4] after item 8, then [2,8,4].
            ArrayList<Long> sortedTransaction = new ArrayList<Long>();
            sortedTransaction.add(transaction.get(0));
            for (int i = 1; i < transaction.size(); i++) {
                long currentCount = freqOneItemSet.get(transaction.get(i));
                boolean inserted = false;
                for (int j = 0; j < sortedTransaction.size(); j++) {
                    long tempCount = freqOneItemSet.get(sortedTransaction
                            .get(j));
                    if (currentCount < tempCount
                            || (currentCount == tempCount && transaction.get(i) < sortedTransaction
                                    .get(j))) {
                        sortedTransaction.add(j, transaction.get(i));
                        inserted = true;
                        break;
                    }
                }
                // An item not smaller than any placed so far goes at the end.
                if (!inserted) {
                    sortedTransaction.add(transaction.get(i));
                }
            }
            // write
            if (offsetIdx + sortedTransaction.size() + 1 >= recordSize
                    && offsetIdx > 0) {
                // Flushes when the items plus their -1 marker would reach recordSize: with
                // recordSize 8 and offsetIdx 5, three items need 5+3+1=9 slots, so the block is
                // written first; offsetIdx > 0 avoids writing an empty block.
                Debugger.log("Exceed buffer.. flushing... " + offsetIdx,
                        false);
                writeBinaryBlockRecord(offsetIdx);
                offsetIdx = 0;
            }
            for (int i = 0; i < sortedTransaction.size(); i++) {
                recordinMemory[offsetIdx] = sortedTransaction.get(i);
                offsetIdx++;
                numberofItems++;
            }
            if (sortedTransaction.size() > 0) {
                // -1 ends each transaction inside the block.
                recordinMemory[offsetIdx] = -1;
                offsetIdx++;
                numberofRecords++;
            }
        }
    }

    private void writeBinaryBlockRecord(int length) throws TaskException {
        try {
            // Converts only the first length longs to bytes, appends them as one record, then
            // zeroes the whole buffer; a DatasetException is rethrown as TaskException.
            BinaryBlockRecord bbr = (BinaryBlockRecord) od.getRecord();
            bbr.parseBinary(NimbleUtils.convertLongArraytoByteArray(
                    recordinMemory, length));
            od.appendRecord(bbr);
            for (int i = 0; i < recordinMemory.length; i++) {
                recordinMemory[i] = 0;
            }
        } catch (DatasetException e) {
            throw new TaskException(this, e);
        }

    }

    public BinaryBlockDataset getOd() {
        return od;
    }

    @Override
    public String getTaskName() {
        return "PruneAndSortTask";
    }

    @Override
    public void noMoreRecordsInPartition() throws TaskException {
        // Writes the partial last block of the partition, then drops the buffer so the next
        // partition gets a fresh one.
        if (offsetIdx > 0) {
            writeBinaryBlockRecord(offsetIdx);
            offsetIdx = 0;
        }
        recordinMemory = null;
    }
}
