/*
 * Template for blocking text chat operations. performOperation checks that the manager reports a
 * valid state, fetches the chat's wrapper by chat id, lets the subclass act on it, then logs
 * success and posts the success event. A TextChatInteractionException from the check or the action
 * becomes the subclass failure log and failure event, followed by an error log of the exception.
 * Subclasses fill in the action, the two log lines and the two events, and may replace the wrapper
 * lookup. Other exceptions are not caught here and leave without any event.
 */
package com.norlabex.interactionManager.textChatInteraction.operation;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionManager;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionWrapper;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteractionException;

public abstract class BaseTextChatInteractionOperation<T extends ITextChatInteractionWrapper> implements BlockingOperation {
    protected ITextChatInteractionManager<T> textChatInteractionManager;
    protected IChannelProviderController controller;
    protected TextChatInteraction textChatInteraction;
    protected ILog log;

    public BaseTextChatInteractionOperation(ITextChatInteractionManager textChatInteractionManager,
                                            IChannelProviderController controller,
                                            TextChatInteraction textChatInteraction, ILog log) {

        this.textChatInteractionManager = textChatInteractionManager;
        this.controller = controller;
        this.textChatInteraction = textChatInteraction;
        this.log = log;
    }

    /**
     * Final so that every subclass keeps the same order of check, lookup, action, log and post;
     * onSuccess runs only if the action returned normally.
     */
    public final void performOperation() {
        try {
            if (preOperationChecks()) {
                T interactionWrapper = getTextChatInteractionWrapper();
                performTextChatInteractionOperation(interactionWrapper);
                onSuccess();
            }
        } catch (TextChatInteractionException e) {
            // The subclass failure log and event run before the exception itself is logged.
            onFailure(e);
            log.asError(e);
        }
    }

    /**
     * Default channel for subclasses that call it; DropChatOperation and MarkWorkDoneOperation use
     * their own stored channel instead.
     */
    protected String getChannelID() {
        return "TEXTCHAT";
    }

    protected abstract void logFailure();

    protected abstract void postFailureEvent(TextChatInteractionException e);

    protected abstract void performTextChatInteractionOperation(T interactionWrapper) throws TextChatInteractionException;

    protected abstract void logSuccess();

    protected abstract void postSuccessEvent();


    protected String getTextChatId() {
        return textChatInteraction.getTextChatId();
    }

    protected T getTextChatInteractionWrapper() {
        // Subclasses treat a null result differently: DropChatOperation skips its action, and
        // SetUserDataOperation overrides this method to create a wrapper.
        return textChatInteractionManager.getTextChatInteractionWrapper(getTextChatId());
    }

    /**
     * Never returns false: an invalid state throws, and performOperation turns that into the
     * failure path, so the lookup and the action are skipped.
     */
    private boolean preOperationChecks() throws TextChatInteractionException {
        if (!textChatInteractionManager.isStateValid()) {
            throw new TextChatInteractionException(
                    "Operation failed for interaction " + getTextChatId() + " as there is no connection to the chat server");
        }
        return true;
    }

    private void onSuccess() {
        logSuccess();
        postSuccessEvent();
    }

    private void onFailure(TextChatInteractionException e) {
        logFailure();
        postFailureEvent(e);
    }
}
