/*
 * Extends the shared service-object event handler with decoding for the participant-changed event.
 * The four string fields are read from the request buffer and passed to the channel provider.
 */
package com.norlabex.interactionManager.providers.zeacom;

import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.so.IGtServerRequest;
import com.norlabex.interactionManager.common.serviceObject.IServiceObjectChannelProvider;
import com.norlabex.interactionManager.common.serviceObject.ServiceObjectEventHandler;
import com.norlabex.interactionManager.common.serviceObject.utils.IGtMarshalInBufferWrapper;

public class ZeacomServiceObjectEventHandler extends ServiceObjectEventHandler {

	protected void handleParticipantChangedEvent( IGtServerRequest serverRequest,
			IServiceObjectChannelProvider channelProvider ) throws GtXDRException {
		
		IGtMarshalInBufferWrapper wrapper = getInBuffer( serverRequest );
		// Fields are read strictly in the order cli, dnis, old call ID, new call ID. This order
		// must match how the sender wrote them into the buffer.
		String cli = wrapper.readString();
		String dnis = wrapper.readString();
		String oldCallID = wrapper.readString();
		String newCallID = wrapper.readString();
		channelProvider.handleParticipantChangedEvent( cli, dnis, oldCallID, newCallID );
	}
	
}
