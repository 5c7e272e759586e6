package com.norlabex.common.kdi.events;

/**
 * The debugger has been detached from the session.
 */
public class DetachEvent implements IKdiEvent {

	private static final long serialVersionUID = 1L;

	public String toString() {
		return "DetachEvent";
	}
}
