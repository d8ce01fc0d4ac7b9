package org.prilelin.algorithms.fimi.costmodel;

import java.io.Serializable;

import weka.classifiers.AbstractClassifier;
import weka.classifiers.Classifier;
import weka.core.Instances;
import weka.core.converters.ConverterUtils.DataSource;

/**
 * A Weka classifier trained on the statistics of one kind, read from an ARFF file whose last
 * attribute is the running time.
 */
public class WekaModelforFimiStatistics implements Serializable {

	private static final long serialVersionUID = -8190331525829512617L;

	private final Classifier model;

	/**
	 * Trains the classifier of that class name, e.g. weka.classifiers.functions.LinearRegression.
	 */
	public WekaModelforFimiStatistics(String classifierName, String arffPath) throws Exception {
		Instances data = DataSource.read(arffPath);
		data.setClassIndex(data.numAttributes() - 1);
		model = AbstractClassifier.forName(classifierName, null);
		model.buildClassifier(data);
	}

	public Classifier getModel() {
		return model;
	}
}
