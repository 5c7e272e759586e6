/*
 * Pairs a debugger command with a session ID; processing hands the given session straight to the
 * wrapped command and returns its reply, so the ID plays no part in processing itself.
 */
package com.norlabex.debug.command;

import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.kdi.IKdiSession;

/**
 * A debugger command addressed to one of several sessions.
 */
public class MultiSessionCommand implements IDebuggerCommand {

	private static final long serialVersionUID = 1L;

	private final IDebuggerCommand debuggerCommand;

	private final String sessionID;

	public MultiSessionCommand(IDebuggerCommand debuggerCommand, String sessionID) {
		this.debuggerCommand = debuggerCommand;
		this.sessionID = sessionID;
	}

	public IDebuggerCommand getDebuggerCommand() {
		return debuggerCommand;
	}

	public String getSessionID() {
		return sessionID;
	}

	public IDebuggerCommandReply processDebugRequest(IKdiSession session) {
		// A null reply, such as an interrupt command gives, is returned as it is.
		return debuggerCommand.processDebugRequest(session);
	}
}
