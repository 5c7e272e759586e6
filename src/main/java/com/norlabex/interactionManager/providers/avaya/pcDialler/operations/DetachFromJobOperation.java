/*
 * Sends a DetachJob system message. Unlike the call and interaction operations, it takes only the
 * channel provider and connection, with no call id or interaction. A complete DetachJob reply
 * cleans up and calls handleDetachJobSuccess, while the failure hook cleans up and passes the
 * reason to handleDetachJobFailure.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.DetachJob;

/**
 * Detach from the job.
 */
public class DetachFromJobOperation extends BaseAvayaPCOperation
{
    /**
     * Constructor.
     */
    public DetachFromJobOperation(final IAvayaPCChannelProvider channelProvider, 
                                  final IChannelProviderConnection connection)
    {
        super(channelProvider, connection);
    }

    @Override
	public boolean handle(final DetachJob message)
    {
        // Only perform cleaning up and handling if the message is complete.
        if (message.isCompleteMessage())
        {
            // Cleanup comes before the success callback, so the provider hears of the detach only
            // after this operation has ended.
            cleanupOperation();
            getChannelProvider().handleDetachJobSuccess();
        }
        return true;
    }

    @Override
	protected void handleOperationFailure(final String failureReason)
    {
        cleanupOperation();

        getChannelProvider().handleDetachJobFailure(failureReason);
    }

    @Override
	protected IAvayaPCOutboundMessage instantiateMessage()
    {
        return AvayaPCOutboundMessageFactory.createDetachJob();
    }
}
