/*
 * Sends one ManagedCall command for an interaction and waits for the matching reply. A complete
 * reply unregisters the operation and hands the interaction, cast to DiallerInteraction, to the
 * provider's accept-success callback. The base class routes an error reply to
 * handleOperationFailure, which unregisters and reports the return-code text as the accept
 * failure.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ManagedCall;

public class AcceptOperation extends BaseAvayaInteractionOperation {

    public AcceptOperation(IAvayaPCChannelProvider channelProvider,
                           IChannelProviderConnection connection,
                           InteractionInterface interaction) {
        super(channelProvider, connection, interaction);
    }

    @Override
    public boolean handle(ManagedCall message) {
        if (message.isCompleteMessage()) {
            cleanupOperation();
            // The cast throws ClassCastException when the constructor received an interaction that
            // is not a DiallerInteraction.
            getChannelProvider().handleAcceptSuccess((DiallerInteraction) getInteraction());
        }
        return true;
    }

    @Override
    protected void handleOperationFailure(String failureReason) {
        cleanupOperation();
        getChannelProvider().handleAcceptFailure(failureReason);
    }

    @Override
    protected IAvayaPCOutboundMessage instantiateMessage() {
        return AvayaPCOutboundMessageFactory.createManagedCall();
    }
}
