/*
 * Evaluates a squared-error cost with a lambda-weighted penalty on the first N entries of x, using
 * netlib BLAS routines on fresh double[] copies of the shared lists. N starts at 0, so until set_N
 * is called only the y term counts. get_result returns the value from the latest calc.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ArrayList;

import org.netlib.blas.Dcopy;
import org.netlib.blas.Dgemv;
import org.netlib.blas.Dnrm2;

public class SqdLoss implements Cost
{
	ArrayList<Double> A, y, x, lambda;
	int M, N;
	double[] w;
	double result;

	public SqdLoss(ArrayList<Double> test_A, ArrayList<Double> y, ArrayList<Double> x, ArrayList<Double> lambda, int m)
	{
		// don't copy, just take reference
		A = test_A;
		this.y = y;
		this.x = x;
		this.lambda = lambda;
		M = m;
		N = 0;
		w = new double[M];
		w[0] = M;
	}

	@Override
	public void set_N(int new_N)
	{
		N = new_N;
	}
	
	@Override
	public void calc()
	{
		double[] A_native = Utils.getDoubleArray(A);
		double[] y_native = Utils.getDoubleArray(y);
		double[] x_native = Utils.getDoubleArray(x);
		double[] lambda_native = Utils.getDoubleArray(lambda);

		String dont_trans = "n";
		double minus_one = -1.0d;
		double plus_one = 1.0d;
		int step = 1;
		
		// w = y - A*x, result = (|w|^2 + sum(lambda_i * x_i^2)) / M
		Dcopy.dcopy(M, y_native, 0, step, w, 0, step);
		// A is read column-major with leading dimension M, so it must hold at least M*N values;
		// beta = 1 keeps y in w while A*x is subtracted.
		Dgemv.dgemv(dont_trans, M, N, minus_one, A_native, 0, M, x_native, 0, step, plus_one, w, 0, step);
		// dnrm2 returns the Euclidean norm, which the next line squares.
		result = Dnrm2.dnrm2(M, w, 0, step);
		result *= result;

		for (int i = 0; i < N; i++)
			result += lambda_native[i]*x_native[i]*x_native[i];
		
		result /= M;
	}

	@Override
	public double get_result()
	{
		return result;
	}
}
