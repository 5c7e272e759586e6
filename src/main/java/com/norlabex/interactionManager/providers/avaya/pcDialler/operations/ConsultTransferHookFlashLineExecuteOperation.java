/*
 * Sends a ReleaseLine message built with constant arguments and finishes when a complete
 * ReleaseLine reply comes back. On that reply it cleans up, looks up the call id from the
 * interaction and passes it to handleTransferSuccess. The failure hook cleans up and calls
 * handleTransferFailure. Its behaviour matches ConsultTransferExecuteOperation and
 * ConsultTransferToJobSupvExecuteOperation, so a change to one release path may need the same
 * change in the others.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReleaseLine;

/**
 * Completes a consulted transfer by releasing the line.
 */
public class ConsultTransferHookFlashLineExecuteOperation extends BaseAvayaInteractionOperation
{
    /**
     * Constructor.
     */
    public ConsultTransferHookFlashLineExecuteOperation(final IAvayaPCChannelProvider channelProvider, 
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
            // Cleanup comes before the lookup and the provider callback, so the provider is told
            // of success only after this operation is torn down.
            cleanupOperation();

            final String callId = getCallIdFromInteraction(getInteraction());
            getChannelProvider().handleTransferSuccess(callId);
        }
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
