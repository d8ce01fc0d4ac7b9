/*
 * Solves the regularized normal equations (A^T A + diag(lambda)) x = A^T y by Cholesky
 * factorization and writes x back into the caller's list. C is allocated once at max_N squared and
 * reused with leading dimension N.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ArrayList;

import org.netlib.blas.Dgemv;
import org.netlib.blas.Dsyrk;
import org.netlib.blas.Dtrsm;
import org.netlib.lapack.Dpotrf;
import org.netlib.util.intW;

public class CholeskySolver extends Solver
{
	double[] C;
	
	public CholeskySolver(ArrayList<Double> A, ArrayList<Double> y, ArrayList<Double> x, ArrayList<Double> lambda, int M, int N, int max_N)
	{
		super(A, y, x, lambda, M, N, max_N);
		C = new double[max_N*max_N];
	}
	
	@Override
	public void solve()
	{
		double[] A_native = Utils.getDoubleArray(A);
		double[] y_native = Utils.getDoubleArray(y);
		double[] x_native = Utils.getDoubleArray(x);
		double[] lambda_native = Utils.getDoubleArray(lambda);

		String trans = "t";
		String dont_trans = "n";
		String up = "u";
		String l_side = "l";
		String not_diag = "n";
		int step = 1;
		int num_equations = 1;
		double one = 1;
		double zero = 0;
		intW result = new intW(0);
		//C = A^T * A + diag(lambda)
		Dsyrk.dsyrk(up, trans, N, M, one, A_native, 0, M, zero, C, 0, N);
		for(int i = 0; i < N; ++i)
			C[i*N + i] += lambda_native[i];
		// x_native first holds the right-hand side A^T y and is then solved in place.
		Dgemv.dgemv(trans, M, N, one, A_native, 0, M, y_native, 0, step, zero, x_native, 0, step);
		Dpotrf.dpotrf(up, N, C, 0, N, result);
		// Two triangular solves follow: U^T z = A^T y, then U x = z.
		Dtrsm.dtrsm(l_side, up, trans, not_diag, N, num_equations, one, C, 0, N, x_native, 0, N);
		Dtrsm.dtrsm(l_side, up, dont_trans, not_diag, N, num_equations, one, C, 0, N, x_native, 0, N);
		// The list is refilled rather than replaced because the same list object is shared with
		// the cost function.
		x.clear();
		for(int i = 0; i < x_native.length; ++i)
			x.add(x_native[i]);
	}
}
