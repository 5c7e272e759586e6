package com.norlabex.j2ee.comms.event;

import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;

import java.util.List;

/**
 * We use an IEventProcessor to call the process method on the
 * UniversalController on a seperate thread. 
 */
public interface IKernelEventProcessor extends IEventProcessor
{
	/**
	 * Builds an event response from the given command queue.
	 */
	public IEventResponse createResponse(List commandQueue);
}
