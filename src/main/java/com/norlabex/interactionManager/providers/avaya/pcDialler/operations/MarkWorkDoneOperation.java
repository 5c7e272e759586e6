/*
 * Tells the dialler that work on an interaction is finished by sending a FinishedItem built from
 * the completion code given at construction. The base class sends the message from
 * instantiateMessage and passes replies to handle. Only a complete reply ends the operation: it
 * cleans up first, then tells the provider of success for the interaction. A failure also cleans
 * up first, then passes the reason to the provider.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.FinishedItem;

public class MarkWorkDoneOperation extends BaseAvayaInteractionOperation {

	private final String completionCode;

	public MarkWorkDoneOperation(final IAvayaPCChannelProvider channelProvider,
	                             final IChannelProviderConnection connection,
	                             final InteractionInterface interaction,
	                             final String completionCode) {
		super(channelProvider, connection, interaction);

		this.completionCode = completionCode;
	}

	@Override
	public boolean handle(final FinishedItem message) {
		// Other replies are consumed without ending the operation.
		if (message.isCompleteMessage()) {
			cleanupOperation();
			getChannelProvider().handleMarkWorkDoneSuccess(getInteraction());
		}

		return true;
	}

	@Override
	protected void handleOperationFailure(final String failureReason) {
		cleanupOperation();
		getChannelProvider().handleMarkWorkDoneFailure(failureReason);
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		return AvayaPCOutboundMessageFactory.createFinishedItem(completionCode);
	}

}
