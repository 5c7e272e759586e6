/*
 * Takes a call off hold by sending UnholdCall. When the dialler sends a complete reply, the
 * operation cleans up and reports success for the call id given at construction, and failures
 * clean up and pass the reason to the provider.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.UnholdCall;

public class UnholdOperation extends BaseAvayaCallOperation {
	public UnholdOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, String callId) {
		super(channelProvider, connection, callId);
	}

	public boolean handle(UnholdCall message) {
		if(message.isCompleteMessage()) {
			cleanupOperation();
			getChannelProvider().handleUnholdSuccess(getCallId());
		}
		return true;
	}

	public void handleOperationFailure(String failureReason) {
		cleanupOperation();
		getChannelProvider().handleUnholdFailure(failureReason);
	}

	protected IAvayaPCOutboundMessage instantiateMessage() {
		// The request carries no call id; the stored id is only reported back to the provider.
		return AvayaPCOutboundMessageFactory.createUnholdCall();
	}
}
