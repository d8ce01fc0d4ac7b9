/*
 * Tests the fimi cost model through runs of FimiHarness, reading their standard output through
 * FimiData.log. One test runs the costmodel example with its test percentage at 0 and checks the
 * ARFF statistics, the learnt-strategy log lines and the final counts. The other writes ARFF files
 * in which one strategy is always faster, and checks that the test tasks report only that choice.
 */
package org.prilelin.algorithms.fimi.costmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.prilelin.algorithms.fimi.FimiData;
import org.prilelin.runtime.RuntimeDriver;

import weka.core.Instances;
import weka.core.converters.ConverterUtils.DataSource;

public class CostModelTest {

	/**
	 * Group 1 is the one-digit strategy and group 2 the item-group count of one test task's line.
	 */
	private static final Pattern TEST_TASK = Pattern.compile("test task \\d+ level \\d+: strategy (\\d), item groups (\\d+)");

	/**
	 * The example with its whole input as the test part: the statistics of every kind are written
	 * as ARFF, the models are learnt from them, and the test mines with the learnt strategy.
	 */
	@Test
	public void exampleLearnsAndMinesWithTheLearntStrategy() throws Exception {
		Path config = Files.createTempFile("costmodel", ".xml");
		// The change is a plain text replace. If costmodel.xml lacks exactly this element, the
		// example runs with its own percentage.
		Files.writeString(config, Files.readString(Paths.get("examples/fimi/costmodel.xml"))
				.replace("<percentage>50</percentage>", "<percentage>0</percentage>"));
		String log = FimiData.log(() -> RuntimeDriver.run(config.toString()));
		for (String kind : new String[] { "counting", "projection", "waiting" }) {
			Instances arff = DataSource.read("target/fimi/" + kind + ".arff");
			// Every kind of statistics has ten attributes, with runningTime last, at index 9.
			assertEquals(10, arff.numAttributes());
			assertEquals("runningTime", arff.attribute(9).name());
			// The count the run logs must equal the number of instances actually in the file.
			assertTrue(log.contains("wrote " + arff.numInstances() + " statistics to target/fimi/" + kind + ".arff"));
		}
		assertTrue(log.contains("ChooseLearntStrategy::strategy1countingtime = ")
				&& log.contains("ChooseLearntStrategy::strategy2countingtime = ") && log.contains("learntProjection::chosen"));
		assertTrue(TEST_TASK.matcher(log).find());
		// The counts are the text after the last "levelwise counts = " (19 characters) up to the
		// end of that line. They are compared with the brute-force list for support 3 and length
		// 5, printed by List.toString in the same form.
		String counts = log.substring(log.lastIndexOf("levelwise counts = ") + 19, log.indexOf('\n', log.lastIndexOf("levelwise counts = ")));
		assertEquals(FimiData.levelWiseCounts(FimiData.read("examples/fimi/transactions.dat"), 3, 5).toString(), counts);
	}

	/**
	 * A counting model that predicts one strategy faster makes every task choose it; buildmodel
	 * "No" reads no ARFF (these do not exist) and builds no model.
	 */
	@Test
	public void theStrategyPredictedFasterIsChosen() throws Exception {
		for (int faster = 1; faster <= 2; faster++) {
			WekaInstanceforFimiStatistics counting = new WekaInstanceforFimiStatistics(0);
			WekaInstanceforFimiStatistics projection = new WekaInstanceforFimiStatistics(1);
			for (int level = 0; level < 4; level++)
				for (int strategy = 1; strategy <= 2; strategy++) {
					FimiStatistics fs = new FimiStatistics();
					fs.setCurrentLevel(level);
					fs.setStrategy(strategy);
					fs.setKitemsetgroups(strategy);
					// At each of levels 0 to 3, the faster strategy takes 1 + level and the other
					// 100 + level. The item-group count is set equal to the strategy number.
					fs.setRunningTime(strategy == faster ? 1 + level : 100 + level);
					counting.getWekaStatisticsDB().add(WekaInstanceforFimiStatistics.getInstanceforFimiStatistics(fs));
					// The same instances go into the counting and projection statistics.
					projection.getWekaStatisticsDB().add(WekaInstanceforFimiStatistics.getInstanceforFimiStatistics(fs));
				}
			// The files keep the choice- prefix that choices("yes") reads back.
			counting.writeArff("target/fimi/choice-counting.arff");
			projection.writeArff("target/fimi/choice-projection.arff");
			// Every test task must report the faster strategy with the same number of item groups,
			// "1 1" on the first pass and "2 2" on the second, and nothing else.
			assertEquals(new TreeSet<String>(java.util.List.of(faster + " " + faster)), choices("yes"));
		}
		// With buildmodel No, the none- paths are never read. The test only asks for at least one
		// test task line.
		assertTrue(choices("No").size() > 0);
	}

	/**
	 * The strategy and item groups that the test's tasks chose.
	 */
	private static TreeSet<String> choices(String buildmodel) throws Exception {
		// Only "yes" reads the ARFF files written above; any other value points at none- paths.
		String arff = buildmodel.equals("yes") ? "target/fimi/choice-" : "target/fimi/none-";
		Path config = Files.createTempFile("choice", ".xml");
		// The waiting model is given the projection file as well. Percentage 0, support 5, length
		// 3 and at most 2 random groups keep the run small.
		Files.writeString(config, "<nimble scratch=\"target/scratch\"><task class=\"org.prilelin.algorithms.fimi.FimiHarness\">"
				+ "<input>examples/fimi/transactions.dat</input><parameters><RecordSize>256</RecordSize><costmodel>"
				+ "<model buildmodel=\"" + buildmodel + "\">"
				+ "<wekacountingmodel>weka.classifiers.functions.LinearRegression</wekacountingmodel>"
				+ "<countingreadarff>" + arff + "counting.arff</countingreadarff>"
				+ "<wekaprojectionmodel>weka.classifiers.functions.LinearRegression</wekaprojectionmodel>"
				+ "<projectionreadarff>" + arff + "projection.arff</projectionreadarff>"
				+ "<wekawaitingmodel>weka.classifiers.functions.LinearRegression</wekawaitingmodel>"
				+ "<waitingreadarff>" + arff + "projection.arff</waitingreadarff></model>"
				+ "<test><percentage>0</percentage><minsupport>5</minsupport><maxitemsetlength>3</maxitemsetlength>"
				+ "<maxkrandomgroup>2</maxkrandomgroup></test></costmodel></parameters></task></nimble>");
		Matcher matcher = TEST_TASK.matcher(FimiData.log(() -> RuntimeDriver.run(config.toString())));
		TreeSet<String> choices = new TreeSet<String>();
		// Repeated choices collapse in the set, so one entry means every test task chose alike.
		while (matcher.find())
			choices.add(matcher.group(1) + " " + matcher.group(2));
		return choices;
	}
}
