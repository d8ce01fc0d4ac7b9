/*
 * Drives forward selection. Candidates not yet selected are added, dimensions grow, and gain is
 * previous minus current cost, so a lower cost gives a positive gain.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.HashMap;

public class ForwardModifier implements Modifier
{
	Filter init_filter;

	public ForwardModifier(Filter init_filter)
	{
		this.init_filter = init_filter;
	}
	
	@Override
	public Filter get_init_filter()
	{
		return init_filter;
	}

	@Override
	public double update_gain(double prev, double current)
	{
		return (prev - current);
	}
	
	@Override
	public Pair<Integer, Integer> get_candidate(Pair<Integer, Integer> candidate)
	{
		// The candidate itself is materialized as the new term.
		return candidate;
	}
	
	//a single SNP takes 2 dimensions, an interaction takes 3
	@Override
	public int update_dimension(int current, Pair<Integer, Integer> snp, Parameters gwas_params)
	{
		return ((snp.getSecond() == gwas_params.INVALID_SNP_INT) ? (current + gwas_params.NUM_COLS_PER_MAR_SNP) : (current + gwas_params.NUM_COLS_PER_EPI_SNP));
	}
	
	@Override
	public int get_max_dimension(int dimension, Parameters gwas_params)
	{
		// Buffers are sized for the current dimension plus an interaction's column count.
		return dimension + gwas_params.NUM_COLS_PER_EPI_SNP;
	}

	@Override
	public boolean overwrite()
	{
		return false;
	}
	
	@Override
	public boolean skip(HashMap<Pair<Integer, Integer>, Double> map, Pair<Integer, Integer> candidate)
	{
		// Skips a candidate whose key is present in the map with a non-null value.
		return (map.get(candidate) != null);
	}
	
	@Override
	public int get_dimension(HashMap<Pair<Integer, Integer>, Double> map, Parameters gwas_params)
	{
		int dim = 0;
		for(Pair<Integer, Integer> key: map.keySet())
			dim += (key.getSecond() == gwas_params.INVALID_SNP_INT) ? gwas_params.NUM_COLS_PER_MAR_SNP : gwas_params.NUM_COLS_PER_EPI_SNP;
		return dim;
	}
}
