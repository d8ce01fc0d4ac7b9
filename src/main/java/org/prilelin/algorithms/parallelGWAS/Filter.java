/*
 * Holds one candidate pair set by the evaluator. Subclasses decide acceptance in pass, while equal
 * compares a pair with the held one.
 */
package org.prilelin.algorithms.parallelGWAS;

public abstract class Filter
{
	Pair<Integer, Integer> current;
	
	public void set(Pair<Integer, Integer> this_snp)
	{
		this.current = this_snp;
	}
	
	public Pair<Integer, Integer> get()
	{
		return current;
	}
	
	public boolean equal(Pair<Integer, Integer> other)
	{
		return other.equals(current);
	}
	
	public abstract boolean pass(Pair<Integer, Integer> p);
}
