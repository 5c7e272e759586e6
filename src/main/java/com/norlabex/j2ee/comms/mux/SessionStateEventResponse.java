/*
 * Event response that returns the descriptor list it was built with; setReturnValue ignores its
 * argument, so the held reference never changes after construction.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.event.IEventResponse;

import java.util.List;

public class SessionStateEventResponse implements IEventResponse {
	private List commandDescriptors;

	public SessionStateEventResponse(List commandDescriptors) {
		this.commandDescriptors = commandDescriptors;
	}

	@Override
	public Object getReturnValue() {
		return commandDescriptors;
	}

	public void setReturnValue(Object returnValue) {
		//nothing to do
	}
}
