/*
 * Scores a fitted linear model as -2 log L + k ln M. The residuals of A x against y are treated as
 * Gaussian with the sample variance of y, and k is built from products of A x with a
 * pseudo-inverse of y. The lists are read only when calc runs, so the score reflects whatever the
 * solver last wrote into x.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ArrayList;
import java.util.Arrays;

import org.netlib.blas.Daxpy;
import org.netlib.blas.Dcopy;
import org.netlib.blas.Ddot;
import org.netlib.blas.Dgemm;
import org.netlib.lapack.Dgelss;
import org.netlib.util.intW;

public class Bic implements Cost
{
	ArrayList<Double> A, y, x ,lambda;
	int M, N_rhs, N;
	double result;

	public void pseudo_inverse(double[] A_orig, double[] A_inv, int M, int N)
	{
		double[] A = Arrays.copyOf(A_orig, A_orig.length);
		double[] work = new double[1];
		double[] B = new double[M*M];
		double[] singular_values = new double[N];
		int num_rhs = M;
		int lda = M;
		int ldb = M;
		intW info = new intW(0);
		int ldwork = -1;
		double rcond = -1;
		intW rank = new intW(0);
		for(int i = 0; i < M; ++i)
			B[i*M + i] = 1.0;
		//first call only queries the optimal work size
		Dgelss.dgelss(M, N, num_rhs, A, 0, lda, B, 0, ldb, singular_values, 0, rcond, rank, work, 0, ldwork, info);
		ldwork = (int)work[0];
		work = new double[ldwork];
		Dgelss.dgelss(M, N, num_rhs, A, 0, lda, B, 0, ldb, singular_values, 0, rcond, rank, work, 0, ldwork, info);
		int increment = 1;
		int num_to_copy = N * M;
		Dcopy.dcopy(num_to_copy, B, 0, ldb, A_inv, 0, increment);
	}

	/**
	 * Same as the public constructor, but the caller chooses the number of right-hand sides.
	 */
	private Bic(ArrayList<Double> A, ArrayList<Double> y, ArrayList<Double> x, ArrayList<Double> lambda, int M, int N_rhs)
	{
		this.A = A;
		this.y = y;
		this.x = x;
		this.lambda = lambda;
		this.M = M;
		this.N_rhs = N_rhs;
		this.N = 0;
	}
	
	public Bic(ArrayList<Double> A, ArrayList<Double> y, ArrayList<Double> x, ArrayList<Double> lambda, int M)
	{
		this.A = A;
		this.y = y;
		this.x = x;
		this.lambda = lambda;
		this.M = M;
		this.N_rhs = 1;
		// N starts at 0 and calc uses it as the column count of A, so set_N must be called before
		// calc.
		this.N = 0;
	}
	
	@Override
	public void set_N(int N)
	{
		this.N = N;
	}
	
	@Override
	public void calc()
	{
		/*Dimensions check*/
		//we know that size(A) = M * N and size(x) = N * N_rhs
		//and size(y) = M * N_rhs
		//which is to say A*x - y has M * N_rhs entries. Store it in Ax
		double[] Ax = new double[M*N_rhs];
		double[] y_inv = new double[N_rhs*M];
		double[] A_native = Utils.getDoubleArray(A);
		double[] x_native = Utils.getDoubleArray(x);
		double[] y_native = Utils.getDoubleArray(y);

		String dont_trans = "n";
		double minus_one = -1.0;
		double plus_one = 1.0;
		double zero = 0.0;
		int step_one = 1;

		// Column-major product: A is M x N with leading dimension M, x is N x N_rhs, and beta zero
		// overwrites Ax.
		Dgemm.dgemm(dont_trans, dont_trans, M, N_rhs, N, plus_one, A_native, 0, M, x_native, 0, N, zero, Ax, 0, M);
		pseudo_inverse(y_native, y_inv, M, N_rhs);
		//k is the number of dimensions of the model
		double k = 0;
		for(int i = 0; i < M; ++i)
			k += Ddot.ddot(N_rhs, Ax, (i * N_rhs), M, y_inv, (i * N_rhs), step_one);
		//compute Ax - y
		for(int j = 0; j < N_rhs; ++j)
			Daxpy.daxpy(M, minus_one, y_native, (j * M), step_one, Ax, j*M, step_one);
		double mean = 0;
		for(int j = 0; j < N_rhs; ++j)
			for(int i = 0; i < M; ++i)
				mean += y_native[j * M + i];
		mean /= (M * N_rhs);
		double variance = 0;
		for(int j = 0; j < N_rhs; ++j)
			for(int i = 0; i < M; ++i)
				variance += Math.pow(y_native[j * M + i] - mean, 2);
		// Unbiased sample variance of y: the squared deviations are divided by the entry count
		// less one.
		variance = variance/(M*N_rhs - 1);
		double log_L = 0;
		for(int j = 0; j < N_rhs; ++j)
			for(int i = 0; i < M; ++i)
				log_L += (-0.5*Math.log(2*Math.PI*variance) - (Math.pow(Ax[j*M + i], 2)/(2*variance)));
		// Example: M = 100, log_L = -150 and k = 3 give 300 + 3 ln 100, about 313.8.
		this.result = -2*log_L + k*Math.log(M);
	}
	
	@Override
	public double get_result()
	{
		return result;
	}
}
