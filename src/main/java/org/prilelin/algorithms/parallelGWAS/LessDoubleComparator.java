package org.prilelin.algorithms.parallelGWAS;

import java.util.Comparator;

/**
 * Ranks the smaller value first: compare(a, b) > 0 when a is smaller.
 */
public class LessDoubleComparator implements Comparator<Double>
{
	public int compare(Double a, Double b)
	{
		return Double.compare(b, a);
	}
}
