/*
 * Filter that accepts every pair: pass always returns true.
 */
package org.prilelin.algorithms.parallelGWAS;

public class AllPassFilter extends Filter
{
	@Override
	public boolean pass(Pair<Integer, Integer> p)
	{
		return true;
	}
}
