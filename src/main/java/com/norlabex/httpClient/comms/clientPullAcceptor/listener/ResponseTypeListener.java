/*
 * Thread-safe first-in-first-out queue of response commands. addResponseType appends under the
 * object's lock and wakes one waiting thread. receive takes the oldest entry without waiting.
 */
package com.norlabex.httpClient.comms.clientPullAcceptor.listener;

import com.norlabex.httpClient.comms.clientPullAcceptor.responseType.IResponseType;

import java.util.List;
import java.util.Vector;

public class ResponseTypeListener implements IResponseTypeListener {

	public List responseTypesReceived = new Vector();

	public synchronized void addResponseType(IResponseType responseType) {
		this.responseTypesReceived.add(responseType);
		notify();
	}
	
	public synchronized IResponseType receive() {
		
		IResponseType responseType = null;
		
		// An empty queue yields null rather than blocking.
		if (this.responseTypesReceived.size() > 0) {
			responseType = (IResponseType)this.responseTypesReceived.remove(0);
		}
		
		return responseType;
	}
	

}
