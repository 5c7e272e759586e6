/*
 * Wraps a boolean response, set once at construction, as a BaseEvent; result() returns it
 * unchanged.
 */
package com.norlabex.pk.bpd.grasp;

import com.norlabex.pk.bpd.base.BaseEvent;
import com.norlabex.pk.ecmas.common.IAffirmationResponseEvent;

public class AffirmationResponseEvent extends BaseEvent implements IAffirmationResponseEvent {
	private boolean result;
	
	public AffirmationResponseEvent(boolean result_value) {
		result = result_value;
	}
	
	public boolean result() {
		return result;
	}

	/**
	 * The text never includes the result value.
	 */
	public String toString() { return "AffirmationResponseEvent"; }
}
