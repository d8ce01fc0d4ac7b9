package org.prilelin.algorithms.fimi.costmodel;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instance;
import weka.core.Instances;

/**
 * A Weka database of FimiStatistics of one kind (statType 0 counting, 1 projection, 2 waiting):
 * one numeric attribute a feature, and the running time as the class, the last attribute.
 */
public class WekaInstanceforFimiStatistics {

	private static final String[] KINDS = { "counting", "projection", "waiting" };

	private static final String[] ATTRIBUTES = { "currentLevel", "depthFirst", "freqItemPrevLevelSize",
			"minSupport", "prefixesSize", "kitemsetgroups", "strategy", "numberoftransaction",
			"averageTransactionLength", "runningTime" };

	private final Instances wekaStatisticsDB;

	public WekaInstanceforFimiStatistics(int statType) {
		ArrayList<Attribute> attributes = new ArrayList<Attribute>();
		for (String name : ATTRIBUTES)
			attributes.add(new Attribute(name));
		wekaStatisticsDB = new Instances("fimi-" + KINDS[statType], attributes, 0);
		wekaStatisticsDB.setClassIndex(attributes.size() - 1);
	}

	public Instances getWekaStatisticsDB() {
		return wekaStatisticsDB;
	}

	/**
	 * The statistics as an instance of the database's layout, its class value the running time.
	 */
	public static Instance getInstanceforFimiStatistics(FimiStatistics fs) {
		return new DenseInstance(1.0, new double[] { fs.getCurrentLevel(), fs.isDepthFirst() ? 1 : 0,
				fs.getFreqItemPrevLevelSize(), fs.getMinSupport(), fs.getPrefixesSize(), fs.getKitemsetgroups(),
				fs.getStrategy(), fs.getNumberoftransaction(), fs.getAverageTransactionLength(),
				fs.getRunningTime() });
	}

	public void writeArff(String path) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null)
			file.getParentFile().mkdirs();
		try (Writer writer = new FileWriter(file)) {
			writer.write(wekaStatisticsDB.toString());
			writer.write('\n');
		}
	}
}
