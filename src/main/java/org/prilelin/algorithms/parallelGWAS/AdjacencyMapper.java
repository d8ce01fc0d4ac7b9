/*
 * Turns a flat index into a pair (i, j) with i < j: row k of a triangle starts at k(k+1)/2, a
 * binary search finds the row, and the position inside it gives i.
 */
package org.prilelin.algorithms.parallelGWAS;

//ugly hack to get index 2d adjacency from scalar index
public class AdjacencyMapper extends Mapper
{
	int offset, begin, end;
	int sum_to_n(int n)
	{
		return (n*(n+1))/2;
	}

	/**
	 * Returns 0 when target lies in [k(k+1)/2, (k+1)(k+2)/2), -1 when it lies below that range and
	 * 1 when above.
	 */
	int compare_with_interval(int interval_number, int target)
	{
		int lower_bound_comp = sum_to_n(interval_number) - target;
		int upper_bound_comp = sum_to_n(interval_number + 1) - target;
		if((lower_bound_comp <= 0) && (upper_bound_comp > 0))
			return 0;
		if(lower_bound_comp > 0)
			return -1;
		return 1;
	}

	int get_partition(int number)
	{
		int low = begin;
		int high = end;
		int middle = (low + high)/2;
		while(high > low)
		{
			int compare = compare_with_interval(middle, number);
			if(compare == 0)
				return middle;
			if(compare < 0)
				high = middle - 1;
			else
				low = middle + 1;
			middle = (high + low)/2;
		}
		return middle;
	}

	Pair<Integer, Integer> get_adjacency(int number)
	{
		int first = get_partition(number);
		int second = number - sum_to_n(first);
		// Example with offset 0: number 2 lies in row 1 (1 <= 2 < 3), so second is 1 and the pair
		// is (1, 2).
		return new Pair(offset + second, offset + (first + 1));
	}

	public AdjacencyMapper(int begin, int end)
	{
		offset = begin;
		this.begin = 0;
		this.end = end - offset; 
	}
	
	@Override
	public Pair<Integer, Integer> map(int number)
	{
		return get_adjacency(number - offset);
	}
}
