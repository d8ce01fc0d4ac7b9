package org.prilelin.exception;

import org.prilelin.task.AbstractTask;

/**
 * A task failed; the cause is the error that stopped it.
 */
public class TaskException extends Exception {

	private static final long serialVersionUID = 4153262306390727731L;

	public TaskException(AbstractTask task, Exception cause) {
		super(task.getTaskName() + " (task " + task.getTaskId() + ") failed: " + cause, cause);
	}
}
