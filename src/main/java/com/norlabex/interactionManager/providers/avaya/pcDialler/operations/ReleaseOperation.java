/*
 * Ends a call by sending either a HangupCall or a ReleaseLine, chosen by the reason string.
 * Replies of both types go to one shared handler, so a complete reply of either kind cleans up and
 * reports success for the stored call id. A failure cleans up and reports the reason.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.HangupCall;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReleaseLine;

public class ReleaseOperation extends BaseAvayaCallOperation {

	private static final String RELEASELINE = "RELEASELINE";
	private static final String HANGUP = "HANGUP";
	/**
	 * The default is always replaced by the constructor argument, which may be any string.
	 */
	private String reason = RELEASELINE;

	public ReleaseOperation(final IAvayaPCChannelProvider channelProvider, final IChannelProviderConnection connection,
	                        final String callId, final String reason) {
		super(channelProvider, connection, callId);

		this.reason = reason;
	}

	@Override
	public boolean handle(final HangupCall message) {
		return handleMessage(message);
	}

	@Override
	public boolean handle(final ReleaseLine message) {
		return handleMessage(message);
	}

	private boolean handleMessage(final AbstractAvayaPCMessage message) {
		if (message.isCompleteMessage()) {
			cleanupOperation();
			getChannelProvider().handleReleaseSuccess(getCallId());
		}

		return true;
	}

	@Override
	protected void handleOperationFailure(final String failureReason) {
		cleanupOperation();
		getChannelProvider().handleReleaseFailure(failureReason);
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		// Only the exact string "HANGUP" selects HangupCall. "RELEASELINE", any other value and
		// null (equals is called on the constant, so null is handled) all give a ReleaseLine with
		// two empty arguments.
		if (HANGUP.equals(reason)) {
			return AvayaPCOutboundMessageFactory.createHangupCall();
		}
		return AvayaPCOutboundMessageFactory.createReleaseLine("", "");
	}

}
