/*
 * Logs the agent off the dialler through a fixed chain of requests, each sent when the previous
 * reply arrives: DetachJob, DisconnHeadset, LogoffAcd, FreeHeadset, then Logoff. Incoming messages
 * are dispatched to the matching handle overload by message.accept(this). A complete Logoff reply
 * closes the connection and reports unregister success, and error replies from the middle steps
 * still move the chain on. The chain stops early only on a DetachJob error outside the tolerated
 * codes or on a Logoff error, and it reports the text looked up for the return code.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCReturnCodes;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCInboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.DisconnHeadset;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.FreeHeadset;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.Logoff;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.LogoffAcd;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.DetachJob;

public class UnregisterOperation extends BaseAvayaPCOperation {
	/**
	 * These three DetachJob return codes are treated like success, so the chain continues.
	 */
	private static final String NOT_ATTACHED_TO_A_JOB = "E28913";
	private static final String EXECUTE_NO_FURTHER_WORK = "E28914";
	private static final String PENDING_NO_FURTHER_WORK = "E28915";

	public UnregisterOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection) {
		super(channelProvider, connection);
	}

	public boolean onMessageReceived(IAvayaPCMessage message) { return message.accept(this); }

	// DetachJob Message
	public boolean handle(DetachJob message) {
		// For example, a DetachJob error with return value EXECUTE_NO_FURTHER_WORK matches
		// shouldIgnoreError, so DisconnHeadset is still sent; any other error code ends the
		// operation here.
		if(shouldSendDisconnHeadset(message)) sendMessage(AvayaPCOutboundMessageFactory.createDisconnHeadset());
		else if(message.isErrorMessage()) {
			cleanupOperation();
			String failureMessage = AvayaPCReturnCodes.getReturnCodeValue(message.getReturnValue());
			getChannelProvider().handleUnregisterFailure(failureMessage);
		}
		return true;
	}

	// DisconnHeadset Message
	public boolean handle(DisconnHeadset message) {
		// Complete and error replies both advance, so the headset and ACD steps never hold up the
		// logoff.
		if(message.isCompleteMessage() || message.isErrorMessage()) sendMessage(AvayaPCOutboundMessageFactory.createLogoffAcd());
		return true;
	}

	// LogoffAcd Message
	public boolean handle(LogoffAcd message) {
		if(message.isCompleteMessage() || message.isErrorMessage()) sendMessage(AvayaPCOutboundMessageFactory.createFreeHeadset());
		return true;
	}

	// FreeHeadset Message
	public boolean handle(FreeHeadset message) {
		if(message.isCompleteMessage() || message.isErrorMessage()) sendMessage(AvayaPCOutboundMessageFactory.createLogoff());
		return true;
	}

	// Logoff Message
	public boolean handle(Logoff message) {
		if(message.isCompleteMessage()) {
			// The connection is closed before the provider is told of success.
			getConnection().close();
			getChannelProvider().handleUnregisterSuccess();
		}
		else if(message.isErrorMessage()) {
			cleanupOperation();
			String failureMessage = AvayaPCReturnCodes.getReturnCodeValue(message.getReturnValue());
			getChannelProvider().handleUnregisterFailure(failureMessage);
		}
		return true;
	}

	/**
	 * Does nothing, so failures reach the provider only from the DetachJob and Logoff error
	 * branches.
	 */
	protected void handleOperationFailure(String failureReason) {}

	private boolean shouldSendDisconnHeadset(IAvayaPCInboundMessage message) { return (message.isCompleteMessage() || shouldIgnoreError(message)); }

	private boolean shouldIgnoreError(IAvayaPCInboundMessage message) {
		return (message.getReturnValue().equals(EXECUTE_NO_FURTHER_WORK) || message.getReturnValue().equals(PENDING_NO_FURTHER_WORK) || message.getReturnValue().equals(NOT_ATTACHED_TO_A_JOB));
	}

	protected IAvayaPCOutboundMessage instantiateMessage() { return AvayaPCOutboundMessageFactory.createDetachJob(); }

}
