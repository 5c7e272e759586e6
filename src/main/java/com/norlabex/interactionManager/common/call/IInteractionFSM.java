/*
 * Public entry points for the call events and call queries of one channel. Each event is keyed by
 * a call ID, so several calls, such as a main call and its consultation call, can be tracked at
 * once. InteractionFSM implements it by routing events to per-call state objects and posting
 * controller events.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.interactionManager.InteractionInterface;

@SuppressWarnings("javadoc")
public interface IInteractionFSM {

    void loggedOut();

    void systemDown();

    void finished(String callID, InteractionInterface remainingInteraction, InteractionInterface droppedInteraction);

    void ringing(String callID, InteractionInterface interaction);

    void established(String callID, InteractionInterface interaction);

    void networkReached(String callID, InteractionInterface interaction);

    void dialling(String callID, InteractionInterface interaction);

    void lineOpened(String callID, InteractionInterface interaction);

    void held(String callID, InteractionInterface interaction);

    void retrieved(String callID, InteractionInterface interaction);

    /**
     * Links a consultation call to its main call. In InteractionFSM, finished, conferenced,
     * transferred and callIdChanged all read this link.
     */
    void associateConsultationCall(String mainCallID, String callID);

    void transferred(String transferringCallID, InteractionInterface transferredInteraction, InteractionInterface recipientInteraction);

    void participantChanged(String callID, InteractionInterface interaction);

    void callIdChanged(String oldCallID, String newCallID);

    void callInProgress(String callID, InteractionInterface interaction);

    void rejected(String callID, String reasonString);

    void conferenced(String remainingCallID, InteractionInterface droppedInteraction, InteractionInterface remainingInteraction);

    void queued(String callID, InteractionInterface interaction);

    boolean hasConsultationCall(String callID);

    boolean isConsultationCall(String callID);

    String getAssociatedCallID(String callID);

    /**
     * In InteractionFSM this returns null when every tracked call is held or none is tracked.
     */
    String getTalkingCallID();

    boolean isKnownCallID(String callID);

    void failed(String callID, String reasonString, InteractionInterface failedInteraction);

    boolean isAgentOnSyncTask();

    /**
     * In InteractionFSM this is also true for call IDs it does not track, since those resolve to
     * Idle.
     */
    boolean isInIdleState(String callID);
}
