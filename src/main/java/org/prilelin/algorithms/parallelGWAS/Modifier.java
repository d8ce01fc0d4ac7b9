package org.prilelin.algorithms.parallelGWAS;

import java.util.HashMap;

/**
 * Hooks that decide how a candidate changes the selected set and the model dimension.
 */
public interface Modifier
{
  
  public Filter get_init_filter();
  
  /**
   * Combines the running gain with a newly computed gain.
   */
  public double update_gain(double current_gain, double gain);
  
  // Uses the candidate to change stuff. This might delete a value,
  // change a value, etc.
  public Pair<Integer, Integer> get_candidate(Pair<Integer, Integer> candidate);
  
  // Returns the total dimension as a result of adding a dimension.
  public int update_dimension(int dimension, Pair<Integer, Integer> candidate, Parameters p);
  
  // Gets the max dimension given the total dimensions currently used.
  public int get_max_dimension(int dimension, Parameters p);
  
  // Returns true if the new candidate should overwrite or delete the old variable.
  public boolean overwrite();
  
  // If the candidate is already in the selected list do we skip this candidate, or,
  // should we change it? Return a true if you want this candidate to be skipped,
  // false otherwise.
  public boolean skip(HashMap<Pair<Integer, Integer>, Double> selected_snps, Pair<Integer, Integer> candidate);

  /**
   * Total dimension implied by the given selected set.
   */
  public int get_dimension(HashMap<Pair<Integer, Integer>, Double> selected_snps, Parameters gwas_params);
  
}
