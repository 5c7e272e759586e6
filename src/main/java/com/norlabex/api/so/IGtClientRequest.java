package com.norlabex.api.so;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.snolist.GtMarshalOutBuffer;

/**
 * A binary request that a client sends to a service object.
 */
public interface IGtClientRequest
{
	public String getOperationName();

	public GtMarshalOutBuffer getOutBuffer();

	/**
	 * Sends the request without waiting for a reply.
	 */
	public void oneway() throws GtBrokerException;
}
