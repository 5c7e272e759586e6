/*
 * Starts a consulted conference to a named job by sending a MoFlashSupv message built from the job
 * name given at construction. A complete MoFlashSupv reply cleans up and reports success through
 * handleTransferStartSuccess. The failure hook cleans up and calls handleTransferStartFailure, so
 * the provider sees this conference start through its transfer-start callbacks.
 * ConsultConferenceToJobSupvExecuteOperation, by contrast, reports through conference callbacks.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.MoFlashSupv;

public class ConsultConferenceToJobSupvStartOperation extends BaseAvayaInteractionOperation
{
    /**
     * The name of the job to transfer to.
     */
    private final String transferJobName;


    /**
     * Constructor.
     */
    public ConsultConferenceToJobSupvStartOperation(final IAvayaPCChannelProvider channelProvider, 
                                                    final IChannelProviderConnection connection, 
                                                    final InteractionInterface interaction,
                                                    final String transferJobName)
    {
        super(channelProvider, connection, interaction);
        // Stored without checks, so a null or empty name reaches createMoFlashSupv unchanged each
        // time the message is instantiated.
        this.transferJobName = transferJobName;
    }

    @Override
	public boolean handle(final MoFlashSupv message)
    {
        // Only perform cleaning up and handling if the message is complete.
        if (message.isCompleteMessage())
        {
            cleanupOperation();
            getChannelProvider().handleTransferStartSuccess();
        }
        // True is returned even for a partial reply, which leaves the operation waiting.
        return true;
    }

    @Override
	protected void handleOperationFailure(final String failureReason)
    {
        cleanupOperation();

        getChannelProvider().handleTransferStartFailure(failureReason);
    }

    @Override
	protected IAvayaPCOutboundMessage instantiateMessage()
    {
        return AvayaPCOutboundMessageFactory.createMoFlashSupv(transferJobName);
    }
}
