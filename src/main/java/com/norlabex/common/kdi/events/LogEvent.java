/*
 * Holds one log entry: its text, the location it was logged at, its parameters and its level as a
 * string. Every part is kept as passed in. toString shows only the level and message, so the
 * location and parameters appear only through the getters.
 */
package com.norlabex.common.kdi.events;

import com.norlabex.common.kdi.locations.Location;

/**
 * A log entry made by the session while a debugger is attached.
 */
public class LogEvent implements IKdiEvent {

	private static final long serialVersionUID = 1L;

	private final String message;

	private final Location location;

	private final Object[] parameters;

	private final String level;

	public LogEvent(String message, Location location, Object[] parameters, String level) {
		this.message = message;
		this.location = location;
		this.parameters = parameters;
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public Location getLocation() {
		return location;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public String getLevel() {
		return level;
	}

	public String toString() {
		return "LogEvent " + level + " " + message;
	}
}
