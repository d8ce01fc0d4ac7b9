package org.prilelin.exception;

/**
 * A dataset could not be read, written or set up.
 */
public class DatasetException extends Exception {

	private static final long serialVersionUID = -2349514585870417637L;

	public DatasetException(String message) {
		super(message);
	}

	public DatasetException(String message, Throwable cause) {
		super(message, cause);
	}
}
