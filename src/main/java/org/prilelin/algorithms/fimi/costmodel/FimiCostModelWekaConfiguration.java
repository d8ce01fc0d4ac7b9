/*
 * Holds the names of three Weka models (counting, projection and waiting), each with a read and a
 * write ARFF path, plus a flag for whether models are built. FimiCostModelConfiguration fills all
 * of them from the model element.
 */
package org.prilelin.algorithms.fimi.costmodel;

public class FimiCostModelWekaConfiguration {

	/**
	 * Each of the three models has one ARFF path read from "...readarff" and one written from
	 * "...writearff".
	 */
	private String countingReadArff;

	private String countingWriteArff;

	private String countingModelName;

	private String projectionReadArff;

	private String projectionWriteArff;

	private String projectionModelName;

	private String waitingReadArff;

	private String waitingWriteArff;

	private String waitingModelName;

	/**
	 * False only when the model element's "buildmodel" attribute is "no".
	 */
	private boolean buildmodel;

	public boolean isBuildmodel() {
		return buildmodel;
	}

	public void setBuildmodel(boolean buildmodel) {
		this.buildmodel = buildmodel;
	}

	public String getCountingReadArff() {
		return countingReadArff;
	}

	public void setCountingReadArff(String readArff) {
		this.countingReadArff = readArff;
	}

	public String getCountingWriteArff() {
		return countingWriteArff;
	}

	public void setCountingWriteArff(String writeArff) {
		this.countingWriteArff = writeArff;
	}

	public String getCountingModelName() {
		return countingModelName;
	}

	public void setCountingModelName(String modelName) {
		this.countingModelName = modelName;
	}

	public String getProjectionReadArff() {
		return projectionReadArff;
	}

	public void setProjectionReadArff(String projectionReadArff) {
		this.projectionReadArff = projectionReadArff;
	}

	public String getProjectionWriteArff() {
		return projectionWriteArff;
	}

	public void setProjectionWriteArff(String projectionWriteArff) {
		this.projectionWriteArff = projectionWriteArff;
	}

	public String getProjectionModelName() {
		return projectionModelName;
	}

	public void setProjectionModelName(String projectionModelName) {
		this.projectionModelName = projectionModelName;
	}

	public String getWaitingReadArff() {
		return waitingReadArff;
	}

	public void setWaitingReadArff(String waitingReadArff) {
		this.waitingReadArff = waitingReadArff;
	}

	public String getWaitingWriteArff() {
		return waitingWriteArff;
	}

	public void setWaitingWriteArff(String waitingWriteArff) {
		this.waitingWriteArff = waitingWriteArff;
	}

	public String getWaitingModelName() {
		return waitingModelName;
	}

	public void setWaitingModelName(String waitingModelName) {
		this.waitingModelName = waitingModelName;
	}

}
