package com.norlabex.repository;

/**
 * A repository could not be reached or does not hold what was asked for.
 */
public class GTRepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public GTRepositoryException(String message) {
		super(message);
	}

	public GTRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
