/*
 * Transfers a call to a named job. The opening request is MoFlashBlind with the job name, and its
 * complete reply triggers ReleaseLine with empty arguments. The complete ReleaseLine reply cleans
 * up and reports transfer success for the interaction's call id, and failures clean up and report
 * a transfer failure.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.MoFlashBlind;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReleaseLine;

public class SingleStepTransferToJobOperation extends BaseAvayaTransferOperation {
	/**
	 * Used only in the opening MoFlashBlind request.
	 */
	private final String jobName;

	public SingleStepTransferToJobOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, InteractionInterface interaction, String jobName) {
		super(channelProvider, connection, interaction);
		this.jobName = jobName;
	}

	// MoFlashBlind Message
	public boolean handle(MoFlashBlind message) {
		// Other MoFlashBlind replies are ignored, so the line is released only after completion.
		if(message.isCompleteMessage()) sendMessage(AvayaPCOutboundMessageFactory.createReleaseLine("", ""));
		return true;
	}

	// ReleaseLine Message
	public boolean handle(ReleaseLine message) {
		if(message.isCompleteMessage()) {
			cleanupOperation();
			String callId = getCallIdFromInteraction(getInteraction());
			// Success is tied to the call id read from the interaction, not to the job name.
			getChannelProvider().handleTransferSuccess(callId);
		}
		return true;
	}

	protected void handleOperationFailure(String failureReason) {
		cleanupOperation();
		getChannelProvider().handleTransferFailure(failureReason);
	}

	protected IAvayaPCOutboundMessage instantiateMessage() {
		return AvayaPCOutboundMessageFactory.createMoFlashBlind(jobName);
	}

}
