package com.norlabex.common.comms;

import com.norlabex.common.kdi.events.EventSet;

/**
 * The channel that debugger notifications are written to.
 */
public interface IDebugChannelWriter
{
	void write(EventSet eventSet);

	void stop();
}
