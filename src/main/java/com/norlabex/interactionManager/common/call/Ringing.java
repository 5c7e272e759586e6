package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

/**
 * This i the call being Ringing state.
 */
public class Ringing extends AbstractCallState {
   /**
     * Construct from the given call GUID.
     * 
     * @param channelID The call GUID
     */
    public Ringing(String channelID)
    {
        super(channelID);
    }         
    /**
     * Changes the state to ESTABLISHED and posts an interaction accepted event to the controller.
     * 
     * @param interaction The call which becomes ESTABLISHED
     */
    public void established(InteractionInterface interaction) {
        // The state changes to Established before the accepted event is posted, so the call is
        // already Established when the controller is told. Both use the same channel ID.
        setState(new Established(getChannelID()));
        controller.postInteractionAcceptedEvent(getChannelID(), interaction);        
    }
    /**
     * Returns the state name "Ringing".
     * 
     * @see com.norlabex.interactionManager.common.call.AbstractCallState#getStateName()
     */
    public String getStateName() {
        return "Ringing";
    }
    /**
     * @return TRUE
     */
    public boolean isRinging()
    {
        // A call reports ringing only while it is in this state.
        return true;
    }
}
