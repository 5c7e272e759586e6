package com.norlabex.common.kdi.requests;

/**
 * Stops a session being debugged at the first location it reaches.
 */
public class BreakInitialRequest extends EventRequest {

	private static final long serialVersionUID = 1L;

	public BreakInitialRequest() {
		super(ANY_LOCATION, true);
	}
}
