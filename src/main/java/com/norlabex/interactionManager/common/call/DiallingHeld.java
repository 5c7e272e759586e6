/*
 * Dialling call that has been put on hold. Retrieval returns it to Dialling. If the far end
 * answers while it is held, it goes straight to Held rather than Established, so the held flag
 * survives the answer. Rejection moves it to Failed.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

public class DiallingHeld extends AbstractCallState {

    public DiallingHeld(String channelID) {
        super(channelID);
    }

    @Override
    public void retrieved(InteractionInterface interaction) {
        setState(new Dialling(getChannelID()));
        controller.postInteractionRetrievedEvent(getChannelID(),interaction);
    }

    @Override
    public void established(InteractionInterface interaction) {
        setState(new Held(getChannelID()));
        controller.postInteractionAcceptedEvent(getChannelID(),interaction);
    }

    @Override
    public void rejected(String reasonString) {
        setState(new Failed(getChannelID()));
        controller.postInteractionRejectedEvent(getChannelID(),reasonString);
    }

    @Override
    public String getStateName() {
        return "DiallingHeld";
    }

    /**
     * Lets getTalkingCallID and the finished checks in InteractionFSM treat this call as held.
     */
    @Override
    public boolean isHeld() {
        return true;
    }

}
