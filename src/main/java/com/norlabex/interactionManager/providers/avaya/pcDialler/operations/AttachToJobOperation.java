/*
 * Attaches the agent to a named dialler job with one AttachJob command under this operation's
 * invoke id. A complete reply unregisters the listener and reports success using the job name from
 * the reply. An error reply, routed by the base class, unregisters and reports the return-code
 * text as the failure.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.AttachJob;

public class AttachToJobOperation extends BaseAvayaPCOperation {
    private final String jobName;

    public AttachToJobOperation(IAvayaPCChannelProvider channelProvider,
                                IChannelProviderConnection connection,
                                String jobName) {
        super(channelProvider, connection);
        this.jobName = jobName;
    }

    @Override
    public boolean handle(AttachJob message) {
        if (message.isCompleteMessage()) {
            cleanupOperation();
            // The reported name comes from the reply message, not from the jobName field used for
            // the request.
            getChannelProvider().handleAttachJobSuccess(message.getJobName());
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.norlabex.interactionManager.providers.avaya.pcDialler.operations.BaseAvayaPCOperation#handleOperationFailure(java.lang.String)
     */
    @Override
    protected void handleOperationFailure(String failureReason) {
        cleanupOperation();
        getChannelProvider().handleAttachJobFailure(failureReason);
    }

    /* (non-Javadoc)
     * @see com.norlabex.interactionManager.providers.avaya.pcDialler.operations.BaseAvayaPCOperation#instantiateMessage()
     */
    @Override
    protected IAvayaPCOutboundMessage instantiateMessage() {
        // Sent by the base performOperation right after this operation registers as a listener.
        return AvayaPCOutboundMessageFactory.createAttachJob(jobName);
    }
}
