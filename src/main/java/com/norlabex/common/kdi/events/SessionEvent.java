/*
 * A single class covers both the start and the end of a session. The ended flag tells them apart,
 * and toString prints "started" or "ended" after the session ID.
 */
package com.norlabex.common.kdi.events;

/**
 * A session has started (or ended) for the debugger.
 */
public class SessionEvent implements IKdiEvent {

	private static final long serialVersionUID = 1L;

	private final String sessionID;

	private final boolean ended;

	public SessionEvent(String sessionID, boolean ended) {
		this.sessionID = sessionID;
		this.ended = ended;
	}

	public String getSessionID() {
		return sessionID;
	}

	public boolean isEnded() {
		return ended;
	}

	public String toString() {
		return "SessionEvent " + sessionID + (ended ? " ended" : " started");
	}
}
