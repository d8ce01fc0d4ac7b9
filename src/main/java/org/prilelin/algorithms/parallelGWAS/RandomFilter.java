/*
 * Passes each pair with probability cutoff, ignoring the pair itself; the same seed repeats the
 * same sequence of decisions.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.Random;

public class RandomFilter extends Filter
{
  Random r;
  double cutoff;
  
  RandomFilter(int seed, double cutoff)
  {
    r = new Random(seed);
    this.cutoff = cutoff;
  }
  
  @Override
  public boolean pass(Pair<Integer, Integer> p)
  {
    if (r.nextDouble() < cutoff)
    {
      return true;
    }
    return false;
  }
}
