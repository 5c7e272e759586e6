package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.TransferCall;

/**
 * Step in a Consult Conference.
 * Executes the Transfer option.
 * If the transfer works, tells the call it has been conferenced into the consult call.
 *
 */
public class ConsultConferenceExecuteOperation extends BaseAvayaInteractionOperation {


	public ConsultConferenceExecuteOperation(IAvayaPCChannelProvider provider,
			IChannelProviderConnection connection,
			InteractionInterface interaction) {
		super(provider, connection, interaction);
	}
	
	@Override
	public boolean handle(TransferCall message) {

		// Only the complete response ends the operation. Data responses are ignored but still
		// count as handled.
		if (message.isCompleteMessage()) {
			// a complete message means the transfer succeeded
			cleanupOperation();
			// Cleanup has already run by the time success is reported, so the provider sees this
			// operation finished.
			String callId = getCallIdFromInteraction(getInteraction());
			getChannelProvider().handleConferenceSuccess(callId);
		}
		return true;
	}	
	
	@Override
	protected void handleOperationFailure(String errorType) {
		// The order is the same as on success: clean up first, then report the conference failure.
		cleanupOperation();
		getChannelProvider().handleConferenceFailure(errorType);
	}
	

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		// The transfer call is built with an empty argument. No number is taken from the
		// interaction, unlike in BaseAvayaTransferOperation.
		return AvayaPCOutboundMessageFactory.createTransferCall("");
	}

}
