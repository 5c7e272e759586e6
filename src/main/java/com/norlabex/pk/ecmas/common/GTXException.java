package com.norlabex.pk.ecmas.common;

import FESI.Exceptions.EcmaScriptException;

/**
 * Carries a script exception object ({@link IESException}) through Java code, up to the process
 * exception handlers and transitions that catch it.
 */
public class GTXException extends RuntimeException implements IExceptionTraceStacker {

	private static final long serialVersionUID = 1L;

	private final IESException exception;

	public GTXException(String message, IESException exception) {
		super(message);
		this.exception = exception;
	}

	public GTXException(String message, IESException exception, Throwable cause) {
		super(message, cause);
		this.exception = exception;
	}

	/**
	 * @return the script exception object carried.
	 */
	public IESException getException() {
		return exception;
	}

	/**
	 * @return the message of the Java exception that caused this one, or else the script
	 *         exception's error message, or else this exception's message.
	 */
	public String getUnderlyingExceptionMessage() {
		Throwable cause = getCause();
		if (cause != null && cause.getMessage() != null) {
			return cause.getMessage();
		}
		if (exception != null && exception.getErrorMessage() != null) {
			return exception.getErrorMessage();
		}
		return getMessage();
	}

	public void addProcedure(String procedure) {
		if (exception != null) {
			exception.addProcedure(procedure);
		}
	}

	/**
	 * Looks through the chain of exceptions that caused the script error for a GTXException.
	 *
	 * @return the GTXException found, or null.
	 */
	public static GTXException getOriginatingGTXException(EcmaScriptException ese) {
		Throwable t = ese;
		while (t != null) {
			if (t instanceof GTXException) {
				return (GTXException) t;
			}
			Throwable next = (t instanceof EcmaScriptException) ? ((EcmaScriptException) t).getOriginatingException() : null;
			if (next == null || next == t) {
				next = t.getCause();
			}
			if (next == t) {
				break;
			}
			t = next;
		}
		return null;
	}
}
