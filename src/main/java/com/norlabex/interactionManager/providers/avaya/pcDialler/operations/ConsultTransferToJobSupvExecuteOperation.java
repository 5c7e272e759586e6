/*
 * Completes a consulted transfer to a job by sending a ReleaseLine message with constant
 * arguments. A complete ReleaseLine reply cleans up, reads the call id from the interaction and
 * hands it to handleTransferSuccess. The failure hook cleans up and passes the reason to
 * handleTransferFailure. No job name is needed here, unlike
 * ConsultTransferToJobSupvStartOperation, which names the job.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReleaseLine;

public class ConsultTransferToJobSupvExecuteOperation extends BaseAvayaInteractionOperation
{
    /**
     * Constructor.
     */
    public ConsultTransferToJobSupvExecuteOperation(final IAvayaPCChannelProvider channelProvider, 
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
            // Cleanup happens before the call id lookup and the provider callback, matching the
            // other execute operations.
            cleanupOperation();

            final String callId = getCallIdFromInteraction(getInteraction());
            getChannelProvider().handleTransferSuccess(callId);
        }
        // True is returned even when the reply is incomplete, and nothing else is done in that
        // case.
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
