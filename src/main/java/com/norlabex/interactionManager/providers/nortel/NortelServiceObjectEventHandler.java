/*
 * Unpacks a terminal-connection-changed request from the server into six string fields and passes
 * them to the channel provider's handler of the same name. A GtXDRException raised while reading
 * goes up to the caller.
 */
package com.norlabex.interactionManager.providers.nortel;

import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.so.IGtServerRequest;
import com.norlabex.interactionManager.common.serviceObject.IServiceObjectChannelProvider;
import com.norlabex.interactionManager.common.serviceObject.ServiceObjectEventHandler;
import com.norlabex.interactionManager.common.serviceObject.utils.IGtMarshalInBufferWrapper;

/**
 * Nortel-specific service object event handling.
 *
 */
public class NortelServiceObjectEventHandler extends ServiceObjectEventHandler {


  public NortelServiceObjectEventHandler() {
  }

  protected void handleTerminalConnectionChangedEvent(IGtServerRequest serverRequest,
                                                      IServiceObjectChannelProvider channelProvider)
      throws GtXDRException
   {
     IGtMarshalInBufferWrapper wrapper = getInBuffer(serverRequest);
     // Each readString takes the next field from the same buffer, so these six reads must stay in
     // this order. Reordering them would put every value into the wrong parameter.
     String callId = wrapper.readString();
     String oldState = wrapper.readString();
     String newState = wrapper.readString();
     String reason = wrapper.readString();
     String cli = wrapper.readString();
     String dnis = wrapper.readString();
     channelProvider.handleTerminalConnectionChangedEvent(callId, oldState, newState, reason, cli, dnis);
   }



}
