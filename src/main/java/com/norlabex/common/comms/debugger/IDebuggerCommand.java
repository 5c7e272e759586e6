package com.norlabex.common.comms.debugger;

import com.norlabex.common.kdi.IKdiSession;

import java.io.Serializable;

/**
 * A command from the debugger, run against the debugger session of a kernel session (or against
 * the controller used when there is no session).
 */
public interface IDebuggerCommand extends Serializable
{
	IDebuggerCommandReply processDebugRequest(IKdiSession session);
}
