package com.norlabex.common.util;

/**
 * A checked exception that carries the error it was raised for.
 */
public class RethrowableException extends Exception {

	private static final long serialVersionUID = 1L;

	public RethrowableException() {
	}

	public RethrowableException(String message) {
		super(message);
	}

	public RethrowableException(Throwable underlyingError) {
		super(underlyingError);
	}

	public RethrowableException(String message, Throwable underlyingError) {
		super(message, underlyingError);
	}
}
