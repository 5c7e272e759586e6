/*
 * Holds an interaction for a release-consult request but acts on nothing. performOperation is
 * overridden with an empty body, so running it sends no message and reports nothing to the
 * provider. Failures are ignored, and instantiateMessage returns null.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;

public class ReleaseConsultOperation extends BaseAvayaInteractionOperation {
	
	public ReleaseConsultOperation(final IAvayaPCChannelProvider channelProvider,
			final IChannelProviderConnection connection, final InteractionInterface interaction) {
		super(channelProvider, connection, interaction);
	}
	
	@Override
	public void performOperation() {
	}

	@Override
	protected void handleOperationFailure(String failureReason) {
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		return null;
	}

}
