/*
 * Unit tests for the GWAS building blocks: two-bit SNP packing in SNPByte and SNPMatrix, pair
 * enumeration in AdjacencyMapper, the design layout of Materializer with its filters, parameter
 * parsing, and the forward and backward stoppers. matrix builds a shared fixture of ten rows and
 * three columns, which the matrix and materializer tests read back.
 */
package org.prilelin.algorithms.parallelGWAS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.prilelin.configuration.NimbleConfig;

public class GWASRulesTest
{
	/**
	 * A mutable list of zeros, so materialize can write through its list iterators.
	 */
	static ArrayList<Double> zeros(int n) { return new ArrayList<Double>(Collections.nCopies(n, 0.0)); }

	static List<Double> list(double... v) { ArrayList<Double> l = new ArrayList<Double>(); for (double d : v) l.add(d); return l; }

	/**
	 * M = 10 rows (last byte half padded), 3 columns: all 2; 1 then rows 8-9 at 0; 2 then row 9 at 1.
	 */
	static SNPMatrix matrix()
	{
		ArrayList<Double> rows = new ArrayList<Double>();
		for (int r = 0; r < 10; r++)
			rows.addAll(list(2, r < 8 ? 1 : 0, r < 9 ? 2 : 1));
		SNPMatrix A = new SNPMatrix(10, 3);
		A.set(rows.listIterator(), false);
		return A;
	}

	@Test
	public void snpBytePacksFourSlots()
	{
		SNPByte b = new SNPByte();
		// A new SNPByte reads 3 in a slot never set, and setting slots 0 and 3 leaves slot 1 at 3.
		assertEquals(3, b.get(3));
		b.set(0, (byte) 1);
		b.set(3, (byte) 2);
		assertEquals(1, b.get(0));
		assertEquals(3, b.get(1));
		assertEquals(2, b.get(3));
		// Slots 0-1 hold 1 and 2, slots 2-3 unused: the rows stop at the padding.
		SNPByte c = new SNPByte((byte) 0xF9, (byte) 1);
		ArrayList<Double> columns = zeros(4);
		c.materialize(columns.listIterator(0), columns.listIterator(2));
		assertEquals(list(1, 2, 0, 1), columns);
		assertTrue(new SNPByte((byte) 0xFA).same());
		assertFalse(c.same());
	}

	@Test
	public void snpMatrixCoversAPartialLastByte()
	{
		SNPMatrix A = matrix();
		assertEquals(9, A.size());
		// Row 9 lies in the half-padded last byte and still reads its value.
		assertEquals(1, A.get(9, 2));
		// Only column 0 is the same in every row; columns 1 and 2 change in their last rows.
		assertTrue(A.same(0));
		assertFalse(A.same(1));
		assertFalse(A.same(2));
		ArrayList<Double> columns = zeros(20);
		A.materialize(0, columns.listIterator(0), columns.listIterator(10));
		assertEquals(Collections.nCopies(10, 2.0), columns.subList(0, 10));
		assertEquals(Collections.nCopies(10, 1.0), columns.subList(10, 20));
		ArrayList<Double> pair = zeros(30);
		A.materialize(0, 2, pair.listIterator(0), pair.listIterator(10), pair.listIterator(20));
		// For columns 0 and 2 the first run is the row-wise product: 2*2 = 4 in rows 0-8 and 2*1 =
		// 2 in row 9. The other two runs are that product less 1 and less 2.
		assertEquals(list(4, 4, 4, 4, 4, 4, 4, 4, 4, 2), pair.subList(0, 10));
		assertEquals(list(3, 3, 3, 3, 3, 3, 3, 3, 3, 1), pair.subList(10, 20));
		assertEquals(list(2, 2, 2, 2, 2, 2, 2, 2, 2, 0), pair.subList(20, 30));
	}

	@Test
	public void adjacencyMapperListsEveryPairOnce()
	{
		AdjacencyMapper mapper = new AdjacencyMapper(0, 12);
		HashSet<Pair<Integer, Integer>> pairs = new HashSet<Pair<Integer, Integer>>();
		// Twelve items give 12*11/2 = 66 pairs. Each index maps to a pair with first < second, and
		// the set size shows that no two indices share one.
		for (int i = 0; i < 66; i++)
		{
			Pair<Integer, Integer> p = mapper.map(i);
			assertTrue(p + "", 0 <= p.first && p.first < p.second && p.second < 12);
			pairs.add(p);
		}
		assertEquals(66, pairs.size());
		// Fixes the enumeration order at one index, so a reordering is caught even if all 66 pairs
		// still come out.
		assertEquals(new Pair<Integer, Integer>(1, 3), mapper.map(4));
	}

