/*
 * Drives one run from the command line. main takes a single configuration path, and run builds a
 * DAGQueue around a RuntimeDriver whose FileManager uses the configured scratch folder. Any
 * failure along the way reaches main, which logs it and exits 1.
 */
package org.prilelin.runtime;

import java.util.ArrayList;

import org.prilelin.configuration.NimbleConfig;
import org.prilelin.debug.Debugger;
import org.prilelin.io.AbstractDataset;
import org.prilelin.io.utils.BinaryBlockDataset;
import org.prilelin.io.utils.SparseDataset;
import org.prilelin.task.AbstractTask;
import org.prilelin.task.DAGQueue;
import org.w3c.dom.Element;

/**
 * The start: runs the task of an XML configuration (see NimbleConfig) and exits 0, or 1 with the
 * error.
 */
public class RuntimeDriver {

	private final FileManager fileManager;

	public RuntimeDriver(NimbleConfig config) {
		fileManager = new FileManager(config.getScratchDir());
	}

	public FileManager getFileManager() {
		return fileManager;
	}

	/**
	 * Creates the configured task with its input datasets, empties its output folders, pushes it
	 * and waits on it.
	 */
	public static AbstractTask run(String configPath) throws Exception {
		NimbleConfig config = new NimbleConfig(configPath);
		DAGQueue queue = new DAGQueue(new RuntimeDriver(config), config);
		NimbleConfig.TaskConfig taskConfig = config.getTaskConfig();
		// The named class must exist and have a no-argument constructor that can be called from
		// here; otherwise reflection throws and the run stops before anything is pushed.
		AbstractTask task = (AbstractTask) Class.forName(taskConfig.getTaskClass()).getDeclaredConstructor().newInstance();
		ArrayList<Element> inputs = taskConfig.getInputs();
		task.setNumInputDatasets(inputs.size());
		for (int i = 0; i < inputs.size(); i++) {
			// Only type="binary" gives a BinaryBlockDataset; any other value, or no type
			// attribute, reads the input as sparse text.
			AbstractDataset dataset = "binary".equals(inputs.get(i).getAttribute("type")) ? new BinaryBlockDataset()
					: new SparseDataset();
			dataset.setFilePath(inputs.get(i).getTextContent().trim());
			task.addInputDataset(dataset, i);
		}
		// Output folders are deleted before the task is pushed; an output path that names an
		// existing file makes deleteDir throw, and the task never runs.
		for (Element output : taskConfig.getOutputs())
			queue.getRuntimeDriver().getFileManager().deleteDir(output.getTextContent().trim());
		queue.pushTask(task);
		return queue.waitOnTask(task);
	}

	public static void main(String[] args) {
		if (args.length != 1) {
			Debugger.log("usage: run <configuration.xml>", true);
			System.exit(1);
		}
		try {
			run(args[0]);
		} catch (Exception e) {
			// Logs the exception and then each cause down the chain, so the error wrapped by a
			// TaskException is shown too.
			for (Throwable t = e; t != null; t = t.getCause())
				Debugger.log((t == e ? "error: " : "caused by: ") + t, true);
			System.exit(1);
		}
		System.exit(0);
	}
}
