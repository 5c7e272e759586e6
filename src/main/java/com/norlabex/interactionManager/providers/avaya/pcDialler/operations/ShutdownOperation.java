/*
 * Disconnects from the dialler server by closing the connection directly instead of sending a
 * request, and reports shutdown success to the provider.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;

public class ShutdownOperation extends BaseAvayaPCOperation {
	public ShutdownOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection) {
		super(channelProvider, connection);
	}

	/**
	 * Overridden to skip building and sending a message; the finally block makes
	 * handleShutdownSuccess run whether close returns or throws.
	 */
	public void performOperation() {
		getChannelProvider().addDebugLogMessage("Disconnecting from the Dialler Server.");
		try {
			getConnection().close();
		}
		catch(Exception e) {
			// shutdown is reported as successful even if closing fails
		}
		finally { getChannelProvider().handleShutdownSuccess(); }
	}

	protected void handleOperationFailure(String failureReason) {}

	protected IAvayaPCOutboundMessage instantiateMessage() { return null; }
}
