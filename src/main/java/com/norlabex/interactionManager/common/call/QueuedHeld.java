/*
 * Held queued call. Retrieval returns it to Queued, and dialling moves it to DiallingHeld, so the
 * call stays held while it is delivered.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

public class QueuedHeld extends AbstractCallState {

    public QueuedHeld(String channelID) {
        super(channelID);
    }

    @Override
    public void dialling(InteractionInterface interaction) {
        setState(new DiallingHeld(getChannelID()));
        controller.postInteractionDeliveredEvent(getChannelID(),interaction);
    }

    @Override
    public void retrieved(InteractionInterface interaction) {
        setState(new Queued(getChannelID()));
        controller.postInteractionRetrievedEvent(getChannelID(),interaction);
    }

    @Override
    public String getStateName() {
        return "QueuedHeld";
    }

    /**
     * The held flag lets InteractionFSM treat this call as non-current when it finishes while
     * other calls are tracked.
     */
    @Override
    public boolean isHeld() {
        return true;
    }

}
