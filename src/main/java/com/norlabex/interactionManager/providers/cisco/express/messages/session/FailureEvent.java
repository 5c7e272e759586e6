/*
 * Failure event that adds no fields of its own; unpack relies entirely on BaseEvent.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.session;

import com.norlabex.interactionManager.providers.cisco.express.messages.callEvents.BaseEvent;

public class FailureEvent extends BaseEvent
{
	public FailureEvent(byte[] message)
	{
		super(message);
	}
	
	@Override
	public void unpack()
	{
		super.unpack();
		
	}					
}
