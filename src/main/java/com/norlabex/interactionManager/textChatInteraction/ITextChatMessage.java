package com.norlabex.interactionManager.textChatInteraction;

import java.io.Serializable;

/**
 * Serializable, so any fields an implementation holds must be serializable too.
 */
public interface ITextChatMessage extends Serializable {
    /**
     * Get the text of the message.
     * @return The text of the message.
     */
    public String getMessage();
    /**
     * Get the timestamp of the message.
     * @return The timestamp of the message.
     */
    public long getTimestamp();
    
    /**
     * Sender and sender type are plain strings, and this interface fixes no set of values for
     * them.
     */
    public String getSender();
    
    public String getSenderType();
}
