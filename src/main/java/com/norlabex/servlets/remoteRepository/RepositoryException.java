package com.norlabex.servlets.remoteRepository;

/**
 * The repository servlet cannot be set up or cannot answer a request.
 */
public class RepositoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public RepositoryException(String message) {
		super(message);
	}

	public RepositoryException(String message, Throwable cause) {
		super(message, cause);
	}
}
