/*
 * Adapts a debugger command reply to the IEventResponse interface, exposing the reply itself as
 * the return value.
 */
package com.norlabex.j2ee.comms.debugger.event;

import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.event.IEventResponse;

/**
 * Wrapper to convert a DebuggerCommandReply into a EventResponse of the standard interface.
 */
public class DebuggerEventResponse implements IEventResponse
{
	private IDebuggerCommandReply reply;

	public DebuggerEventResponse(IDebuggerCommandReply eventResponse)
	{
		this.reply = eventResponse;
	}
	
	public Object getReturnValue()
	{
		return reply;
	}

    public void setReturnValue(Object returnValue)
    {
        // Values that are not an IDebuggerCommandReply, null included, are ignored and the current
        // reply stays in place.
        if(returnValue instanceof IDebuggerCommandReply)
            this.reply = (IDebuggerCommandReply)returnValue;
    }
}
