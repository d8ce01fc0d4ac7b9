package org.prilelin.algorithms.fimi;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.prilelin.algorithms.fimi.costmodel.FimiCostModelConfiguration;
import org.prilelin.algorithms.fimi.costmodel.FimiCostModelProperties;
import org.prilelin.algorithms.fimi.costmodel.FimiCostModelWekaConfiguration;
import org.prilelin.algorithms.fimi.costmodel.FimiStatistics;
import org.prilelin.algorithms.fimi.costmodel.PreProcessedDatasetProps;
import org.prilelin.algorithms.fimi.costmodel.WekaInstanceforFimiStatistics;
import org.prilelin.algorithms.fimi.costmodel.WekaModelforFimiStatistics;
import org.prilelin.debug.Debugger;
import org.prilelin.exception.NimbleCheckedRuntimeException;
import org.prilelin.exception.TaskException;
import org.prilelin.io.AbstractDataset;
import org.prilelin.task.AbstractTask;
import org.prilelin.task.AbstractWrapperTaskMaster;

/**
 * Runs the cost model of its parameters' costmodel element on its input transactions: each
 * training run splits, prunes and sorts, and mines with the run's settings; the statistics of its
 * tasks are written as ARFF, one file a kind; the models are trained on the read ARFF files; and
 * the test part is mined with the learnt strategy.
 */
public class FimiHarness extends AbstractWrapperTaskMaster {

	private static final long serialVersionUID = -2206245788711400474L;

	FimiCostModelConfiguration costModelConfig = new FimiCostModelConfiguration();

	@Override
	public boolean execute() throws TaskException {
		costModelConfig.parseDocument(getPMLConfiguration().getTaskConfig().getParameters());
		ArrayList<FimiStatistics> statistics = new ArrayList<FimiStatistics>();
		try {
			for (FimiCostModelProperties run : costModelConfig.getTrainingProps()) {
				TestTrainingPartitionTask split = split(run.getTrainingPercentage());
				PruneAndSortTask prune = pruneAndSort(split.getOutputDataset(0), run.getMinSupport());
				HybridAprioriPGInMemoryTask mine = newMiningTask(run, prune);
				if (run.getKitemsetgroups() > 0)
					mine.setKitemsetgroups(run.getKitemsetgroups());
				if (run.getItemspergroup() > 0)
					mine.setItemspergroup(run.getItemspergroup());
				mine.setRandomGroups(run.isRandomGroups());
				mine.setChooseStrategy(run.getStrategy());
				if (run.getSequentialCandidateGenerationMaxSize() > 0)
					mine.setSequentialCandidateGenerationMaxSize(run.getSequentialCandidateGenerationMaxSize());
				mine = mine(mine, prune, run.getResultFile());
				statistics.addAll(mine.getStatistics());
			}
			FimiCostModelWekaConfiguration wekaConfig = costModelConfig.getWekaConfig();
			String[] writeArffs = { wekaConfig.getCountingWriteArff(), wekaConfig.getProjectionWriteArff(),
					wekaConfig.getWaitingWriteArff() };
			for (int statType = 0; statType < writeArffs.length; statType++) {
				if (writeArffs[statType] == null)
					continue;
				WekaInstanceforFimiStatistics statisticsDB = new WekaInstanceforFimiStatistics(statType);
				for (FimiStatistics fs : statistics)
					if (fs.getStatType() == statType)
						statisticsDB.getWekaStatisticsDB().add(WekaInstanceforFimiStatistics.getInstanceforFimiStatistics(fs));
				statisticsDB.writeArff(writeArffs[statType]);
				Debugger.log("wrote " + statisticsDB.getWekaStatisticsDB().numInstances() + " statistics to " + writeArffs[statType], false);
			}
			FimiCostModelProperties test = costModelConfig.getTestProps();
			if (test.isTestonData()) {
				TestTrainingPartitionTask split = split(test.getTrainingPercentage());
				PruneAndSortTask prune = pruneAndSort(split.getOutputDataset(1), test.getMinSupport());
				HybridAprioriPGInMemoryTask mine = newMiningTask(test, prune);
				mine.setChooseStrategy(-1);
				if (wekaConfig.isBuildmodel()) {
					mine.setCountingModel(new WekaModelforFimiStatistics(wekaConfig.getCountingModelName(), wekaConfig.getCountingReadArff()));
					mine.setProjectionModel(new WekaModelforFimiStatistics(wekaConfig.getProjectionModelName(), wekaConfig.getProjectionReadArff()));
					mine.setWaitingModel(new WekaModelforFimiStatistics(wekaConfig.getWaitingModelName(), wekaConfig.getWaitingReadArff()));
				}
				mine = mine(mine, prune, test.getResultFile());
				// A projection statistic is taken once the task has chosen its item groups.
				for (FimiStatistics fs : mine.getStatistics())
					if (fs.getStatType() == 1)
						Debugger.log("test task " + fs.getTid() + " level " + fs.getCurrentLevel() + ": strategy "
								+ fs.getStrategy() + ", item groups " + fs.getKitemsetgroups(), false);
			}
		} catch (Exception e) {
			throw new TaskException(this, e);
		}
		return true;
	}

	/**
	 * A mining task with the settings that training runs and the test share; the numbers of
	 * transactions and items are the run's when it gives them, else the prune task's totals.
	 */
	private HybridAprioriPGInMemoryTask newMiningTask(FimiCostModelProperties props, PruneAndSortTask prune) {
		HybridAprioriPGInMemoryTask mine = new HybridAprioriPGInMemoryTask();
		mine.setMinSupport(props.getMinSupport());
		mine.setMaxItemsetLevel(props.getMaxItemsetLength() - 1);
		mine.setDepthFirst(props.isDepthFirst());
		mine.setMaxkrandomgroup(props.getMaxkrandomgroup());
		if (props.getMaxItemsPerGroup() > 0)
			mine.setMaxItemsPerGroup(props.getMaxItemsPerGroup());
		mine.setVerbose(props.getVerbose());
		mine.setNumberofTransactions(props.getNumberofTransactions() > 0 ? props.getNumberofTransactions() : prune.numberofRecords);
		mine.setNumberofitems(props.getNumberofItems() > 0 ? props.getNumberofItems() : prune.numberofItems);
		return mine;
	}

	/**
	 * Mines the prune task's output and writes the level-wise counts: line n of the file is the
	 * number of frequent itemsets of n items.
	 */
	private HybridAprioriPGInMemoryTask mine(HybridAprioriPGInMemoryTask mine, PruneAndSortTask prune, String resultFile)
			throws NimbleCheckedRuntimeException, IOException {
		mine = (HybridAprioriPGInMemoryTask) runTask(mine, prune.getOd());
		ArrayList<Long> levelWiseCounts = mine.levelWiseCounts;
		Debugger.log("levelwise counts = " + levelWiseCounts.subList(1, levelWiseCounts.size()), false);
		if (resultFile != null) {
			File file = new File(resultFile);
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			try (PrintWriter writer = new PrintWriter(file)) {
				for (int n = 1; n < levelWiseCounts.size(); n++)
					writer.println(levelWiseCounts.get(n));
			}
		}
		return mine;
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
}
