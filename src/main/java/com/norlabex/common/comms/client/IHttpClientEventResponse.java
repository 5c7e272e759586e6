package com.norlabex.common.comms.client;

import com.norlabex.common.comms.event.IEventResponse;

import java.util.List;

/**
 * The response to an HTTP client's event: the command descriptors the kernel returned.
 */
public interface IHttpClientEventResponse extends IEventResponse
{
	List getReturnedDescriptors();
}
