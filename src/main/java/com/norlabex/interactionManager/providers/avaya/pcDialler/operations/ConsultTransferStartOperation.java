package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.TransferCall;

/**
 * Start a consulted transfer by setting up the transfer call
 * to the desired channel.
 */
public class ConsultTransferStartOperation extends BaseAvayaTransferOperation
{
    /**
     * Constructor.
     */
    public ConsultTransferStartOperation(final IAvayaPCChannelProvider channelProvider, 
                                         final IChannelProviderConnection connection, 
                                         final InteractionInterface interaction)
    {
        super(channelProvider, connection, interaction);
    }

    /**
     * Validates the transfer number before sending: a null or empty number ends in failure with no
     * transfer call sent.
     */
    @Override
	public void doPerformOperation()
    {
        // Ensure that we where actually handed a transfer channel from
        // the interaction and it is non empty.
        final String transferNumber = getTransferNumber();
        if ((transferNumber != null) && (transferNumber.length() > 0))
        {
            sendMessage();
        }
        else
        {
            // Failing through handleOperationFailure keeps a single exit path, so cleanup and the
            // start failure callback run here too.
            handleOperationFailure("No transfer number provided.");
        }
    }

    /**
     * Returns true even for an incomplete reply, which is consumed while the operation keeps
     * waiting for the complete one.
     */
    @Override
	public boolean handle(final TransferCall message)
    {
        // Only perform cleaning up and handling if the message is complete.
        if (message.isCompleteMessage())
        {
            cleanupOperation();
            getChannelProvider().handleTransferStartSuccess();
        }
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
        // The number checked in doPerformOperation is read again here rather than stored.
        return AvayaPCOutboundMessageFactory.createTransferCall(getTransferNumber());
    }
}
