/*
 * Queued outgoing call. Dialling moves it to Dialling with a delivered event, and holding moves it
 * to QueuedHeld.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

public class Queued extends AbstractCallState {

    public Queued(String channelID) {
        super(channelID);
    }

    @Override
    public void dialling(InteractionInterface interaction) {
        setState(new Dialling(getChannelID()));
        controller.postInteractionDeliveredEvent(getChannelID(),interaction);
    }

    /**
     * The call is held while still queued; retrieval from QueuedHeld brings it back here.
     */
    @Override
    public void held(InteractionInterface interaction) {
        setState(new QueuedHeld(getChannelID()));
        controller.postInteractionHeldEvent(getChannelID(),interaction);
    }

    @Override
    public String getStateName() {
        return "Queued";
    }

}
