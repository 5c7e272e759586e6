/*
 * Checked exception carrying a message and, optionally, the underlying cause of the failure.
 */
package com.norlabex.services.system;

public class StartupProcessException extends Exception {

	private static final long serialVersionUID = 2152992483328926859L;

	public StartupProcessException(String message) {
		super(message);
	}
	
	public StartupProcessException(String message, Throwable cause) {
		super(message, cause);
	}
}
