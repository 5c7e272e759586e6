/*
 * Conferences a call to a job in one step. It first sends MoFlashSupv with the job name, then
 * sends a second MoFlashSupv with an empty name after the first complete reply reaches the
 * MoFlashBlind handler. The next reply ends the operation and reports success with the
 * interaction's call id.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.MoFlashBlind;

public class SingleStepConferenceOperationToJob extends BaseAvayaConferenceOperation {
	private final String jobName;
	/**
	 * True until the first complete reply, so only one follow-up request is sent.
	 */
	private boolean isInitialMessage = true;

	public SingleStepConferenceOperationToJob(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, InteractionInterface interaction, String jobName) {
		super(channelProvider, connection, interaction);
		this.jobName = jobName;
	}

	public boolean handle(MoFlashBlind message) {
		// Only a complete reply while the flag is set sends the follow-up. Every other reply that
		// reaches this handler, whatever its kind, takes the else branch and reports success.
		if(message.isCompleteMessage() && isInitialMessage) {
			isInitialMessage = false;
			sendMessage(AvayaPCOutboundMessageFactory.createMoFlashSupv(""));
		}
		else {
			cleanupOperation();
			String callId = getCallIdFromInteraction(getInteraction());
			getChannelProvider().handleConferenceSuccess(callId);
		}
		return true;
	}

	protected void handleOperationFailure(String failureReason) {
		cleanupOperation();
		getChannelProvider().handleConferenceFailure(failureReason);
	}

	protected IAvayaPCOutboundMessage instantiateMessage() {
		return AvayaPCOutboundMessageFactory.createMoFlashSupv(jobName);
	}

}
