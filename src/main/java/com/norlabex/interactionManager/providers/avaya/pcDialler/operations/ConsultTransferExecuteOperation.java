/*
 * Completes a consulted transfer by sending a ReleaseLine message and waiting for the dialler's
 * complete ReleaseLine reply. On that reply it cleans up, reads the call id from the interaction
 * held by the base class and passes it to handleTransferSuccess. The failure hook cleans up and
 * reports the reason through handleTransferFailure.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReleaseLine;

/**
 * Holds no state of its own: the message arguments are constants, and the call id comes from the
 * interaction at reply time.
 */
public class ConsultTransferExecuteOperation extends BaseAvayaInteractionOperation
{
    /**
     * Constructor.
     */
    public ConsultTransferExecuteOperation(final IAvayaPCChannelProvider channelProvider, 
                                           final IChannelProviderConnection connection, 
                                           final InteractionInterface interaction)
    {
        super(channelProvider, connection, interaction);
    }

    @Override
	public boolean handle(final ReleaseLine message)
    {
        // Only perform cleaning up and handling if the message is complete.
        if (message.isCompleteMessage())
        {
            cleanupOperation();

            final String callId = getCallIdFromInteraction(getInteraction());
            getChannelProvider().handleTransferSuccess(callId);
        }
        // Returned for every ReleaseLine reply, whether complete or partial.
        return true;
    }

    @Override
	protected void handleOperationFailure(final String failureReason)
    {
        cleanupOperation();

        getChannelProvider().handleTransferFailure(failureReason);
    }

    @Override
	protected IAvayaPCOutboundMessage instantiateMessage()
    {
        return AvayaPCOutboundMessageFactory.createReleaseLine("", "");
    }
}
