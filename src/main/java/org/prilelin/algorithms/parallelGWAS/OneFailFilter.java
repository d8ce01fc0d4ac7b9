package org.prilelin.algorithms.parallelGWAS;

/**
 * Rejects only the pair set on it and accepts every other pair.
 */
public class OneFailFilter extends Filter
{
	@Override
	public boolean pass(Pair<Integer, Integer> p)
	{
		return !equal(p);
	}
}
