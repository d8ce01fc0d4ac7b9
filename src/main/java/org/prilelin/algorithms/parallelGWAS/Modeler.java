/*
 * Fits y by greedy selection of SNP pairs: marginal pairs, whose second index is invalid, and
 * epistatic pairs with two indices. train measures a baseline cost and fills the white list with
 * select_candidates. It then runs a forward pass over marginal pairs only, followed by a
 * forward-backward pass over the whole white list. Each forward step asks an Evaluator for the
 * pair with the best gain, stops when forward_stopper says so, and otherwise records the pair in
 * selected_snps. selected_snps is the same map the Materializer reads, so each addition or removal
 * changes the columns built for later evaluations.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class Modeler
{
  
  /**
   * Model codes for compute_model. FORWARD_MARGINAL limits candidates to marginal pairs, and
   * FORWARD_BACKWARD adds a backward removal pass after each forward step. Any other code runs
   * plain forward steps over the whole white list.
   */
  static final int                                         FORWARD_MARGINAL = 1;
  static final int                                         FORWARD_COMBINED = 2;
  static final int                                         FORWARD_BACKWARD = 3;
  SNPMatrix                                                A;
  ArrayList<Double>                                        y;
  ForwardStopper                                           forward_stopper;
  BackwardStopper                                          backward_stopper;
  Comparator<Double>                                       fwcompare;
  Comparator<Double>                                       bkcompare;
  /**
   * Maps each chosen pair to the gain it had when it was added; the same map object is handed to
   * the Materializer and to every Evaluator.
   */
  HashMap<Pair<Integer, Integer>, Double>                  selected_snps;
  /**
   * Candidate pairs, marginal and epistatic, filled by select_candidates and not changed by
   * compute_model.
   */
  HashSet<Pair<Integer, Integer>>                          white_list;
  Parameters                                               gwas_params;
  final int                                                debug;
  final int                                                use_blacklist;
  Materializer                                             materializer;
  Selector<IdentityMapper>                                 marginalSelector;
  Selector<AdjacencyMapper>                                epistaticSelector;
  
  public Modeler(
      SNPMatrix A,
      ArrayList<Double> y,
      ForwardStopper forward_stopper,
      BackwardStopper backward_stopper,
      Comparator<Double> fwcompare,
      Comparator<Double> bkcompare,
      HashMap<Pair<Integer, Integer>, Double> selected_snps,
      Parameters gwas_params)
  {
    this.A = A;
    this.y = y;
    this.forward_stopper = forward_stopper;
    this.backward_stopper = backward_stopper;
    this.fwcompare = fwcompare;
    this.bkcompare = bkcompare;
    this.selected_snps = selected_snps;
    this.gwas_params = gwas_params;
    // Read once here, so later changes to int_params are not seen by this object.
    debug = gwas_params.int_params[gwas_params.DEBUG_INDEX];
    use_blacklist = gwas_params.int_params[gwas_params.USE_BLACKLIST_INDEX];
    materializer =
        new Materializer(
            A,
            selected_snps,
            gwas_params.dbl_params[gwas_params.LAMBDA_1_INDEX],
            gwas_params.dbl_params[gwas_params.LAMBDA_2_INDEX],
            gwas_params);
    
    white_list = new HashSet<Pair<Integer, Integer>>();
  }
  
  void select_candidates()
  {
    int begin = 0;
    int end = A.num_columns();
    
    Selector<IdentityMapper> marginal_selector =
        new Selector<IdentityMapper>(A, new IdentityMapper(), 0.95);
    marginal_selector.select(begin, end);
    white_list.addAll(marginal_selector.get_whitelist());

    Selector<AdjacencyMapper> epistatic_selector =
        new Selector<AdjacencyMapper>(A, new AdjacencyMapper(begin, end), 0);
    // The range covers end*(end-1)/2 positions, the number of unordered pairs of distinct columns;
    // e.g. 4 columns give 6.
    epistatic_selector.select(begin, end * (end - 1) / 2);
    white_list.addAll(epistatic_selector.get_whitelist());
  }
  
  /**
   * The numeric arguments are copies, so every change here stays local; the best gain is returned.
   * selected_snps is the shared map, so SNPs picked in one call are still present in the next call.
   */
  double compute_model(
      double prev_cost,
      double prev_conf,
      int dimension,
      double best_gain,
      int model)
  {
    Pair<Pair<Integer, Integer>, Double> global_best;
    
    // num_selected starts from the pairs already in the map, so in train's second call the
    // marginal pairs count toward max_snps.
    int max_snps = gwas_params.int_params[gwas_params.MAX_SNP_SAMPLES_INDEX];
    int num_selected = selected_snps.size();
    
    // Greedy iterations.
    while (true)
    {
      SetMapper candidate_map;
      
      if (FORWARD_MARGINAL == model)
      {
        // The candidate list is rebuilt each iteration, and pairs already selected are still among
        // the candidates.
        candidate_map = new SetMapper(new ArrayList<Pair<Integer, Integer>>(get_marginal(white_list)));
      }
      else
      {
        candidate_map = new SetMapper(new ArrayList<Pair<Integer, Integer>>(white_list));
      }
      
      Evaluator forward_evaluator = new Evaluator(
          y,
          candidate_map,
          materializer,
          selected_snps,
          A.num_rows(),
          dimension,
          prev_cost,
          gwas_params,
          SqdLoss.class,
          new ForwardModifier(new AllPassFilter()),
          new AllFailFilter(),
          fwcompare);
      
      // Scores every candidate position from 0 to the mapper size against the current cost and
      // selected pairs; get_result yields the chosen pair and its gain.
      forward_evaluator.calc(0, candidate_map.size());
      global_best = forward_evaluator.get_result();
      
      // Columns the new pair adds: NUM_COLS_PER_MAR_SNP for a marginal pair, NUM_COLS_PER_EPI_SNP
      // otherwise. These are the same counts Materializer writes.
      int dim_increment = global_best.getFirst().getSecond() == gwas_params.INVALID_SNP_INT ? gwas_params.NUM_COLS_PER_MAR_SNP
          : gwas_params.NUM_COLS_PER_EPI_SNP;
      
      // BIC of the model with the chosen pair added, so the dimension passed must already include
      // that pair's columns.
      double confidence =
          Evaluator
              .evaluate(y, materializer, dimension + dim_increment, global_best.first, Bic.class);
      
      // Check if we want to stop.
      if (forward_stopper.stop(best_gain, global_best.second, confidence))
      {
        // Returning here skips the max_snps check, and the chosen pair is not added.
        return best_gain;
      }
      
      // Add to the fit.
      
      selected_snps.put(global_best.getFirst(), global_best.getSecond());
      // best_gain keeps the largest single-step gain seen, including a value passed in from an
      // earlier call.
      best_gain = best_gain < global_best.second ? global_best.second : best_gain;
      // The cost falls by the gain; e.g. cost 10.0 and gain 3.0 leave 7.0 as the baseline for the
      // next evaluation.
      prev_cost -= global_best.second;
      prev_conf = confidence;
      num_selected += 1;
      dimension = dimension + dim_increment;
      
      // Backward greedy iterations.
      if (FORWARD_BACKWARD == model)
      {
        SetMapper backward_mapper;
        // Fixed for the whole backward pass; backward_stopper weighs each removal's loss against
        // this forward gain.
        double forward_gain = global_best.getSecond();
        
        while (true)
        {
          // Rebuilt on each pass because the previous pass may have removed a pair.
          backward_mapper = new SetMapper(new ArrayList<Pair<Integer, Integer>>(selected_snps.keySet()));
          
          Evaluator back_evaluator = new Evaluator(
              y,
              backward_mapper,
              materializer,
              selected_snps,
              A.num_rows(),
              dimension,
              prev_cost,
              gwas_params,
              SqdLoss.class,
              new BackwardModifier(new AllFailFilter()),
              new OneFailFilter(),
              bkcompare);
          
          back_evaluator.calc(0, backward_mapper.size());
          Pair<Pair<Integer, Integer>, Double> global_worst = back_evaluator.get_result();
          
          // Should we stop the backward greedy search?
          if (backward_stopper.stop(forward_gain, global_worst.second))
          {
            break;
          }
          
          // Removing a pair reverses its forward bookkeeping: its columns leave the dimension and
          // its loss is added back to the cost.
          selected_snps.remove(global_worst.getFirst());
          dimension =
              dimension
                  - (global_worst.first.getSecond() == gwas_params.INVALID_SNP_INT ? gwas_params.NUM_COLS_PER_MAR_SNP
                      : gwas_params.NUM_COLS_PER_EPI_SNP);
          prev_cost += global_worst.getSecond();
          prev_conf = Evaluator.evaluate(y, materializer, dimension, null, Bic.class);
          num_selected -= 1;
          
          // With no pairs left there is nothing more to remove.
          if (selected_snps.isEmpty())
          {
            break;
          }
        }
      }
      
      // The limit is checked only after the backward pass. num_selected counts the selected terms,
      // so removals make room for more forward steps.
      if (max_snps <= num_selected)
      {
        break;
      }
    }
    return best_gain;
  }
  
  /**
   * For the marginal, always just filter out the epistatic SNPs.
   */
  private Collection<? extends Pair<Integer, Integer>> get_marginal(HashSet<Pair<Integer, Integer>> white_list)
  {
    ArrayList<Pair<Integer, Integer>> marginal_list = new ArrayList<Pair<Integer, Integer>>();
    Iterator<Pair<Integer, Integer>> it = white_list.iterator();
    while (it.hasNext())
    {
      Pair<Integer, Integer> p = it.next();
      
      // Only the second index decides; the first index is not checked.
      if (p.getSecond() == gwas_params.INVALID_SNP_INT)
      {
        marginal_list.add(p);
      }
    }
    return marginal_list;
  }
  
  /**
   * Starts at dimension 1 before any SNP columns exist. select_candidates must run before
   * compute_model, because the white list starts empty. The second compute_model call begins from
   * the dimension, cost and best gain of the marginal SNPs already placed in selected_snps.
   */
  public void train()
  {
    int dimension = 1;
    
    double best_gain = 0;
    // Baseline cost and BIC with no extra candidate, so only columns built from the current
    // selected_snps count.
    double prev_cost = Evaluator.evaluate(y, materializer, dimension, null, SqdLoss.class);
    double prev_conf = Evaluator.evaluate(y, materializer, dimension, null, Bic.class);
    
    // Select the potential marginal and epistatic candidates.
    select_candidates();
    
    // Run the marginal check.
    best_gain = compute_model(prev_cost, prev_conf, dimension, best_gain, FORWARD_MARGINAL);
    // Adds the dimension that ForwardModifier reports for the pairs now in selected_snps, so the
    // next pass starts from the fitted marginal model.
    dimension += new ForwardModifier(new AllPassFilter()).get_dimension(selected_snps, gwas_params);
    // The cost is recomputed with the marginal pairs materialized, giving the baseline for the
    // forward-backward pass.
    prev_cost = Evaluator.evaluate(y, materializer, dimension, null, SqdLoss.class);
    
    // Run the forward-backward loop.
    compute_model(prev_cost, prev_conf, dimension, best_gain, FORWARD_BACKWARD);
    
  }
}
