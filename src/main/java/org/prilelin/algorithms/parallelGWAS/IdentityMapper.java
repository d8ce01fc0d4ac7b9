/*
 * Maps index i to the single-SNP pair (i, -1), with no partner.
 */
package org.prilelin.algorithms.parallelGWAS;

public class IdentityMapper extends Mapper
{
	@Override
	public Pair<Integer, Integer> map(int i)
	{
		return new Pair<Integer,Integer>(i,-1);
	}
}
