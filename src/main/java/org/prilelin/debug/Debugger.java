package org.prilelin.debug;

/**
 * Writes log lines: errors to standard error, everything else to standard output.
 */
public class Debugger {

	public static void log(String message, boolean error) {
		if (error)
			System.err.println(message);
		else
			System.out.println(message);
	}
}