	@Test
	public void materializerWritesColumnsAfterTheIntercept()
	{
		SNPMatrix A = matrix();
		HashMap<Pair<Integer, Integer>, Double> selected = new HashMap<Pair<Integer, Integer>, Double>();
		selected.put(new Pair<Integer, Integer>(0, -1), 1.0);
		Materializer materializer = new Materializer(A, selected, 1.0, 2.0, new Parameters());
		// Forward: the selected SNP keeps columns 1-2, the candidate pair (0, 2) takes 3-5.
		ArrayList<Double> design = zeros(60);
		ArrayList<Double> lambda = zeros(6);
		materializer.materialize(design, lambda, new AllFailFilter(), new Pair<Integer, Integer>(0, 2), false);
		// With ten rows, column c covers indices 10c to 10c + 9. Columns 1 and 2 stay 0. Index 30
		// is row 0 of column 3, 2*2 = 4, and index 58 is row 8 of column 5, 4 - 2 = 2.
		assertEquals(Collections.nCopies(20, 0.0), design.subList(10, 30));
		assertEquals(4.0, design.get(30), 0);
		assertEquals(2.0, design.get(58), 0);
		// Only the candidate's columns 3 to 5 get a lambda of 2.
		assertEquals(list(0, 0, 0, 2, 2, 2), lambda);
		// Backward: the pair set on the filter is left out, the others move up; no candidate.
		selected.put(new Pair<Integer, Integer>(1, -1), 1.0);
		OneFailFilter filter = new OneFailFilter();
		filter.set(new Pair<Integer, Integer>(0, -1));
		design = zeros(30);
		materializer.materialize(design, lambda, filter, null, true);
		// Column 1 now holds the fixture's column 1, with 1 in rows 0-7 and 0 in rows 8-9. Column
		// 2 stays 0 as no candidate is given.
		assertEquals(list(1, 1, 1, 1, 1, 1, 1, 1, 0, 0), design.subList(10, 20));
		assertEquals(Collections.nCopies(10, 0.0), design.subList(20, 30));
		assertFalse(filter.pass(new Pair<Integer, Integer>(0, -1)));
	}

	/**
	 * Keys left out keep their defaults, the file paths too; max-snps above num-samples is clamped.
	 */
	@Test
	public void parametersKeepDefaultsAndClampMaxSnps() throws Exception
	{
		Path config = Files.createTempFile("gwas", ".xml");
		Files.writeString(config, "<nimble scratch=\"target/scratch\"><task class=\"" + GWASHarness.class.getName()
				+ "\"><parameters><num-samples>40</num-samples><max-snps>50</max-snps></parameters></task></nimble>");
		Parameters p = new Parameters();
		p.parseParameters(new NimbleConfig(config.toString()));
		assertEquals("", p.A_file_path);
		assertEquals("", p.y_file_path);
		assertEquals(40, p.int_params[p.MAX_SNP_SAMPLES_INDEX]);
		assertEquals(0.1, p.dbl_params[p.GAIN_STOP_INDEX], 0);
	}

	@Test
	public void stoppersCompareGainsWithTheirFactors()
	{
		ForwardStopper objective = new ForwardStopper(0.01, 1, null);
		// With factor 0.01 and a second argument of 1, a gain of 0.005 stops and 0.02 does not.
		assertTrue(objective.stop(5, 0.005, 0));
		assertFalse(objective.stop(5, 0.02, 0));
		ForwardStopper relative = new ForwardStopper(0.1, 3, null);
		// With factor 0.1, a second argument of 3 and a first argument of 5, the cut lies between
		// gains of 0.4 and 0.6.
		assertTrue(relative.stop(5, 0.4, 0));
		assertFalse(relative.stop(5, 0.6, 0));
		// With a second argument of 0, even a negative gain does not stop.
		assertFalse(new ForwardStopper(0.1, 0, null).stop(5, -1, 0));
		BackwardStopper backward = new BackwardStopper(0.5);
		assertFalse(backward.stop(1.0, 0.4));
		// With factor 0.5 and a first argument of 1.0, stop turns true between 0.4 and 0.5, and
		// 0.5 itself stops.
		assertTrue(backward.stop(1.0, 0.5));
	}
}
