package com.norlabex.bpd.runtime;

/**
 * The content of the loaded definitions does not allow what was asked, for example an event
 * reference that names no event definition.
 */
public class GtBpdContentException extends Exception {

	private static final long serialVersionUID = 1L;

	public GtBpdContentException(String message, Throwable cause) {
		super(message, cause);
	}
}
