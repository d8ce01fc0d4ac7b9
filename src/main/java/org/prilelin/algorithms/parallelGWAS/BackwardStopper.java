/*
 * Stops backward elimination once current reaches stop_factor times forward; with factor 1.05 and
 * forward 200, it stops at 210 or more.
 */
package org.prilelin.algorithms.parallelGWAS;

public class BackwardStopper
{
	final double stop_factor;
	
	public BackwardStopper(double stop_factor)
	{
		this.stop_factor = stop_factor;
	}

	public boolean stop(double forward, double current)
	{
		return (current >= stop_factor*forward);
	}
}
