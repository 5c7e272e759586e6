/*
 * Base registry of text-chat interaction wrappers, keyed by chat ID in a concurrent map. A lookup
 * by interaction reads the chat ID from its TextChatData and reuses the ID lookup. Get and remove
 * map a null ID to "" before touching the map. Subclasses supply how wrappers are created.
 */
package com.norlabex.interactionManager.textChatInteraction;

import com.norlabex.common.interfaces.ILog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseTextChatInteractionManager<T extends ITextChatInteractionWrapper> implements ITextChatInteractionManager<T> {
    
    protected ILog log;
    
    /**
     * ConcurrentHashMap rejects null keys and values. setInteractionWrapper skips checkNull, so a
     * null chatId or wrapper there throws NullPointerException.
     */
    protected Map<String, T> interactionWrapperMap = new ConcurrentHashMap<String, T>();
    
    public BaseTextChatInteractionManager(ILog log) {
        this.log = log;
    }
    @SuppressWarnings("unchecked")
    public T getTextChatInteractionWrapper(String chatId) {
        return interactionWrapperMap.get(checkNull(chatId));
    }
    @SuppressWarnings("unchecked")
    public T getTextChatInteractionWrapper(TextChatInteraction interaction) {
        // The interaction's connection data must be a TextChatData, or the cast throws
        // ClassCastException.
        TextChatData textChatData = (TextChatData) interaction.getConnectionData();
        String chatId = textChatData.getTextChatId();
        return getTextChatInteractionWrapper(chatId);
    }
    public void setInteractionWrapper(String chatId, T wrapper) {
        interactionWrapperMap.put(chatId, wrapper);
    }
    
    /**
     * 
     * @param chatId
     * @return the removed wrapper object
     */
    @SuppressWarnings("unchecked")
    public T removeTextChatInteractionWrapper(String chatId) {
        return interactionWrapperMap.remove(checkNull(chatId));
    }
    public int getTextChatInteractionWrapperCount() {
        // Counts the distinct chat IDs currently registered.
        return interactionWrapperMap.keySet().size();
    }
    public T createTextChatInteractionWrapper(String chatId, TextChatInteraction textChatInteraction, String channelType) {
        // The three-argument form only logs an error and returns null unless a subclass overrides
        // it.
        log.asError("createTextChatInteractionWrapper Not implemented");
        return null;
    }
    public abstract T createTextChatInteractionWrapper(String dnis, TextChatInteraction textChatInteraction);
    /**
     * 
     * @param key
     * @return the same string if the parameter is non-null; otherwise an empty string.
     */
    private String checkNull(String key) {
        String nonNullKey = key;
        
        // Null becomes "" so lookups with a null ID do not throw on the concurrent map.
        if (key == null) {
            nonNullKey = "";
        }
        return nonNullKey;
    }
}
