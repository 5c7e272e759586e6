package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReleaseLine;

/**
 * Step in a Consult Conference.
 * Executes the ReleaseLine option.
 * If the release works, tells the call it has been conferenced into the consult call.
 *
 */
public class ConsultConferenceHookFlashLineExecuteOperation extends
		BaseAvayaInteractionOperation {

	public ConsultConferenceHookFlashLineExecuteOperation(
			IAvayaPCChannelProvider provider,
			IChannelProviderConnection connection,
			InteractionInterface interaction) {
		super(provider, connection, interaction);
	}
	
	@Override
	public boolean handle(ReleaseLine message) {

		// Only the complete ReleaseLine response ends the operation. Data responses are ignored
		// but still count as handled.
		if (message.isCompleteMessage()) {
			// a complete message means the release succeeded
			cleanupOperation();
			// Cleanup has already run when conference success is reported.
			String callId = getCallIdFromInteraction(getInteraction());
			getChannelProvider().handleConferenceSuccess(callId);
		}
		return true;
	}	
	
	@Override
	protected void handleOperationFailure(String errorType) {
		// Cleanup comes before the conference failure is reported, as on the success path.
		cleanupOperation();
		getChannelProvider().handleConferenceFailure(errorType);
	}
	

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		// Both arguments to the release line message are passed empty. Nothing is taken from the
		// interaction.
		return AvayaPCOutboundMessageFactory.createReleaseLine("", "");
	}

}
