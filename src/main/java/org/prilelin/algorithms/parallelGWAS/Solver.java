/*
 * Holds the A, y, x and lambda lists by reference, together with M, N and max_N, for subclasses
 * that implement solve; prev_N keeps the constructor's N after set_N replaces N.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ArrayList;

public abstract class Solver
{
	int M, N, prev_N, max_N;
	ArrayList<Double> A, y, x, lambda;
	
	public Solver(ArrayList<Double> A_, ArrayList<Double> y_, ArrayList<Double> x_, ArrayList<Double> lambda_, int M_, int N_, int max_N_)
	{
		A = A_;
		y = y_;
		x = x_;
		lambda = lambda_;
		M = M_;
		N = N_;
		prev_N = N_;
		max_N = max_N_;
	}
	
	public void set_N(int new_N)
	{
		N = new_N;
	}
	
	public abstract void solve();
}
