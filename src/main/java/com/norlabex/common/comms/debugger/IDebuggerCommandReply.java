package com.norlabex.common.comms.debugger;

import java.io.Serializable;

/**
 * The reply to a debugger command, returned to the debugger.
 */
public interface IDebuggerCommandReply extends Serializable
{
}
