/*
 * The dialler's reply comes back through the visitor method handle(TransferCall), which ends the
 * operation only for a complete reply: it cleans up and reports conference start success to the
 * channel provider. The failure hook also cleans up first, then passes the reason to
 * handleConferenceStartFailure. Each call to instantiateMessage builds the outbound TransferCall
 * from getConferenceNumber().
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.TransferCall;

/**
 * Starts a consulted conference by sending a transfer call
 * to the conference number.
 */
public class ConsultConferenceStartOperation extends BaseAvayaConferenceOperation
{
    /**
     * Constructor.
     */
    public ConsultConferenceStartOperation(final IAvayaPCChannelProvider channelProvider, 
                                           final IChannelProviderConnection connection, 
                                           final InteractionInterface interaction)
    {
        super(channelProvider, connection, interaction);
    }

    @Override
	public boolean handle(final TransferCall message)
    {
        // Only perform cleaning up and handling if the message is complete.
        if (message.isCompleteMessage())
        {
            cleanupOperation();
            getChannelProvider().handleConferenceStartSuccess();
        }
        // Returns true for complete and partial replies alike. A partial reply leaves the
        // operation open, so a later complete TransferCall can still finish it.
        return true;
    }

    @Override
	protected void handleOperationFailure(final String failureReason)
    {
        cleanupOperation();

        getChannelProvider().handleConferenceStartFailure(failureReason);
    }

    @Override
	protected IAvayaPCOutboundMessage instantiateMessage()
    {
        return AvayaPCOutboundMessageFactory.createTransferCall(getConferenceNumber());
    }
}
