/*
 * Runs the product GWAS example with standard output captured, and checks that it prints a single
 * line: the pair (4, 7), then a value near 1.0648 as its third field.
 */
package org.prilelin.algorithms.parallelGWAS;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.prilelin.runtime.RuntimeDriver;

public class GWASHarnessTest
{
	/**
	 * y = 2*snp4*snp7: the pair (4, 7) is selected and the backward step drops the single SNPs.
	 */
	@Test
	public void productExampleSelectsThePairOnly() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try
		{
			RuntimeDriver.run("examples/gwas/product.xml");
		}
		finally
		{
			System.setOut(out);
		}
		String[] lines = log.toString().trim().split("\n");
		assertEquals(1, lines.length);
		assertEquals("(4, 7)", lines[0].substring(0, lines[0].indexOf(')') + 1));
		// The third space-separated field must match within 1e-4.
		assertEquals(1.0648, Double.parseDouble(lines[0].split(" ")[2]), 1e-4);
	}
}
