package org.prilelin.algorithms.parallelGWAS;

import java.util.Comparator;

/**
 * Ranks the larger value first: compare(a, b) > 0 when a is larger.
 */
public class GreaterDoubleComparator implements Comparator<Double>
{
	public int compare(Double a, Double b)
	{
		return Double.compare(a, b);
	}
}
