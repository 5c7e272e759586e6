/*
 * Base for the states of one call. Each handler either moves the call on through the owning
 * InteractionFSM and then posts an event to the controller, or, by default here, only logs at
 * debug level that the event was blocked and leaves the state as it is. Subclasses override just
 * the handlers their state accepts. The FSM injects its own reference, the call ID, the controller
 * and the log through the setters before a state is used, so handlers rely on all four being set.
 */
package com.norlabex.interactionManager.common.call;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.InteractionInterface;

public abstract class AbstractCallState implements ICallState {
    /**
     * Set by InteractionFSM.setupState. setState dereferences it, so a state must be wired before
     * any handler that changes state runs.
     */
    protected InteractionFSM callFSM;
    protected String callID;
    protected IChannelProviderController controller;
    private ILog log;
    private String channelID;

    public AbstractCallState(String channelID) {
        this.channelID = channelID;
    }

    public void setCallFSM(InteractionFSM callFSM) {
        this.callFSM = callFSM;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    /**
     * Replaces this call's entry in the FSM map with newState. The FSM wires newState itself, so a
     * new state needs only the channel ID passed to its constructor.
     */
    protected void setState(AbstractCallState newState) {
        this.callFSM.setState(this.callID, newState);
    }

    public void setChannelProviderController(IChannelProviderController controller) {
        this.controller = controller;
    }

    /**
     * Accepted in every state that does not override it: the call moves to Failed first, then the
     * failure event with the reason is posted.
     */
    @Override
    public void failed(String reasonString,InteractionInterface failedInteraction) {
        setState(new Failed(getChannelID()));
        controller.postInteractionFailureEvent(getChannelID(),reasonString,failedInteraction);
    }

    @Override
    public void participantChanged(InteractionInterface interaction){
        logIncompatibleMessage("participantChanged");
    }

    @Override
    public void dialling(InteractionInterface interaction) {
        logIncompatibleMessage("dialling");
    }

    @Override
    public void established(InteractionInterface interaction) {
        logIncompatibleMessage("established");
    }

    @Override
    public void held(InteractionInterface interaction) {
        logIncompatibleMessage("held");
    }

    @Override
    public void lineOpened(InteractionInterface interaction) {
        logIncompatibleMessage("lineOpened");
    }

    @Override
    public void networkReached(InteractionInterface interaction) {
        logIncompatibleMessage("networkReached");
    }

    @Override
    public void queued(InteractionInterface interaction) {
        logIncompatibleMessage("queued");
    }

    @Override
    public void rejected(String reasonString) {
        logIncompatibleMessage("rejected");
    }

    @Override
    public void ringing(InteractionInterface interaction, boolean isFirstCall) {
        logIncompatibleMessage("ringing");
    }

    @Override
    public void retrieved(InteractionInterface interaction) {
        logIncompatibleMessage("retrieved");
    }
    @Override
    public void callInProgress(InteractionInterface interaction){
        logIncompatibleMessage("callInProgress");
    }

    public void setLog(ILog log) {
        this.log = log;
    }
    /**
     * Needs setLog to have been called first. Blocked events are only logged and never reach the
     * controller.
     */
    private void logIncompatibleMessage(String messageName) {
        this.log.asDebug(messageName + "() state change request blocked: " + this.getStateName());
    }

    protected String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    @Override
    public boolean isHeld() {
        return false;
    }

    @Override
    public boolean isRinging() {
        return false;
    }

}
