/*
 * Contract for a registry of chat interaction wrappers keyed by chat ID. It covers creating a
 * wrapper from a destination and interaction, with an optional queue, and looking up, registering,
 * removing and counting wrappers.
 */
package com.norlabex.interactionManager.textChatInteraction;

public interface ITextChatInteractionManager<T extends ITextChatInteractionWrapper> {
    
    public boolean isStateValid();
    
    public T createTextChatInteractionWrapper(String dnis, TextChatInteraction textChatInteraction);
    public T createTextChatInteractionWrapper(String dnis, TextChatInteraction textChatInteraction, String queue);
    
    public T getTextChatInteractionWrapper(String chatId);
    public T getTextChatInteractionWrapper(TextChatInteraction interaction);
    
    public void setInteractionWrapper(String chatId, T wrapper);
    
    /**
     * 
     * @param chatId
     * @return the removed wrapper object
     */
    public T removeTextChatInteractionWrapper(String chatId);
    
    public int getTextChatInteractionWrapperCount();
    
}
