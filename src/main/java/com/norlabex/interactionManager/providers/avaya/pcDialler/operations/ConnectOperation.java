/*
 * Places an outbound call for an interaction by sending a ManualCall command to the interaction's
 * connection URL. doPerformOperation checks the number first and reports failure without sending
 * when it is null or empty. Replies come to handle(ManualCall): a data reply containing NOANSWER
 * reports failure and sets callFailed, and the later complete reply cleans up, reporting success
 * only if no such failure was seen. Transport failures go to handleOperationFailure.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ManualCall;

/**
 * Sends a ManualCall message to the dialler to start a new interaction
 *
 */
public class ConnectOperation extends BaseAvayaInteractionOperation {

	/**
	 * Set only in doPerformOperation, before sendMessage; instantiateMessage reads it.
	 */
	private String phoneNumber;
	/**
	 * Set by a NOANSWER data reply so the complete reply does not report success after failure was
	 * already reported.
	 */
	private boolean callFailed = false;
	
	private static final String NOANSWER = "NOANSWER";
	private static final String NOANSWER_MSG = "The call was not answered.";
	private static final String NO_PHONE_NUMBER_PROVIDED = "No phone number provided";

	public ConnectOperation(IAvayaPCChannelProvider provider,
			IChannelProviderConnection connection,
			InteractionInterface interaction) {
		super(provider, connection, interaction);
	}

	@Override
	public void doPerformOperation() {
		phoneNumber = getInteraction().getConnectionURL();
		if (phoneNumber == null || phoneNumber.equals("")) {
			// nothing to connect to
			getChannelProvider().handleConnectFailure(NO_PHONE_NUMBER_PROVIDED);
		} else {
			// if we have a phone number, try and connect
			sendMessage();
		}
	}

	@Override
	public boolean handle(ManualCall message) {
		
		if (message.isCompleteMessage()) {
			// With callFailed true, only cleanup runs; the failure was reported when the data
			// reply arrived.
			if (!callFailed) {
				// tell the call that we connected to the number it asked for
				String callId = getCallIdFromInteraction(getInteraction());
				getChannelProvider().handleConnectSuccess(callId, getInteraction());
			}
			
			cleanupOperation();
		} else if (message.isDataMessage()) {
			String data = message.getData();
			// Substring match, so any data text containing NOANSWER counts as an unanswered call.
			if (data.contains(NOANSWER)) {
				getChannelProvider().handleConnectFailure(NOANSWER_MSG);
				callFailed = true;
			}
		}
		
		return true;
	}
	
	@Override
	protected void handleOperationFailure(String errorType) {
		cleanupOperation();
		getChannelProvider().handleConnectFailure(errorType);
	}


	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		// phoneNumber is null until doPerformOperation runs, so the message must not be built
		// before then.
		return AvayaPCOutboundMessageFactory.createManualCall(phoneNumber);
	}
	
}
