/*
 * Starts a consulted transfer to a named job by sending a MoFlashSupv message built from the job
 * name passed to the constructor. A complete MoFlashSupv reply cleans up and calls
 * handleTransferStartSuccess. The failure hook cleans up and calls handleTransferStartFailure. The
 * code is identical to ConsultConferenceToJobSupvStartOperation apart from its name, so both
 * report through the transfer-start callbacks.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.MoFlashSupv;

public class ConsultTransferToJobSupvStartOperation extends BaseAvayaInteractionOperation
{
    /**
     * The name of the job to transfer to.
     */
    private final String transferJobName;


    /**
     * Constructor.
     */
    public ConsultTransferToJobSupvStartOperation(final IAvayaPCChannelProvider channelProvider, 
                                                  final IChannelProviderConnection connection, 
                                                  final InteractionInterface interaction, 
                                                  final String transferJobName)
    {
        super(channelProvider, connection, interaction);
        // No null or empty check is made, and the value is used unchanged whenever
        // instantiateMessage builds the outbound message.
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
        // A partial reply returns true without cleanup, so the operation keeps waiting for a
        // complete one.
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
