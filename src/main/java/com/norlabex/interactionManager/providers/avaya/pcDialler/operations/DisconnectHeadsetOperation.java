/*
 * Sends a DisconnHeadset message. Once a complete reply arrives, it records on the channel
 * provider that the headset is no longer connected, then cleans up. Failure only cleans up: the
 * provider gets no failure callback, and its headset flag is left as it was.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.DisconnHeadset;

/**
 * Disconnect the given headset for the user.
 */
public class DisconnectHeadsetOperation extends BaseAvayaPCOperation
{
    /**
     * Constructor.
     */
    public DisconnectHeadsetOperation(final IAvayaPCChannelProvider channelProvider, 
                                      final IChannelProviderConnection connection)
    {
        super(channelProvider, connection);
    }

    @Override
	public boolean handle(final DisconnHeadset message)
    {
        final boolean success = message.isCompleteMessage();

        // Only mark the headset as disconnected if the message is complete.
        if (success)
        {
            // Here the flag is cleared before cleanup, the reverse of the other operations, which
            // clean up before calling the provider.
            getChannelProvider().setHeadsetConnected(false);
            cleanupOperation();
        }

        // Returned for partial replies as well.
        return true;
    }

    @Override
	protected void handleOperationFailure(final String failureReason)
    {
        cleanupOperation();
    }

    @Override
	protected IAvayaPCOutboundMessage instantiateMessage()
    {
        return AvayaPCOutboundMessageFactory.createDisconnHeadset();
    }
}
