package com.norlabex.common.kdi.requests;

/**
 * Stops the session at the next location it reaches.
 */
public class InterruptRequest extends EventRequest {

	private static final long serialVersionUID = 1L;

	public InterruptRequest() {
		super(ANY_LOCATION, true);
	}
}
