/*
 * Agent available for work. It can go NotReady, PendingNotReady or Busy.
 */
package com.norlabex.interactionManager.common.agent;

public class Ready extends AbstractAgentState {

	public Ready(String channelID) {
		super(channelID);
	}

	/**
	 * Moves to NotReady, then posts the unavailable event with the reasonCode.
	 */
	public void notReady(final int additionalState, final int workMode, final int reasonCode) {
		setState(createNotReady());
		controller.postSetUnavailableEvent(getChannelID(), additionalState, workMode, reasonCode);
	}
	
	
	/**
	 * Posts the same unavailable event as notReady. The FSM instead waits in PendingNotReady for a
	 * confirming notReady.
	 */
	public void pendingNotReady(final int additionalState, final int workMode, final int reasonCode) {
		setState(createPendingNotReady());
		controller.postSetUnavailableEvent(getChannelID(), additionalState, workMode, reasonCode);
		
	}

	
	/**
	 * Enters Busy without posting any controller event.
	 */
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
