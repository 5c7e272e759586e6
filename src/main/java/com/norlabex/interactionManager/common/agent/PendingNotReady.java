/*
 * Agent whose switch to unavailable is pending. A confirming notReady or a busy moves it on.
 */
package com.norlabex.interactionManager.common.agent;

public class PendingNotReady extends AbstractAgentState {

	public PendingNotReady(String channelID) {
		super(channelID);
	}

	/**
	 * Confirms the pending change by moving to NotReady, and posts the unavailable event again.
	 */
	public void notReady(final int additionalState, final int workMode, final int reasonCode) {
		setState(createNotReady());
		controller.postSetUnavailableEvent(getChannelID(), additionalState, workMode, reasonCode);
	}
	

	
	public void busy() {
		setState(createBusy());
	}

	
	/**
	 * Debug logs show this state under the same name as NotReady.
	 */
	protected String getStateName() {
		return "NotReady";
	}

	
	public boolean isLoggedIn() {
		return true;
	}

	public boolean isReady() {
		return false;
	}

}
