/*
 * Turns Genesys AIL place and interaction callbacks into the channel provider's chat events and
 * agent-state changes. handleInteractionEvent takes status changes of chat interactions and
 * dispatches them by status code. When a live chat rings it gets a TextChatInteraction, a wrapper
 * registered with the interaction manager under the chat id, a TextChatInteractionChatListener and
 * a new-interaction event; offline chats are answered and marked done instead. Later talking and
 * idle statuses look that wrapper up by the same id and use its outgoing-transfer flag to report a
 * rejected, completed or abandoned transfer. Chat media READY and NOTREADY place events drive the
 * agent state machine, and the remaining callbacks only log.
 */
package com.norlabex.interactionManager.providers.genesys.textChat;

import com.genesyslab.ail.ChatParty;
import com.genesyslab.ail.Interaction;
import com.genesyslab.ail.InteractionChat;
import com.genesyslab.ail.Media;
import com.genesyslab.ail.MediaType;
import com.genesyslab.ail.Place;
import com.genesyslab.ail.event.AgentEvent;
import com.genesyslab.ail.event.AgentListener;
import com.genesyslab.ail.event.DnEvent;
import com.genesyslab.ail.event.InteractionEvent;
import com.genesyslab.ail.event.PlaceEvent;
import com.genesyslab.ail.event.PlaceEventMediaStatusChanged;
import com.genesyslab.ail.exception.RequestFailedException;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.interactionManager.IWorkflowChannelProviderInterface;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;
import com.norlabex.interactionManager.textChatInteraction.TextChatData;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.operation.DropChatOperation;

public class TextChatAgentListener implements AgentListener
{
	/**
	 * Attached-data key read by isTransferredChat; a chat counts as transferred only when its
	 * value equals SINGLE_STEP_TRANSFER_REASON.
	 */
	private static final String TRANSFER_REASON = "GD_TransferReason";
    /**
     * Reason text sent with the rejected event when an outgoing transfer ends with the chat back
     * in the talking status.
     */
    private static final String REJECT_REASON = "Rejected by other party";
	//create required variables
    private ITextChatChannelProviderInterface channelProviderInterface;
    private IWorkflowChannelProviderInterface workflowChannelProviderInterface;
    /**
     * Holds the wrappers keyed by chat id; the ringing handler creates them and the idle and
     * talking handlers look them up.
     */
    private IGenesysTextChatInteractionManager textChatInteractionManager;
    /**
     * Receives every event this listener posts, each tagged with the channel name TEXTCHAT.
     */
    private IChannelProviderController controller;
    /**
     * Changed only from handleStatusChange, on chat media status changes.
     */
    private IAgentStateFSM agentStateFSM;
    private ILog log;
    /**
     * Left null by the constructor; while it is null, handleChatRinging skips setNickName, so it
     * must be set before chats arrive for them to carry the agent nickname.
     */
    private String chatNickName;
    
    /**
     * Constructor. Create appropriate listener.
     */
    public TextChatAgentListener(ITextChatChannelProviderInterface channelProviderInterface,
            IWorkflowChannelProviderInterface workflowChannelProviderInterface,
            IGenesysTextChatInteractionManager textChatInteractionManager,
            IAgentStateFSM agentStateFSM,
            IChannelProviderController controller, ILog log)
    {
        //set global variables
        this.channelProviderInterface = channelProviderInterface;
        this.workflowChannelProviderInterface = workflowChannelProviderInterface;
        this.textChatInteractionManager = textChatInteractionManager;
        this.controller = controller;
        this.agentStateFSM = agentStateFSM;
        this.log = log;
    }
    
    public String getChatNickName()
    {
        return chatNickName;
    }

    public void setChatNickName(String chatNickName)
    {
        this.chatNickName = chatNickName;
    }

    /**
     * Only chat interactions whose status changed are handled; the status code picks the handler,
     * and codes other than 2, 55 and 56 do nothing.
     */
    @Override
    public void handleInteractionEvent(InteractionEvent event)
    {
        //log event
        log.asDebug("Place Interaction Event: "+event);
        
        //get interaction
        Interaction interaction = event.getInteraction();
        
        //is event a chat interaction
        if(interaction instanceof InteractionChat)
        {
        	//get chat interaction
            InteractionChat interactionChat = (InteractionChat)interaction;
            
            //is status changed?
            if(event.isStatusChanged())
            {
                //get status
                int statusInt = event.getStatus().toInt();
                switch (statusInt)
                {
                case 2:
                    //event is chat idle
                    this.handleChatIdle(event, interactionChat);
                    break;
                case 56: //RINGING
                    //event is chat ringing
                    this.handleChatRinging(interactionChat);
                    break;
                case 55: //TALKING
                	this.handleChatTalking(interactionChat);
                default:
                    break;
                }
            }
        }
    }
    
