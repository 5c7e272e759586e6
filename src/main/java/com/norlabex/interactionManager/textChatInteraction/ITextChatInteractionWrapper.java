package com.norlabex.interactionManager.textChatInteraction;

import com.norlabex.interactionManager.IChannelProviderController;

import java.util.Map;

/**
 * Wraps one TextChatInteraction and exposes the agent operations on it, such as accept, send,
 * drop, transfer and user data.
 */
public interface ITextChatInteractionWrapper {

    /**
     * Reason strings for transfers. Consult.getReason() joins the consult one with a chat ID,
     * separated by a comma.
     */
    public static final String SINGLE_STEP_TRANSFER_REASON = "SINGLE_STEP_TRANSFER_REASON";
    public static final String CONSULT_TRANSFER_REASON = "CONSULT_TRANSFER_REASON";
    public static final String AGENT_CHAT_USERNAME = "AGENT_CHAT_USERNAME";
    
    /**
     * Get the TextChatInteraction object from the wrapper.
     * @return The TextChatInteraction object.
     */
    public TextChatInteraction getInteraction();
    /**
     * Accept the underlying TextChatInteraction.
     *  
     * @return boolean
     * @throws TextChatInteractionException
     */
    public boolean acceptTextChatInteraction() throws TextChatInteractionException;


    /**
     * Send a message through underlying Chat system.
     * 
     * @param message text message 
     * 
     * @throws TextChatInteractionException 
     */
    public void sendMessage(ITextChatMessage message) throws TextChatInteractionException;
    
    /**
     * Send a message through underlying Chat system.
     * 
     * @param message - text message 
     * @param isDropMessage - whether the message is a drop message
     * 
     * @throws TextChatInteractionException 
     */
    public void sendMessage(ITextChatMessage message, boolean isDropMessage) throws TextChatInteractionException;
    /**
     * Marks the Text Chat Interaction as work complete.
     * 
     * @throws TextChatInteractionException
     */
    public void markTextChatInteractionWorkDone() throws TextChatInteractionException;           

    /**
     * Drop the underlying TextChatInteraction if it is in a valid state to drop.
     * 
     * @return true if the interaction is dropped and false otherwise
     * 
     * @throws TextChatInteractionException
     */
    public boolean dropTextChatInteraction() throws TextChatInteractionException ;

    /**
     * 
     * Drop the underlying TextChatInteraction if it is in a valid state to drop.  Include a reason 
     * for why the interaction is being dropped.
     * 
     * @param reason The reason why the interaction is being dropped.
     * @return true if the interaction is dropped and false otherwise
     * 
     * @throws TextChatInteractionException
     */
    public boolean dropTextChatInteraction(String reason) throws TextChatInteractionException ;
    
    /**
     * Get the user data for the underlying TextChatInteraction.
     *  
     * @return The user data for the underlying interaction.
     */
    public Map<String, String> getUserData();

    /**
     * Add/change the user data for the underlying TextChatInteraction.
     * 
     * @param userData The user data to be applied to the underlying interaction.
     *  
     * @throws TextChatInteractionException
     */
    public void addUserData(Map<String, String> userData) throws TextChatInteractionException;
    
    /**
     * Replace the user data for the underlying TextChatInteraction
     * 
     * @param userData The user data to be applied to the underlying interaction.
     * 
     * @throws TextChatInteractionException
     */
    public void setUserData(Map<String, String> userData) throws TextChatInteractionException;

    /**
     * Perform a single step transfer of the underlying TextChatInteraction.
     *  
     * @param dnis The transfer destination.
     * @param clientHandler The channel provider controller.
     * 
     * @throws TextChatInteractionException 
     */
    public void singleStepTransfer(String dnis, IChannelProviderController clientHandler) throws TextChatInteractionException;
    
    /**
     * Performs a single step conference of the underlying TextChatInteraction--similar to single step 
     * transfer, but includes the original agent within the chat.
     */
    public void singleStepConference(String dnis, IChannelProviderController clientHandler) throws TextChatInteractionException;

}
