/*
 * Writes design-matrix columns into one flat list, M entries per column, and sets a matching
 * per-column penalty in lambda. materialize walks the selected SNP pairs and gives each pair that
 * passes the filter the next free columns, starting at column 1. It then places the extra
 * candidate after them. populate writes two columns for a marginal pair and three for a pair with
 * two indices. get_increment must return the same counts, or later pairs would overlap earlier
 * columns.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ArrayList;
import java.util.HashMap;

public class Materializer
{
  final SNPMatrix                               A;
  final HashMap<Pair<Integer, Integer>, Double> selected_snps;
  final double                                  lambda_1;
  final double                                  lambda_2;
  Parameters                                    gwas_params;
  
  public Materializer(
      SNPMatrix A,
      HashMap<Pair<Integer, Integer>, Double> selected_snps,
      double lambda_1,
      double lambda_2,
      Parameters gwas_params)
  {
    this.A = A;
    this.selected_snps = selected_snps;
    this.lambda_1 = lambda_1;
    this.lambda_2 = lambda_2;
    this.gwas_params = gwas_params;
  }
  
  public void populate(
      ArrayList<Double> matrix,
      ArrayList<Double> lambda,
      int col_index,
      Pair<Integer, Integer> candidate)
  {
    final int M = A.num_rows();
    // Column c occupies entries c*M to c*M+M-1; e.g. M = 100 and col_index = 2 give starts 200,
    // 300 and 400, and the third start is used only for a pair with two indices.
    final int first_index = M * col_index;
    final int hinge_index_1 = M + first_index;
    final int hinge_index_2 = M + hinge_index_1;
    
    // A second index equal to INVALID_SNP_INT marks a marginal pair, which gets two columns, both
    // penalized with lambda_1.
    if (candidate.getSecond() == gwas_params.INVALID_SNP_INT)
    {
      A.materialize(
          candidate.getFirst(),
          matrix.listIterator(first_index),
          matrix.listIterator(hinge_index_1));
      lambda.set(col_index, lambda_1);
      lambda.set(col_index + 1, lambda_1);
    }
    else
    {
      A.materialize(
          candidate.getFirst(),
          candidate.getSecond(),
          matrix.listIterator(first_index),
          matrix.listIterator(hinge_index_1),
          matrix.listIterator(hinge_index_2));
      lambda.set(col_index, lambda_2);
      lambda.set(1 + col_index, lambda_2);
      lambda.set(2 + col_index, lambda_2);
    }
  }
  
  public int get_increment(Pair<Integer, Integer> candidate, Parameters gwas_params)
  {
    int increment;
    if (candidate.getSecond() == gwas_params.INVALID_SNP_INT)
    {
      increment = gwas_params.NUM_COLS_PER_MAR_SNP;
    }
    else
    {
      increment = gwas_params.NUM_COLS_PER_EPI_SNP;
    }
    return increment;
  }
  
  public void materialize(
      ArrayList<Double> matrix,
      ArrayList<Double> lambda,
      Filter filter,
      Pair<Integer, Integer> candidate,
      boolean overwrite)
  {
    // Column 0 is not written here, so pair columns always begin at column 1.
    int col_index = 1;
    
    // HashMap key order is unspecified but stays the same while the map is unchanged, so repeated
    // calls lay out columns in the same order.
    for (Pair<Integer, Integer> key : selected_snps.keySet())
    {
      if (filter.pass(key))
      {
        populate(matrix, lambda, col_index, key);
        col_index += get_increment(key, gwas_params);
      }
      else
      {
        // With overwrite set, a failing pair takes no columns, and the next passing pair moves
        // into its place; otherwise its columns are skipped and left as they were.
        col_index += overwrite ? 0 : get_increment(key, gwas_params);
      }
    }
    
    // A null candidate, or one whose first index is -1, adds no columns.
    if (candidate != null && candidate.getFirst() != -1)
    {
      populate(matrix, lambda, col_index, candidate);
    }
  }
}
