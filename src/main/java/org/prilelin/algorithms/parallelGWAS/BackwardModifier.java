/*
 * Drives backward elimination. Each candidate is a selected term to drop, so dimensions shrink and
 * gain is current minus previous cost. No candidate is ever skipped, and materialization
 * overwrites columns without adding a new term.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.HashMap;

public class BackwardModifier implements Modifier
{
	Filter init_filter;

	public BackwardModifier(Filter init_filter)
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
		return (current - prev);
	}

	@Override
	public Pair<Integer, Integer> get_candidate(Pair<Integer, Integer> candidate)
	{
		// The (-1, -1) pair is passed to the materializer in place of a new term.
		return new Pair(-1, -1);
	}
	
	//a single SNP takes 2 dimensions, an interaction takes 3
	@Override
	public int update_dimension(int current, Pair<Integer, Integer> snp, Parameters gwas_params)
	{
		return ((snp.getSecond() == gwas_params.INVALID_SNP_INT) ? (current - gwas_params.NUM_COLS_PER_MAR_SNP) : (current - gwas_params.NUM_COLS_PER_EPI_SNP));
	}

	@Override
	public int get_max_dimension(int dimension, Parameters gwas_params)
	{
		// Sizes the buffers for the current dimension minus one marginal SNP's column count.
		return dimension - gwas_params.NUM_COLS_PER_MAR_SNP;
	}
	
	@Override
	public boolean overwrite()
	{
		return true;
	}

	@Override
	public boolean skip(HashMap<Pair<Integer, Integer>, Double> map, Pair<Integer, Integer> candidate)
	{
		return false;
	}

	@Override
	public int get_dimension(HashMap<Pair<Integer, Integer>, Double> map, Parameters gwas_params)
	{
		int dim = 0;
		// A second member equal to INVALID_SNP_INT counts as a marginal SNP; any other value
		// counts as an interaction.
		for(Pair<Integer, Integer> key : map.keySet())
			dim += (key.getSecond() == gwas_params.INVALID_SNP_INT) ? gwas_params.NUM_COLS_PER_MAR_SNP : gwas_params.NUM_COLS_PER_EPI_SNP;
		return dim;
	}
}
