package org.prilelin.task;

import org.prilelin.exception.TaskException;

/**
 * A task that runs its own code once: execute() may push and wait on other tasks.
 */
public abstract class AbstractWrapperTaskMaster extends AbstractTask {

	private static final long serialVersionUID = -7403522290335232557L;

	public abstract boolean execute() throws TaskException;

	@Override
	public String getTaskName() {
		return getClass().getSimpleName();
	}

	@Override
	void run() throws TaskException {
		execute();
	}
}
