package com.norlabex.common.kdi.requests;

import com.norlabex.common.kdi.locations.Location;

/**
 * A breakpoint: stops whenever the location is reached and the condition, if any, is true.
 */
public class BreakpointRequest extends EventRequest {

	private static final long serialVersionUID = 1L;

	private String condition;

	public BreakpointRequest(Location location) {
		super(location, false);
	}

	public BreakpointRequest(Location location, String condition) {
		super(location, false);
		this.condition = condition;
	}

	/** @return the script expression that must be true to stop, or null. */
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}
}
