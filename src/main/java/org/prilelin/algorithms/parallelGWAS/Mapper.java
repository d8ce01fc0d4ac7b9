/*
 * Base for turning a flat work index into a candidate pair.
 */
package org.prilelin.algorithms.parallelGWAS;

public abstract class Mapper
{
	public abstract Pair<Integer, Integer> map(int number);
}
