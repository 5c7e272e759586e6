/*
 * Sends one chat message through the wrapper and reports success or failure to the controller on
 * the default "TEXTCHAT" channel, with the message text included in both log lines and both
 * events. A flag set at construction chooses between the plain send and the send that also passes
 * that flag. The flag is false unless the six-argument constructor sets it. Unlike the other
 * operations, this class makes its action method public.
 */
package com.norlabex.interactionManager.textChatInteraction.operation;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionManager;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionWrapper;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteractionException;

public class SendMessageOperation extends BaseTextChatInteractionOperation<ITextChatInteractionWrapper> {

    static final String FAILED_TO_SEND_MESSAGE = "Failed to send message";
    private ITextChatMessage message;
    /**
     * Stays false with the five-argument constructor.
     */
    private boolean isDropMessage = false;


    public SendMessageOperation(ITextChatInteractionManager textChatInteractionManager,
                                IChannelProviderController controller,
                                TextChatInteraction textChatInteraction, ITextChatMessage message, ILog log) {
        super(textChatInteractionManager, controller, textChatInteraction, log);
        this.message = message;
    }

    public SendMessageOperation(ITextChatInteractionManager textChatInteractionManager,
                                IChannelProviderController controller,
                                TextChatInteraction textChatInteraction, ITextChatMessage message, boolean isDropMessage, ILog log) {
        super(textChatInteractionManager, controller, textChatInteraction, log);
        this.message = message;
        this.isDropMessage = isDropMessage;
    }

    @Override
    public void performTextChatInteractionOperation(ITextChatInteractionWrapper interactionWrapper) throws TextChatInteractionException {
        // With the flag false the one-argument send is used; the two-argument form is reached only
        // when the flag is true, so it always receives true.
        if (!isDropMessage)
            interactionWrapper.sendMessage(message);
        else
            interactionWrapper.sendMessage(message, isDropMessage);
    }

    protected void logSuccess() {
        // message is dereferenced here and in every event method, so a null message makes these
        // throw a NullPointerException, which performOperation does not catch.
        log.asDebug("Message sent for chat '" + getTextChatId() + "' with text '" + message.getMessage() + "'");
    }

    protected void postSuccessEvent() {
        controller.postInteractionMessageSentEvent(getChannelID(), textChatInteraction, message.getMessage());
    }

    @Override
    protected void logFailure() {
        log.asError("Message sending failed for chat '" + getTextChatId() + "' with text '" + message.getMessage() + "'");
    }

    @Override
    protected void postFailureEvent(TextChatInteractionException e) {
        // Reports the message text together with the fixed failure text, not the exception's own
        // message.
        controller.postInteractionMessageSentFailureEvent(getChannelID(), textChatInteraction, message.getMessage(), FAILED_TO_SEND_MESSAGE);
    }
}
