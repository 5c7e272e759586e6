/*
 * Tracks the calls of one channel and turns raw call events into controller events. getState finds
 * the named call's state, or an unstored Idle for an unknown ID, and that state moves on by
 * calling setState back. Two maps link a main call and its consultation call in both directions,
 * and finished, conferenced and transferred use that link to pick the event to post. The agent FSM
 * is told busy when the first call is stored and not busy when removeCall empties the map. The
 * public event and query methods are synchronized on this instance.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;

import java.util.HashMap;

public class InteractionFSM implements IInteractionFSM {

    /**
     * Current state per call ID. Only states reached through setState are stored, so a call
     * becomes known only once some event moves it out of Idle.
     */
    private final HashMap<String, AbstractCallState> callStates = new HashMap<>();

    private final IChannelProviderController controller;

    /**
     * Kept as a mirror of mainToConsultCall: associateConsultationCall and callIdChanged write
     * both maps, and the dissociate helpers clear both.
     */
    private final HashMap<String, String> consultToMainCall = new HashMap<>();

    private final HashMap<String, String> mainToConsultCall = new HashMap<>();

    protected ILog log;

    /**
     * Must be set, by the four-argument constructor or setAgentStateFSM, before the first call is
     * stored or removed, because setState and removeCall call it directly.
     */
    protected IAgentStateFSM agentStateFSM;
    private String channelID;

    public InteractionFSM(IChannelProviderController controller, ILog log,String channelID) {
        this.controller = controller;
        this.log = log;
        this.channelID = channelID;
    }

    public InteractionFSM(IChannelProviderController mockController, ILog log, IAgentStateFSM agentStateFSM,String channelID) {
        this(mockController,log,channelID);
        this.agentStateFSM = agentStateFSM;
    }

    /**
     * Plain event methods like this one only forward to the call's current state; any transition
     * and event posting happens inside that state.
     */
    @Override
    synchronized public void lineOpened(String callID, InteractionInterface interaction) {
        getState(callID).lineOpened(interaction);
    }

    @Override
    synchronized public void queued(String callID, InteractionInterface interaction) {
        getState(callID).queued(interaction);
    }

    @Override
    synchronized public void dialling(String callID, InteractionInterface interaction) {
        getState(callID).dialling(interaction);
    }

    @Override
    synchronized public void callInProgress(String callID, InteractionInterface interaction) {
        getState(callID).callInProgress(interaction);
    }

    @Override
    synchronized public void networkReached(String callID, InteractionInterface interaction) {
        getState(callID).networkReached(interaction);
    }

    @Override
    synchronized public void failed(String callID, String reasonString, InteractionInterface failedInteraction) {
        getState(callID).failed(reasonString,failedInteraction);
    }

    /**
     * Posts at most one finish event, chosen by the first case that matches, then forgets the
     * call. Example: for main call M with consultation call C, finishing C posts consult-finished
     * and unlinks both calls, while finishing M posts non-consulting-finished instead.
     */
    @Override
    synchronized public void finished(String callID, InteractionInterface remainingInteraction, InteractionInterface droppedInteraction) {
        log.asTrace("Executing finished for call ID " + callID);
        // An untracked ID yields Idle, so nothing is posted or removed for it.
        if (isUnknownCall(callID)) {
            log.asTrace("Unknown call  - " + callID +"- exiting finish");
            return;
        }
        if (isConsultCall(callID)) {
            log.asTrace("Consult call  - " + callID +"- finished");
            controller.postInteractionConsultFinishedEvent(getChannelID(),remainingInteraction,droppedInteraction);
            dissociateConsultationCall(callID);
        } else if (hasConsultCall(callID)) {
            log.asTrace("Non-consulting call  - " + callID +"- finished");
            controller.postInteractionNonConsultingFinishedEvent(getChannelID(),remainingInteraction,droppedInteraction);
            dissociateMainCall(callID);
        } else if (this.callStates.size() > 1 && getState(callID).isHeld()) {
            log.asTrace("InteractionFinishedNonCurrent  - " + callID +" - finished");
            controller.postInteractionFinishedNonCurrentEvent(getChannelID(),remainingInteraction,droppedInteraction);
        } else if (droppedInteraction != null && getState(callID).isRinging()) {
            log.asTrace("Interaction Dropped before it was accepted by the agent  - " + callID);
            controller.postInteractionFinishedEvent(getChannelID(),remainingInteraction,droppedInteraction,Boolean.TRUE);
        } else {
            log.asTrace("InteractionFinished  - " + callID +" - finished");
            controller.postInteractionFinishedEvent(getChannelID(),remainingInteraction,droppedInteraction);
        }

        // Also clears any consult link keyed by this ID, and may tell the agent FSM it is not
        // busy.
        removeCall(callID);

    }

    @Override
    synchronized public void held(String callID, InteractionInterface interaction) {
        getState(callID).held(interaction);
    }

    @Override
    synchronized public void retrieved(String callID, InteractionInterface interaction) {
        getState(callID).retrieved(interaction);
    }

    @Override
    synchronized public void established(String callID, InteractionInterface interaction) {
        getState(callID).established(interaction);
    }

    @Override
    synchronized public void rejected(String callID, String reasonString) {
        getState(callID).rejected(reasonString);
    }

    @Override
    synchronized public void ringing(String callID, InteractionInterface interaction) {
        // isFirstCall is computed before the state changes. An unknown ringing call is not yet in
        // the map, so the value is true only when no other call is tracked.
        getState(callID).ringing(interaction, this.callStates.isEmpty());
    }

    @Override
    synchronized public void conferenced(String remainingCallID, InteractionInterface droppedInteraction, InteractionInterface remainingInteraction) {
        // Read before the links are removed below, because afterwards the partner could not be
        // found. Example: for main M with consult C, conferenced(M) gives droppedCall C; the event
        // is posted, both links go, C is removed and M stays.
        String droppedCall = getAssociatedCallID(remainingCallID);
        if (hasConsultCall(remainingCallID)) {
            controller.postInteractionConferencedEvent(getChannelID(),droppedInteraction,remainingInteraction);
            dissociateConsultationCall(this.mainToConsultCall.get(remainingCallID));
        } else if (isConsultCall(remainingCallID)) {
            controller.postInteractionConferencedEvent(getChannelID(),droppedInteraction,remainingInteraction);
            dissociateMainCall(this.consultToMainCall.get(remainingCallID));
        } else if (isKnownCallID(remainingCallID)) {
            controller.postInteractionConferencedEvent(getChannelID(),droppedInteraction,remainingInteraction);
        }

        removeCall(droppedCall);
        // If the remaining call is held, its state handles a retrieve, so a Held call returns to
        // Established and posts a retrieved event.
        if (getState(remainingCallID).isHeld())
        {
            getState(remainingCallID).retrieved(remainingInteraction);
        }
    }

    /**
     * Posts the transfer through transferCompleted for a main call, a consultation call or any
     * other tracked call. It then removes both the named call and its partner, if any.
     */
    @Override
    synchronized public void transferred(String transferredCallID, InteractionInterface transferredInteraction, InteractionInterface recipientInteraction) {
        // Captured before removeCall, which drops the links keyed by transferredCallID.
        String associatedCallID = null;
        if (hasConsultCall(transferredCallID)) {
            log.asTrace("Transfer complete due to " + transferredCallID +" containing a consult call");
            transferCompleted(transferredInteraction, recipientInteraction);
            associatedCallID = this.mainToConsultCall.get(transferredCallID);
        } else if (isConsultCall(transferredCallID)) {
            log.asTrace("Transfer complete as " + transferredCallID +" is consult call");
            transferCompleted(transferredInteraction, recipientInteraction);
            associatedCallID = this.consultToMainCall.get(transferredCallID);
        } else if (isKnownCallID(transferredCallID)) {
            log.asTrace("Transfer complete as " + transferredCallID +" is a known call");
            transferCompleted(transferredInteraction, recipientInteraction);
        } else {
            log.asTrace("No transfer event posted for call ID " + transferredCallID);
        }
        removeCall(transferredCallID);
        removeCall(associatedCallID);
    }

    private void transferCompleted(InteractionInterface transferredInteraction, InteractionInterface recipientInteraction) {
        controller.postInteractionTransferredEvent(getChannelID(),transferredInteraction,recipientInteraction);
        // A non-null recipient interaction also gets a finished event with no remaining
        // interaction.
        if (null != recipientInteraction) {
            controller.postInteractionFinishedEvent(getChannelID(),null,recipientInteraction);
        }
    }

    @Override
    synchronized public void participantChanged(String callID, InteractionInterface interaction) {
        getState(callID).participantChanged(interaction);
    }

    @Override
    synchronized public void associateConsultationCall(String mainCallID, String consultCallID) {
        this.consultToMainCall.put(consultCallID, mainCallID);
        this.mainToConsultCall.put(mainCallID, consultCallID);
    }

    @Override
    synchronized public void loggedOut() {
        clearAllCalls();
    }

    @Override
    synchronized public void systemDown() {
        clearAllCalls();
    }

    /**
     * Moves a tracked call's state, and its consult link if any, to the new ID. Example: consult
     * C1 of main M renamed to C2 turns the links C1 to M and M to C1 into C2 to M and M to C2.
     */
    @Override
    synchronized public void callIdChanged(String oldCallID, String newCallID) {
        log.asTrace("Call ID changed from " + oldCallID +" to  " + newCallID);
        AbstractCallState callState = this.callStates.remove(oldCallID);
        if (callState == null) {
            log.asTrace("Returning as call state was NULL");
            return;
        }
        if (callState instanceof Idle) {
            log.asTrace("Returning as call state was IDLE");
            return;
        }
        log.asTrace("Call state is " + callState.getStateName());
        this.callStates.put(newCallID, callState);
        // The state must learn its new ID, because its later setState calls use the call ID it
        // stores.
        callState.setCallID(newCallID);
        if (isConsultCall(oldCallID)) {
            String mainCallID = this.consultToMainCall.remove(oldCallID);
            this.consultToMainCall.put(newCallID, mainCallID);
            this.mainToConsultCall.put(mainCallID, newCallID);
        } else if (hasConsultCall(oldCallID)) {
            String consultCallID = this.mainToConsultCall.remove(oldCallID);
            this.mainToConsultCall.put(newCallID, consultCallID);
            this.consultToMainCall.put(consultCallID, newCallID);
        }

        log.asInfo("Call ID changed from " + oldCallID+ " to " + newCallID);
    }

    private boolean isUnknownCall(String callID) {
        return getState(callID) instanceof Idle;
    }

    /**
     * Removes the call and any consult link keyed by its ID; the partner's reverse link is not
     * touched here. When this leaves no calls, the agent FSM is told notBusy, even if callID was
     * not tracked.
     */
    private void removeCall(String callID) {
        if(callID != null) {
            AbstractCallState removedState = this.callStates.remove(callID);
            if (null != removedState) {
                log.asTrace("Removed state " + removedState.getStateName() +" for call ID " + callID);
            } else {
                log.asTrace("No state found to remove for call ID " + callID);
            }
            mainToConsultCall.remove(callID);
            consultToMainCall.remove(callID);

            if (this.callStates.isEmpty()) {
                this.agentStateFSM.notBusy();
            }
        }
    }

    private boolean isConsultCall(String callID) {
        return this.consultToMainCall.get(callID) != null;
    }

    private boolean hasConsultCall(String callID) {
        return this.mainToConsultCall.get(callID) != null;
    }

    protected String getChannelID() {
        return channelID;
    }

    private void dissociateConsultationCall(String consultCallID) {
        String associatedMainCallID = this.consultToMainCall.remove(consultCallID);
        this.mainToConsultCall.remove(associatedMainCallID);
    }

    private void dissociateMainCall(String mainCallID) {
        String associatedConsultCallID = this.mainToConsultCall.remove(mainCallID);
        this.consultToMainCall.remove(associatedConsultCallID);
    }

    /**
     * Never returns null. An unknown ID gets a new, wired Idle that is not stored, so repeated
     * lookups return fresh Idle objects until a transition stores a state.
     */
    ICallState getState(String callID) {
        ICallState currentCallState = this.callStates.get(callID);
        log.asTrace( "Retrieving state for call ID " + callID);
        if (currentCallState == null) {
            log.asTrace( "No state found for call ID " + callID + ",  setting to " + Idle.IDLE);
            return createIdleState(callID);
        }
        log.asTrace( "State for call ID " + callID + " is " + currentCallState.getStateName());
        return currentCallState;
    }

    private ICallState createIdleState(String callID)
    {
        AbstractCallState idleState = new Idle(getChannelID());
        setupState(callID, idleState);
        return idleState;
    }

    private void setupState(String callID, AbstractCallState newState) {
        newState.setCallFSM(this);
        newState.setCallID(callID);
        newState.setChannelProviderController(controller);
        newState.setLog(log);
    }

    /**
     * Empties every call and link without notifying the agent FSM.
     */
    private void clearAllCalls() {
        this.callStates.clear();
        this.consultToMainCall.clear();
        this.mainToConsultCall.clear();
    }

    /**
     * Called by state handlers during a synchronized event method. It wires newState, marks the
     * agent busy if this is the first stored call, and replaces the entry. The old state is
     * fetched only for the log line, which creates a throwaway Idle for a new call.
     */
    public void setState(String callID, AbstractCallState newState) {
        setupState(callID, newState);

        // Checked before the put, so busy fires only for the call that makes the map non-empty.
        if (this.callStates.isEmpty()) {
            this.agentStateFSM.busy();
        }

        ICallState oldState = getState(callID);
        this.callStates.put(callID, newState);
        log.asInfo( "Moving call " + callID + " from " + oldState.getStateName() + " to " + newState.getStateName());
    }

    public void setAgentStateFSM(IAgentStateFSM agentStateFSM) {
        this.agentStateFSM = agentStateFSM;
    }

    @Override
    synchronized public boolean hasConsultationCall(String callID) {
        return hasConsultCall(callID);
    }

    @Override
    synchronized public boolean isConsultationCall(String callID) {
        return isConsultCall(callID);
    }

    @Override
    synchronized public String getAssociatedCallID(String callID) {
        String associatedCallID = this.mainToConsultCall.get(callID);
        if (associatedCallID != null) {
            return associatedCallID;
        } else {
            return this.consultToMainCall.get(callID);
        }
    }

    @Override
    synchronized public String getTalkingCallID() {
        // HashMap iteration order is unspecified, so when several calls are not held, any one of
        // them may be returned.
        for (String callID : this.callStates.keySet()) {
            if (!this.callStates.get(callID).isHeld()) {
                return callID;
            }
        }
        return null;
    }

    @Override
    synchronized public boolean isKnownCallID(String callID) {
        return this.callStates.keySet().contains(callID);
    }

    @Override
    synchronized public boolean isAgentOnSyncTask() {
        return !this.callStates.isEmpty();
    }

    @Override
    synchronized public boolean isInIdleState(String callID) {
        String stateName = getState(callID).getStateName();
        return stateName.equals(Idle.IDLE);
    }
}
