/*
 * Conferences a call in one step with two TransferCall requests: the first goes to the conference
 * number, and the second, with an empty number, is sent after the first completes. The second
 * completion ends the operation and reports success for the call id taken from the interaction.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.TransferCall;

public class SingleStepConferenceOperation extends BaseAvayaConferenceOperation {
	/**
	 * True until the first complete TransferCall reply arrives, so the two completions can be told
	 * apart.
	 */
	private boolean isFirstTransferMessage = true;

	public SingleStepConferenceOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, InteractionInterface interaction) {
		super(channelProvider, connection, interaction);
	}

	// TransferCall Message
	public boolean handle(TransferCall message) {
		if(message.isCompleteMessage()) {
			// For example, with complete replies C1 then C2: C1 clears the flag and sends
			// TransferCall(""), and C2 cleans up and reports conference success.
			if(isFirstTransferMessage) {
				isFirstTransferMessage = false;
				sendTransferCallMessage("");
			}
			else {
				cleanupOperation();
				String callId = getCallIdFromInteraction(getInteraction());
				getChannelProvider().handleConferenceSuccess(callId);
			}
		}
		return true;
	}

	protected void handleOperationFailure(String failureReason) {
		cleanupOperation();
		getChannelProvider().handleConferenceFailure(failureReason);
	}

	private void sendTransferCallMessage(String transferNumber) {
		sendMessage(AvayaPCOutboundMessageFactory.createTransferCall(transferNumber));
	}

	protected IAvayaPCOutboundMessage instantiateMessage() {
		// The opening request carries the conference number supplied by the base class.
		return AvayaPCOutboundMessageFactory.createTransferCall(getConferenceNumber());
	}

}
