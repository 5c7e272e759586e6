/*
 * Transfers a call in one step. A completed TransferCall reply triggers a ReleaseLine request with
 * empty arguments, and the completed ReleaseLine reply ends the operation and reports transfer
 * success for the interaction's call id. Any failure cleans up and is reported as a transfer
 * failure.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReleaseLine;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.TransferCall;

public class SingleStepTransferOperation extends BaseAvayaTransferOperation {

	public SingleStepTransferOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, InteractionInterface interaction) {
		super(channelProvider, connection, interaction);
	}

	// TransferCall Message
	public boolean handle(TransferCall message) {
		// Non-complete TransferCall replies send nothing, so the ReleaseLine step starts only
		// after completion.
		if(message.isCompleteMessage()) sendMessage(AvayaPCOutboundMessageFactory.createReleaseLine("", ""));
		return true;
	}

	// ReleaseLine Message
	public boolean handle(ReleaseLine message) {
		if(message.isCompleteMessage()) {
			cleanupOperation();
			// The call id is read from the interaction when the transfer completes rather than
			// stored at construction.
			String callId = getCallIdFromInteraction(getInteraction());
			getChannelProvider().handleTransferSuccess(callId);
		}
		return true;
	}

	protected void handleOperationFailure(String failureReason) {
		cleanupOperation();
		getChannelProvider().handleTransferFailure(failureReason);
	}

	protected IAvayaPCOutboundMessage instantiateMessage() {
		return null;
	}

}
