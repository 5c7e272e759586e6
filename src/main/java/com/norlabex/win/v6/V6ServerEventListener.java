/*
 * Receives the outcome of a V6 server request and releases whoever waits on the request
 * synchronizer once a reply or a failure arrives. Successful V6 server responses go on to the
 * inherited handling. Error responses and processor exceptions are logged, with their message
 * filling the {0} placeholder.
 */
package com.norlabex.win.v6;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.v6server.V6ServerResponse;
import com.norlabex.win.ClientLink;
import com.norlabex.win.OnInputEventListener;

public class V6ServerEventListener extends OnInputEventListener{

	private IV6ServerRequest requestSynchronizer;
	
	public V6ServerEventListener(ClientLink in_client_link, IV6ServerRequest synchronializer) {
		super(in_client_link);
		this.requestSynchronizer = synchronializer;
	}
	
	/**
	 * Only V6ServerResponse instances are handled here; any other response type falls through
	 * without logging or calling replyReceived.
	 */
	public void eventProcessed(IEvent in_event, IEventResponse in_response) {
		if (in_response instanceof V6ServerResponse){
			V6ServerResponse v6r = (V6ServerResponse)in_response;
			if (v6r.isError()){
				clientLink.logError("KEY","V6 Server Request Failed {0}",new Object[]{v6r.getErrorMessage()});
				requestSynchronizer.replyReceived();
			}else{
				// The inherited processing runs before replyReceived, so it has finished by the
				// time the waiter is released.
				super.eventProcessed(in_event,in_response);
				requestSynchronizer.replyReceived();
			}
		}
	}

	public void eventProcessed(IEvent in_event,EventProcessorException in_epe) {
		clientLink.logError("KEY","V6 Server Request Failed {0}",new Object[]{in_epe.getMessage()});
		requestSynchronizer.replyReceived();
	}
	
	
}
