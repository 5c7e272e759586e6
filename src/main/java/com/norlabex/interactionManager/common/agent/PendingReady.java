/*
 * Agent whose switch to available is pending. It already reports ready, and its debug logs use the
 * name "Ready".
 */
package com.norlabex.interactionManager.common.agent;

public class PendingReady extends AbstractAgentState {

	public PendingReady(String channelID) {
		super(channelID);
	}

	/**
	 * Confirms by moving to Ready and posts the available event again.
	 */
	public void ready(final int additionalState, final int workMode) {
		setState(createReady());
		controller.postSetAvailableEvent(getChannelID(), additionalState, workMode);
	}


	
	public void busy() {
		setState(createBusy());
	}

	
	protected String getStateName() {
		return "Ready";
	}

	
	public boolean isLoggedIn() {
		return true;
	}

	public boolean isReady() {
		return true;
	}


}
