/*
 * Records where a session stopped together with the process stack reported at that point, and
 * returns both exactly as given. The stack is a raw list and may be null when no process state was
 * available.
 */
package com.norlabex.common.kdi.events;

import com.norlabex.common.kdi.locations.Location;
import java.util.List;

/**
 * The session has stopped: where, and the processes on its stack.
 */
public class InterruptedEvent implements IKdiEvent {

	private static final long serialVersionUID = 1L;

	private final Location location;

	private final List processStack;

	public InterruptedEvent(Location location, List processStack) {
		this.location = location;
		this.processStack = processStack;
	}

	public Location getLocation() {
		return location;
	}

	public List getProcessStack() {
		return processStack;
	}

	public String toString() {
		return "InterruptedEvent at " + location + " stack " + processStack;
	}
}
