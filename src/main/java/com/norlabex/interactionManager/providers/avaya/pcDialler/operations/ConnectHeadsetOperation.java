package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.ConnHeadset;

/**
 * Sends a ConnHeadset command to the dialler
 *
 */
public class ConnectHeadsetOperation extends BaseAvayaPCOperation {

	
	public ConnectHeadsetOperation(IAvayaPCChannelProvider provider,
			IChannelProviderConnection connection) {
		super(provider, connection);
	}

	@Override
	public boolean  handle(ConnHeadset response) {
		// Only the complete response is acted on. Partial and data responses are accepted without
		// effect.
		if (response.isCompleteMessage()) {
			getChannelProvider();
			// TODO notify the provider that the headset is connected
			cleanupOperation();
		}
		// True is returned for every ConnHeadset response, so the message always counts as handled
		// by this operation.
		return true;
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		return AvayaPCOutboundMessageFactory.createConnHeadset();
	}

	@Override
	protected void handleOperationFailure(String errorType) {
		// On failure the operation only cleans up; the provider is not called.
		cleanupOperation();
		// TODO maybe notify the provider that the headset is not connected?
	}

}
