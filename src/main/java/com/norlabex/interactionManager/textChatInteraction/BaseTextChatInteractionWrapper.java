/*
 * Base for chat wrappers; it holds the wrapped interaction and a log. The no-argument drop
 * delegates to the reason-taking overload with a null reason. The two-argument sendMessage does
 * nothing unless a subclass overrides it.
 */
package com.norlabex.interactionManager.textChatInteraction;

import com.norlabex.common.interfaces.ILog;

public abstract class BaseTextChatInteractionWrapper implements ITextChatInteractionWrapper {
    
    protected TextChatInteraction interaction;
    protected ILog log;

    public BaseTextChatInteractionWrapper(TextChatInteraction interaction, ILog log) {
        this.interaction = interaction;
        this.log = log;
    }

    public TextChatInteraction getInteraction() {
        return interaction;
    }
    public String toString() {
        return (interaction == null) ? "interaction is null" : "interaction: [" + interaction + "]";
    }
    
    public boolean dropTextChatInteraction() throws TextChatInteractionException {
        // Subclasses implementing the reason overload must accept a null reason.
        return dropTextChatInteraction(null);
    }
    
    public void sendMessage(ITextChatMessage message, boolean isDropMessage) throws TextChatInteractionException {
        
    }

}
