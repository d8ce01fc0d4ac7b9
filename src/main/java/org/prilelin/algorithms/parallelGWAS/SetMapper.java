/*
 * Maps index i to the i-th stored pair, throwing IndexOutOfBoundsException when i is out of range;
 * equals takes a SetMapper parameter, so it overloads Object.equals rather than overriding it.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ArrayList;

public class SetMapper extends Mapper
{
	ArrayList<Pair<Integer, Integer>> elements;

	public SetMapper(ArrayList<Pair<Integer, Integer>> elements_)
	{
		elements = elements_;
	}

	@Override
	public Pair<Integer, Integer> map(int number)
	{
		return elements.get(number);
	}

	public boolean equals(SetMapper other)
	{
		return (other != null && elements.equals(other.elements));
	}

	public int size()
	{
		return elements.size();
	}
}
