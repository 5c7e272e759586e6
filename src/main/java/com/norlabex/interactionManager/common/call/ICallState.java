/*
 * Package-private contract for one call's state. It has one handler per telephony event, which the
 * FSM calls on the current state of the call the event names. It also gives the state's name and
 * two flags the FSM reads when choosing which finish event to post.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

interface ICallState {
    void lineOpened(InteractionInterface interaction);
    void queued(InteractionInterface interaction);
    void dialling(InteractionInterface interaction);
    void networkReached(InteractionInterface interaction);
    void failed(String reasonString,InteractionInterface failedInteraction);
    void held(InteractionInterface interaction) ;
    void retrieved(InteractionInterface interaction);
    void established(InteractionInterface interaction);
    void rejected(String reasonString);
    void ringing(InteractionInterface interaction, boolean isFirstCall);
    void participantChanged(InteractionInterface interaction);
    void callInProgress(InteractionInterface interaction);


    String getStateName();

    boolean isHeld();

    boolean isRinging();
}
