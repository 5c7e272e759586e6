package com.norlabex.common.j2ee.comms.mux;

import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEvent;

/**
 * A client event that a multiplexer can route to its channels by its command descriptors.
 */
public interface IMuxableEvent extends IEvent
{
	SendCommandDescriptor[] getSendCommandDescriptors();
}
