package com.norlabex.debug.command;

import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.kdi.IKdiSession;

/**
 * Stops the session at the next location it reaches.
 */
public class InterruptCommand implements IDebuggerCommand {

	private static final long serialVersionUID = 1L;

	public IDebuggerCommandReply processDebugRequest(IKdiSession session) {
		session.interrupt();
		return null;
	}
}
