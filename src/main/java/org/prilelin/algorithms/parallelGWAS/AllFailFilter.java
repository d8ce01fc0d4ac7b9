/*
 * Filter that rejects every pair: pass always returns false.
 */
package org.prilelin.algorithms.parallelGWAS;

public class AllFailFilter extends Filter
{
	@Override
	public boolean pass(Pair<Integer, Integer> p)
	{
		return false;
	}
}
