/*
 * Drops a text chat through its wrapper and reports the result to the controller. Three
 * constructors choose the drop reason and the channel used for both events; the shortest passes a
 * null reason and keeps "TEXTCHAT". When the wrapper reports that the interaction should be
 * removed, the consult is stopped and the manager forgets the wrapper. A missing wrapper is not
 * treated as an error: nothing is dropped, yet the success path still logs and posts a finished
 * event.
 */
package com.norlabex.interactionManager.textChatInteraction.operation;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionManager;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionWrapper;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteractionException;

public class DropChatOperation extends BaseTextChatInteractionOperation<ITextChatInteractionWrapper> {
    static final String FAILED_TO_RELEASE_INTERACTION = "Failed to release interaction";

    /**
     * Every constructor overwrites this default, so the four-argument constructor leaves it null
     * rather than "".
     */
    private String reason = "";
    /**
     * Only the six-argument constructor changes this; the value is used for both the finished
     * event and the release failure event.
     */
    private String channelID = "TEXTCHAT";

    public DropChatOperation(ITextChatInteractionManager textChatInteractionManager,
                             IChannelProviderController controller,
                             TextChatInteraction textChatInteraction, ILog log) {
        this(textChatInteractionManager, controller, textChatInteraction, null, log);
    }

    public DropChatOperation(ITextChatInteractionManager textChatInteractionManager,
                             IChannelProviderController controller,
                             TextChatInteraction textChatInteraction,
                             String reason, ILog log) {
        super(textChatInteractionManager, controller, textChatInteraction, log);
        this.reason = reason;
    }

    public DropChatOperation(ITextChatInteractionManager textChatInteractionManager,
                             IChannelProviderController controller,
                             TextChatInteraction textChatInteraction,
                             String reason, String channelID, ILog log) {
        this(textChatInteractionManager, controller, textChatInteraction, reason, log);
        this.channelID = channelID;
    }

    public String toString() {
        // Looks the wrapper up again on each call, so the text shows whatever the manager holds at
        // that moment, which is null once the wrapper has been removed.
        ITextChatInteractionWrapper interactionWrapper = textChatInteractionManager.getTextChatInteractionWrapper(getTextChatId());
        return "Drop chat operation for interaction [" + interactionWrapper + "]";
    }

    protected void logFailure() {
        log.asError("Drop operation failed for chat [" + getTextChatId() + "]");
    }

    protected void logSuccess() {
        log.asDebug("Dropped chat [" + getTextChatId() + "]");
    }

    @Override
    protected void performTextChatInteractionOperation(ITextChatInteractionWrapper interactionWrapper) throws TextChatInteractionException {
        if (interactionWrapper != null) {
            boolean removeInteraction = interactionWrapper.dropTextChatInteraction(reason);

            // A false result keeps the wrapper registered and leaves the consult as it was, but
            // the operation still counts as a success.
            if (removeInteraction) {
                textChatInteraction.stopConsult();
                // Removal is keyed by the same chat id that was used to look up the wrapper.
                textChatInteractionManager.removeTextChatInteractionWrapper(textChatInteraction.getTextChatId());
            }
        }
    }

    @Override
    protected void postFailureEvent(TextChatInteractionException e) {
        controller.postInteractionReleaseFailureEvent(channelID, FAILED_TO_RELEASE_INTERACTION);
    }

    @Override
    protected void postSuccessEvent() {
        // The same interaction object fills both interaction arguments of the finished event.
        controller.postInteractionFinishedEvent(channelID, textChatInteraction, textChatInteraction);
    }

}
