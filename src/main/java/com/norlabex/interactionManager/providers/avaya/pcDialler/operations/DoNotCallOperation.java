/*
 * Sends a DoNotCall request for the call id given at construction and waits for the dialler's
 * reply. A complete DoNotCall reply cleans up and calls handleDoNotCallSuccess with that call id.
 * The failure hook cleans up and calls handleDoNotCallFailure with both the reason and the call
 * id. The outbound message carries no arguments, so in this class the call id is used only in the
 * provider callbacks.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.DoNotCall;

/**
 * Sends a do-not-call request for the given call.
 */
public class DoNotCallOperation extends BaseAvayaCallOperation
{
    /**
     * Constructor.
     */
    public DoNotCallOperation(final IAvayaPCChannelProvider channelProvider, 
                              final IChannelProviderConnection connection,
                              final String callId)
    {
        super(channelProvider, connection, callId);
    }

    @Override
	public boolean handle(final DoNotCall message)
    {
        // Only perform cleaning up and handling if the message is complete.
        if (message.isCompleteMessage())
        {
            cleanupOperation();
            getChannelProvider().handleDoNotCallSuccess(getCallId());
        }
        // True is returned for incomplete replies too, which leaves the operation open.
        return true;
    }

    @Override
	protected void handleOperationFailure(final String failureReason)
    {
        cleanupOperation();

        getChannelProvider().handleDoNotCallFailure(failureReason, getCallId());
    }

    @Override
	protected IAvayaPCOutboundMessage instantiateMessage()
    {
        return AvayaPCOutboundMessageFactory.createDoNotCall();
    }
}
