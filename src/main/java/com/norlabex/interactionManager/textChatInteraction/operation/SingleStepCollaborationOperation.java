/*
 * Base for one-step collaborations that hand a chat to a destination URL. Subclasses give a name
 * and the wrapper call, and this class supplies the logging and the events. The name appears in
 * both log lines and in lower case inside the failure text, so "Transfer" reads "attempting to
 * transfer". Success posts no event, and failure posts a transfer failure event with a null second
 * argument on the default channel, for conference as well as for transfer.
 */
package com.norlabex.interactionManager.textChatInteraction.operation;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionManager;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionWrapper;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteractionException;

public abstract class SingleStepCollaborationOperation extends BaseTextChatInteractionOperation<ITextChatInteractionWrapper> {
    /**
     * Destination that the subclasses pass to their wrapper call; it also appears in both log
     * lines.
     */
    protected String url;

    public SingleStepCollaborationOperation(ITextChatInteractionManager textChatInteractionManager,
                                            IChannelProviderController controller,
                                            TextChatInteraction textChatInteraction,
                                            String destinationUrl, ILog log) {
        super(textChatInteractionManager, controller, textChatInteraction, log);

        this.url = destinationUrl;
    }

    protected void logSuccess() {
        log.asDebug("Sucessful chat '" + collaborationName() + " " + getTextChatId() + "' to '" + url + "'");
    }
    protected void postSuccessEvent() {}

    @Override
    protected void logFailure() {
        log.asError(collaborationName() + " failed for chat '" + getTextChatId() + "' " +
                "attempting to " + collaborationName().toLowerCase() + " to '" + url + "'");
    }

    @Override
    protected void postFailureEvent(TextChatInteractionException e) {
        // The same transfer failure event is posted whichever subclass failed, and the exception
        // is not passed on to it.
        controller.postInteractionTransferFailureEvent(getChannelID(), null);
    }

    public abstract String collaborationName();

    @Override
    public abstract void performTextChatInteractionOperation(ITextChatInteractionWrapper interactionWrapper) throws TextChatInteractionException;

}
