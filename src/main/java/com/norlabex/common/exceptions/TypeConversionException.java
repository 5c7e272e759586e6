package com.norlabex.common.exceptions;

/**
 * A text cannot be converted to the type of the field it is meant for.
 */
public class TypeConversionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TypeConversionException(String message) {
		super(message);
	}

	public TypeConversionException(Throwable cause) {
		super(cause);
	}
}
