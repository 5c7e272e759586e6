/*
 * Drives one step of a consulted conference: it sends a hook flash line message addressed to the
 * conference number supplied by the base conference operation, then waits for the dialler's reply.
 * When a complete HookFlashLine reply arrives, the operation cleans up and reports conference
 * start success to the channel provider. The failure hook also cleans up first, then passes the
 * reason to the provider's handleConferenceFailure.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.HookFlashLine;

/**
 * Starts a consulted conference by sending a hook flash line
 * to the conference number.
 */
public class ConsultConferenceHookFlashLineStartOperation extends BaseAvayaConferenceOperation
{
    /**
     * Constructor.
     */
    public ConsultConferenceHookFlashLineStartOperation(final IAvayaPCChannelProvider channelProvider, 
                                                      final IChannelProviderConnection connection, 
                                                      final InteractionInterface interaction)
    {
        super(channelProvider, connection, interaction);
    }

    @Override
	public boolean handle(final HookFlashLine message)
    {
        // Only perform cleaning up and handling if the message is complete.
        if (message.isCompleteMessage())
        {
            // Cleanup comes before the provider callback, so the provider is notified only after
            // this operation has torn itself down.
            cleanupOperation();
            getChannelProvider().handleConferenceStartSuccess();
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
        return AvayaPCOutboundMessageFactory.createHookFlashLine(getConferenceNumber());
    }
}