    /**
     * Reacts to a chat reaching idle, and posts nothing when no wrapper exists for the chat id. If
     * the wrapper's outgoing-transfer flag is still set, the chat left this agent through a
     * transfer and a transferred event is posted. Otherwise a chat that arrived by single-step
     * transfer and ended with reason ABANDONED is reported finished, with the same interaction
     * passed as both arguments. Any other idle chat posts nothing here.
     */
    private void handleChatIdle(final InteractionEvent event, final InteractionChat interactionChat)
    {
    	//get event reason
        InteractionEvent.EventReason eventReason = event.getEventReason();
        //get interaction wrapper (Should not be null)
        IGenesysTextChatInteractionWrapper interactionWrapper = textChatInteractionManager.getTextChatInteractionWrapper(interactionChat.getId());
        //is wrapper NOT null and outgoing transfer?
        if (interactionWrapper != null )
        {
        	if(interactionWrapper.isOutgoingTransfer())
        	{
        		//log
        		log.asDebug("Text chat interaction ["+interactionWrapper+"] was successfully transferred");
        		//post event - transfer success, 
        		controller.postInteractionTransferredEvent("TEXTCHAT", interactionWrapper.getInteraction(), null);
        	}
        	else if(isTransferredChat(interactionChat) && eventReason == InteractionEvent.EventReason.ABANDONED)
        	{
        		log.asDebug("Interaction: ["+interactionWrapper+"] "
        				+ "Tranfer abandoned");
        		
                //post event
        		controller.postInteractionFinishedEvent("TEXTCHAT", 
        				interactionWrapper.getInteraction(),
        				interactionWrapper.getInteraction());
        	}
        }
    }

    /**
     * Reaching talking while the outgoing-transfer flag is set means the transfer did not complete
     * and the chat is back with this agent; without a wrapper or without the flag nothing happens.
     */
    private void handleChatTalking(InteractionChat interactionChat)
    {
    	//get interaction wrapper 
        IGenesysTextChatInteractionWrapper interactionWrapper = 
        		textChatInteractionManager.getTextChatInteractionWrapper(interactionChat.getId());
        
        //not null?
        if (interactionWrapper != null )
        {
            if(interactionWrapper.isOutgoingTransfer())
            {
            	// Clearing the flag before posting keeps a later idle status from being reported
            	// as a successful transfer by handleChatIdle.
            	interactionWrapper.setOutgoingTransfer(false);
            	// post failed transfer event back
            	controller.postInteractionRejectedEvent("TEXTCHAT", REJECT_REASON, interactionWrapper.getInteraction());
            	
            	//log
            	log.asDebug("Text chat interaction ["+interactionWrapper+"] was not transferred");
            }
        }
    }
    
