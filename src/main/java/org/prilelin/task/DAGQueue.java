package org.prilelin.task;

import org.prilelin.configuration.NimbleConfig;
import org.prilelin.exception.NimbleCheckedRuntimeException;
import org.prilelin.exception.TaskException;
import org.prilelin.runtime.RuntimeDriver;

/**
 * The queue of a run. A pushed task runs when it is first waited on, in the waiting thread, so a
 * task may push and wait on others from inside its own run.
 */
public class DAGQueue {

	private final RuntimeDriver runtimeDriver;

	private final NimbleConfig config;

	/**
	 * How many tasks are running, one inside another.
	 */
	private int running = 0;

	public DAGQueue(RuntimeDriver runtimeDriver, NimbleConfig config) {
		this.runtimeDriver = runtimeDriver;
		this.config = config;
	}

	public RuntimeDriver getRuntimeDriver() {
		return runtimeDriver;
	}

	/**
	 * Hands the task this queue and the run's configuration.
	 */
	public void pushTask(AbstractTask task) {
		task.queue = this;
		task.config = config;
		task.topLevel = running == 0;
	}

	/**
	 * Runs the task unless it has run already, and returns it.
	 */
	public AbstractTask waitOnTask(AbstractTask task) throws NimbleCheckedRuntimeException {
		if (!task.finished) {
			running++;
			try {
				task.run();
			} catch (TaskException | RuntimeException e) {
				throw new NimbleCheckedRuntimeException(task.getTaskName() + " failed", e);
			} finally {
				running--;
			}
			task.finished = true;
		}
		return task;
	}
}
