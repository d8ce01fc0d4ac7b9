/*
 * Finds frequent itemsets level by level in blocks of long items, where -1 ends each transaction.
 * Each task holds one level of prefixes. In its scan iteration it counts supports, either of
 * generated candidates (strategy 1) or of the items that follow each prefix (strategy 2), and
 * keeps the itemsets that reach minSupport. It then either pushes one child task for the next
 * level over the same input, or runs a project iteration that splits the new itemsets into groups
 * and writes each group's matching transactions to its own dataset, with one child per group.
 * Children are awaited, and their level-wise counts and timing statistics are merged back. The
 * strategy and the group count come from a fixed setting, a random pick, or Weka models that
 * predict running times.
 */
package org.prilelin.algorithms.fimi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.prilelin.algorithms.fimi.costmodel.FimiStatistics;
import org.prilelin.algorithms.fimi.costmodel.WekaInstanceforFimiStatistics;
import org.prilelin.algorithms.fimi.costmodel.WekaModelforFimiStatistics;
import org.prilelin.debug.Debugger;
import org.prilelin.exception.DatasetException;
import org.prilelin.exception.NimbleCheckedRuntimeException;
import org.prilelin.exception.TaskException;
import org.prilelin.io.AbstractDataset;
import org.prilelin.io.AbstractRecordSerializable;
import org.prilelin.io.utils.BinaryBlockDataset;
import org.prilelin.io.utils.BinaryBlockRecord;
import org.prilelin.task.AbstractIterativeTaskSystemSerializable;
import org.prilelin.task.AbstractTask;
import org.prilelin.utils.NimbleUtils;
import org.prilelin.utils.NimbleXMLUtils;

import weka.core.Instance;

/**
 * Each instance works on one level; children are built by initializeChildTask with currentLevel+1
 * and the parent's settings, so a tree of tasks walks down the itemset lattice.
 */
public class HybridAprioriPGInMemoryTask extends AbstractIterativeTaskSystemSerializable {

	private static final long serialVersionUID = -3691852995025122729L;
	/**
	 * chooseKitemsetGroups divides this by 1+currentLevel, so at level 1 a group may hold at most
	 * 40000/2 = 20000 itemsets.
	 */
	private long maxItemsPerGroup = 40000; // decides the maximum size that can be processed in memory.
	/**
	 * 1 or 2, set by chooseStrategy in initializeTask; processRecord, endIteration, mergeTasks and
	 * cleanupiteration branch on it.
	 */
	private int strategy;
	/**
	 * beginIteration stops once currentLevel exceeds this, and levelWiseCounts gets
	 * maxItemsetLevel+2 slots from it.
	 */
	private int maxItemsetLevel; // this is the level till which the frequent itemsets is to be generated.
	/**
	 * Number of the prefixes' items; level 0 counts single items and level n yields itemsets of
	 * n+1 items.
	 */
	private int currentLevel = 0; // current level
	/**
	 * 0 is the scan pass and 1 the project pass; endIteration increments it.
	 */
	private int iteration; // iteration
	/**
	 * Overwritten by chooseKitemsetGroups, while defaultkitemsetgroups keeps the configured value
	 * that children inherit.
	 */
	private int kitemsetgroups = 1;
	private int defaultkitemsetgroups = 1;
	private int verbose;
	private int minSupport; // minSupport
	/**
	 * -1 means no target group size, leaving the group count to the other rules in
	 * chooseKitemsetGroups.
	 */
	private int itemspergroup=-1;
	private boolean depthFirst=false; // decides if the task follows a depthfirst or breadthfirst search ordering
	private boolean randomGroups=false; // decides if we should create random number of groups for the prefixes
	/**
	 * With numberofitems, gives the average transaction length fed to statistics and models;
	 * children of a projection get the projected totals instead.
	 */
	public long numberofTransactions=0;
	public long numberofitems=0;
	/**
	 * Picks how strategy is decided: 0 random, -1 learnt, any other value used as the strategy
	 * itself.
	 */
	private int chooseStrategy=0;
	/**
	 * Exclusive bound for the random group count, and inclusive upper k tried by learntProjection.
	 */
	private int maxkrandomgroup=0;

	/**
	 * sibling_id and sibling_total only feed getTaskName.
	 */
	private int sibling_id=0;
	private int sibling_total=1;
	/**
	 * Divided by currentLevel+1 to get the prefix count above which candidate generation is split
	 * into parallel tasks.
	 */
	private int sequentialCandidateGenerationMaxSize=15000;
	
	
	/**
	 * Frequent itemsets of the previous level that this task extends; each is a list of item ids.
	 */
	private ArrayList<ArrayList<Long>> prefixes;
	/**
	 * Item id to its positions in the current record block; rebuilt by indexItems for every block.
	 */
	HashMap<Long, ArrayList<Integer>> itemOffsetIndex;
	/**
	 * Item id to the numbers of the transactions in the block that hold it, in ascending order
	 * because indexItems appends while scanning forward; intersectTwoSortedRecords needs that
	 * order.
	 */
	HashMap<Long, ArrayList<Integer>> itemRecordIndex;
	/**
	 * Start offset of each transaction in the current block, indexed by transaction number.
	 */
	ArrayList<Integer> recordIndices;
	/**
	 * Every itemset found frequent by this task, with its support.
	 */
	private HashMap<ArrayList<Long>, Long> freqItemsetCounts;
	/**
	 * Frequent single items and their supports from level 0, copied to each child and passed to
	 * candidate generation.
	 */
	private HashMap<Long, Long> freqOneItemsetCounts;
	/**
	 * Itemsets found at this level; they become the children's prefixes and previous-level set,
	 * and drive group sizing.
	 */
	private HashMap<ArrayList<Long>, Long> freqItemsetCountsCurrentLevel;
	/**
	 * Handed to CandidateGenerationTask along with the prefixes.
	 */
	private HashSet<ArrayList<Long>> freqItemsetCountsPrevLevel;
	/**
	 * Entry 0 times the scan, entry 1 the projection, and later entries each wait on a child,
	 * followed by that child's own entries.
	 */
	ArrayList<FimiStatistics> statistics;
	/**
	 * Strategy 1 and 2 Variables - POJO
	 */
	private HashSet<ArrayList<Long>> candidates;
	/**
	 * Support per itemset for strategy 1, and per single item at level 0 for both strategies.
	 */
	private HashMap<ArrayList<Long>, Long> itemsetCounts;
	/**
	 * Strategy 2 variables - POJO
	 */
	private HashMap<ArrayList<Long>, HashMap<Long, Long>> itemSetCountforPrefixes;
	/**
	 * Partition of the current-level itemsets; position i matches output dataset i.
	 */
	private ArrayList<ArrayList<ArrayList<Long>>> itemSetGroup;
	/**
	 * Group index to its projected output dataset; outputIndex maps back the other way.
	 */
	private HashMap<Integer, AbstractDataset> itemOutputPairs;
	private HashMap<AbstractDataset, Integer> outputIndex;
	/**
	 * Group indices that received at least one projected transaction; only these get child tasks.
	 */
	private HashSet<Integer> recordsExist;
	/**
	 * All items appearing in current-level frequent itemsets; projection drops every other item
	 * from transactions.
	 */
	private HashSet<Long> freqOneItemCurrentLevel;
	private ArrayList<HashSet<Long>> itemsinGroup;
	/**
	 * Children pushed in non-depth-first mode, waited on after all are pushed.
	 */
	private HashSet<HybridAprioriPGInMemoryTask> pushedTasks;
	/**
	 * Per-group totals of written transactions and items, indexed like itemSetGroup and merged
	 * across task instances.
	 */
	private ArrayList<Long> numberofProjectedTransactions;
	private ArrayList<Long> numberofProjectedItems;
	/**
	 * Slot n counts frequent itemsets of n items found by this task and its descendants.
	 */
	ArrayList<Long> levelWiseCounts;

	// Below is where we start learning.

	WekaModelforFimiStatistics countingModel=null; // modeling the counting phase based on the input statistics
	WekaModelforFimiStatistics projectionModel=null; // modeling the spill -> write phase based on the input statistics
	/**
	 * Predicts the waiting time that learntProjection adds to the projection time for each group
	 * count.
	 */
	WekaModelforFimiStatistics waitingModel=null;
	
	
	public HashMap<ArrayList<Long>, Long> getFreqItemsetCounts() {
		return freqItemsetCounts;
	}

	public void setFreqItemsetCounts(
			HashMap<ArrayList<Long>, Long> freqItemsetCounts) {
		this.freqItemsetCounts = freqItemsetCounts;
	}

	public HashMap<ArrayList<Long>, Long> getFreqItemsetCountsCurrentLevel() {
		return freqItemsetCountsCurrentLevel;
	}

	public int getMaxkrandomgroup() {
		return maxkrandomgroup;
	}

