/*
 * Base of the agent state pattern. Each subclass is one agent state held by AgentStateFSM, and the
 * FSM forwards every event call to its current state object. By default, an event that the state
 * does not accept is only logged at debug level. loggedOut and outOfService are the exceptions: by
 * default they move the FSM to LoggedOut or OutOfService and post controller events. A subclass
 * accepts a transition by overriding a handler. The handler builds the next state with a create*
 * factory, passes it to setState, then posts any controller event.
 */
package com.norlabex.interactionManager.common.agent;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;

public abstract class AbstractAgentState implements IAgentState {

		
	/**
	 * Owning FSM, injected by AgentStateFSM.setupState before this state becomes current.
	 */
	protected AgentStateFSM agentFSM;

	/**
	 * Controller that receives the posted login, logout, availability and out-of-service events.
	 */
	protected IChannelProviderController controller;

	/**
	 * Debug log used by logIncompatibleState. It must be set through setLog before any event that
	 * is not accepted reaches this state.
	 */
	private ILog log;
	/**
	 * Channel passed on to every state built by the factories, and included in every posted event.
	 */
	private String channelID;


	public AbstractAgentState(String channelID) {
		this.channelID = channelID;
	}

	public void setAgentFSM(final AgentStateFSM agentFSM) {
		this.agentFSM = agentFSM;
	}


	public void setController(final IChannelProviderController controller) {
		this.controller = controller;
	}


	public void loggedInNotReady(final int additionalState, final int workMode, final int reasonCode) {
		logIncompatibleState("loggedInNotReady");
	}

	
	public void loggedIn() {
		logIncompatibleState("loggedIn");
	}

	
	public void loggedInReady(final int additionalState, final int workMode) {
		logIncompatibleState("loggedInReady");

	}


	public void ready(final int additionalState, final int workMode) {
		logIncompatibleState("ready");
	}


	public void pendingReady(final int additionalState, final int workMode) {
		logIncompatibleState("pendingReady");
	}

	
	public void busy() {
		logIncompatibleState("busy");
	}

	
	public void notReady(final int additionalState, final int workMode, final int reasonCode) {
		logIncompatibleState("notReady");
	}


	public void pendingNotReady(final int additionalState, final int workMode, final int reasonCode) {
		logIncompatibleState("pendingNotReady");
	}

	
	public void notBusy() {
		logIncompatibleState("notBusy");
	}


	/**
	 * The state is switched first, so listeners to the logout event and the call FSM notified by
	 * successfulLogout see the agent as LoggedOut.
	 */
	public void loggedOut() {
		setState(createLoggedOut());
		controller.postLogoutSuccessEvent(getChannelID());
		agentFSM.successfulLogout();
	}

	
	/**
	 * Any state that does not override this, including LoggedOut, moves to OutOfService and posts
	 * the reason. OutOfServiceAgentState overrides it to ignore repeats.
	 */
	public void outOfService(final String reason) {
		setState(createOutOfService());
		controller.postOutOfServiceEvent(getChannelID(), reason);
	}

	
	public void setLog(final ILog log) {
		this.log = log;
	}

	protected String getChannelID() {
		return this.channelID;
	}

	/**
	 * Delegates to the FSM. The FSM wires in the agent FSM, controller and log before the new
	 * state replaces the current one.
	 */
	protected void setState(AbstractAgentState newState) {
		agentFSM.setState(newState);

	}

	/**
	 * Records a rejected event, for example "busy() state change request blocked: LoggedOut", and
	 * leaves the state unchanged.
	 */
	protected void logIncompatibleState(final String messageName) {
		log.asDebug(messageName + "() state change request blocked: " + getStateName());
	}

	protected abstract String getStateName();

	
	public boolean isOutOfService() {
		return false;
	}


	public abstract boolean isLoggedIn();


	public abstract boolean isReady();
	
	/**
	 * Each factory builds a fresh state for the same channel. Its dependencies are injected later,
	 * when it is passed to setState.
	 */
	public AbstractAgentState createBusy() {
		return new Busy(this.channelID);
	}

	public AbstractAgentState createLoggedOut() {
		return new LoggedOut(this.channelID);
	}

	public AbstractAgentState createLoggedInNotBusy() {
		return new LoggedInNotBusy(this.channelID);
	}

	public AbstractAgentState createOutOfService() {
		return new OutOfServiceAgentState(this.channelID);
	}

	public AbstractAgentState createReady() {
		return new Ready(this.channelID);
	}
	
	public AbstractAgentState createNotReady() {
		return new NotReady(this.channelID);
	}

	public AbstractAgentState createPendingNotReady() {
		return new PendingNotReady(this.channelID);
	}

	public AbstractAgentState createPendingReady() {
		return new PendingReady(this.channelID);
	}


}
