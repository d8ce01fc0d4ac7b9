/*
 * Runs a task that parses parameters from the PML configuration and loads the matrix A and the
 * response y from files. It fills a SNPMatrix, then trains a Modeler with forward and backward
 * stoppers. Selected SNPs are gathered in the map passed to the Modeler and then logged with their
 * values.
 */
package org.prilelin.algorithms.parallelGWAS;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.prilelin.debug.Debugger;
import org.prilelin.exception.TaskException;
import org.prilelin.task.AbstractWrapperTaskMaster;

public class GWASHarness extends AbstractWrapperTaskMaster
{
	@Override
	public boolean execute() throws TaskException
	{
		Parameters gwas_params = new Parameters();
		gwas_params.parseParameters(getPMLConfiguration());
		SNPMatrix snp_matrix = new SNPMatrix(gwas_params.int_params[gwas_params.M_INDEX], gwas_params.int_params[gwas_params.N_INDEX]);
		ArrayList<Double> y = new ArrayList<Double>();
		//check if file is sparse
		if(gwas_params.int_params[gwas_params.USE_RANDOM_INDEX] == 1)
		{
			// This path only logs a message; no data is read into snp_matrix or y.
			Debugger.log("Not supported yet!", true);
		}
		else
		{
			try
			{
				ArrayList<Double> A_entries = new ArrayList<Double>();
				@SuppressWarnings("unused")
				Reader<Double> A_reader = new Reader<Double>(gwas_params.A_file_path, A_entries.listIterator());
				@SuppressWarnings("unused")
				Reader<Double> y_reader = new Reader<Double>(gwas_params.y_file_path, y.listIterator());
				snp_matrix.set(A_entries.listIterator(), false);
			} 
			catch (Exception e)
			{
				// Any read failure is wrapped in a TaskException.
				throw new TaskException(this, e);
			}
		}
		// Insertion order is kept, so the log below lists SNPs in the order they were added.
		HashMap<Pair<Integer, Integer>, Double> selected_snps = new LinkedHashMap<Pair<Integer, Integer>, Double>();
		// The forward stop factor follows the stopping criterion: min-obj-gain for STOP_ON_OBJ_GAIN,
		// min-bic-gain for STOP_ON_BIC_GAIN, anything else gain-stop-factor.
		double fwd_stop_factor = (Parameters.STOP_ON_OBJ_GAIN == gwas_params.int_params[gwas_params.STOPPING_CRITERIA_INDEX]) ? gwas_params.dbl_params[gwas_params.MIN_OBJ_GAIN_INDEX] : ((Parameters.STOP_ON_BIC_GAIN == gwas_params.int_params[gwas_params.STOPPING_CRITERIA_INDEX]) ? gwas_params.dbl_params[gwas_params.MIN_BIC_GAIN_INDEX] : gwas_params.dbl_params[gwas_params.GAIN_STOP_INDEX]);
		double bck_stop_factor = gwas_params.dbl_params[gwas_params.LOSS_STOP_INDEX];
		Comparator<Double> fwdComparator = new GreaterDoubleComparator();
		Comparator<Double> bkComparator = new LessDoubleComparator();
		Modeler m = new Modeler(snp_matrix, y, new ForwardStopper(fwd_stop_factor, gwas_params.int_params[gwas_params.STOPPING_CRITERIA_INDEX], gwas_params), new BackwardStopper(bck_stop_factor), fwdComparator, bkComparator, selected_snps, gwas_params);
		// Training fills selected_snps in place.
		m.train();
		for(Pair<Integer, Integer> key : selected_snps.keySet())
			Debugger.log(key.toString() + " " + selected_snps.get(key), false);
		return true;
	}

}
