/*
 * Holds, as plain fields that each have a getter and setter, the settings and measured time of one
 * phase of a mining task. FimiHarness collects these from every mining run and groups them by
 * statType. WekaInstanceforFimiStatistics then turns each one into a row of a Weka database, with
 * runningTime as the class value.
 */
package org.prilelin.algorithms.fimi.costmodel;

import java.io.Serializable;

/**
 * What one phase of a mining task did and how long it took. statType 0 is the counting scan, 1 the
 * projection and 2 the wait on child tasks.
 */
public class FimiStatistics implements Serializable {

	private static final long serialVersionUID = 5517212512964335711L;

	private int currentLevel;

	/**
	 * Written to the Weka row as 1 for true and 0 for false.
	 */
	private boolean depthFirst;

	private int freqItemPrevLevelSize;

	private int minSupport;

	private int prefixesSize;

	/**
	 * FimiHarness uses this value to pick the ARFF file: it indexes the counting, projection and
	 * waiting paths, so a value outside 0 to 2 is written to none of them.
	 */
	private int statType;

	/**
	 * startTime and endTime are not Weka attributes; runningTime is set on its own and is not
	 * computed from them here.
	 */
	private long startTime;

	private long endTime;

	/**
	 * The class attribute of the Weka rows, so it is the value the trained models learn to
	 * predict.
	 */
	private long runningTime;

	private int kitemsetgroups;

	private int strategy;

	/**
	 * Not a Weka feature; FimiHarness uses it only to name the task in its test log lines.
	 */
	private long tid;

	private long numberoftransaction;

	private long averageTransactionLength;

	public int getCurrentLevel() {
		return currentLevel;
	}

	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}

	public boolean isDepthFirst() {
		return depthFirst;
	}

	public void setDepthFirst(boolean depthFirst) {
		this.depthFirst = depthFirst;
	}

	public int getFreqItemPrevLevelSize() {
		return freqItemPrevLevelSize;
	}

	public void setFreqItemPrevLevelSize(int freqItemPrevLevelSize) {
		this.freqItemPrevLevelSize = freqItemPrevLevelSize;
	}

	public int getMinSupport() {
		return minSupport;
	}

	public void setMinSupport(int minSupport) {
		this.minSupport = minSupport;
	}

	public int getPrefixesSize() {
		return prefixesSize;
	}

	public void setPrefixesSize(int prefixesSize) {
		this.prefixesSize = prefixesSize;
	}

	public int getStatType() {
		return statType;
	}

	public void setStatType(int statType) {
		this.statType = statType;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getRunningTime() {
		return runningTime;
	}

	public void setRunningTime(long runningTime) {
		this.runningTime = runningTime;
	}

	public int getKitemsetgroups() {
		return kitemsetgroups;
	}

	public void setKitemsetgroups(int kitemsetgroups) {
		this.kitemsetgroups = kitemsetgroups;
	}

	public int getStrategy() {
		return strategy;
	}

	public void setStrategy(int strategy) {
		this.strategy = strategy;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public long getNumberoftransaction() {
		return numberoftransaction;
	}

	public void setNumberoftransaction(long numberoftransaction) {
		this.numberoftransaction = numberoftransaction;
	}

	public long getAverageTransactionLength() {
		return averageTransactionLength;
	}

	public void setAverageTransactionLength(long averageTransactionLength) {
		this.averageTransactionLength = averageTransactionLength;
	}

}
