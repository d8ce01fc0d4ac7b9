/*
 * Stores an M-row by N-column matrix of small genotype codes, packed four rows to a SNPByte and
 * laid out column by column in one list, and derives interaction values for pairs of columns. get
 * and set locate a cell through byte_index and snp_index. The bulk set fills the matrix from a
 * flat sequence. same reports whether a column, or a pair's interaction, is constant. The
 * materialize methods write values and hinge terms through caller-supplied iterators. The
 * constructor creates every SNPByte slot that get and set later address.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ArrayList;
import java.util.ListIterator;

import org.prilelin.debug.Debugger;

public class SNPMatrix
{
	byte marginal_hinge = 1;
	static byte epistatic_encoding_00 = 0, epistatic_encoding_01 = 0, epistatic_encoding_02 = 0, epistatic_encoding_11 = 1, epistatic_encoding_12 = 2, epistatic_encoding_22 = 4;
	static byte epistatic_hinge_1 = 1, epistatic_hinge_2 = 2;
	/**
	 * Symmetric table in which each entry equals a*b for codes a and b in 0..2, so
	 * get_interaction(1, 2) is 2 and get_interaction(0, x) is 0; a code outside 0..2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static byte[][] epistatic_matrix = {{epistatic_encoding_00, epistatic_encoding_01, epistatic_encoding_02},
													{epistatic_encoding_01, epistatic_encoding_11, epistatic_encoding_12},
													{epistatic_encoding_02, epistatic_encoding_12, epistatic_encoding_22}};
	final int M, N;
	/**
	 * Column c occupies entries c*bytes_per_column() up to (c+1)*bytes_per_column(), so no two
	 * columns share an entry.
	 */
	ArrayList<SNPByte> snp_buffer;
	public static byte get_interaction(byte a, byte b) { return epistatic_matrix[a][b]; }
	private void vet_index(int row, int column) { assert (row >= 0 && row <= M && column >= 0 && column <= N); }
	/**
	 * Rounds M/4 up: M=10 gives 2 + 1 = 3.
	 */
	int bytes_per_column() { return (M >> 2) + ((M & 3) != 0 ? 1 : 0); }
	boolean last_byte_partial() { if ((M & 3) != 0) return true; else return false; }
	/**
	 * With M=10, row 5 of column 1 lands in entry 3 + 1 = 4, at position 5 & 3 = 1.
	 */
	int byte_index(int row, int column) { return (column*bytes_per_column() + (row >> 2)); }
	int snp_index(int row) { return (row & 3); }
	int get_first_byte_in_column(int column) { return byte_index(0, column); }
	/**
	 * This is an exclusive end. With M=10 and column 0 it returns 3, so the scans visit bytes 0
	 * and 1 and the partly filled byte 2.
	 */
	int get_last_byte_in_column(int column) { return (get_first_byte_in_column(column) + bytes_per_column()); }

	public SNPMatrix(int M_, int N_)
	{
		M = M_;
		N = N_;
		// Holds the N*bytes_per_column() entries that get and set index into, every slot unused.
		snp_buffer = new ArrayList<SNPByte>();
		for (int i = 0; i < N*bytes_per_column(); i++)
			snp_buffer.add(new SNPByte(SNPByte.INVALID_BYTE, marginal_hinge));
	}

	public int num_rows() { return M; }
	public int num_columns() { return N; }

	public byte get(int row, int column)
	{
		vet_index(row, column);

		return snp_buffer.get(byte_index(row, column)).get(snp_index(row));
	}

	public int size()
	{
		return snp_buffer.size();
	}

	public void set(int row, int column, byte element)
	{
		vet_index(row, column);

		snp_buffer.get(byte_index(row, column)).set(snp_index(row), element);
	}

	public <T extends Number> void set(ListIterator<T> first, boolean is_column_major)
	{
		// Counts by walking to the end, then rewinds to the start, so the fill below reads from
		// the first element whatever position the iterator began at.
		int num_elements = 0;

		while (first.hasNext())
		{
			first.next();
			num_elements++;
		}

		while(first.hasPrevious())
			first.previous();

		assert (M*N == num_elements);

		// Row-major input with N=5 puts element 7 at row 1, column 2.
		int boundary = (is_column_major ? M : N);

		// Each element is narrowed with byteValue(). For column major with M=3, element
		// 4 goes to row 1, column 1.
		if (is_column_major)
			for(int i = 0; i < num_elements; i++)
				set(i%boundary, i/boundary, first.next().byteValue());
		else
			for(int i = 0; i < num_elements; i++)
				set(i/boundary, i%boundary, first.next().byteValue());
	}

	/**
	 * Every byte of the column receives the same two iterator objects in turn, so each byte
	 * continues from wherever the previous one left them.
	 */
	public <T extends Number> void materialize(int column, ListIterator<T> marginal_column, ListIterator<T> marginal_hinge_column)
	{
		vet_index(0, column);

		int first = get_first_byte_in_column(column);

		while (first != get_last_byte_in_column(column))
		{
			SNPByte current = snp_buffer.get(first++);
			current.materialize(marginal_column, marginal_hinge_column);
		}
	}

	public boolean same(int column)
	{
		vet_index(0, column);

		int first = get_first_byte_in_column(column);
		// The first byte must be uniform within itself. Every later byte must then equal it, or, as a
		// padded last byte, be uniform with the same value.
		SNPByte reference = snp_buffer.get(first++);

		if (!reference.same())
			return false;

		while (first != get_last_byte_in_column(column))
		{
			SNPByte current = snp_buffer.get(first++);

			if (!reference.equal(current) && !(current.same() && current.get(0) == reference.get(0)))
				return false;
		}

		return true;
	}

	public <T extends Number> void materialize(int first, int second, ListIterator<T> interaction_column, ListIterator<T> first_hinge_column, ListIterator<T> second_hinge_column)
	{
		vet_index(0, first);
		vet_index(0, second);

		// Each iterator is advanced with next() and then overwritten with set(), so each needs at
		// least M elements left; an interaction of 4 writes 4.0, 3.0 and 2.0, and one of 2 writes
		// 2.0, 1.0 and 0.0.
		for (int row = 0; row < M; row++)
		{
			Byte current = get_interaction(get(row, first), get(row, second));
			interaction_column.next();
			((ListIterator) interaction_column).set(current.doubleValue());
			first_hinge_column.next();
			((ListIterator) first_hinge_column).set((double) (current.byteValue() > epistatic_hinge_1 ? (current.byteValue() - epistatic_hinge_1) : 0));
			second_hinge_column.next();
			((ListIterator) second_hinge_column).set((double) (current.byteValue() > epistatic_hinge_2 ? (current.byteValue() - epistatic_hinge_2) : 0));
		}
	}

	/**
	 * Compares every row's interaction code with row 0's; with M=1 the loop does not run and the
	 * result is true.
	 */
	public boolean same(int first, int second)
	{
		vet_index(0, first);
		vet_index(0, second);

		byte reference = get_interaction(get(0, first), get(0, second));

		for (int row = 1; row < M; row++)
		{
			byte current = get_interaction(get(row, first), get(row, second));

			if (reference != current)
				return false;
		}

		return true;
	}

	// appends the interaction encoding of the two columns, row by row
	public <T extends Number> void interact(int first, int second, ListIterator<T> encoding)
	{
		// add() inserts before the cursor and moves past the new element, so the M codes land in
		// row order at the iterator's position, boxed as Byte.
		for (int row = 0; row < M; row++)
			((ListIterator) encoding).add(new Byte(get_interaction(get(row, first), get(row, second))));
	}

	public void print(int column)
	{
		vet_index(0, column);
		String s = "";

		for (int i = 0; i < M; i++)
		{
			// Starts a new line every four rows, matching the rows that share one SNPByte.
			if (i%4 == 0)
				s += "\n";

			s += " " + get(i, column);
		}

		s += "\n";
		Debugger.log(s, false);
	}

	public void print()
	{
		String s = "";

		for (int i = 0; i < M; i++)
		{
			for (int j = 0; j < N; j++)
				s += " " + snp_buffer.get(byte_index(i, j)).get(snp_index(i));
			s += "\n";
		}
		Debugger.log(s, false);
	}
}
