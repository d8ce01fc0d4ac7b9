/*
 * Holds the settings for one cost-model run, filled by FimiCostModelConfiguration from a training
 * run element or from the test element, through plain get/set pairs without validation.
 */
package org.prilelin.algorithms.fimi.costmodel;

public class FimiCostModelProperties {
	private int minSupport;

	private int maxItemsetLength;

	private int verbose;

	private int kitemsetgroups;

	private int itemspergroup;

	private boolean randomGroups;

	private boolean depthFirst;

	/**
	 * A whole percentage, read from "trainingpercentage" for training runs and from "percentage"
	 * for the test element.
	 */
	private int trainingPercentage;

	private int strategy;

	private int maxkrandomgroup;

	/**
	 * Set only from training runs; test properties keep 0.
	 */
	private long numberofTransactions;

	private long numberofItems;

	/**
	 * Set only for the test properties, from the "testondata" attribute.
	 */
	private boolean testonData;
	
	/**
	 * Left at 0 for strategy 2 runs and for test properties, since those never set it.
	 */
	private int sequentialCandidateGenerationMaxSize;
	
	
	/**
	 * Kept as a long, unlike itemspergroup.
	 */
	private long maxitemspergroup;

	/**
	 * Path taken from the "levelwisecountsfile" tag.
	 */
	private String resultFile;

	public String getResultFile() {
		return resultFile;
	}

	public void setResultFile(String resultFile) {
		this.resultFile = resultFile;
	}

	public boolean isTestonData() {
		return testonData;
	}

	public void setTestonData(boolean testonData) {
		this.testonData = testonData;
	}

	public long getNumberofTransactions() {
		return numberofTransactions;
	}

	public void setNumberofTransactions(long numberofTransactions) {
		this.numberofTransactions = numberofTransactions;
	}

	public long getNumberofItems() {
		return numberofItems;
	}

	public void setNumberofItems(long numberofItems) {
		this.numberofItems = numberofItems;
	}

	public int getMinSupport() {
		return minSupport;
	}

	public void setMinSupport(int minSupport) {
		this.minSupport = minSupport;
	}

	public int getMaxItemsetLength() {
		return maxItemsetLength;
	}

	public void setMaxItemsetLength(int maxItemsetLength) {
		this.maxItemsetLength = maxItemsetLength;
	}

	public int getVerbose() {
		return verbose;
	}

	public void setVerbose(int verbose) {
		this.verbose = verbose;
	}

	public int getKitemsetgroups() {
		return kitemsetgroups;
	}

	public void setKitemsetgroups(int kitemsetgroups) {
		this.kitemsetgroups = kitemsetgroups;
	}

	public int getItemspergroup() {
		return itemspergroup;
	}

	public void setItemspergroup(int itemspergroup) {
		this.itemspergroup = itemspergroup;
	}

	public boolean isRandomGroups() {
		return randomGroups;
	}

	public void setRandomGroups(boolean randomGroups) {
		this.randomGroups = randomGroups;
	}

	public boolean isDepthFirst() {
		return depthFirst;
	}

	public void setDepthFirst(boolean depthFirst) {
		this.depthFirst = depthFirst;
	}

	public int getTrainingPercentage() {
		return trainingPercentage;
	}

	public void setTrainingPercentage(int trainingPercentage) {
		this.trainingPercentage = trainingPercentage;
	}

	public int getStrategy() {
		return strategy;
	}

	public void setStrategy(int strategy) {
		this.strategy = strategy;
	}

	public int getMaxkrandomgroup() {
		return maxkrandomgroup;
	}

	public void setMaxkrandomgroup(int maxkrandomgroup) {
		this.maxkrandomgroup = maxkrandomgroup;
	}
	
	public void setSequentialCandidateGenerationMaxSize(int sequentialCandidateGenerationMaxSize) {
		this.sequentialCandidateGenerationMaxSize=sequentialCandidateGenerationMaxSize;
	}

	public int getSequentialCandidateGenerationMaxSize() {
		return sequentialCandidateGenerationMaxSize;
	}

	public void setMaxItemsPerGroup(long maxItemsPerGroup) {
		this.maxitemspergroup=maxItemsPerGroup;
	}
	
	public long getMaxItemsPerGroup() {
		return maxitemspergroup;
	}
}
