/*
 * Unboxes an ArrayList<Double> into a new double[] of the same length, throwing
 * NullPointerException on any null element.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ArrayList;

public class Utils
{
	public static double[] getDoubleArray(ArrayList<Double> A)
	{
		double[] ret_arr = new double[A.size()];
		for (int i = 0; i < ret_arr.length; i++)
			ret_arr[i] = A.get(i).doubleValue();
		return ret_arr;
	}
}
