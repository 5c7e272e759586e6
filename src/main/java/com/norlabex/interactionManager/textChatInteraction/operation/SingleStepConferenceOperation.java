/*
 * Conference form of the single-step collaboration. It names itself "Conference", a name the base
 * log lines use and the shared test turns into an expected singleStepConference call. It passes
 * the destination URL and the controller to the wrapper.
 */
package com.norlabex.interactionManager.textChatInteraction.operation;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionManager;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionWrapper;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteractionException;

public class SingleStepConferenceOperation extends SingleStepCollaborationOperation {
    public SingleStepConferenceOperation(ITextChatInteractionManager textChatInteractionManager, IChannelProviderController controller, TextChatInteraction textChatInteraction, String destinationUrl, ILog log) {
        super(textChatInteractionManager, controller, textChatInteraction, destinationUrl, log);
    }

    public String collaborationName() {
        return "Conference";
    }

    public void performTextChatInteractionOperation(ITextChatInteractionWrapper interactionWrapper) throws TextChatInteractionException {
        // The controller goes to the wrapper along with the URL; a thrown exception still ends in
        // the base transfer failure event.
        interactionWrapper.singleStepConference(url, controller);
    }
}
