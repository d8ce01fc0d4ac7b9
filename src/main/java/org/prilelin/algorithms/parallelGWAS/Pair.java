/*
 * A two-value holder whose equals and hashCode both use both fields and allow either field to be
 * null.
 */
package org.prilelin.algorithms.parallelGWAS;

/**
 * Two values; equal pairs hash alike, so a pair can key a HashMap.
 */
public class Pair<A, B>
{
	/**
	 * Both fields are public and not final, so changing one while the pair is a HashMap key
	 * changes its hash and the map no longer finds it.
	 */
	public A first;
	public B second;

	public Pair(A first, B second)
	{
		this.first = first;
		this.second = second;
	}

	public A getFirst()
	{
		return first;
	}

	public B getSecond()
	{
		return second;
	}

	@Override
	public boolean equals(Object other)
	{
		if(!(other instanceof Pair))
			return false;
		Pair<?, ?> p = (Pair<?, ?>) other;
		// Type arguments are not compared, so a Pair<Integer, Integer> of (1, 2) equals a
		// Pair<Object, Object> of (1, 2).
		return java.util.Objects.equals(first, p.first) && java.util.Objects.equals(second, p.second);
	}

	@Override
	public int hashCode()
	{
		return java.util.Objects.hash(first, second);
	}

	@Override
	public String toString()
	{
		return "(" + first + ", " + second + ")";
	}
}
