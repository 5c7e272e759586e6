/*
 * Marks the work on a text chat as done through its wrapper, then removes the wrapper from the
 * manager, and reports the result to the controller. The channel used for both events defaults to
 * "TEXTCHAT" and can be replaced through the five-argument constructor. If the mark call throws,
 * the removal is skipped, and the failure event carries the fixed message instead of the
 * interaction.
 */
package com.norlabex.interactionManager.textChatInteraction.operation;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionManager;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionWrapper;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteractionException;

public class MarkWorkDoneOperation extends BaseTextChatInteractionOperation<ITextChatInteractionWrapper> {
    static final String FAILED_TO_MARK_WORK_DONE = "Failed to mark work done for interaction";
    /**
     * Package-private and not final; the five-argument constructor overwrites this default after
     * the base fields have been set.
     */
    String channelID = "TEXTCHAT";

    public MarkWorkDoneOperation(ITextChatInteractionManager textChatInteractionManager,
                                 IChannelProviderController controller,
                                 TextChatInteraction textChatInteraction, ILog log) {
        super(textChatInteractionManager, controller, textChatInteraction, log);
    }

    public MarkWorkDoneOperation(ITextChatInteractionManager textChatInteractionManager,
                                 IChannelProviderController controller,
                                 TextChatInteraction textChatInteraction,
                                 String channelID, ILog log) {
        this(textChatInteractionManager, controller, textChatInteraction, log);
        this.channelID = channelID;
    }


    protected void logFailure() {
        log.asError("Failed to mark work done for chat '" + getTextChatId());
    }

    protected void logSuccess() {
        log.asDebug("Marked work done for chat '" + getTextChatId());
    }

    @Override
    protected void performTextChatInteractionOperation(ITextChatInteractionWrapper interactionWrapper) throws TextChatInteractionException {
        interactionWrapper.markTextChatInteractionWorkDone();
        // Reached only after the mark call has returned normally, so a failed mark leaves the
        // wrapper registered with the manager.
        textChatInteractionManager.removeTextChatInteractionWrapper(getTextChatId());
    }

    @Override
    protected void postFailureEvent(TextChatInteractionException e) {
        controller.postMarkWorkDoneFailureEvent(channelID, FAILED_TO_MARK_WORK_DONE);
    }

    @Override
    protected void postSuccessEvent() {
        // Carries the interaction itself, whereas the failure event carries only the channel and
        // the fixed message.
        controller.postMarkWorkDoneSuccessEvent(channelID, textChatInteraction);
    }
}