    /**
     * Offline chats are answered and closed without creating a wrapper, so later status events for
     * them find none and post nothing. Live chats get their wrapper, connection data and chat
     * listener before the new-interaction event is posted, so the wrapper is already findable by
     * chat id when the controller learns of the interaction.
     */
    private void handleChatRinging(InteractionChat interactionChat)
    {
    	//if live or offline chat
        if(!interactionChat.isOnLine())
        {
            this.log.asWarning("Genesys pushed offline chat interaction, will mark as done [" + interactionChat + "]");
            try
            {
                // answerCall runs before markDone, and markDone is skipped when the chat is
                // already done; a RequestFailedException from either is only logged and the chat
                // is left as it is.
                interactionChat.answerCall(null);
                if(!interactionChat.isDone())
                {
                	interactionChat.markDone();
                }
            }
            catch (RequestFailedException e)
            {
                this.log.asError("Unable to mark pushed offline chat interaction as done [" + interactionChat + "]: " + e);
            }
        }
        else
        {
            //is live chat
        	
        	//log
            this.log.asDebug("Chat interaction RINGING: " + interactionChat);
            //create connection data to be stored in chat interaction
            TextChatData connectionData = new TextChatData("INBOUND_TEXTCHAT");
            // The chat id ties the connection data to the same key the wrapper is stored under.
            connectionData.setTextChatId(interactionChat.getId());
            //create text chat interaction
            TextChatInteraction textChatInteraction = new TextChatInteraction(channelProviderInterface, workflowChannelProviderInterface);
            textChatInteraction.setConnectionData(connectionData);
            //create wrapper interaction, store chat in wrapper
            IGenesysTextChatInteractionWrapper interactionWrapper = textChatInteractionManager.createTextChatInteractionWrapper(interactionChat.getId(), textChatInteraction);
            interactionWrapper.setInteractionChat(interactionChat);
            
            //if transferred chat, 
            if (isTransferredChat(interactionChat)) {
                connectionData.setTransferredChat(true);
            }
            
            //create drop chat operation
            DropChatOperation dropChatOperation = 
            		new DropChatOperation(textChatInteractionManager, controller, 
            				textChatInteraction, log);
            
            //create listener, so that we can check if chat dropped by other end and action
            TextChatInteractionChatListener messageListener = 
            		new TextChatInteractionChatListener(interactionWrapper, controller, dropChatOperation, log);
            
            //set agent nickname
            if(chatNickName != null)
            {
                try
                {
                    // A failure here is logged and the chat still proceeds;
                    // TextChatInteractionChatListener compares party nicknames with the chat's
                    // nickname to tell the agent's own messages and drops apart.
                    interactionChat.setNickName(this.chatNickName, ChatParty.Type.AGENT);
                }
                catch (RequestFailedException e)
                {
                    log.asError("Unable to set chat nickname: " + e);
                }
            }
            
            //set message listener on chat interaction
            interactionChat.addChatListener(messageListener, false);
            
            //post new interaction event
            controller.postNewInteractionEvent("TEXTCHAT", textChatInteraction);
        }
    }

    /**
     * Calling equals on the literal means a missing attached value (null) simply yields false.
     */
    private boolean isTransferredChat(final InteractionChat interactionChat)
    {
        String transferReason = interactionChat.getAttachedData(TRANSFER_REASON);
        return "SINGLE_STEP_TRANSFER_REASON".equals(transferReason);
    }

    /**
     * This and the DN, deletion, ID, contact, agent and place-change callbacks below only log and
     * change no state.
     */
    @Override
    public void handleDnEvent(DnEvent event)
    {
        log.asDebug("Dn Event: " + event);
    }

    public void deleted()
    {
        log.asDebug("Place deleted...");
    }

    public void idModified(String id)
    {
        log.asDebug("Place ID modified event...");
    }

    public void handlePlaceEvent(PlaceEvent event)
    {
        log.asDebug("Place Event: " + event.toString());
        // Only media status changes act; every other place event is just logged.
        if(event instanceof PlaceEventMediaStatusChanged) {
            handleStatusChange((PlaceEventMediaStatusChanged) event);
        }
    }
    
    /**
     * Only chat media matter. NOTREADY passes the event's reason as an int, with -1 in the
     * additional-state and work-mode positions that TextChatSetUnavailableOperation fills; READY
     * passes -1 for both. Other statuses leave the state machine unchanged.
     */
    private void handleStatusChange(final PlaceEventMediaStatusChanged event) {
        if (event.getMedia().getType() == MediaType.CHAT) {
            Media.Status newStatus = event.getStatus();
            if (newStatus == Media.Status.NOTREADY) {
                this.agentStateFSM.notReady(-1, -1, event.getReason().toInt());
            } else if (newStatus == Media.Status.READY) {
                this.agentStateFSM.ready(-1, -1);
            }
        }
    }

    public void dnRemoved(String dn)
    {
        log.asDebug("Place dn removed event...");
    }

    public void dnAdded(String dn)
    {
        log.asDebug("Place dn added event...");
    }

    public void contactChanged(InteractionEvent event)
    {
        log.asDebug("Place Contact Changed Event: " + event.toString());
    }

    public void handleAgentEvent(AgentEvent event)
    {
        log.asDebug("handleAgentEvent");
    }

    public void placeChanged(Place place)
    {
        log.asDebug("placeChanged");
    }
    
}
