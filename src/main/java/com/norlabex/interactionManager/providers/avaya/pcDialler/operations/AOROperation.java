/*
 * Readies the agent for a callback by chaining four commands under one invoke id, starting with
 * the DetachJob that instantiateMessage returns. Each handle overload sends the next command only
 * when its own reply is complete. The ReadyNextItem step unregisters the listener and reports
 * success to the channel provider. The base class diverts an error reply at any step to
 * handleOperationFailure, which unregisters and reports the failure, so no later command goes out.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.init.Parameters;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.AvailWork;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.AttachJob;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.DetachJob;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReadyNextItem;

/**
 * Prepares the agent for a callback by sending DetachJob, then AttachJob for the DIALLER_CAMPAIGN
 * job, then AvailWork, then ReadyNextItem. Each step is sent only after the previous reply completes.
 */
public class AOROperation extends BaseAvayaPCOperation {
    /**
     * Holds the DIALLER_CAMPAIGN value. It is looked up only when the DetachJob reply completes,
     * not at construction.
     */
    private final Parameters callbackParameters;

    public AOROperation(IAvayaPCChannelProvider channelProvider,
                        IChannelProviderConnection connection,
                        Parameters callbackParameters) {
        super(channelProvider, connection);
        this.callbackParameters = callbackParameters;
    }

    @Override
    public boolean handle(DetachJob message) {
        if (message.isCompleteMessage()) {
            String jobName = callbackParameters.get("DIALLER_CAMPAIGN");
            sendMessage(AvayaPCOutboundMessageFactory.createAttachJob(jobName));
        }
        // Returning true marks the reply as handled even when it is not yet complete. Intermediate
        // replies are therefore consumed while the chain waits for the completing one.
        return true;
    }

    @Override
    public boolean handle(AttachJob message) {
        if (message.isCompleteMessage())
            sendMessage(AvayaPCOutboundMessageFactory.createAvailWork());
        return true;
    }

    @Override
    public boolean handle(AvailWork message) {
        if (message.isCompleteMessage())
            sendMessage(AvayaPCOutboundMessageFactory.createReadyNextItem());
        return true;
    }

    @Override
    public boolean handle(ReadyNextItem message) {
        // A pending status also counts as success, as for SetAvailableOperation, so the operation
        // does not wait for a next item.
        if (message.isCompleteMessage() || message.isPendingStatusMessage()) {
            // Unregistering before the callback means that replies still carrying this invoke id
            // no longer reach the operation.
            cleanupOperation();
            getChannelProvider().handlePrepareForCallbackSuccess();
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.norlabex.interactionManager.providers.avaya.pcDialler.operations.BaseAvayaPCOperation#handleOperationFailure(java.lang.String)
     */
    @Override
    protected void handleOperationFailure(String failureReason) {
        // Reached through the base onMessageReceived for an error reply at any step. The reason is
        // the return-code text that AvayaPCReturnCodes looks up.
        cleanupOperation();
        getChannelProvider().handlePrepareForCallbackFailure(failureReason);
    }

    /* (non-Javadoc)
     * @see com.norlabex.interactionManager.providers.avaya.pcDialler.operations.BaseAvayaPCOperation#instantiateMessage()
     */
    @Override
    protected IAvayaPCOutboundMessage instantiateMessage() {
        // First link of the chain. The base performOperation registers this listener and then
        // sends this message stamped with the operation's invoke id.
        return AvayaPCOutboundMessageFactory.createDetachJob();
    }
}
