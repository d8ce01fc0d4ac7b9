/*
 * JUnit test class whose constructor and every method throw java.lang.Error at once with a fixed
 * message. JUnit therefore fails while creating the instance, before setUp, the test or tearDown
 * can run. The constants name a scratch directory, a result file under it and three configuration
 * paths, but no method here reads them. No method here calls runSequentially.
 */
package org.prilelin.test.algorithms;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.prilelin.exception.NimbleCheckedRuntimeException;

public class TestSparseNMF
{

	private static final String baseDir = "testScratch";
	/**
	 * Resolves to testScratch/SparseNMFResults.txt.
	 */
	private static final String resultFile = baseDir + "/SparseNMFResults.txt";
	private static final String systemConfigFile = "src/config/system.xml";
	private static final String outlierConfigFileNNOMP = "src/config/SparseNMF_NNOMP.xml";
	private static final String outlierConfigFileNNLASSO = "src/config/SparseNMF_NNLASSO.xml";

	private double runSequentially(String outlierConfigFile)
	{
		throw new Error("Unresolved compilation problems: \n\tSparseMatrix cannot be resolved to a type\n\tSparseMatrix cannot be resolved to a type\n\tSparseNMF cannot be resolved to a type\n\tSparseNMF cannot be resolved to a type\n");
	}
	
	public TestSparseNMF() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.ibm cannot be resolved\n\tThe import com.ibm cannot be resolved\n\tSparseMatrix cannot be resolved to a type\n\tSparseMatrix cannot be resolved to a type\n\tSparseNMF cannot be resolved to a type\n\tSparseNMF cannot be resolved to a type\n");
	}

	@Before
	public void setUp() throws Exception
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	@After
	public void tearDown() throws Exception
	{
		throw new Error("Unresolved compilation problem: \n");
	}

	@Test
	public void testSparseNMF() throws NimbleCheckedRuntimeException, IOException
	{
		throw new Error("Unresolved compilation problem: \n");
	}
}
