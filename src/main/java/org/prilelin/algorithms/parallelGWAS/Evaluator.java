/*
 * Scans a range of flat indices and turns each into a candidate SNP or pair. For each candidate it
 * builds the design matrix, solves and scores it, and keeps the candidate with the best gain. The
 * Modifier sets the direction: which candidates are skipped, how columns and dimensions change,
 * and how gain follows from the previous cost. Solver and cost share the same A, y, x and lambda
 * lists, so solve must run before calc for each candidate.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class Evaluator
{
	ArrayList<Double> y;
	ArrayList<Double> x;
	ArrayList<Double> lambda;
	ArrayList<Double> test_A;
	int M, N, max_N;
	double prev_cost;
	Parameters gwas_params;
	Mapper mapper;
	Materializer materializer;
	HashMap<Pair<Integer, Integer>, Double> selected;
	Filter filter;
	Solver solver;
	Cost cost;
	Comparator<Double> compare;
	Modifier modifier;
	Pair<Pair<Integer, Integer>, Double> result;
	
	public Evaluator(ArrayList<Double> y, Mapper mapper, Materializer materializer, HashMap<Pair<Integer, Integer>, Double> selected, int M, int N, double prev_cost, Parameters gwas_params, Class cost_fn_creator, Modifier modifier, Filter filter, Comparator<Double> compare)
	{
		this.y = y;
		this.mapper = mapper;
		this.materializer = materializer;
		this.selected = selected;
		this.M = M;
		this.N = N;
		this.prev_cost = prev_cost;
		this.gwas_params = gwas_params;
		this.modifier = modifier;
		this.filter = filter;
		this.compare = compare;
		// Buffers are sized once for the largest model any candidate can produce.
		this.max_N = modifier.get_max_dimension(N, gwas_params);
		this.x = new ArrayList<Double>(Collections.nCopies(max_N, 0.0));
		this.lambda = new ArrayList<Double>(Collections.nCopies(max_N, 0.0));
		this.test_A = new ArrayList<Double>(Collections.nCopies(M*max_N, 0.0));
		// The solver starts at the current dimension; calc resets the dimension for each
		// candidate.
		solver = new CholeskySolver(test_A, y, x, lambda, M, N, max_N);
		result = new Pair<Pair<Integer, Integer>, Double>(new Pair<Integer, Integer>(-1, -1), -1.0);
		try
		{
			// The first public constructor of the cost class is called with (A, y, x, lambda, M);
			// a failure ends the run with its cause.
			this.cost = (Cost)(cost_fn_creator.getConstructors()[0].newInstance(test_A, y, x, lambda, M));
		} 
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		//insert a column of ones at index 0 for the intercept
		for(int i = 0; i < M; ++i)
			test_A.set(i, 1.0);
		lambda.set(0, 0.0);
		// Fills the columns of the already selected model through the modifier's initial filter,
		// with no candidate added.
		materializer.materialize(test_A, lambda, modifier.get_init_filter(), null, false);
	}

	/**
	 * Shares y, x, lambda, test_A and the materialized model with other, but gets its own solver,
	 * cost and best result.
	 */
	public Evaluator(Evaluator other, Class cost_fn_creator)
	{
		y = other.y;
		mapper = other.mapper;
		materializer = other.materializer;
		selected = other.selected;
		M = other.M;
		N = other.N;
		prev_cost = other.prev_cost;
		max_N = other.max_N;
		gwas_params = other.gwas_params;
		modifier = other.modifier;
		filter = other.filter;
		compare = other.compare;
		x = other.x;
		lambda = other.lambda;
		test_A = other.test_A;
		solver = new CholeskySolver(test_A, y, x, lambda, M, N, max_N);
		result = new Pair<Pair<Integer, Integer>, Double>(new Pair<Integer, Integer>(-1, -1), -1.0);
		try
		{
			this.cost = (Cost)(cost_fn_creator.getConstructors()[0].newInstance(test_A, y, x, lambda, M));
		} 
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public void calc(int begin, int end)
	{
		for(int i = begin; i < end; ++i)
		{
			Pair<Integer, Integer> candidate = mapper.map(i);
			// In forward mode, candidates already in selected are skipped.
			if(!modifier.skip(selected, candidate))
				{
				filter.set(candidate);
				// The filter is set to the candidate before materializing. Backward mode passes
				// (-1, -1) with overwrite true instead of a new term.
				materializer.materialize(test_A, lambda, filter, modifier.get_candidate(candidate), modifier.overwrite());
				// The dimension is recomputed from N each time, so it never accumulates across
				// candidates.
				solver.set_N(modifier.update_dimension(N, candidate, gwas_params));
				cost.set_N(modifier.update_dimension(N, candidate, gwas_params));
				solver.solve();
				cost.calc();
				double gain = modifier.update_gain(prev_cost, cost.get_result());
				// The first evaluated candidate is always kept because the sentinel first index is
				// -1; a later one replaces it only when the comparator ranks its gain higher.
				// Forward example: prev_cost 500 and cost 480 give gain 20.
				if(result.getFirst().getFirst() == -1 || compare.compare(gain, result.second) > 0)
					{
					result.first = candidate;
					result.second = gain;
				}
			}
		}
	}
	
	/**
	 * Scores one full model from scratch with an all-pass filter. dimension must count the
	 * intercept plus every materialized column.
	 */
	public static double evaluate(ArrayList<Double> y, Materializer materializer, int dimension, Pair<Integer, Integer> candidate, Class cost_fn_creator)
	{
		int M = y.size();
		int N = dimension;
		ArrayList<Double> A = new ArrayList<Double>(Collections.nCopies(M*N, 0.0));
		ArrayList<Double> x = new ArrayList<Double>(Collections.nCopies(N, 0.0));
		ArrayList<Double> lambda = new ArrayList<Double>(Collections.nCopies(N, 0.0));
		//insert a column of ones at index 0 for the intercept
		for(int i = 0; i < M; ++i)
			A.set(i, 1.0);
		lambda.set(0, 0.0);
		materializer.materialize(A, lambda, new AllPassFilter(), candidate, false);
		Solver solver = new CholeskySolver(A, y, x, lambda, M, N, N);
		solver.set_N(N);
		solver.solve();
		Cost measure = null;
		try
		{
			measure = (Cost)(cost_fn_creator.getConstructors()[0].newInstance(A, y, x, lambda, M));
		} 
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		measure.set_N(N);
		measure.calc();
		return measure.get_result();
	}
	
	Pair<Pair<Integer, Integer>, Double> get_result()
	{
		return result;
	}
}
