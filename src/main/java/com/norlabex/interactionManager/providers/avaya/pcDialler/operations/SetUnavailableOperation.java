/*
 * Marks the agent unavailable by sending a NoFurtherWork request and, once the dialler confirms
 * it, turning off available work and reporting success. The reason code, work mode and additional
 * state are not put into the request; they are only held and handed back to the provider on
 * success.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.NoFurtherWork;

public class SetUnavailableOperation extends BaseAvayaPCOperation {
	/**
	 * Kept only to be returned through handleSetUnavailableSuccess; none of the three values
	 * changes the message that is sent.
	 */
	private final int reasonCode;
	private final int workMode;
	private final int additionalState;

	public SetUnavailableOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, int reasonCode, int workMode, int additionalState) {
		super(channelProvider, connection);
		this.reasonCode = reasonCode;
		this.workMode = workMode;
		this.additionalState = additionalState;
	}

	protected void doPerformOperation() {
		super.doPerformOperation();
	}

	// NoFurtherWork Message
	public boolean handle(NoFurtherWork message) {
		// Data and error replies pass through untouched, and only the complete reply ends the
		// operation.
		if(message.isCompleteMessage()) {
			cleanupOperation();
			getChannelProvider().setAvailWork(false);
			getChannelProvider().handleSetUnavailableSuccess(additionalState, workMode, reasonCode);
		}
		return true;
	}

	protected void handleOperationFailure(String failureReason) {
		cleanupOperation();
		getChannelProvider().handleSetUnavailableFailure(failureReason);
	}

	protected IAvayaPCOutboundMessage instantiateMessage() {
		return AvayaPCOutboundMessageFactory.createNoFurtherWork();
	}

}
