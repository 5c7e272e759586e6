package com.norlabex.common.kdi.requests;

import com.norlabex.common.kdi.locations.StepLocation;

/**
 * Stops the session where a step ends.
 */
public class StepRequest extends EventRequest {

	private static final long serialVersionUID = 1L;

	public StepRequest(StepLocation location) {
		super(location, true);
	}
}
