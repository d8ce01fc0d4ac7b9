/*
 * Indices below end become single SNPs (i, -1); indices from end on become pairs from an
 * AdjacencyMapper over begin to end.
 */
package org.prilelin.algorithms.parallelGWAS;

//ugly hack to identity map first begin to end, and adjacency map rest
public class CombinedMapper extends Mapper
{
	int begin, end;
	boolean strict;
	IdentityMapper i_mapper;
	AdjacencyMapper a_mapper;
	
	public CombinedMapper(int begin, int end, boolean strict)
	{
		this.begin = begin;
		this.end = end;
		this.strict = strict;
		i_mapper = new IdentityMapper();
		a_mapper = new AdjacencyMapper(begin, end); 
	}
	
	@Override
	public Pair<Integer, Integer> map(int number)
	{
		if(number < end)
			return i_mapper.map(number);
		else
			return a_mapper.map(begin + number - end);
	}
	
	public int size()
	{
		int space = (end - begin);
		if(strict)
			return space;
		else
			return (space) + (space*space - space)/2;  
	}
}
