/*
 * Helpers for the fimi tests. read turns a transaction file into lists of item ids.
 * levelWiseCounts derives the expected number of frequent itemsets of each length by enumerating
 * every subset of every transaction. log runs a call and returns what it printed. The tests
 * compare these brute-force results with what the mining tasks write or print.
 */
package org.prilelin.algorithms.fimi;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Brute-force counts and a log capture for the fimi tests.
 */
public class FimiData {

	public static List<ArrayList<Long>> read(String path) throws Exception {
		List<ArrayList<Long>> transactions = new ArrayList<ArrayList<Long>>();
		for (String line : Files.readAllLines(Paths.get(path))) {
			ArrayList<Long> transaction = new ArrayList<Long>();
			// Trimming first stops leading blanks from giving an empty first token. A blank line
			// still splits into one empty string, so the check below skips it and the line gives
			// no transaction.
			for (String item : line.trim().split("\\s+"))
				if (!item.isEmpty())
					transaction.add(Long.valueOf(item));
			if (!transaction.isEmpty())
				transactions.add(transaction);
		}
		return transactions;
	}

	/**
	 * Entry n-1: how many itemsets of n items occur in at least minSupport transactions.
	 */
	public static List<Long> levelWiseCounts(List<ArrayList<Long>> transactions, int minSupport, int maxLength) {
		HashMap<Long, Integer> support = new HashMap<Long, Integer>();
		for (ArrayList<Long> transaction : transactions) {
			// Duplicates are dropped and items sorted, so each subset is counted once per
			// transaction. Masks 1 to 2^size - 1 each pick one non-empty subset; for example,
			// items [2, 5] give masks 1, 2 and 3 for {2}, {5} and {2, 5}.
			ArrayList<Long> items = new ArrayList<Long>(new java.util.TreeSet<Long>(transaction));
			for (long mask = 1; mask < (1L << items.size()); mask++) {
				long key = 0;
				for (int i = 0; i < items.size(); i++)
					if ((mask & (1L << i)) != 0)
						key |= 1L << items.get(i);
				support.merge(key, 1, Integer::sum);
			}
		}
		List<Long> counts = new ArrayList<Long>();
		for (int n = 1; n <= maxLength; n++)
			counts.add(0L);
		// A key counts only with support at least minSupport and at most maxLength items; a key of
		// n bits adds one to entry n-1.
		for (long key : support.keySet())
			if (support.get(key) >= minSupport && Long.bitCount(key) <= maxLength)
				counts.set(Long.bitCount(key) - 1, counts.get(Long.bitCount(key) - 1) + 1);
		return counts;
	}

	/**
	 * What the call writes to standard output.
	 */
	public static String log(Callable<?> call) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			call.call();
		} finally {
			System.setOut(out);
		}
		return log.toString();
	}
}
