/*
 * Outgoing-call state after delivery. It can be held (to DiallingHeld), answered (to Established,
 * posting an accepted event) or rejected (to Failed, posting a rejected event). Other events are
 * only logged.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

public class Dialling extends AbstractCallState {
    public Dialling(String channelID) {
        super(channelID);
    }

    @Override
    public void held(InteractionInterface interaction) {
        setState(new DiallingHeld(getChannelID()));
        controller.postInteractionHeldEvent(getChannelID(),interaction);
    }

    @Override
    public void established(InteractionInterface interaction) {
        setState(new Established(getChannelID()));
        controller.postInteractionAcceptedEvent(getChannelID(),interaction);
    }

    /**
     * Only the reason string goes into the rejected event; no interaction is passed.
     */
    @Override
    public void rejected(String reasonString) {
        setState(new Failed(getChannelID()));
        controller.postInteractionRejectedEvent(getChannelID(),reasonString);
    }

    @Override
    public String getStateName() {
        return "Dialling";
    }



}
