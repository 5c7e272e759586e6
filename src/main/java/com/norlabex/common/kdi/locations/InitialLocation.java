package com.norlabex.common.kdi.locations;

/**
 * Where a session is before it has run anything.
 */
public class InitialLocation extends Location {

	private static final long serialVersionUID = 1L;

	public String getDescription() {
		return "<initial>";
	}
}
