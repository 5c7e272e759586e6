/*
 * Starts a consulted transfer with a hook flash line to the transfer number supplied by the base
 * transfer operation. Before anything is sent, the number is checked, and a missing number fails
 * at once through the failure hook. A complete HookFlashLine reply cleans up and reports
 * handleTransferStartSuccess, and any failure cleans up and reports handleTransferStartFailure.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.HookFlashLine;

public class ConsultTransferHookFlashLineStartOperation extends BaseAvayaTransferOperation
{
    /**
     * Constructor.
     */
    public ConsultTransferHookFlashLineStartOperation(final IAvayaPCChannelProvider channelProvider, 
                                                      final IChannelProviderConnection connection, 
                                                      final InteractionInterface interaction)
    {
        super(channelProvider, connection, interaction);
    }

    @Override
	protected void doPerformOperation()
    {
        // Ensure that we where actually handed a transfer channel from
        // the interaction and it is non empty.
        final String transferNumber = getTransferNumber();
        // Both null and zero length count as missing. For example, "" has length 0 and goes to the
        // failure branch, while a single space has length 1 and is sent.
        if ((transferNumber != null) && (transferNumber.length() > 0))
        {
            sendMessage();
        }
        else
        {
            // The failure hook cleans up and reports this reason to handleTransferStartFailure, so
            // a missing number ends the operation the same way a dialler failure does.
            handleOperationFailure("No transfer number provided.");
        }
    }

    @Override
	public boolean handle(final HookFlashLine message)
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
        return AvayaPCOutboundMessageFactory.createHookFlashLine(getTransferNumber());
    }
}
