package org.prilelin.task;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.prilelin.configuration.NimbleConfig;
import org.prilelin.exception.TaskException;
import org.prilelin.io.AbstractDataset;
import org.w3c.dom.Element;

/**
 * A unit of work of the DAG queue, with its input and output datasets. The queue and the
 * configuration are handed in by DAGQueue.pushTask and are not serialized.
 */
public abstract class AbstractTask implements Serializable {

	private static final long serialVersionUID = 4484598914113755283L;

	private static final AtomicLong nextTaskId = new AtomicLong();

	private final long taskId = nextTaskId.getAndIncrement();

	private AbstractDataset[] inputDatasets = new AbstractDataset[0];

	private AbstractDataset[] outputDatasets = new AbstractDataset[0];

	transient DAGQueue queue;

	transient NimbleConfig config;

	/**
	 * Pushed by the runtime driver rather than by another task: its outputs go to the folders of
	 * the configuration.
	 */
	boolean topLevel;

	boolean finished;

	public abstract String getTaskName();

	/**
	 * Runs the whole task; called by the queue.
	 */
	abstract void run() throws TaskException;

	public long getTaskId() {
		return taskId;
	}

	public DAGQueue getDAGQueue() {
		return queue;
	}

	public NimbleConfig getPMLConfiguration() {
		return config;
	}

	public void setNumInputDatasets(int numInputDatasets) {
		inputDatasets = Arrays.copyOf(inputDatasets, numInputDatasets);
	}

	public void addInputDataset(AbstractDataset dataset, int index) {
		inputDatasets[index] = dataset;
	}

	public AbstractDataset getInputDataset(int index) {
		return inputDatasets[index];
	}

	public void setNumOutputDatasets(int numOutputDatasets) {
		outputDatasets = Arrays.copyOf(outputDatasets, numOutputDatasets);
	}

	/**
	 * A dataset without a path gets the configuration's output folder of this index when the task
	 * is top-level, else a fresh folder under the scratch folder.
	 */
	public void addOutputDataset(AbstractDataset dataset, int index) {
		outputDatasets[index] = dataset;
		if (dataset.getFilePath() == null) {
			ArrayList<Element> outputs = config.getTaskConfig().getOutputs();
			dataset.setFilePath(topLevel && index < outputs.size() ? outputs.get(index).getTextContent().trim()
					: queue.getRuntimeDriver().getFileManager().createScratchDir());
			new File(dataset.getFilePath()).mkdirs();
		}
	}

	public AbstractDataset getOutputDataset(int index) {
		return outputDatasets[index];
	}

	void closeOutputDatasets() {
		for (AbstractDataset dataset : outputDatasets)
			if (dataset != null)
				dataset.close();
	}
}
