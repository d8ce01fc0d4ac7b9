/*
 * Checks the fimi mining code against brute-force results from FimiData. The first test runs the
 * harness example and compares each per-length count file it leaves under target/fimi with
 * levelWiseCounts. The second runs the training/test split directly through a DAGQueue, on a
 * two-part copy of the example input. The third runs candidate generation on hand-made itemsets
 * and item counts.
 */
package org.prilelin.algorithms.fimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.prilelin.configuration.NimbleConfig;
import org.prilelin.io.AbstractRecordSerializable;
import org.prilelin.io.utils.SparseDataset;
import org.prilelin.runtime.RuntimeDriver;
import org.prilelin.task.DAGQueue;

public class FimiMiningTest {

	/**
	 * Every strategy, grouping and projection of the example mines the same itemsets as a
	 * brute-force count.
	 */
	@Test
	public void harnessRunsMatchBruteForceCounts() throws Exception {
		RuntimeDriver.run("examples/fimi/harness.xml");
		// Support 5 and length 6 must agree with the settings of harness.xml, since every file is
		// compared entry by entry with this list.
		List<Long> expected = FimiData.levelWiseCounts(FimiData.read("examples/fimi/transactions.dat"), 5, 6);
		String[] files = { "strategy1", "strategy2", "strategy0", "groups-depthfirst", "groups-breadthfirst",
				"randomgroups", "chunks", "kitemsetgroups" };
		// Each file holds one count per line, for lengths 1 upward. The file name is the assertion
		// message, so a failure names the run that differed.
		for (String file : files)
			assertEquals(file, expected, Files.readAllLines(Paths.get("target/fimi/" + file + ".txt")).stream()
					.map(Long::valueOf).collect(Collectors.toList()));
	}

	/**
	 * The split sends about the percentage to training (output 0) and the rest to test (output 1),
	 * counting training over every partition of the input.
	 */
	@Test
	public void splitSendsThePercentageToTraining() throws Exception {
		List<ArrayList<Long>> transactions = FimiData.read("examples/fimi/transactions.dat");
		Path parts = Files.createTempDirectory("parts");
		List<String> lines = Files.readAllLines(Paths.get("examples/fimi/transactions.dat"));
		// Cutting the example's lines at 20 gives the input two partition files, so the counts
		// checked below must cover records from both. The example needs at least 20 lines.
		Files.write(parts.resolve("a"), lines.subList(0, 20));
		Files.write(parts.resolve("b"), lines.subList(20, lines.size()));
		Path config = Files.createTempFile("split", ".xml");
		// The task element carries no input or parameters, as the test sets them on the task
		// object itself.
		Files.writeString(config, "<nimble scratch=\"target/scratch\"><task class=\"" + TestTrainingPartitionTask.class.getName() + "\"/></nimble>");
		NimbleConfig nimbleConfig = new NimbleConfig(config.toString());
		for (int percentage : new int[] { 70, 100 }) {
			TestTrainingPartitionTask split = new TestTrainingPartitionTask();
			split.setTrainingPercentage(percentage);
			SparseDataset input = new SparseDataset();
			input.setFilePath(parts.toString());
			split.setNumInputDatasets(1);
			split.addInputDataset(input, 0);
			// Each percentage gets a fresh queue. pushTask hands the task the queue and
			// configuration that addOutputDataset needs. This configuration lists no outputs, so
			// an output without a path goes to a new scratch folder even though the task is
			// top-level.
			DAGQueue queue = new DAGQueue(new RuntimeDriver(nimbleConfig), nimbleConfig);
			queue.pushTask(split);
			queue.waitOnTask(split);
			List<ArrayList<Long>> training = records(split.training);
			List<ArrayList<Long>> test = records(split.test);
			// The task's own record and item counts must equal what its training output holds.
			assertEquals(training.size(), split.getNumberofTransactions());
			assertEquals(training.stream().mapToLong(List::size).sum(), split.getNumberofItems());
			if (percentage == 100)
				assertEquals(0, test.size());
			else
				assertTrue(training.size() + " in training", training.size() >= 25 && training.size() <= 45);
			training.addAll(test);
			// Training and test together must hold every transaction exactly once. Comparing
			// sorted strings ignores order across partitions and outputs.
			assertEquals(sorted(transactions), sorted(training));
		}
	}

	/**
	 * Candidates extend a prefix by the items after its last one, in ascending count then id; one
	 * is kept when the subsets that drop one of its last two items were frequent.
	 */
	@Test
	public void candidatesFollowTheItemOrderAndPrune() {
		HashMap<Long, Long> counts = new HashMap<Long, Long>();
		counts.put(1L, 5L);
		counts.put(2L, 3L);
		counts.put(3L, 5L);
		counts.put(4L, 7L);
		CandidateGenerationTask level1 = new CandidateGenerationTask(itemsets(List.of(2L), List.of(1L)), 1,
				new HashSet<ArrayList<Long>>(itemsets(List.of(1L), List.of(2L), List.of(3L), List.of(4L))), counts);
		// The counts 2→3, 1→5, 3→5 and 4→7 give the item order 2, 1, 3, 4. So [2] extends by 1, 3
		// and 4, and [1] by 3 and 4: five candidates in all.
		level1.generateCandidates();
		assertEquals(new HashSet<ArrayList<Long>>(itemsets(List.of(2L, 1L), List.of(2L, 3L), List.of(2L, 4L),
				List.of(1L, 3L), List.of(1L, 4L))), level1.getCandidates());
		// A projected branch holds [2, 1] and [2, 3] but not [1, 3]: [2, 1, 3] stays, [2, 1, 4] and
		// [2, 3, 4] go, as [2, 4] is missing.
		CandidateGenerationTask level2 = new CandidateGenerationTask(itemsets(List.of(2L, 1L), List.of(2L, 3L)), 2,
				new HashSet<ArrayList<Long>>(itemsets(List.of(2L, 1L), List.of(2L, 3L))), counts);
		level2.generateCandidates();
		assertEquals(new HashSet<ArrayList<Long>>(itemsets(List.of(2L, 1L, 3L))), level2.getCandidates());
	}

	@SafeVarargs
	private static ArrayList<ArrayList<Long>> itemsets(List<Long>... itemsets) {
		ArrayList<ArrayList<Long>> list = new ArrayList<ArrayList<Long>>();
		for (List<Long> itemset : itemsets)
			list.add(new ArrayList<Long>(itemset));
		return list;
	}

	private static List<ArrayList<Long>> records(SparseDataset dataset) throws Exception {
		List<ArrayList<Long>> records = new ArrayList<ArrayList<Long>>();
		for (java.io.File part : dataset.getPartitions())
			for (AbstractRecordSerializable record : dataset.readPartition(part))
				records.add(new ArrayList<Long>(Arrays.stream(record.toString().replaceAll("[\\[\\]]", "").split(", "))
						.map(Long::valueOf).collect(Collectors.toList())));
		return records;
	}

	private static List<String> sorted(List<ArrayList<Long>> transactions) {
		// Strings of the lists, sorted, so two collections compare equal when they hold the same
		// transactions in any order.
		List<String> list = transactions.stream().map(Object::toString).collect(Collectors.toList());
		Collections.sort(list);
		return list;
	}
}
