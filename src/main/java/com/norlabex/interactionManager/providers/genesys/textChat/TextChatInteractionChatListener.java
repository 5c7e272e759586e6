/*
 * Watches one live chat's events on behalf of the wrapper it was built with. Messages from any
 * party other than the agent are forwarded to the controller as message-received events, and a
 * drop by a party that is neither the agent nor the transferring agent runs the drop operation, at
 * most once per listener.
 */
package com.norlabex.interactionManager.providers.genesys.textChat;

import com.genesyslab.ail.InteractionChat;
import com.genesyslab.ail.event.InteractionChatEvent;
import com.genesyslab.ail.event.InteractionChatListener;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.textChatInteraction.operation.DropChatOperation;

import java.util.Map;

/**
 * To check data events received on an interaction, data being all non-state related events
 *
 */
public class TextChatInteractionChatListener implements InteractionChatListener
{
	//create required global variables
    private IGenesysTextChatInteractionWrapper interactionWrapper;
    private IChannelProviderController controller;
    private ILog log;
    private DropChatOperation dropChatOperation;
    /**
     * Set once the drop operation has run, so repeated drop events never run it a second time.
     */
    private boolean dropOperationPerformed;
    
    /**
     * Constructor. Sets up listener
     * 
     * @param interactionWrapper
     * @param controller
     * @param dropChatOperation
     * @param log
     */
    public TextChatInteractionChatListener(IGenesysTextChatInteractionWrapper interactionWrapper, 
            IChannelProviderController controller, DropChatOperation dropChatOperation, ILog log)
    {
        //set global variables
    	this.interactionWrapper = interactionWrapper;
        this.controller = controller;
        this.dropChatOperation = dropChatOperation;
        this.log = log;
    }

    /**
     * Event type code 1 goes to the drop handler and 3 to the message handler; every other type is
     * ignored.
     */
    public void handleInteractionChatEvent(InteractionChatEvent event)
    {
        switch (event.getEventType().toInt())
        {
        case 1:
            this.handleUserDropped(event);
            break;
            
        case 3:
            this.handleMessageReceived(event);
            break;
            
        default:
            break;
        }   
    }
    
    private void handleMessageReceived(InteractionChatEvent event)
    {
        if(!this.isEventFromAgent(event))
        {
        	log.asDebug("Received chat message. Interaction: ["+interactionWrapper+"] Message: ["
        			+ event.getText()+"] from ["+event.getParty().getNickName()+"]");
        	controller.postInteractionMessageReceivedEvent("TEXTCHAT", interactionWrapper.getInteraction(), event.getText());
        }
    }

    private void handleUserDropped(InteractionChatEvent event)
    {
        // A drop by the party whose nickname matches the wrapper's TRANSFERRING_AGENT_NICKNAME
        // user data, or by the agent, does not end the chat.
        if(!this.dropOperationPerformed && !this.isEventFromAgent(event) && !isEventFromTransfer(event))
        {
            //action drop
        	dropChatOperation.performOperation();
            this.dropOperationPerformed = true;
        }
    }
    
    private boolean isEventFromTransfer(InteractionChatEvent event)
    {
        Map<String, String> userData = this.interactionWrapper.getUserData();
        String transferringAgent = userData.get("TRANSFERRING_AGENT_NICKNAME");
        String eventNickname = event.getParty().getNickName();
        // False when the user data holds no transferring-agent nickname.
        return transferringAgent != null && transferringAgent.equals(eventNickname);
    }

    private boolean isEventFromAgent(InteractionChatEvent event)
    {
        InteractionChat interaction = event.getInteractionChat();
        String agentNickname = interaction.getNickName();
        String eventNickname = event.getParty().getNickName();
        // Calling equals on the event nickname means that if the chat's nickname is null no party
        // counts as the agent, so every message is forwarded and every drop can trigger the
        // operation.
        return eventNickname.equals(agentNickname);
    }
    
}
