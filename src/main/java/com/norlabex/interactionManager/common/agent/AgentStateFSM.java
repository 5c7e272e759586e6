/*
 * Thread-safe context for the agent state pattern. It keeps the current AbstractAgentState and
 * forwards each event to it under the object's monitor, so transitions on one FSM run one at a
 * time. States change it through the package-private setState. setState injects this FSM, the
 * controller and the log into the new state before it becomes current. A successful logout is also
 * passed on to the optional interaction FSM.
 */
package com.norlabex.interactionManager.common.agent;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.common.call.IInteractionFSM;

public class AgentStateFSM implements IAgentStateFSM {

	public static final int READY = 0;


	/**
	 * Current state. It is never null after construction, because the constructor installs
	 * LoggedOut.
	 */
	protected AbstractAgentState currentState;
	private final IChannelProviderController controller;
	protected ILog log;
	/**
	 * Optional interaction FSM told about logouts. It may stay null.
	 */
	protected IInteractionFSM callFSM;

	private String channelID;

	/**
	 * Starts in LoggedOut without posting any event.
	 */
	public AgentStateFSM(final IChannelProviderController controller, final ILog log, String channelID) {
		this.controller = controller;
		this.log = log;
		this.channelID = channelID;

		setToLoggedOut();
	}


	public synchronized void loggedIn() {
		currentState.loggedIn();
	}


	public synchronized void loggedInReady(final int additionalState, final int workMode) {
		currentState.loggedInReady(additionalState, workMode);
	}


	public synchronized void loggedInNotReady(final int additionalState, final int workMode, final int reasonCode) {
		currentState.loggedInNotReady(additionalState, workMode, reasonCode);
	}



	public synchronized void ready(final int additionalState, final int workMode) {
		currentState.ready(additionalState, workMode);
	}



	public synchronized void busy() {
		currentState.busy();
	}


	public synchronized void notReady(final int additionalState, final int workMode, final int reasonCode) {
		currentState.notReady(additionalState, workMode, reasonCode);
	}


	public synchronized void notBusy() {
		currentState.notBusy();
	}


	public synchronized void outOfService(final String reason) {
		currentState.outOfService(reason);
	}


	public synchronized void loggedOut() {
		currentState.loggedOut();
	}


	public void setCallFSM(IInteractionFSM callFSM) {
		this.callFSM = callFSM;
	}
	
	/**
	 * Unlike loggedOut, this resets straight to LoggedOut. It posts no logout event and does not
	 * notify callFSM.
	 */
	public synchronized void systemDown() {
		setToLoggedOut();
	}


	public boolean isLoggedIn() {
		return currentState.isLoggedIn();
	}


	public boolean isReady() {
		return currentState.isReady();
	}


	public boolean isOutOfService() {
		return currentState.isOutOfService();
	}

	/**
	 * Called by AbstractAgentState.loggedOut after the switch to LoggedOut. It is skipped when no
	 * interaction FSM has been set.
	 */
	void successfulLogout() {
		if (null != callFSM){
			callFSM.loggedOut();
		}
	}


	/**
	 * Dependencies are injected before assignment, so the state is fully wired when the next event
	 * reaches it.
	 */
	void setState(AbstractAgentState newState) {
		setupState(newState);
		currentState = newState;
	}

	IAgentState getState(){
		return currentState;
	}

	private void setupState(AbstractAgentState state) {
		state.setAgentFSM(this);
		state.setController(this.controller);
		state.setLog(this.log);
	}

	/**
	 * Used by the constructor and systemDown. It builds the state and wires it directly, bypassing
	 * any handler.
	 */
	private void setToLoggedOut() {
		currentState = new LoggedOut(this.channelID);
		setupState(currentState);
	}


	@Override
	public synchronized void pendingReady(int additionalState, int workMode) {
		currentState.pendingReady(additionalState, workMode);
	}


	@Override
	public synchronized void pendingNotReady(int additionalState, int workMode,
			int reasonCode) {
		currentState.pendingNotReady(additionalState, workMode, reasonCode);
	}

}
