/*
 * Decides when forward selection stops, by gain, by confidence, or by gain relative to best,
 * depending on stop_criteria.
 */
package org.prilelin.algorithms.parallelGWAS;

public class ForwardStopper
{
	final int stop_criteria;
	final double stop_factor;
	Parameters gwas_params;
	
	public ForwardStopper(double stop_factor, int stop_criteria, Parameters gwas_params)
	{
		this.stop_factor = stop_factor;
		this.stop_criteria = stop_criteria;
		this.gwas_params = gwas_params;
	}

	public boolean stop(double best, double gain, double confidence)
	{
		switch(stop_criteria)
		{
			case Parameters.STOP_ON_OBJ_GAIN:
			{
				if(gain < stop_factor)
					return true;
				return false;
			}
			case Parameters.STOP_ON_BIC_GAIN:
			{
				if(confidence < stop_factor)
					return true;
				return false;
			}
			case Parameters.STOP_ON_LOW_GAIN:
			{
				// Example: best 100, factor 0.1 and gain 8 stop the search.
				if(gain < (stop_factor * best))
					return true;
				return false;
			}
		}
		// An unrecognized criterion never stops the search.
		return false;
	}
}
