/*
 * Maps each index in [begin, end) to a candidate pair through the mapper and adds the candidates
 * it keeps to a hash set, which get_whitelist returns. A second value of -1 marks a single column,
 * dropped when SNPMatrix.same finds it constant. A pair is dropped when its interaction is
 * constant or when filter.pass returns true.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.HashSet;
import java.util.Set;

public class Selector<T extends Mapper>
{
	SNPMatrix A;
	Mapper mapper;
	Set<Pair<Integer, Integer>> whitelist;
	RandomFilter filter;

	public Selector(SNPMatrix A_, T mapper_, double cutoff)
	{
		A = A_;
		mapper = mapper_;
		whitelist = new HashSet<Pair<Integer, Integer>>();
		filter = new RandomFilter(0, cutoff);
	}

	public void select(int begin, int end)
	{
		for (int i = begin; i < end; i++)
		{
			Pair<Integer, Integer> candidate = mapper.map(i);
			boolean discard;
			
			if (candidate.getSecond() == -1)
				discard = A.same(candidate.getFirst());
			else
				discard = A.same(candidate.getFirst(), candidate.getSecond()) || filter.pass(candidate);

			if (!discard)
				whitelist.add(candidate);
		}
	}
	
	Set<Pair<Integer, Integer>> get_whitelist()
	{
		return whitelist;
	}
}