	public void setMaxkrandomgroup(int maxkrandomgroup) {
		this.maxkrandomgroup = maxkrandomgroup;
	}

	public void setFreqItemsetCountsCurrentLevel(
			HashMap<ArrayList<Long>, Long> freqItemsetCountsCurrentLevel) {
		this.freqItemsetCountsCurrentLevel = freqItemsetCountsCurrentLevel;
	}

	public HashSet<ArrayList<Long>> getFreqItemsetCountsPrevLevel() {
		return freqItemsetCountsPrevLevel;
	}

	public void setFreqItemsetCountsPrevLevel(
			HashSet<ArrayList<Long>> freqItemsetCountsPrevLevel) {
		this.freqItemsetCountsPrevLevel = freqItemsetCountsPrevLevel;
	}

	/**
	 * Runtime Setter methods
	 */
	public void setMaxItemsetLevel(int maxItemsetLevel) {
		this.maxItemsetLevel = maxItemsetLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	/**
	 * Sets both fields, so the configured value survives chooseKitemsetGroups overwriting
	 * kitemsetgroups.
	 */
	public void setKitemsetgroups(int kitemsetgroups) {
		this.defaultkitemsetgroups = kitemsetgroups;
		this.kitemsetgroups = kitemsetgroups;
	}

	public void setPrefixes(ArrayList<ArrayList<Long>> prefixes) {
		this.prefixes = prefixes;
	}


	public void setMinSupport(int minSupport) {
		this.minSupport = minSupport;
	}

	public void setVerbose(int verbose) {
		this.verbose = verbose;
	}

	public void setItemspergroup(int itemspergroup) {
		this.itemspergroup = itemspergroup;
	}

	public void setRandomGroups(boolean randomGroups) {
		this.randomGroups = randomGroups;
	}

	public void setDepthFirst(boolean depthFirst) {
		this.depthFirst = depthFirst;
	}

	/**
	 * This function sets the strategy.
	 *    0 : Random
	 *    1 : Strategy 1
	 *    2 : Strategy 2
	 *   -1 : Learnt Strategy
	 */
	public void setChooseStrategy(int chooseStrategy) {
		this.chooseStrategy = chooseStrategy;
	}

	public ArrayList<FimiStatistics> getStatistics() {
		return statistics;
	}

	public void setCountingModel(WekaModelforFimiStatistics countingModel) {
		this.countingModel = countingModel;
	}

	public void setProjectionModel(WekaModelforFimiStatistics projectionModel) {
		this.projectionModel = projectionModel;
	}

	public void setWaitingModel(WekaModelforFimiStatistics waitingModel) {
		this.waitingModel = waitingModel;
	}

	public void setSequentialCandidateGenerationMaxSize(
			int sequentialCandidateGenerationMaxSize) {
		this.sequentialCandidateGenerationMaxSize = sequentialCandidateGenerationMaxSize;
	}

	public void setMaxItemsPerGroup(long maxItemsPerGroup) {
		this.maxItemsPerGroup = maxItemsPerGroup;
	}


	public void setNumberofTransactions(long numberofTransactions) {
		this.numberofTransactions = numberofTransactions;
	}

	public void setNumberofitems(long numberofitems) {
		this.numberofitems = numberofitems;
	}

	/**
	 * Returns true when a pass over the records should run. Iteration 0 always scans unless past
	 * maxItemsetLevel, out of prefixes above level 0, or out of candidates. Iteration 1 projects
	 * only when more than one group was chosen and the last level has not been reached.
	 */
	@Override
	public boolean beginIteration() throws TaskException {

		Debugger.log("beginIteration::currentlevel = " +
				currentLevel +
				" strategy = " +
				strategy +
				" prefixes = " +
				prefixes.size() +
				" iteration = " +
				iteration +
				" freqItemsetCountsCurrentLevel = "
				+ freqItemsetCountsCurrentLevel.size()
				+ " kitemsetgroups = "
				+ kitemsetgroups + " tid = " + this.getTaskId(), false);

		// Past the last level there is nothing to count, so no pass runs at all.
		if(currentLevel>maxItemsetLevel) {
			Debugger.log("beginIteration::returning false currentLevel = " + currentLevel + " maxItemsetLevel = " + maxItemsetLevel ,false);
			return false;
		}

		/**
		 * Scan Phase
		 */
		if(iteration==0 &&
				currentLevel<=maxItemsetLevel) {

			// Level 0 counts single items and needs no prefixes; at higher levels an empty prefix
			// list leaves nothing to extend.
			if(prefixes.size()==0 && currentLevel>0) {
				Debugger.log("beginIteration::returning as there are no prefixes id = " + this.getTaskId(), false);
				return false;
			}
			// collect Statistics
			collectBeginStatistics(0);

			// Strategy 1 must build its candidate set before records arrive; an empty set ends the
			// task, and entry 0 is closed first so it carries an end time.
			if(strategy ==  1 && currentLevel>0) {
				initializeStrategy1Counting();
				if(candidates.size()==0) {
					Debugger.log("beginIteration::returning no candidates to extend tid = " +this.getTaskId(),false);
					// collect Statistics
					collectEndStatistics(0);
					return false;
				}
			}

			// Strategy 2 needs an empty count map per prefix before countItemsinMemory fills them.
			if(strategy == 2 && currentLevel>0) {
				initializeStrategy2Counting();
				Debugger.log("beginIteration::prefixes size = " + prefixes.size(), false);
			}

			return true;
		}

		/**
		 * Project Phase
		 */
		// currentlevel of maxitemsetlevel has to be processed after the scan - in the mergeTasks stage - no need to process
		if(iteration==1 &&
				kitemsetgroups>1   &&
				currentLevel<maxItemsetLevel) {

			// these are the prefixes that we have chosen to project into the database
			if(verbose==1 && prefixes!=null && prefixes.size()>0 && strategy==2) {
				// Prints each prefix with its item counts, which only exist under strategy 2.
				for(ArrayList<Long> it: prefixes) {
					Debugger.log("beginIteration::item = " + it + " hash map = " + itemSetCountforPrefixes.get(it), false);
				}
			}
			// Generate the inputs for the output dataset based on the itemSetGroups
			generateItemSetGroup();
			if(verbose==1)
				Debugger.log("exiting beginIteration," +
						"created outputdataset, for projection " +
						"currentlevel = " + currentLevel +
						" prefixes = " + prefixes +
						"itemsetgroups = " + itemSetGroup,
						false);
			Debugger.log("starting project phase for id = " + this.getTaskId() + " prefixes = " + prefixes, false);
			// Entry 1 opens after the datasets are created, so it times the writing of projected
			// records.
			collectBeginStatistics(1);
			return true;
		}
		// Any later iteration means the task is done.
		return false;
	}
	
	
	/**
	 * Appends a new entry, so its index depends on call order: the scan's entry is 0, the
	 * projection's 1, and each child wait adds another.
	 */
	private void collectBeginStatistics(int statIndex) {
		FimiStatistics currentStats = new FimiStatistics();
		currentStats.setCurrentLevel(currentLevel);
		currentStats.setDepthFirst(depthFirst);
		if(this.freqItemsetCountsPrevLevel!=null)
			currentStats.setFreqItemPrevLevelSize(this.freqItemsetCountsPrevLevel.size());
		else
			currentStats.setFreqItemPrevLevelSize(0);
		currentStats.setMinSupport(this.minSupport);
		currentStats.setPrefixesSize(this.prefixes.size());
		currentStats.setStatType(statIndex);
		currentStats.setStartTime(System.currentTimeMillis());
		currentStats.setKitemsetgroups(kitemsetgroups);
		currentStats.setStrategy(strategy);
		currentStats.setTid(this.getTaskId());
		currentStats.setNumberoftransaction(numberofTransactions);
		// Integer division, e.g. 1000 items over 200 transactions gives length 5; zero
		// transactions gives 0 instead of dividing.
		if(numberofTransactions!=0)
		currentStats.setAverageTransactionLength(numberofitems/numberofTransactions);
		else
			currentStats.setAverageTransactionLength(0);
		try{
		statistics.add(currentStats);
		}
		catch (IndexOutOfBoundsException e) {
			Debugger.log("Could not add statistics: " + statIndex + " "  + statistics.size(),true);
		}
		return;
	}

	/**
	 * After the scan it keeps items that reach minSupport and picks the group count. With one
	 * group it pushes the next-level child at once and records an empty projection entry; after
	 * the projection it pushes one child per non-empty group. Both paths block until the children
	 * finish.
	 */
	@Override
	public void endIteration() throws TaskException {


		Debugger.log("endIteration::currentlevel = " +
				currentLevel +
				" strategy = " +
				strategy +
				" prefixes = " +
				prefixes.size() +
				" iteration = " +
				iteration +
				" tid = "+
				this.getTaskId(),
				false);

		// Scan Phase
		if(iteration==0) {
			// Turns the raw counts into freqItemsetCounts and freqItemsetCountsCurrentLevel by
			// comparing with minSupport.
			if(strategy==1) {
				populateFreqItemSetCountsUsingStrategy1();
			}
			if (strategy == 2) {
				populateFreqItemSetCountsUsingStrategy2();
			}
			// populate the frequentOneItemset
			if(currentLevel==0)
				for(ArrayList<Long> it: freqItemsetCounts.keySet()) {
					// Level 0 itemsets are one-element lists, so the count is keyed by their
					// single item for children's candidate generation.
					this.freqOneItemsetCounts.put(it.get(0),freqItemsetCounts.get(it));
				}

			// Must follow the population step, since group sizing reads
			// freqItemsetCountsCurrentLevel.
			chooseKitemsetGroups(); // decides the kitemsetGroups based on the input statistics
			// collect Statistics - Scan according to strategy
			collectEndStatistics(0);

			// if kitemsetgroups =1 - than there is no point in generating inputs  - directly create next set of tasks.
			if(this.kitemsetgroups==1) {
				// Frees scan state while keeping freqItemsetCountsCurrentLevel, which the child
				// task is built from.
				cleanupiteration();
				// Since there is not project phase, so mimic the project phase statistics here - so that we collect statistics
				// start of projection phase
				collectBeginStatistics(1);
				// end of projection phase
				collectEndStatistics(1);

				// Blocks until the child and its descendants finish.
				createTaskwithoutItemGroups();
				// Moving to iteration 1 with kitemsetgroups of 1 makes the next beginIteration
				// return false.
				iteration++;
				return;
			}

		}

		// Project Phase -> once all the inputs are written, create a set of tasks corresponding to each item group
		if(iteration==1) {
			// collect Statistics - write phase
			collectEndStatistics(1);

			//clean up iteration
			cleanupiteration();
			// Children read the datasets written during the project pass, so this must follow it.
			createTasksforItemGroups(); // one for each item group
		}

		iteration++;
		return;
	}


	/**
	 * Stamps the end time on the entry at statIndex and stores end minus start in milliseconds as
	 * its running time.
	 */
	private void collectEndStatistics(int statIndex) {

		if(statistics.size()<=statIndex) {
			Debugger.log("Requesting " + statIndex + " when we only have " + statistics, true);
		}
		FimiStatistics currentStats = statistics.get(statIndex);
		currentStats.setEndTime(System.currentTimeMillis());
		currentStats.setRunningTime(currentStats.getEndTime()-currentStats.getStartTime());
	}

	@Override
	public void finalizeTask() throws TaskException {
		try {
			
			// Adds this task's own level to levelWiseCounts before cleanupTask clears the map;
			// children's counts were merged while waiting on them.
			updateLevelWiseCounts(this.freqItemsetCountsCurrentLevel);
			
			// delete all the temp directories for itemsetgroups
			for(int i=0;i<itemSetGroup.size();i++) {
				// Children were awaited in endIteration, so their projected input directories are
				// no longer read.
				getDAGQueue().getRuntimeDriver().getFileManager().deleteDir(itemOutputPairs.get(i).getFilePath());
			}
			cleanupTask();
		}
		catch (IOException e) {
			throw new TaskException(this,e);
		} catch (NimbleCheckedRuntimeException e) {
			throw new TaskException(this,e);
		}
	}

	/**
	 * chooseStrategy runs before prefixes are defaulted, so a learnt choice sees a null prefix
	 * list and uses size 0. Only null fields are allocated, keeping values a parent or setter
	 * already placed.
	 */
	@Override
	public void initializeTask() {
		chooseStrategy();

		if(this.prefixes==null) {
			this.prefixes = new ArrayList<ArrayList<Long>>();
		}
		if(this.itemSetGroup==null) {
			this.itemSetGroup = new ArrayList<ArrayList<ArrayList<Long>>>();
		}
		if(this.pushedTasks==null) {
			this.pushedTasks = new HashSet<HybridAprioriPGInMemoryTask>();
		}
		if(this.freqItemsetCountsCurrentLevel==null) {
			this.freqItemsetCountsCurrentLevel = new HashMap<ArrayList<Long>, Long>();
		}
		if(this.itemOutputPairs==null) {
			this.itemOutputPairs = new HashMap<Integer, AbstractDataset>();
		}
		if(this.freqItemsetCounts==null) {
			this.freqItemsetCounts = new HashMap<ArrayList<Long>, Long>();
		}
		if(this.freqOneItemsetCounts==null) {
			this.freqOneItemsetCounts = new HashMap<Long, Long>();
		}
		if(this.itemsinGroup==null) {
			this.itemsinGroup = new ArrayList<HashSet<Long>>();
		}
		if(this.freqOneItemCurrentLevel==null){
			this.freqOneItemCurrentLevel = new HashSet<Long>();
		}
		if(this.outputIndex==null) {
			this.outputIndex = new HashMap<AbstractDataset, Integer>();
		}
		if(this.recordsExist==null) {
			this.recordsExist = new HashSet<Integer>();
		}
		if(this.statistics==null) {
			this.statistics = new  ArrayList<FimiStatistics>(3);
		}
		if(numberofProjectedItems==null){
			numberofProjectedItems = new ArrayList<Long>();
		}
		if(numberofProjectedTransactions==null){
			numberofProjectedTransactions = new ArrayList<Long>();
		}
		if(itemOffsetIndex==null){
			itemOffsetIndex = new HashMap<Long,ArrayList<Integer>>();
		}
		if(itemRecordIndex==null){
			itemRecordIndex = new HashMap<Long,ArrayList<Integer>>();
		}
		if(recordIndices==null) {
			recordIndices = new ArrayList<Integer>();
		}
		// Slot n counts the itemsets of n items, up to the maxItemsetLevel+1 items of the last
		// level. A child gets the same maxItemsetLevel, so its list has the same length, as
		// mergeLevelWiseCounts requires.
		if(levelWiseCounts==null) {
			// E.g. maxItemsetLevel 3 gives slots 0 to 4, enough for the 4-item itemsets of level
			// 3.
			levelWiseCounts = new ArrayList<Long>();
			for(int i=0;i<maxItemsetLevel+2;i++)
				levelWiseCounts.add(new Long(0));
		}
		// Level 0 counts single items in itemsetCounts under both strategies, so strategy 2 needs
		// these maps there too.
		if(strategy==1 || 
				(strategy==2 && 
				currentLevel==0)) {
			if(this.candidates==null) {
				this.candidates = new HashSet<ArrayList<Long>>();
			}
			if(this.itemsetCounts==null) {
				this.itemsetCounts = new HashMap<ArrayList<Long>, Long>();
			}	
		}
	}

	/**
	 * Folds the partial results of another instance of this task into this one: projection totals
	 * in iteration 1, itemsetCounts for strategy 1 or level 0, and per-prefix maps for strategy 2.
	 */
	@Override
	public void mergeTasks(AbstractTask mergeTask) {

		Debugger.log("HybridAprioriPGTask :: In mergeTasks startegy = " +
				strategy +
				"currentLevel = " + currentLevel +
				" iteration = " + iteration +
				" tid = " + this.getTaskId(),
				false);

		// A cast failure here would mean a different task type was handed in.
		HybridAprioriPGInMemoryTask remoteTask = (HybridAprioriPGInMemoryTask)mergeTask;
		// Merge the information for creating the itemgroups - no need to merge the itemGroups 
		if(iteration==1) {
			// After the union, each index in recordsExist is read from both tasks' per-group
			// lists, so both must hold an entry for every such group.
			recordsExist.addAll(remoteTask.recordsExist);
			Debugger.log("recordsExist = " + recordsExist +
						" tid = " + this.getTaskId(), 
						false);
			
			Debugger.log("this.numberofprojecteditems = " + numberofProjectedItems +
					" tid = " + this.getTaskId(), false);
			Debugger.log("remoteTask.numberofProjectedItems = " + remoteTask.numberofProjectedItems +
					" remotetid = " + remoteTask.getTaskId(), false);
			for(Integer it:recordsExist){
				long remoteNumberofProjectedItems = remoteTask.numberofProjectedItems.get(it);
				long totalItems = remoteNumberofProjectedItems + this.numberofProjectedItems.get(it);
				this.numberofProjectedItems.set(it, totalItems);
				long remoteNumberofProjectedTransactions = remoteTask.numberofProjectedTransactions.get(it);
				long totalTxns = remoteNumberofProjectedTransactions + this.numberofProjectedTransactions.get(it);
				this.numberofProjectedTransactions.set(it, totalTxns);
			}
			
		}

		if((strategy==1 ||
				(strategy==2 && 
						currentLevel==0)) && 
				currentLevel<=maxItemsetLevel) {

			// Counts for the same itemset add up; itemsets seen only remotely are copied in.
			Iterator<ArrayList<Long>> it = remoteTask.itemsetCounts.keySet().iterator();
			while(it.hasNext()) {
				ArrayList<Long> key = it.next();
				long val = remoteTask.itemsetCounts.get(key);
				if(!itemsetCounts.containsKey(key)){
					itemsetCounts.put(key, val);
				}
				else
					itemsetCounts.put(key, itemsetCounts.get(key)+val);
			}
		}

		// merge the counts by summing up
		if(strategy==2 && currentLevel>0) {
			// Strategy 2 above level 0 keeps its counts per prefix, not in itemsetCounts.
			mergeCounts(mergeTask);
		}
	}

	/**
	 * Each record is a binary block of several transactions; it is turned into a long array with
	 * -1 after each transaction, then counted or projected by iteration.
	 */
	@Override
	public void processRecord(AbstractRecordSerializable dataRecord) throws TaskException {

		if(verbose==1)
			Debugger.log("processRecord::prefix = " + prefixes +
					" iteration = " + iteration +
					" itemSetGroup.size()=" + itemSetGroup.size() +
					" record = " + dataRecord,
					false);

		BinaryBlockRecord bbr = (BinaryBlockRecord) dataRecord;
		byte[] byteBinaryRecord = bbr.toBinary();
		// All counting helpers work on this long array and the indexes that indexItems builds from
		// it.
		long[] recordBlock = NimbleUtils.convertByteArraytoLongArray(byteBinaryRecord);

		/*
		 * Scan section
		 */
		if(iteration==0) {
			// Level 0 counts every item regardless of strategy.
			if(currentLevel ==0 )
				countL0ItemsinMemory(recordBlock);
			else {
				if(strategy ==1)
					updateCandidateCountsinMemory(recordBlock);
				if(strategy ==2)
					countItemsinMemory(recordBlock);
			}
		}
		/*
		 * Project Section
		 */
		if(iteration==1 && this.kitemsetgroups>1 && itemSetGroup.size()>0) {
			// Writes this block's relevant transactions to the group datasets chosen in
			// beginIteration.
			projectRecordinMemory(recordBlock);
		}
	}

	
	
	/**
	 * For every prefix, adds the remote item counts into the local map; both tasks must hold a map
	 * for each prefix, as prepareCountItemSets builds.
	 */
	private void mergeCounts(AbstractTask mergeTask) {
		HashMap<ArrayList<Long>, HashMap<Long, Long>> remoteItemSetCountforPrefixes = ((HybridAprioriPGInMemoryTask)mergeTask).itemSetCountforPrefixes;
		if(prefixes!=null && prefixes.size()>0) {
			for(ArrayList<Long> it: prefixes) {
				HashMap<Long, Long> remotehm = remoteItemSetCountforPrefixes.get(it);
				HashMap<Long, Long> localhm = itemSetCountforPrefixes.get(it);
				for(Long ks : remotehm.keySet()) {
					long count = remotehm.get(ks);
					if(localhm.containsKey(ks)) {
						localhm.put(ks, localhm.get(ks)+count);
					}
					else
						localhm.put(ks, count);
				}
			}
		}
	}

	/**
	 * With 0, each strategy has a one-half chance; with -1 the counting model decides.
	 */
	private void chooseStrategy() {
		if(this.chooseStrategy==0) {
			if(Math.random()<0.5)
				strategy =1;
			else
				strategy =2;
		}
		else if (this.chooseStrategy==-1)
			chooseLearntStrategy();
		else
			this.strategy=chooseStrategy;

	}

	/**
	 * Picks the strategy with the lower predicted counting time, strategy 1 on ties; a failed
	 * prediction leaves Double.MAX_VALUE for that strategy.
	 */
	private void chooseLearntStrategy() {

		double strategy1countingtime = Double.MAX_VALUE;
		double strategy2countingtime = Double.MAX_VALUE;

		if(prefixes!=null) {
			strategy1countingtime = strategyCountingTime(1,currentLevel,numberofitems,numberofTransactions,prefixes.size());
			strategy2countingtime = strategyCountingTime(2,currentLevel,numberofitems,numberofTransactions,prefixes.size());
		}
		else {
			strategy1countingtime = strategyCountingTime(1,currentLevel,numberofitems,numberofTransactions,0);
			strategy2countingtime = strategyCountingTime(2,currentLevel,numberofitems,numberofTransactions,0);			
		}

		strategy = (strategy1countingtime<=strategy2countingtime)?1:2;
		return;
	}


	/**
	 * Builds a one-row Weka dataset describing this level and asks countingModel for a predicted
	 * counting time. The row is removed after a successful prediction; on an exception the trace
	 * is printed and Double.MAX_VALUE is returned.
	 */
	private double strategyCountingTime(int lstrat,
			int level,
			long lnumberofitems,
			long lnumberofTransactions,
			int lprefixessize) {

		double strategycountingtime = Double.MAX_VALUE;

		// Argument 0 matches stat type 0, the counting phase.
		WekaInstanceforFimiStatistics classifyCountingDB = new WekaInstanceforFimiStatistics(0);
		FimiStatistics classifyfs = new FimiStatistics();
		classifyfs.setAverageTransactionLength(lnumberofitems/lnumberofTransactions);
		classifyfs.setCurrentLevel(level);
		classifyfs.setDepthFirst(depthFirst);
		classifyfs.setMinSupport(minSupport);
		classifyfs.setNumberoftransaction(lnumberofTransactions);
		classifyfs.setStatType(0);
		
		// The size argument only reaches the instance when the task has a prefix list; otherwise
		// the size stays unset.
		if(this.prefixes!=null)
			classifyfs.setPrefixesSize(lprefixessize);
		
		classifyfs.setStrategy(lstrat); 

		
		Instance classifyInstance = WekaInstanceforFimiStatistics.getInstanceforFimiStatistics(classifyfs);
		classifyCountingDB.getWekaStatisticsDB().add(classifyInstance);
		classifyInstance.setDataset(classifyCountingDB.getWekaStatisticsDB());
		// The class attribute gets 0 before classification; the result is the model's prediction,
		// not this value.
		classifyInstance.setClassValue(0.0);
		try {
			strategycountingtime = countingModel.getModel().classifyInstance(classifyInstance);
			Debugger.log("ChooseLearntStrategy::strategy" + lstrat + "countingtime = " + strategycountingtime,false);
			classifyCountingDB.getWekaStatisticsDB().delete(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strategycountingtime;
	}

	/**
	 * Tries each group count k from 1 to maxkrandomgroup and keeps the k with the smallest
	 * non-zero predicted projection plus waiting time. E.g. totals 5.0, 3.2, 0.0, 4.1 give k=2,
	 * since 0.0 is skipped. If no total qualifies, k stays 1.
	 */
	private void learntProjection() {

		double projectiontime = Double.MAX_VALUE;
		double waitingTime = Double.MAX_VALUE;
		double totalTime = Double.MAX_VALUE;
		int mink = 1;
		double tempWaitingTime=0.0;
		double tempProjectiontime=0.0;
		double tempTotalTime=0.0;
		WekaInstanceforFimiStatistics classifyProjectionDB = new WekaInstanceforFimiStatistics(1);
		FimiStatistics classifyfs = new FimiStatistics();
		classifyfs.setAverageTransactionLength(numberofitems/numberofTransactions);
		classifyfs.setCurrentLevel(currentLevel);
		classifyfs.setDepthFirst(depthFirst);
		classifyfs.setMinSupport(minSupport);
		classifyfs.setNumberoftransaction(numberofTransactions);
		if(this.prefixes!=null)
			classifyfs.setPrefixesSize(prefixes.size());
		classifyfs.setStatType(1);

		Instance classifyInstance = WekaInstanceforFimiStatistics.getInstanceforFimiStatistics(classifyfs);
		
		for(int i=1;i<=maxkrandomgroup;i++) {
			classifyfs.setKitemsetgroups(i);
			classifyInstance = WekaInstanceforFimiStatistics
					.getInstanceforFimiStatistics(classifyfs);
			classifyProjectionDB.getWekaStatisticsDB().add(classifyInstance);
			classifyInstance.setDataset(classifyProjectionDB.getWekaStatisticsDB());
			classifyInstance.setClassValue(0.0);
			try {
				tempProjectiontime = 0.0;
				tempWaitingTime = 0.0;
				tempProjectiontime = projectionModel.getModel().classifyInstance(classifyInstance);
				tempWaitingTime = waitingModel.getModel().classifyInstance(classifyInstance);
				tempTotalTime = tempProjectiontime+tempWaitingTime; 
				if(i==1){
					Debugger.log("learntProjection::no projection :: tempTotaltime = " + tempTotalTime, false);
				}
				// A zero total is treated as no prediction and never wins.
				if((totalTime > tempTotalTime) && tempTotalTime!=0.0) {
					totalTime = tempTotalTime;
					waitingTime = tempWaitingTime;
					projectiontime = tempProjectiontime;
					mink = i;
				}
				// The row is removed so the next k is classified on a one-row dataset again.
				classifyProjectionDB.getWekaStatisticsDB().delete(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Debugger.log("learntProjection::chosen total time = " + totalTime + " mink = " + mink + " waitingtime = " + waitingTime + " projectiontime = " + projectiontime, false);
		// Children copy randomGroups, so they also skip random group counts.
		this.randomGroups=false;
		kitemsetgroups=mink;
	}


	/**
	 * Sets kitemsetgroups by random pick, learnt model or the itemspergroup rule, then raises it
	 * if a group would exceed maxItemsPerGroup/(1+currentLevel).
	 */
	private void chooseKitemsetGroups() {
		if(randomGroups) {
			// Values 0 and 1 are redrawn, so the result lies from 2 to maxkrandomgroup-1.
			kitemsetgroups = new Random().nextInt(maxkrandomgroup);
			while(kitemsetgroups==0 || kitemsetgroups==1)
				kitemsetgroups = new Random().nextInt(maxkrandomgroup);
		}
		else {

			// set learnt kitemsetGroups
			if(chooseStrategy==-1)
				learntProjection();
			else {
				// The per-group target shrinks with level: itemspergroup 100 at level 1 allows 50,
				// so 50 or fewer itemsets stay in one group. With itemspergroup -1 at level 0 the
				// threshold is -1, neither branch applies, and kitemsetgroups keeps its prior
				// value.
				if(freqItemsetCountsCurrentLevel.size()<=itemspergroup/(1+currentLevel)) {
					kitemsetgroups=1;
				}

				else if(itemspergroup!=-1) {
					// Rounds up: 260 itemsets at level 1 with itemspergroup 100 give 520/100 = 5,
					// and the leftover 260-5*50 = 10 makes it 6.
					kitemsetgroups=(freqItemsetCountsCurrentLevel.size()*(1+currentLevel))/itemspergroup;
					kitemsetgroups=(freqItemsetCountsCurrentLevel.size()-(kitemsetgroups*(itemspergroup/(1+currentLevel))))>0?kitemsetgroups+1:kitemsetgroups;
				}
			}
		}

		// cap the group size so that each group fits in memory
		if(freqItemsetCountsCurrentLevel.size()/kitemsetgroups > maxItemsPerGroup/(1+currentLevel)) {
			// Same rounding up with the memory cap: 50000 itemsets at level 1 give 50000/20000 =
			// 2, and the leftover 10000 makes 3 groups.
			kitemsetgroups=(freqItemsetCountsCurrentLevel.size()/((int)maxItemsPerGroup/(1+currentLevel)));
			kitemsetgroups=(freqItemsetCountsCurrentLevel.size()-(kitemsetgroups*((int)maxItemsPerGroup/(1+currentLevel)))>0)?kitemsetgroups+1:kitemsetgroups;
		}

		Debugger.log("Max items per group " + maxItemsPerGroup/(currentLevel+1) + " groups = " + kitemsetgroups, false);
	}

	/**
	 * Sorts the current-level itemsets by their string form and cuts them into kitemsetgroups
	 * contiguous slices, then creates one output dataset per slice and zeroes its counters. String
	 * order puts "[1, 10]" before "[1, 2]".
	 */
	private void generateItemSetGroup() throws TaskException {

		try {

			ArrayList<ArrayList<Long>> sorted = new ArrayList<ArrayList<Long>>();

			Debugger.log("generateItemSetGroup::freqItemsetCountsCurrentLevel = "+freqItemsetCountsCurrentLevel.size()+" randomGroups = " + randomGroups + " kitemsetgroups = " + kitemsetgroups + " itemspergroup  = " + itemspergroup + " tid=" +this.getTaskId(),
					false);


			// E.g. 10 itemsets in 3 groups gives 3, so the slices are [0,3), [3,6) and [6,10).
			int groupSize = freqItemsetCountsCurrentLevel.size()/kitemsetgroups;

			// With kitemsetgroups of at least 1 the quotient never exceeds the size, so the sorted
			// split runs.
			if(freqItemsetCountsCurrentLevel.size()>=groupSize) {

				/*
				 * First sort the prefixes - and then split the prefixes
				 */
				HashMap<String,ArrayList<Long>> sortedhm = new HashMap<String, ArrayList<Long>>();
				ArrayList<String> sortedString = new ArrayList<String>();
				for(ArrayList<Long> ts: freqItemsetCountsCurrentLevel.keySet()) {
					// Equal lists have equal strings, so each distinct itemset keeps one entry.
					sortedhm.put(ts.toString(), ts);
					sortedString.add(ts.toString());
				}
				Collections.sort(sortedString);
				for(String ts: sortedString) {
					sorted.add(sortedhm.get(ts));
				}

				for(int i=0;i<kitemsetgroups;i++) {

					ArrayList<ArrayList<Long>> destAL = new ArrayList<ArrayList<Long>>(groupSize);
					int fromIndex = i*(groupSize);
					int toIndex = (i+1)*groupSize;
					// the last group also takes the remaining itemsets
					if(i==kitemsetgroups-1) {
						// The last slice runs to the end, taking the remainder left by integer
						// division.
						toIndex = toIndex<sorted.size()?sorted.size():toIndex;
					}
					List<ArrayList<Long>> srcList = sorted.subList(fromIndex, toIndex);
					destAL.addAll(srcList);
					// Empty slices are dropped: 2 itemsets in 3 groups gives groupSize 0, two
					// empty slices and one slice of both, so only one group exists.
					if(destAL.size()>0) {
						itemSetGroup.add(destAL);
					}
				}
			}
			else  {
				// all itemsets in a single group
				ArrayList<ArrayList<Long>> vt = new ArrayList<ArrayList<Long>>();
				for(ArrayList<Long> it: freqItemsetCountsCurrentLevel.keySet()) {
					vt.add(it);
				}	
				itemSetGroup.add(vt);
			}
			// The dataset count is set before addOutputDataset fills each index.
			this.setNumOutputDatasets(itemSetGroup.size());

			// write to itemoutputPairs and create the datasets
			for(int i=0;i<itemSetGroup.size();i++) {
				BinaryBlockDataset od = new BinaryBlockDataset();
				
				
				//create the number of physical files based on how many items are expected in each transaction
				od.setType("java.lang.Long");
				// numberofitems divided by the RecordSize task parameter and then by 8, e.g.
				// 1000000/4096 = 244, then 30 files; fewer than one becomes 1.
				int num_files = (int) ((numberofitems/Integer.parseInt(NimbleXMLUtils.getTextValue(getPMLConfiguration().getTaskConfig().getParameters(), 
						"RecordSize")))/8);
				if(num_files==0)
					num_files=1;
				od.setNumPhysicalFiles(num_files);
				addOutputDataset(od, i);
				this.itemOutputPairs.put(i, od);
				this.outputIndex.put(od, i);
			}

			/*
			 * Init the numberofProjectedItems to zero
			 */
			for(int i=0;i<itemSetGroup.size();i++) {
				// projectRecordinMemory and mergeTasks update these by group index, so each group
				// needs its zero first.
				numberofProjectedItems.add(new Long(0));
				numberofProjectedTransactions.add(new Long(0));
			}

			/*
			 * Collect all the frequent One items that are required for writing before creating the sets of tasks
			 */
			for(ArrayList<Long> item: freqItemsetCountsCurrentLevel.keySet())
				this.freqOneItemCurrentLevel.addAll(item);

			if(itemSetGroup.size()>0)
				Debugger.log("generateItemSetGroup::last entry size = " + itemSetGroup.get(itemSetGroup.size()-1).size(),false);

		}
		catch (DatasetException e) {
			throw new TaskException(this, e);
		}
	}


	/**
	 * Pushes a single next-level child over the same input with every current-level itemset as a
	 * prefix, waits for it, and merges its level counts and statistics.
	 */
	private void createTaskwithoutItemGroups() throws TaskException {
		
		try {
			Debugger.log("CreateTaskswithoutItemGroups::freqItemsetCountsCurrentLevel = " +freqItemsetCountsCurrentLevel.size() + " tid = " + this.getTaskId(),false);
			HybridAprioriPGInMemoryTask task = new HybridAprioriPGInMemoryTask();
			initializeChildTask(task);
			task.prefixes = new ArrayList<ArrayList<Long>>();
			for(ArrayList<Long> it: freqItemsetCountsCurrentLevel.keySet() )
				task.prefixes.add(it);

			task.setNumInputDatasets(1);
			// Without projection the child rescans this task's own input.
			task.addInputDataset(getInputDataset(0), 0);
			task.numberofitems = this.numberofitems;
			task.numberofTransactions = this.numberofTransactions;
			if(this.verbose==1)
				Debugger.log("pushing from kitemsetgroup=1 : Task being pushed = " + task.prefixes,false);
			getDAGQueue().pushTask(task);
			// Opens a new entry whose index is statistics.size()-1 when it is closed after the
			// wait.
			collectBeginStatistics(2);
			task = (HybridAprioriPGInMemoryTask) getDAGQueue().waitOnTask(task);
			mergeLevelWiseCounts(task.levelWiseCounts);
			
			collectEndStatistics(statistics.size()-1);
			if(task.getStatistics()!=null) {
				for(FimiStatistics it: task.getStatistics())
					statistics.add(it);
			}
			return;
		} catch (NimbleCheckedRuntimeException e) {
			throw new TaskException(this,e);
		}
	}

	/* common task for intialization of child task from parent task. */
	private void initializeChildTask(HybridAprioriPGInMemoryTask task) {
		
		
		// Copies level, thresholds, models and settings from parent to child; prefixes and input
		// are set by the callers.
		task.currentLevel =currentLevel +1;
		
		// prev Level frequent item counts only for currrent level.
		if(task.freqItemsetCountsPrevLevel==null) {
			// The child's previous level is this task's current level, copied so the child's set
			// is its own.
			task.freqItemsetCountsPrevLevel = new HashSet<ArrayList<Long>>(this.freqItemsetCountsCurrentLevel.keySet());
		}

		// A freshly built child has no freqItemsetCounts before its initializeTask, so
		// maxItemsetLevel is copied.
		if(task.freqItemsetCounts==null) {
			task.maxItemsetLevel = this.maxItemsetLevel;
		}

		task.minSupport = this.minSupport;
		task.verbose=this.verbose;
		// Children start from the configured group count, not the one this level chose.
		task.kitemsetgroups = this.defaultkitemsetgroups;
		task.randomGroups = this.randomGroups;
		task.itemspergroup = this.itemspergroup;
		task.depthFirst = this.depthFirst;
		task.chooseStrategy = this.chooseStrategy;
		task.maxkrandomgroup = this.maxkrandomgroup;
		task.countingModel = countingModel;
		task.projectionModel = projectionModel;
		task.waitingModel = waitingModel;
		// all freq one itemsets that were discovered at level 0
		task.freqOneItemsetCounts = new HashMap<Long, Long>();
		task.freqOneItemsetCounts.putAll(freqOneItemsetCounts);
		task.sequentialCandidateGenerationMaxSize = sequentialCandidateGenerationMaxSize;
		
	}

	/**
	 * Creates one child per group that received records, with that group's dataset as input and
	 * its itemsets as prefixes. In depth-first mode each child is awaited before the next is
	 * pushed; otherwise all are pushed and then awaited in the set's iteration order.
	 */
	private void createTasksforItemGroups() throws TaskException {
		
		try {
			
			Debugger.log("CreateTasksforItemGroups::itemsetgroup = " + itemSetGroup.size() + " tid = " +this.getTaskId(), false);
			Debugger.log("createTasksforItemGroups::numberofProjectedItems = " + 
						numberofProjectedItems
						+" numberofTransactions = " +
						numberofProjectedTransactions,
						false);
			for( int it = 0;it<itemSetGroup.size();it++) {
				/*
				 * avoid launching tasks for itemgroups whose record counts is 0
				 */
				if(recordsExist.contains(outputIndex.get(itemOutputPairs.get(it)))) {
					// We now create a new task for every itemset group
					HybridAprioriPGInMemoryTask task = new HybridAprioriPGInMemoryTask();
					// prefixes are set before initializeChildTask, which reads only the parent's
					// fields.
					task.prefixes  = new ArrayList<ArrayList<Long>>();
					task.prefixes.addAll(itemSetGroup.get(it));
					initializeChildTask(task);
					
					String outputstring="ITEMSET: " +
							task.prefixes.size() + " : " +
							"freqItemSetCountsPrevLevel = " +
							task.freqItemsetCountsPrevLevel.size()+
							"\n";
					Debugger.log(outputstring , false);
					
					task.setNumInputDatasets(1);
					task.addInputDataset(itemOutputPairs.get(it), 0);
					// The child's item and transaction totals come from what was written to its
					// dataset, feeding its average transaction length and learnt choices.
					task.numberofitems = numberofProjectedItems.get(outputIndex.get(itemOutputPairs.get(it)));
					task.numberofTransactions = numberofProjectedTransactions.get(outputIndex.get(itemOutputPairs.get(it)));
					// Only used to name the task.
					task.sibling_id=it;
					task.sibling_total = this.itemSetGroup.size();
					Debugger.log("createTasksforItemGroups::numberofitems = " + task.numberofitems +
							" numberoftransactions = " + task.numberofTransactions +
							" taskid = " + this.getTaskId(),
							false);
					if(this.verbose==1) {
						Debugger.log("Task being pushed = " + task.prefixes,false);
					}
					getDAGQueue().pushTask(task);
					pushedTasks.add(task);
					// Waiting here keeps one subtree running at a time.
					if(this.depthFirst) {
						collectBeginStatistics(2);
						task = (HybridAprioriPGInMemoryTask) getDAGQueue().waitOnTask(task);
						mergeLevelWiseCounts(task.levelWiseCounts);
						collectEndStatistics(statistics.size()-1);
						
						if(task.getStatistics()!=null) {
							for(FimiStatistics fsit: task.getStatistics())
								statistics.add(fsit);
						}
					}
				}
			}
			// Breadth mode: every group child is already queued, so they can run together while
			// this task waits.
			if(!this.depthFirst)
				for(HybridAprioriPGInMemoryTask hpg : pushedTasks) {
					collectBeginStatistics(2);
					hpg = ((HybridAprioriPGInMemoryTask)getDAGQueue().waitOnTask(hpg));
					mergeLevelWiseCounts(hpg.levelWiseCounts);
					collectEndStatistics(statistics.size()-1);
					
					if(hpg.getStatistics()!=null) {
						for(FimiStatistics it: hpg.getStatistics())
							statistics.add(it);
					}
				}
			return;

		}
		catch (NimbleCheckedRuntimeException e) {
			throw new TaskException(this,e);
		}
	}

	/**
	 * Frees the per-scan counting state of the active strategy; freqItemsetCountsCurrentLevel is
	 * left for the children.
	 */
	private void cleanupiteration() {
		if(freqOneItemCurrentLevel!=null)
			freqOneItemCurrentLevel.clear();
		if(strategy==1) {
			if(candidates!=null)
				candidates.clear();
			if(itemsetCounts!=null)
				itemsetCounts.clear();
		}
		else if (strategy==2) {
			if(itemsinGroup!=null)
				itemsinGroup.clear();
			if(itemSetCountforPrefixes!=null)
				itemSetCountforPrefixes.clear();
		}
	}

	/**
	 * Empties every collection once the task and its children are done, after finalizeTask has
	 * read the counts it needs.
	 */
	private void cleanupTask() {
		if(prefixes!=null)
			prefixes.clear();
		if(candidates!=null)
			candidates.clear();
		if(recordIndices!=null)
			recordIndices.clear();
		if(itemOutputPairs!=null)
			itemOutputPairs.clear();
		if(itemsinGroup!=null)
			itemsinGroup.clear();
		if(itemSetGroup!=null)
			itemSetGroup.clear();
		if(itemSetCountforPrefixes!=null)
			itemSetCountforPrefixes.clear();
		if(itemsetCounts!=null)
			itemsetCounts.clear();
		if(itemsinGroup!=null)
			itemsinGroup.clear();
		if(itemOffsetIndex!=null)
			itemOffsetIndex.clear();
		if(itemRecordIndex!=null)
			itemRecordIndex.clear();
		if(freqOneItemCurrentLevel!=null)
			freqOneItemCurrentLevel.clear();
		if(freqItemsetCounts!=null)
			freqItemsetCounts.clear();
		if(freqItemsetCountsCurrentLevel!=null)
			freqItemsetCountsCurrentLevel.clear();
		if(freqItemsetCountsPrevLevel!=null)
			freqItemsetCountsPrevLevel.clear();
		if(freqOneItemsetCounts!=null)
			freqOneItemsetCounts.clear();
	}

	private void initializeStrategy1Counting() throws TaskException {
		generateCandidates();
	}

	private void initializeStrategy2Counting() {
		prepareCountItemSets();
	}

	/**
	 * Gives each prefix an empty map of following item to count; above level 0 countItemsinMemory
	 * and mergeCounts expect one for every prefix.
	 */
	private void prepareCountItemSets() {
		if(itemSetCountforPrefixes==null)
			itemSetCountforPrefixes = new HashMap<ArrayList<Long>, HashMap<Long,Long>>();
		if(currentLevel>0) {
			for(ArrayList<Long> it: prefixes) {
				HashMap<Long, Long> hm = new HashMap<Long, Long>();
				itemSetCountforPrefixes.put(it, hm);
			}
		}
	}

	/**
	 * Builds strategy 1 candidates from the prefixes. The threshold is
	 * sequentialCandidateGenerationMaxSize/(currentLevel+1), e.g. 15000/3 = 5000 at level 2; 12000
	 * prefixes then go to two sub-tasks of 5000 and one of 2000, run through the DAG queue and
	 * awaited. Fewer prefixes are handled in this thread.
	 */
	private void generateCandidates() throws TaskException {

		
		try {
			
			int sequentialCandidateGenerationMaxSizeLevel = this.sequentialCandidateGenerationMaxSize/(currentLevel+1);
							
			
			HashSet<CandidateGenerationTask> candidateGenerationTaskQueue = new HashSet<CandidateGenerationTask>();
			// Cleared so no candidates from an earlier call remain.
			this.candidates.clear();
	
			Debugger.log("Number of prefixes = " + prefixes.size() + " threshold = " + sequentialCandidateGenerationMaxSizeLevel , false);
			if(prefixes.size()>=sequentialCandidateGenerationMaxSizeLevel) {
				int groupSize = prefixes.size()/sequentialCandidateGenerationMaxSizeLevel;
				Debugger.log("No of parallel candidate generation = " + groupSize , false);
	
				for(int i=0;i<groupSize;i++) {
					ArrayList<ArrayList<Long>> prefixessublist = new ArrayList<ArrayList<Long>>();
					prefixessublist.addAll(this.prefixes.subList(i*sequentialCandidateGenerationMaxSizeLevel,(i+1)*sequentialCandidateGenerationMaxSizeLevel));
					CandidateGenerationTask ct = new CandidateGenerationTask(prefixessublist,currentLevel,this.freqItemsetCountsPrevLevel, freqOneItemsetCounts);
					getDAGQueue().pushTask(ct);
					candidateGenerationTaskQueue.add(ct);
				}
				// The final sub-task takes the prefixes left over after the full slices.
				if(groupSize*sequentialCandidateGenerationMaxSizeLevel<prefixes.size()) {
					ArrayList<ArrayList<Long>> prefixessublist = new ArrayList<ArrayList<Long>>();
					prefixessublist.addAll(this.prefixes.subList(groupSize*sequentialCandidateGenerationMaxSizeLevel,this.prefixes.size()));
					CandidateGenerationTask ct = new CandidateGenerationTask(prefixessublist,currentLevel,this.freqItemsetCountsPrevLevel, freqOneItemsetCounts);
					getDAGQueue().pushTask(ct);
					candidateGenerationTaskQueue.add(ct);
				}
	
				// Union of all sub-task results; a candidate produced by two sub-tasks is kept
				// once by the set.
				for(CandidateGenerationTask ct: candidateGenerationTaskQueue) {
					ct = (CandidateGenerationTask)getDAGQueue().waitOnTask(ct);
					this.candidates.addAll(ct.getCandidates());
				}
			}
			else {
				CandidateGenerationTask ct = new CandidateGenerationTask(prefixes,currentLevel,this.freqItemsetCountsPrevLevel, freqOneItemsetCounts);
				ct.generateCandidates();
				this.candidates.addAll(ct.getCandidates());
			}

		Debugger.log("Ending generateCandidates..." + candidates.size() + " tid = " + this.getTaskId(), false);
		
		} catch (NimbleCheckedRuntimeException e) {
			throw new TaskException(this, e);
		}
		return;
	}

	/**
	 * Removes items outside freqOneItemCurrentLevel while keeping the -1 separators, re-indexes
	 * the filtered block, and for each group writes the transactions holding any of its itemsets
	 * as one record. E.g. filtered [3,5,-1,5,7,-1] and group {[5,7]} writes [5,7,-1], adding 1
	 * transaction and 2 items.
	 */
	private void projectRecordinMemory(long[] record) throws TaskException {
		
		try {
			long recordwithonlyFrequentTemp[] = new long[record.length];
			int j=0;
			for(int i=0;i<record.length;i++) {
				if(freqOneItemCurrentLevel.contains(record[i]) ||
						record[i]==-1) {
					recordwithonlyFrequentTemp[j]=record[i];
					j++;
				}
			}
	
			long recordwithonlyFrequent[] = new long[j];
			System.arraycopy(recordwithonlyFrequentTemp, 0, recordwithonlyFrequent, 0, j);
			
			// Offsets must refer to the filtered array, since recordsforList copies from it.
			indexItems(recordwithonlyFrequent);
	
			// Check if the record contains any item of the item groups,
			// that has to be written out
			for(int i=0;i<itemSetGroup.size();i++) {
	
				HashSet<Integer> recordsForPrefixGroup = findRecordsForPrefixGroup(this.itemSetGroup.get(i));
				ArrayList<Long> transaction = null;
	
				if(recordsForPrefixGroup!=null) {
	
					ArrayList<Integer> recordList = new ArrayList<Integer>();
					recordList.addAll(recordsForPrefixGroup);
					transaction = recordsforList(recordList,recordwithonlyFrequent);
				}
	
				if(transaction!=null && transaction.size()>0) {
	
					BinaryBlockDataset od = (BinaryBlockDataset)itemOutputPairs.get(i);
					BinaryBlockRecord bbr = (BinaryBlockRecord)od.getRecord();
					long transactionArray[] = new long[transaction.size()];
					
					for(int it=0;it<transaction.size();it++)
						transactionArray[it]=transaction.get(it);
					bbr.parseBinary(NimbleUtils.convertLongArraytoByteArray(transactionArray, transactionArray.length));
					int index = outputIndex.get(od);
					od.appendRecord(bbr);
					this.recordsExist.add(index);
					// number of transactions
					long totalTxninDataset = this.numberofProjectedTransactions.get(index)+recordsForPrefixGroup.size();
					this.numberofProjectedTransactions.set(index, totalTxninDataset);
					long totalItemsinDataset = this.numberofProjectedItems.get(index);
					totalItemsinDataset+=transaction.size()-recordsForPrefixGroup.size();
					this.numberofProjectedItems.set(index, totalItemsinDataset);
				}
	
			}
		} catch (DatasetException e) {
			throw new TaskException(this,e);
		}
	}

	/**
	 * Copies each listed transaction from its start offset up to its -1 and appends a -1, so every
	 * transaction must end with a separator.
	 */
	private ArrayList<Long> recordsforList(ArrayList<Integer> recordList,long recordwithonlyFrequent[]) {

		ArrayList<Long> recordsArray = new ArrayList<Long>();

		for(Integer recNum:recordList) {
			for(int idx = recordIndices.get(recNum);recordwithonlyFrequent[idx]!=-1;idx++) {
				recordsArray.add(recordwithonlyFrequent[idx]);
			}
			recordsArray.add(new Long(-1));
		}
		return recordsArray;
	}

	/**
	 * Union of the transactions matching any itemset of the group; null when none match, so
	 * callers skip the group.
	 */
	private HashSet<Integer> findRecordsForPrefixGroup(ArrayList<ArrayList<Long>> prefixGroup) {

		HashSet<Integer> recordList = new HashSet<Integer>();
		for(ArrayList<Long> prefix: prefixGroup) {
			ArrayList<Integer> recordListPrefix = extractRecordsForPrefix(prefix);
			if(recordListPrefix!=null)
				recordList.addAll(recordListPrefix);
		}
		return (recordList.size()>0?recordList:null);
	}

	/**
	 * Adds each item's number of positions in the block to its count, so an item repeated within
	 * one transaction counts once per position.
	 */
	private void countL0ItemsinMemory(long recordBlock[]) {
		indexItems(recordBlock);

		for(Long is:this.itemOffsetIndex.keySet()) {
			ArrayList<Long> al = new ArrayList<Long>();
			al.add(is);
			if(itemsetCounts.containsKey(al)) {
				long currentCount = itemsetCounts.get(al);
				itemsetCounts.put(al, itemOffsetIndex.get(is).size()+currentCount);
			}
			else
				itemsetCounts.put(al, (long)itemOffsetIndex.get(is).size());
		}
	}

	/**
	 * For each prefix, finds the transactions holding all its items; in each, counts every item
	 * after the last prefix item up to the separator. E.g. prefix [2,5] and transaction
	 * [1,2,5,7,9,-1] add one to 7 and to 9.
	 */
	private void countItemsinMemory(long recordBlock[]) {
		indexItems(recordBlock);

		for(ArrayList<Long> prefix: prefixes) {
			ArrayList<Integer> recordListForPrefix = extractRecordsForPrefix(prefix);

			if(recordListForPrefix==null)
				continue;
			for(Integer it: recordListForPrefix) {

				Long lastPrefixItem = prefix.get(prefix.size()-1);
				HashMap<Long,Long> currentPrefixHM = itemSetCountforPrefixes.get(prefix);

				// skip to the last prefix item and count the items after it
				int i = recordIndices.get(it);
				// The loop ends because the intersection guarantees the transaction holds this
				// item.
				while(recordBlock[i]!=lastPrefixItem){
					i++;
				}

				i++;
				// The length check stops at the array end when the block lacks a final -1.
				while(i<recordBlock.length && recordBlock[i]!=-1) {

					long item = recordBlock[i];
					i++;
					if(currentPrefixHM.containsKey(item))
						currentPrefixHM.put(item, currentPrefixHM.get(item)+1 );
					else
						currentPrefixHM.put(item, 1L);
				}
			}
		}
	}


	/**
	 * A candidate's support in the block is the number of transactions that hold all its items.
	 */
	private void updateCandidateCountsinMemory(long recordBlock[]) {
		indexItems(recordBlock);

		for(ArrayList<Long> c: candidates) {
			// Find records for each of the candidate using the index
			ArrayList<Integer> recordListforCandidate = extractRecordsForPrefix(c);
			if(recordListforCandidate!=null){
				if(itemsetCounts.containsKey(c)) {
					long currentCount = itemsetCounts.get(c);
					itemsetCounts.put(c, recordListforCandidate.size()+currentCount);
				}
				else
					itemsetCounts.put(c, (long)recordListforCandidate.size());
			}
		}
	}

	/**
	 * Intersects the transaction lists of the prefix items in order, returning null as soon as an
	 * item is absent or the intersection empties. E.g. item 3 in [0,2,4] and item 8 in [2,3,4]
	 * give [2,4]; a one-item prefix returns the index's own list, or null.
	 */
	private ArrayList<Integer> extractRecordsForPrefix(
			ArrayList<Long> prefix) {

		long firstItem = prefix.get(0);
		ArrayList<Integer> firstList = this.itemRecordIndex.get(firstItem);
		ArrayList<Integer> secondList;
		for(int i=1;i<prefix.size();i++) {
			secondList = itemRecordIndex.get(prefix.get(i));
			if(firstList==null || secondList==null)
				return null;
			firstList = intersectTwoSortedRecords (firstList,secondList);
			if(firstList.size()==0)
				return null;
		}
		return firstList;
	}


	/**
	 * Merge-style intersection of two ascending lists; both [1,1] and [1,1] give [1,1], since
	 * equal heads advance together.
	 */
	private ArrayList<Integer> intersectTwoSortedRecords(ArrayList<Integer> firstList, ArrayList<Integer> secondList) {

		ArrayList<Integer> interSection = new ArrayList<Integer>();
		int i=0;
		int j=0;
		while(i<firstList.size() && j<secondList.size()) {
			if(firstList.get(i)<secondList.get(j))
				i++;
			else if(secondList.get(j)<firstList.get(i))
				j++;
			else {
				interSection.add(secondList.get(j));
				i++;
				j++;
			}
		}
		return interSection;
	}

	/**
	 * Rebuilds the three block indexes. E.g. [4,6,-1,6,-1] gives transaction starts [0,3], offsets
	 * 4:[0] and 6:[1,3], and transactions 4:[0] and 6:[0,1]. A final -1 adds no start, since no
	 * element follows it.
	 */
	private void indexItems(long recordBlock[]) {
		int currentRecord=0;
		this.recordIndices.clear();
		this.itemOffsetIndex.clear();
		this.itemRecordIndex.clear();
		recordIndices.add(0);
		for(int i=0;i<recordBlock.length;i++) {
			long currentItem = recordBlock[i];

			if(currentItem == -1) {
				currentRecord++;
				if(i+1<recordBlock.length)
					recordIndices.add(i+1);
				continue; // we don't record the item offset
			}
			else if(itemOffsetIndex.containsKey(currentItem)) {

				ArrayList<Integer> currentItemOffsets = itemOffsetIndex.get(currentItem);
				currentItemOffsets.add(i);

				ArrayList<Integer> currentItemRecords = itemRecordIndex.get(currentItem);
				currentItemRecords.add(currentRecord);

				// The lists were changed in place, so these puts store the same objects again.
				itemOffsetIndex.put(currentItem, currentItemOffsets);
				itemRecordIndex.put(currentItem, currentItemRecords);

			}
			else {
				ArrayList<Integer> currentItemRecords = new ArrayList<Integer>();
				ArrayList<Integer> currentItemOffsets = new ArrayList<Integer>();
				currentItemOffsets.add(i);
				currentItemRecords.add(currentRecord);
				itemOffsetIndex.put(currentItem,currentItemOffsets);
				itemRecordIndex.put(currentItem, currentItemRecords);
			}
		}
	}

	/**
	 * Level 0 reuses the strategy 1 filter on single-item counts. Above it, each prefix plus a
	 * counted item with support of at least minSupport becomes a frequent itemset: prefix [2,5]
	 * with {7:4, 9:1} and minSupport 2 yields [2,5,7] with 4.
	 */
	private void populateFreqItemSetCountsUsingStrategy2() {

		if(currentLevel==0)
			populateFreqItemSetCountsUsingStrategy1();

		if(prefixes!=null && prefixes.size()>0) {


			for(ArrayList<Long> it: prefixes) {
				HashMap<Long, Long> hm = itemSetCountforPrefixes.get(it);
				if(verbose==1)
					Debugger.log("populateFreqItemSetCountsUsingStrategy2::prefix = " + it + "hm = " + hm,false);

				for(Long ks: hm.keySet()) {
					long count = hm.get(ks);
					if(count>=minSupport) {
						ArrayList<Long> temp = new ArrayList<Long>();
						temp.addAll(it);
						temp.add(ks);
						freqItemsetCounts.put(temp, count);
						freqItemsetCountsCurrentLevel.put(temp,count);
						Debugger.log("populateFreqItemSetCountsUsingStrategy2::frequentItemSet = " + temp.toString() + " " + count + " id = " + this.getTaskId(),false);
					}
				}
			}
			Debugger.log("populateFreqItemSetCountsUsingStrategy2::currentLevel = " + currentLevel + "count = " + freqItemsetCountsCurrentLevel.size() + " tid = " + this.getTaskId(),false);
		}
	}	

	/**
	 * Keeps every counted itemset whose support reaches minSupport, adding it to both the
	 * task-wide and current-level maps.
	 */
	private void populateFreqItemSetCountsUsingStrategy1() {
		// keep the itemsets whose counts reach the minimum support

		if(currentLevel >= 0 && currentLevel <= maxItemsetLevel) {
			Debugger.log("populateFreqItemSetCountsUsingStrategy1::itemsetCounts = " + itemsetCounts.size(),false);

			for(ArrayList<Long> it:itemsetCounts.keySet()) {
				long cnt = itemsetCounts.get(it); 
				if(cnt>=minSupport) {
					freqItemsetCounts.put(it, cnt);
					freqItemsetCountsCurrentLevel.put(it, cnt);
					Debugger.log("populateFreqItemSetCountsUsingStrategy"+strategy+"::frequentItemSet = " + it.toString() + " " + cnt + " id = " + this.getTaskId(),false);
				}
			}
		}
		Debugger.log("populateFreqItemSetCountsUsingStrategy1::currentLevel = " + currentLevel + "count = " + freqItemsetCountsCurrentLevel.size() + " tid = " + this.getTaskId(),false);
	}

	/**
	 * Drops the block indexes when a partition ends; under strategy 1 the candidate set is emptied
	 * as well.
	 */
	@Override
	public void noMoreRecordsInPartition() {
		this.recordIndices.clear();
		this.itemOffsetIndex.clear();
		this.itemRecordIndex.clear();
		if(strategy==1) {
			candidates.clear();
		}
	}

	
	
	/**
	 * Counts itemsets by size, e.g. [3,7] increments slot 2.
	 */
	private void updateLevelWiseCounts(HashMap<ArrayList<Long>, Long> list) {
		for(ArrayList<Long> it: list.keySet()) {
			levelWiseCounts.set(it.size(), levelWiseCounts.get(it.size())+1);
		}
		return;
	}

	/**
	 * Element-wise sum of a child's slots into this task's; the child's list must not be longer.
	 */
	private void mergeLevelWiseCounts(ArrayList<Long> counts) {
		for(int i=0;i<counts.size();i++) {
			levelWiseCounts.set(i,levelWiseCounts.get(i)+counts.get(i));
		}
		return;
	}

	/**
	 * E.g. "HybridAprioriPGInMemoryTaskLevel2Sib0of3" for the first of three group children at
	 * level 2.
	 */
	@Override
	public String getTaskName() {
		return "HybridAprioriPGInMemoryTaskLevel" + this.currentLevel + "Sib" + this.sibling_id + "of" +this.sibling_total;
	}


}
