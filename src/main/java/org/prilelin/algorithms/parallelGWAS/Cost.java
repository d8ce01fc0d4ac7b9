/*
 * Scoring contract: set the column count with set_N, run calc, then read get_result.
 */
package org.prilelin.algorithms.parallelGWAS;

public interface Cost
{
	
	public void set_N(int N);
	public void calc();
	public double get_result();
}
