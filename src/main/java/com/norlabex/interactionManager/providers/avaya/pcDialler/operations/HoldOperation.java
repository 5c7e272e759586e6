/*
 * Sends a HoldCall message and waits for a complete HoldCall reply. On that reply it cleans up and
 * calls handleHoldSuccess with the call id held by the base call operation. The failure hook
 * cleans up and calls handleHoldFailure with the reason alone.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.HoldCall;

/**
 * The HoldCall message takes no arguments, so the call id given at construction is used only when
 * reporting success.
 */
public class HoldOperation extends BaseAvayaCallOperation
{
    /**
     * Constructor.
     */
    public HoldOperation(final IAvayaPCChannelProvider channelProvider, 
                         final IChannelProviderConnection connection, 
                         final String callId)
    {
        super(channelProvider, connection, callId);
    }

    @Override
	public boolean handle(final HoldCall message)
    {
        // Only perform cleaning up and handling if the message is complete.
        if (message.isCompleteMessage())
        {
            cleanupOperation();
            getChannelProvider().handleHoldSuccess(getCallId());
        }
        // Returned whether or not the reply was complete.
        return true;
    }

    @Override
	protected void handleOperationFailure(final String failureReason)
    {
        cleanupOperation();

        getChannelProvider().handleHoldFailure(failureReason);
    }

    @Override
	protected IAvayaPCOutboundMessage instantiateMessage()
    {
        return AvayaPCOutboundMessageFactory.createHoldCall();
    }
}
