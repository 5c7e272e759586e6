/*
 * Held connected call. Retrieval returns it to Established with a retrieved event. Participant
 * changes are posted while the call stays Held.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

public class Held extends AbstractCallState {
    public Held (String channelID) {
        super(channelID);
    }

    @Override
    public void retrieved(InteractionInterface interaction) {
        setState(new Established(getChannelID()));
        controller.postInteractionRetrievedEvent(getChannelID(),interaction);
    }

    @Override
    public void participantChanged(InteractionInterface interaction) {
        controller.postInteractionParticipantChangedEvent(getChannelID(), interaction);
    }

    @Override
    public String getStateName() {
        return "Held";
    }

    /**
     * InteractionFSM.conferenced reads this flag to retrieve a held remaining call.
     */
    @Override
    public boolean isHeld() {
        return true;
    }


}
