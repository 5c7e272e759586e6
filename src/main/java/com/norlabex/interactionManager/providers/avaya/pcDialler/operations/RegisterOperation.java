/*
 * Logs an agent on to the dialler and reserves a headset, and undoes both if a step fails. The
 * chain is Logon, then ReserveHeadset once Logon completes, and success is reported only after
 * ReserveHeadset completes. On failure the provider is told at once and then FreeHeadset is sent.
 * Its complete or error reply triggers Logoff, and any Logoff reply ends the operation.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.FreeHeadset;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.Logoff;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.Logon;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.ReserveHeadset;

public class RegisterOperation extends BaseAvayaPCOperation {

	private String headsetId;
	private String agentName;
	private String agentPassword;
	private String apiVersion;
	/**
	 * Set on the first failure and never cleared, so later failures during rollback are ignored
	 * rather than reported again or answered with a second FreeHeadset.
	 */
	private boolean rollbackInProgress = false;

	public RegisterOperation(final IAvayaPCChannelProvider channelProvider, final IChannelProviderConnection connection, final LoginParameters loginParams,
	                         final String agentHeadsetId, final String apiVersion) {
		super(channelProvider, connection);

		this.apiVersion = apiVersion;
		this.headsetId = agentHeadsetId;
		this.agentName = loginParams.getDiallerUsername();
		this.agentPassword = loginParams.getDiallerPassword();
	}

	@Override
	public boolean handle(final Logon message) {
		if (message.isCompleteMessage()) {
			sendMessage(AvayaPCOutboundMessageFactory.createReserveHeadset(headsetId));
		}

		return true;
	}

	@Override
	public boolean handle(final ReserveHeadset message) {

		if (message.isCompleteMessage()) {
			cleanupOperation();
			getChannelProvider().handleRegisterSuccess();
		}

		return true;
	}

	@Override
	public boolean handle(final FreeHeadset message) {

		// An error reply still moves on to Logoff, so a FreeHeadset that fails does not stop the
		// logoff.
		if (message.isCompleteMessage() || message.isErrorMessage()) {
			sendMessage(AvayaPCOutboundMessageFactory.createLogoff());
		}

		return true;
	}

	@Override
	public boolean handle(final Logoff message) {

		// Cleanup happens whatever the Logoff reply says, because nothing further is sent after
		// it.
		cleanupOperation();

		return true;

	}

	@Override
	protected void handleOperationFailure(String failureReason) {

		// Cleanup is not done here; it waits for the Logoff reply at the end of the rollback.
		if (!isRollbackInProgress()) {

			setRollbackInProgress(true);

			// Report the failure first, then roll back by freeing the headset and logging off.
			getChannelProvider().handleRegisterFailure(failureReason);

			sendMessage(AvayaPCOutboundMessageFactory.createFreeHeadset());
		}
	}

	public boolean isRollbackInProgress() {
		return rollbackInProgress;
	}

	public void setRollbackInProgress(boolean rollbackInProgress) {
		this.rollbackInProgress = rollbackInProgress;
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		return AvayaPCOutboundMessageFactory.createLogon(agentName, agentPassword, apiVersion);
	}

}
