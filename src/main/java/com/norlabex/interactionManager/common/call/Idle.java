/*
 * Starting state given to any call ID the FSM does not track. It accepts three events: lineOpened
 * starts an outgoing call, ringing an incoming one, and callInProgress takes an already active
 * call to Unknown.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

public class Idle extends AbstractCallState {
    protected static final String IDLE = "Idle";

    public Idle(String channelID) {
        super(channelID);
    }

    @Override
    public void lineOpened(InteractionInterface interaction) {
        setState(new LineOpen(getChannelID()));
        controller.postInteractionDeliveryServiceInitiatedEvent(getChannelID(),interaction);
    }

    /**
     * isFirstCall is true when the FSM tracked no calls before this one. The first call posts a
     * new-interaction event and any later one posts a waiting event.
     */
    @Override
    public void ringing(InteractionInterface interaction, boolean isFirstCall) {
        setState(new Ringing(getChannelID()));
        if (isFirstCall) {
            controller.postNewInteractionEvent(getChannelID(),interaction);
        } else {
            controller.postInteractionWaitingEvent(getChannelID(),interaction);
        }
    }

    @Override
    public void callInProgress(InteractionInterface interaction) {
        setState(new Unknown(getChannelID()));
        controller.postInteractionAlreadyInProgressEvent(getChannelID(),interaction);
    }

    @Override
    public String getStateName() {
        return IDLE;
    }

}
