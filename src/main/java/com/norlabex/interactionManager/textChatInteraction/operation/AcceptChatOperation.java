/*
 * Accepts a text chat through its wrapper and reports the outcome to the controller on the
 * "TEXTCHAT" channel. The base class runs the steps, and this class supplies the accept call, the
 * log lines and the events. The boolean the wrapper returns is kept in a field between performing
 * and posting, so a success event goes out only when the wrapper returned true. A thrown
 * TextChatInteractionException leads instead to an accept failure event carrying the fixed
 * message.
 */
package com.norlabex.interactionManager.textChatInteraction.operation;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionManager;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionWrapper;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteractionException;

public class AcceptChatOperation extends BaseTextChatInteractionOperation<ITextChatInteractionWrapper> {
    static final String FAILED_TO_ACCEPT = "Failed to accept chat.";

    /**
     * Written by the accept call and read by postSuccessEvent in the same performOperation run; it
     * stays false if the accept call was never reached.
     */
    private boolean postSuccessEvent;

    public AcceptChatOperation(ITextChatInteractionManager textChatInteractionManager,
                               IChannelProviderController controller,
                               TextChatInteraction textChatInteraction, ILog log) {
        super(textChatInteractionManager, controller, textChatInteraction, log);
    }

    protected void logFailure() {
        log.asError("Accept operation failed for chat '" + getTextChatId());
    }

    protected void logSuccess() {
        log.asDebug("Accepted  chat '" + getTextChatId());
    }

    @Override
    protected void performTextChatInteractionOperation(ITextChatInteractionWrapper interactionWrapper) throws TextChatInteractionException {
        postSuccessEvent = interactionWrapper.acceptTextChatInteraction();
    }

    @Override
    protected void postFailureEvent(TextChatInteractionException e) {
        controller.postInteractionAcceptFailureEvent("TEXTCHAT", FAILED_TO_ACCEPT);
    }

    @Override
    protected void postSuccessEvent() {
        // A false result from the wrapper still counts as success for logging, but no accepted
        // event is posted.
        if (postSuccessEvent)
            controller.postInteractionAcceptedEvent("TEXTCHAT", textChatInteraction);
    }

}
