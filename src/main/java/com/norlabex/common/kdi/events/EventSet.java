/*
 * Gathers, in the order they are added, the events of one notification together with the ID of the
 * session they belong to. getEvents returns the set's own list, so changes made through it show up
 * in the set.
 */
package com.norlabex.common.kdi.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The events sent to the debugger in one notification, for one session.
 */
public class EventSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String sessionID;

	private final List<IKdiEvent> events = new ArrayList<IKdiEvent>();

	public EventSet() {
		// With no argument the session ID stays null, and toString then prints "EventSet[null]".
		this(null);
	}

	public EventSet(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void add(IKdiEvent event) {
		events.add(event);
	}

	public boolean isEmpty() {
		return events.isEmpty();
	}

	public List<IKdiEvent> getEvents() {
		return events;
	}

	public String toString() {
		return "EventSet[" + sessionID + "]" + events;
	}
}
