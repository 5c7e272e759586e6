/*
 * Connected call. Holding moves it to Held with a held event. A participant change posts an event
 * without changing state.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

public class Established extends AbstractCallState  {

    public Established(String channelID) {
        super(channelID);
    }

    @Override
    public void held(InteractionInterface interaction) {
        setState(new Held(getChannelID()));
        controller.postInteractionHeldEvent(getChannelID(),interaction);
    }

    /**
     * No setState here, so the call stays Established.
     */
    @Override
    public void participantChanged(InteractionInterface interaction){
        controller.postInteractionParticipantChangedEvent(getChannelID(),interaction);
    }

    @Override
    public String getStateName() {
        return "Established";
    }

}
