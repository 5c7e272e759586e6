/*
 * Queue contract: producers add response commands, and a consumer takes them back one at a time.
 */
package com.norlabex.httpClient.comms.clientPullAcceptor.listener;

import com.norlabex.httpClient.comms.clientPullAcceptor.responseType.IResponseType;

public interface IResponseTypeListener {
	
	public void addResponseType(IResponseType responseType);
	public IResponseType receive();
	
}
