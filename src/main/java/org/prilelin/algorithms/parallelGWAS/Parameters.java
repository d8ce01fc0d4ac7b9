/*
 * Holds the program's settings in an int array and a double array, indexed by named constants, and
 * fills both with defaults in the constructor. parseParameters looks up each option name from the
 * two name-to-index maps in the task config and overwrites the slot when a value is present. It
 * then derives two settings: random data is turned off when both input paths are given, and
 * max-snps is lowered to num-samples when larger. The column counts and INVALID_SNP_INT are read
 * by other classes to decide how many columns a pair takes.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.HashMap;

import org.prilelin.configuration.NimbleConfig;
import org.prilelin.debug.Debugger;

public class Parameters
{
  
  /**
   * Written to USE_RANDOM_INDEX when both input paths are set.
   */
  final static int              NO_RANDOM_DATA          = 0;
  
  // Types of stopping criteria.
  final static int              STOP_ON_OBJ_GAIN        = 1;
  /**
   * Codes stored at STOPPING_CRITERIA_INDEX; the default is STOP_ON_LOW_GAIN.
   */
  final static int              STOP_ON_BIC_GAIN        = 2;
  final static int              STOP_ON_LOW_GAIN        = 3;
  
  /**
   * Columns written for a marginal pair. Materializer writes two columns and two lambda entries
   * for such a pair, so this must stay 2.
   */
  final int                     NUM_COLS_PER_MAR_SNP    = 2;
  
  /**
   * Columns written for a pair with two indices. Materializer writes three columns and three
   * lambda entries for such a pair, so this must stay 3.
   */
  final int                     NUM_COLS_PER_EPI_SNP    = 3;
  
  /**
   * Marks an empty second index, meaning the pair is a marginal SNP. Other classes test against a
   * literal -1, so this value must stay -1.
   */
  final int                     INVALID_SNP_INT         = -1;
  
  final int                     INVALID_RANK            = -1;
  
  final int                     INVALID_SIZE            = -1;
  
  final double                  INVALID_SNP_DOUBLE      = -1;
  
  // Program parameters.
  final int                     USE_RANDOM_INDEX        = 0;
  
  /**
   * Indices into int_params; each must be distinct and below NUM_INT_PARAMETERS.
   */
  final int                     USE_BLACKLIST_INDEX     = 1;
  
  final int                     STOPPING_CRITERIA_INDEX = 2;
  
  final int                     M_INDEX                 = 3;
  
  final int                     N_INDEX                 = 4;
  
  final int                     MAX_SNP_SAMPLES_INDEX   = 5;
  
  final int                     DEBUG_INDEX             = 6;
  
  final int                     RAND_SEED_INDEX         = 7;
  
  final int                     NUM_QUEUES_INDEX        = 8;
  
  final int                     THREADS_PER_QUEUE_INDEX = 9;
  
  /**
   * Must be greater than the largest int index, 9.
   */
  final int                     NUM_INT_PARAMETERS      = 10;
  
  int[]                         int_params              = new int[NUM_INT_PARAMETERS];
  
  // Statistical parameters.
  final int                     LAMBDA_1_INDEX          = 0;
  
  final int                     LAMBDA_2_INDEX          = 1;
  
  final int                     CUTOFF_FOR_0_INDEX      = 2;
  
  final int                     CUTOFF_FOR_1_INDEX      = 3;
  
  final int                     SIGNAL_STRENGTH_INDEX   = 4;
  
  final int                     PERCENT_MAR_INDEX       = 5;
  
  final int                     MIN_OBJ_GAIN_INDEX      = 6;
  
  final int                     MIN_BIC_GAIN_INDEX      = 7;
  
  final int                     GAIN_STOP_INDEX         = 8;
  
  final int                     LOSS_STOP_INDEX         = 9;
  
  /**
   * Must be greater than the largest double index, 9.
   */
  final int                     NUM_DBL_PARAMETERS      = 10;
  
  double[]                      dbl_params              = new double[NUM_DBL_PARAMETERS];
  
  /**
   * Option names mapped to array slots; parseParameters reads one config value per key.
   */
  HashMap<String, Integer>      int_options_map         = new HashMap<String, Integer>();
  
  HashMap<String, Integer>      dbl_options_map         = new HashMap<String, Integer>();
  
  /**
   * An empty string means no path was given, and both paths must be non-empty to turn off random
   * data.
   */
  String                        A_file_path;
  
  String                        y_file_path;
  
  public Parameters()
  {
    // Forward options.
    int_options_map.put("rand", USE_RANDOM_INDEX);
    int_options_map.put("blacklist", USE_BLACKLIST_INDEX);
    int_options_map.put("stop-criteria", STOPPING_CRITERIA_INDEX);
    int_options_map.put("num-samples", M_INDEX);
    int_options_map.put("num-snps", N_INDEX);
    int_options_map.put("max-snps", MAX_SNP_SAMPLES_INDEX);
    int_options_map.put("debug", DEBUG_INDEX);
    int_options_map.put("seed", RAND_SEED_INDEX);
    int_options_map.put("num-queues", NUM_QUEUES_INDEX);
    int_options_map.put("threads-per-queue", THREADS_PER_QUEUE_INDEX);
    
    dbl_options_map.put("lambda-1", LAMBDA_1_INDEX);
    dbl_options_map.put("lambda-2", LAMBDA_2_INDEX);
    dbl_options_map.put("cutoff-0", CUTOFF_FOR_0_INDEX);
    dbl_options_map.put("cutoff-1", CUTOFF_FOR_1_INDEX);
    dbl_options_map.put("sig-strength", SIGNAL_STRENGTH_INDEX);
    dbl_options_map.put("percent-mar", PERCENT_MAR_INDEX);
    dbl_options_map.put("min-obj-gain", MIN_OBJ_GAIN_INDEX);
    dbl_options_map.put("min-bic-gain", MIN_BIC_GAIN_INDEX);
    dbl_options_map.put("gain-stop-factor", GAIN_STOP_INDEX);
    dbl_options_map.put("loss-stop-factor", LOSS_STOP_INDEX);
    
    // Default values for the variables.
    A_file_path = "";
    y_file_path = "";
    
    // Default values of the forward integer variables.
    int_params[USE_RANDOM_INDEX] = 1;
    int_params[USE_BLACKLIST_INDEX] = 1;
    int_params[STOPPING_CRITERIA_INDEX] = STOP_ON_LOW_GAIN;
    int_params[M_INDEX] = 100;
    int_params[N_INDEX] = 100000;
    // The default of 30 is within the default num-samples of 100, so the clamp in parseParameters
    // leaves it alone.
    int_params[MAX_SNP_SAMPLES_INDEX] = 30;
    int_params[DEBUG_INDEX] = 0;
    int_params[RAND_SEED_INDEX] = 1;
    int_params[NUM_QUEUES_INDEX] = 2;
    int_params[THREADS_PER_QUEUE_INDEX] = 1;
    
    // Default values of the forward double variables.
    dbl_params[LAMBDA_1_INDEX] = 1.0;
    // Materializer uses lambda-1 for the columns of marginal pairs and lambda-2 for pairs with two
    // indices.
    dbl_params[LAMBDA_2_INDEX] = 2.0;
    dbl_params[CUTOFF_FOR_0_INDEX] = 0.4;
    dbl_params[CUTOFF_FOR_1_INDEX] = 0.8;
    dbl_params[SIGNAL_STRENGTH_INDEX] = 1.0;
    dbl_params[PERCENT_MAR_INDEX] = 0.8;
    dbl_params[MIN_OBJ_GAIN_INDEX] = 0.01; // Used for stopping criterion!
    dbl_params[MIN_BIC_GAIN_INDEX] = 10.0; // Used for stopping criterion!
    dbl_params[GAIN_STOP_INDEX] = 0.1;     // Used for stopping criterion!
    dbl_params[LOSS_STOP_INDEX] = 0.5;     // Used for stopping criterion!
  }
  
  /**
   * Options missing from the config keep their defaults. A present value that is not a number
   * makes parseInt or parseDouble throw NumberFormatException, leaving earlier slots updated and
   * later ones not.
   */
  public void parseParameters(NimbleConfig config)
  {
    if (NimbleConfig.getTextValue(config.getTaskConfig().getParameters(), "A_file_path") != null)
      A_file_path =
          NimbleConfig.getTextValue(config.getTaskConfig().getParameters(), "A_file_path");
    if (NimbleConfig.getTextValue(config.getTaskConfig().getParameters(), "y_file_path") != null)
      y_file_path =
          NimbleConfig.getTextValue(config.getTaskConfig().getParameters(), "y_file_path");
    
    // Each key writes only its own slot, so HashMap iteration order does not matter.
    for (String param : int_options_map.keySet())
    {
      if (NimbleConfig.getTextValue(config.getTaskConfig().getParameters(), param) != null)
      {
        int_params[int_options_map.get(param)] =
            Integer.parseInt(NimbleConfig.getTextValue(config.getTaskConfig().getParameters(),
                                                       param));
      }
    }
    
    for (String param : dbl_options_map.keySet())
    {
      if (NimbleConfig.getTextValue(config.getTaskConfig().getParameters(), param) != null)
      {
        dbl_params[dbl_options_map.get(param)] =
            Double.parseDouble(NimbleConfig.getTextValue(config.getTaskConfig().getParameters(),
                                                         param));
      }
    }
    
    // Turn off random data generation when both input files are given.
    if ((A_file_path.compareTo("") != 0) && (y_file_path.compareTo("") != 0))
    {
      // Runs after the option loops, so it overrides an explicit rand setting; compareTo with the
      // empty string is a non-empty test.
      int_params[USE_RANDOM_INDEX] = NO_RANDOM_DATA;
    }
    
    // Sanity check on number of SNPs we are trying to select.
    if (int_params[MAX_SNP_SAMPLES_INDEX] > int_params[M_INDEX])
    {
      // Example: max-snps 50 with num-samples 40 becomes 40.
      Debugger.log("Maximum SNPs to select is too large, setting it to "
          + int_params[M_INDEX] + "\n", false);
      int_params[MAX_SNP_SAMPLES_INDEX] = int_params[M_INDEX];
    }
  }
}
