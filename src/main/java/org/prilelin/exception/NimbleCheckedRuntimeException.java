package org.prilelin.exception;

/**
 * A failure of the runtime: a task that failed while the queue ran it, or a file operation that
 * was refused.
 */
public class NimbleCheckedRuntimeException extends Exception {

	private static final long serialVersionUID = 6931540512476081906L;

	public NimbleCheckedRuntimeException(String message) {
		super(message);
	}

	public NimbleCheckedRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}
}
