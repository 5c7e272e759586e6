/*
 * Carries out a consulted conference to a job by sending a MoFlashSupv message and waiting for its
 * complete reply. On success the call id is taken from the interaction held by the base class and
 * handed to the provider's handleConferenceSuccess. On failure the operation cleans up and calls
 * handleConferenceFailure with the reason.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.MoFlashSupv;

/**
 * ConsultConferenceToJobSupvStartOperation passes a job name, but this class builds MoFlashSupv
 * from a constant argument and keeps no state of its own.
 */
public class ConsultConferenceToJobSupvExecuteOperation extends BaseAvayaInteractionOperation
{
    /**
     * Constructor.
     */
    public ConsultConferenceToJobSupvExecuteOperation(final IAvayaPCChannelProvider channelProvider, 
                                                      final IChannelProviderConnection connection, 
                                                      final InteractionInterface interaction)
    {
        super(channelProvider, connection, interaction);
    }

    @Override
	public boolean handle(final MoFlashSupv message)
    {
        // Only perform cleaning up and handling if the message is complete.
        if (message.isCompleteMessage())
        {
            cleanupOperation();

            // The call id is read after cleanup, from the interaction as it stands once the
            // operation has finished.
            final String callId = getCallIdFromInteraction(getInteraction());
            getChannelProvider().handleConferenceSuccess(callId);
        }
        return true;
    }

    @Override
	protected void handleOperationFailure(final String failureReason)
    {
        cleanupOperation();

        getChannelProvider().handleConferenceFailure(failureReason);
    }

    @Override
	protected IAvayaPCOutboundMessage instantiateMessage()
    {
        return AvayaPCOutboundMessageFactory.createMoFlashSupv("");
    }
}
