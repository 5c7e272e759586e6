package com.norlabex.interactionManager.textChatInteraction;

/**
 * Pairs a consulted interaction with the chat ID opened for the consult.
 */
public class Consult {

    private String consultChatId; 
    private TextChatInteraction consultedInteraction;
    
    /**
     * Creates a consult for the given interaction and consult chat ID.
     */
    public Consult(TextChatInteraction textChatInteraction, String newConsultChatId) {
        consultChatId = newConsultChatId;
        consultedInteraction = textChatInteraction;
    }
    public String getConsultId() {
        return consultChatId;
    }
    /**
     * 
     * @return the consulted interaction.
     */
    public TextChatInteractionInterface getConsultedInteraction() {
        return consultedInteraction;
    }
    /**
     * Stops the consult on the consulted interaction.
     */
    public void stop() {
        consultedInteraction.stopConsult();
    }
    
    public String getReason() {
        // The consult constant and the chat ID are joined by a comma, e.g.
        // "CONSULT_TRANSFER_REASON,abc".
        return ITextChatInteractionWrapper.CONSULT_TRANSFER_REASON + "," + consultChatId; 
    }

}
