package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

/**
 * This is the Unknown state of a call.
 */
public class Unknown extends AbstractCallState {
    /**
     * Constructor that takes the call GUID as the channel id.
     * 
     * @param channelID The call GUID
     */
    public Unknown(String channelID)
    {
        super(channelID);
    }

    /**
     * Change the state to HELD.
     * Post a Held event to the controller.
     * 
     * @param interaction The call
     */
    public void held(InteractionInterface interaction) {
        // A call in the Unknown state can move straight to Held. The new state is set first, and
        // then the Held event is posted for the same channel ID.
        setState(new Held(getChannelID()));
        controller.postInteractionHeldEvent(getChannelID(), interaction);        
    }
    /**
     * Change the state to ESTABLISHED.
     * Post a Retrieved event to the controller.
     * 
     * @param interaction The call
     */
    public void retrieved(InteractionInterface interaction) {
        // A retrieved notification moves an Unknown call straight to Established, and then the
        // Retrieved event is posted.
        setState(new Established(getChannelID()));
        controller.postInteractionRetrievedEvent(getChannelID(), interaction);
    }

    /**
     * @return "Unknown"
     */
    public String getStateName() {
        return "Unknown";
    }
    
}
