/*
 * Runs PruneAndSortTask through RuntimeDriver.run on the example input, on a two-part input built
 * in a temporary folder, and on an input path that does not exist. expected recomputes which items
 * survive in each transaction and in what order. blocks decodes the task's binary output back into
 * transactions so the two can be compared.
 */
package org.prilelin.algorithms.fimi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.prilelin.exception.DatasetException;
import org.prilelin.exception.NimbleCheckedRuntimeException;
import org.prilelin.io.AbstractRecordSerializable;
import org.prilelin.io.utils.BinaryBlockDataset;
import org.prilelin.runtime.RuntimeDriver;
import org.prilelin.utils.NimbleUtils;

public class PruneAndSortTaskTest {

	/**
	 * Items below MinSupport go; the rest of each transaction is sorted by ascending count, ties
	 * by the smaller id, and ended by -1, in blocks of at most RecordSize bytes.
	 */
	@Test
	public void exampleWritesSortedFrequentItems() throws Exception {
		List<ArrayList<Long>> transactions = FimiData.read("examples/fimi/transactions.dat");
		PruneAndSortTask task = (PruneAndSortTask) RuntimeDriver.run("examples/fimi/prune.xml");
		// Support 5 and 256-byte blocks must be the settings of prune.xml. blocks also checks that
		// every block fits in that size.
		assertEquals(expected(transactions, 5), blocks(task.getOd(), 256));
		assertEquals(50, task.numberofRecords);
	}

	/**
	 * The second part runs on a copy of the task: items 9 and 1, fewer than four times in each
	 * part, are frequent only once the copy's counts are merged, and the copy's blocks are read like the task's.
	 */
	@Test
	public void partsOfTheInputAreMerged() throws Exception {
		Path parts = Files.createTempDirectory("parts");
		// Part a holds 9 three times, 1 twice and 2 once; part b holds 9 three times, 1 twice, 2
		// three times and 3 once. The totals are 9→6, 1→4, 2→4 and 3→1, so with MinSupport 4 only
		// item 3 goes.
		Files.writeString(parts.resolve("a"), "9 1\n9 1\n9 2\n");
		Files.writeString(parts.resolve("b"), "1 9 2\n2 9\n9 1 2 3\n");
		Path config = Files.createTempFile("prune", ".xml");
		Files.writeString(config, "<nimble scratch=\"target/scratch\"><task class=\"" + PruneAndSortTask.class.getName()
				+ "\"><input>" + parts + "</input><parameters><MinSupport>4</MinSupport><RecordSize>64</RecordSize>"
				+ "</parameters></task></nimble>");
		PruneAndSortTask task = (PruneAndSortTask) RuntimeDriver.run(config.toString());
		List<ArrayList<Long>> all = FimiData.read(parts.resolve("a").toString());
		all.addAll(FimiData.read(parts.resolve("b").toString()));
		// One output file is expected for each of the two input parts.
		assertEquals(2, new File(task.getOd().getFilePath()).list().length);
		List<List<Long>> written = blocks(task.getOd(), 64);
		// Sorting both lists by their string form makes the comparison ignore which file a
		// transaction came from.
		written.sort(Comparator.comparing(Object::toString));
		List<List<Long>> expected = expected(all, 4);
		expected.sort(Comparator.comparing(Object::toString));
		assertEquals(expected, written);
		// All six transactions keep items. Dropping the single 3 leaves 2 + 2 + 2 + 3 + 2 + 3 = 14
		// items, each transaction ordered 1, 2, 9 by count and then id.
		assertEquals(6, task.numberofRecords);
		assertEquals(14, task.numberofItems);
	}

	@Test
	public void aMissingInputEndsTheRunWithItsError() throws Exception {
		Path config = Files.createTempFile("prune", ".xml");
		Files.writeString(config, "<nimble scratch=\"target/scratch\"><task class=\"" + PruneAndSortTask.class.getName()
				+ "\"><input>no/such/file</input><parameters><MinSupport>5</MinSupport><RecordSize>64</RecordSize>"
				+ "</parameters></task></nimble>");
		try {
			RuntimeDriver.run(config.toString());
			// Reaching this line means the run did not fail. The AssertionError is not a
			// NimbleCheckedRuntimeException, so the catch below lets it through.
			throw new AssertionError("the run went on");
		} catch (NimbleCheckedRuntimeException e) {
			// The test expects the DatasetException two causes below the exception that the run
			// lets out.
			assertTrue(e.getCause().getCause() instanceof DatasetException);
		}
	}

	private static List<List<Long>> expected(List<ArrayList<Long>> transactions, int minSupport) {
		HashMap<Long, Long> counts = new HashMap<Long, Long>();
		for (ArrayList<Long> transaction : transactions)
			for (Long item : transaction)
				counts.merge(item, 1L, Long::sum);
		List<List<Long>> expected = new ArrayList<List<Long>>();
		for (ArrayList<Long> transaction : transactions) {
			// removeIf changes the caller's lists in place. The counts were all taken first, so
			// pruning one transaction does not change what another keeps.
			transaction.removeIf(item -> counts.get(item) < minSupport);
			// Ascending count, ties by the smaller id: counts 1→4, 2→4, 9→6 order a transaction as
			// [1, 2, 9].
			transaction.sort(Comparator.comparing((Long item) -> counts.get(item)).thenComparing(item -> item));
			// A transaction left with no frequent item is expected to be absent from the output.
			if (!transaction.isEmpty())
				expected.add(transaction);
		}
		return expected;
	}

	/**
	 * The transactions of the blocks; each block holds whole transactions.
	 */
	private static List<List<Long>> blocks(BinaryBlockDataset dataset, int recordSize) throws Exception {
		List<List<Long>> transactions = new ArrayList<List<Long>>();
		for (File part : dataset.getPartitions())
			for (AbstractRecordSerializable block : dataset.readPartition(part)) {
				// Each block is read as longs, 8 bytes each, most significant first. It must fit
				// recordSize bytes and end with -1, so no transaction spans two blocks.
				long[] values = NimbleUtils.convertByteArraytoLongArray(block.toBinary());
				assertTrue(values.length * 8 <= recordSize && values[values.length - 1] == -1);
				List<Long> transaction = new ArrayList<Long>();
				for (long value : values) {
					// Every -1 closes one transaction and starts the next.
					if (value != -1)
						transaction.add(value);
					else {
						transactions.add(transaction);
						transaction = new ArrayList<Long>();
					}
				}
			}
		return transactions;
	}
}
