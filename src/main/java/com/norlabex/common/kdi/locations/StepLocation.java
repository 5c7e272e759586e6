package com.norlabex.common.kdi.locations;

/**
 * Where a step ends: matched against the running process path and stack depth rather than a
 * single place.
 */
public abstract class StepLocation extends Location {

	private static final long serialVersionUID = 1L;

	/** @return true when the step ends at this process path and stack depth. */
	public abstract boolean compareWith(String processPath, int stackSize);
}
