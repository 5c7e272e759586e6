/*
 * Makes the agent available for the next dialler item in up to three steps: ConnHeadset if the
 * provider says no headset is connected, AvailWork if the agent is not yet available on the
 * dialler, then ReadyNextItem. Each step is sent from the reply to the one before. The provider's
 * headset and avail-work flags are set before the reply arrives. A complete or pending
 * ReadyNextItem reply ends in success, and a failure resets whichever flags no reply has
 * confirmed.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCInboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.ConnHeadset;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.AvailWork;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReadyNextItem;

public class SetAvailableOperation extends BaseAvayaPCOperation {

	private final int workmode;
	private final int additionalState;

	private static final String AVAILABLE_FOR_WORK_ALREADY = "E28895";

	/**
	 * True once any AvailWork reply arrives; until then the failure path resets the provider's
	 * avail-work flag.
	 */
	private boolean receivedResponse;

	/**
	 * True while a ConnHeadset sent by this operation has not completed.
	 */
	private boolean headsetPending;

	public SetAvailableOperation(final IAvayaPCChannelProvider channelProvider, final IChannelProviderConnection connection, final int workmode,
	                             final int additionalState) {
		super(channelProvider, connection);
		this.workmode = workmode;
		this.additionalState = additionalState;
	}

	@Override
	public boolean handle(final AvailWork message) {

		receivedResponse = true;
		// The flag set before sending is corrected to whether this reply completed.
		getChannelProvider().setAvailWork(message.isCompleteMessage());

		// A reply whose return value equals AVAILABLE_FOR_WORK_ALREADY counts as success here, so
		// ReadyNextItem still follows.
		if (shouldSendReadyNextItem(message)) {
			sendMessage(AvayaPCOutboundMessageFactory.createReadyNextItem());
		}

		return true;
	}

	@Override
	public boolean handle(final ReadyNextItem message) {

		if (message.isCompleteMessage() || message.isPendingStatusMessage()) {
			cleanupOperation();
			// The arguments go in the order additionalState, workmode, the reverse of the
			// constructor's order.
			getChannelProvider().handleSetAvailableSuccess(additionalState, workmode);
		}

		return true;
	}

	@Override
	public boolean handle(final ConnHeadset message) {

		if (message.isCompleteMessage()) {
			headsetPending = false;
			IAvayaPCOutboundMessage msg = getNextAvailableMessage();
			sendMessage(msg);
		}

		return true;
	}

	@Override
	protected void handleOperationFailure(final String failureReason) {

		if (!receivedResponse) {
			getChannelProvider().setAvailWork(false);
		}

		if (headsetPending) {
			getChannelProvider().setHeadsetConnected(false);
		}

		cleanupOperation();
		getChannelProvider().handleSetAvailableFailure(failureReason);
	}

	private boolean shouldSendReadyNextItem(IAvayaPCInboundMessage message) {
		return message.isCompleteMessage() || shouldIgnoreError(message);
	}

	private boolean shouldIgnoreError(IAvayaPCInboundMessage message) {
		return message.getReturnValue().equals(AVAILABLE_FOR_WORK_ALREADY);
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {

		// Example: with the headset connected and the agent already available, the first message
		// is ReadyNextItem, and one round trip is enough.
		if (!getChannelProvider().isHeadsetConnected()) {
			getChannelProvider().setHeadsetConnected(true);
			headsetPending = true;

			return AvayaPCOutboundMessageFactory.createConnHeadset();
		} else {
			return getNextAvailableMessage();
		}
	}

	private IAvayaPCOutboundMessage getNextAvailableMessage() {
		if (!getChannelProvider().isAvailableOnDialler()) {
			getChannelProvider().setAvailWork(true);

			return AvayaPCOutboundMessageFactory.createAvailWork();
		} else {
			return AvayaPCOutboundMessageFactory.createReadyNextItem();
		}
	}

}
