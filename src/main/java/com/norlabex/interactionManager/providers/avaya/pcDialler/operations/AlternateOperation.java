/*
 * Gives the alternate action on an interaction no behaviour here. performOperation is emptied so
 * that the base registration and send are skipped, failure handling does nothing, and no outbound
 * message is built.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;

public class AlternateOperation extends BaseAvayaInteractionOperation {

    public AlternateOperation(IAvayaPCChannelProvider channelProvider,
                              IChannelProviderConnection connection,
                              InteractionInterface interaction) {
        super(channelProvider, connection, interaction);
    }

    // alternate is not supported for the PC dialler; nothing is registered or sent
    @Override
    public void performOperation() {
    }

    /* (non-Javadoc)
     * @see com.norlabex.interactionManager.providers.avaya.pcDialler.operations.BaseAvayaPCOperation#handleOperationFailure(java.lang.String)
     */
    @Override
    protected void handleOperationFailure(String failureReason) {
    }

    @Override
    protected IAvayaPCOutboundMessage instantiateMessage() {
        // No message exists for this action. The base sendMessage() would call setInvokeId on this
        // result, so performOperation must stay overridden.
        return null;
    }

}
