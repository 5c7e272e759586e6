package com.norlabex.common.comms;

import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;

/**
 * Runs debugger commands against a session (or against no session).
 */
public interface IDebuggerController
{
	IDebuggerCommandReply handleDebuggerCommand(IDebuggerCommand command);
}
