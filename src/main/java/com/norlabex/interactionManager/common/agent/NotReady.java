/*
 * Logged-in agent marked unavailable. It can move to Ready, PendingReady or Busy.
 */
package com.norlabex.interactionManager.common.agent;

public class NotReady extends AbstractAgentState {

	public NotReady(String channelID) {
		super(channelID);
	}

	/**
	 * Moves to Ready, then posts the available event.
	 */
	public void ready(final int additionalState, final int workMode) {
		setState(createReady());
		controller.postSetAvailableEvent(getChannelID(), additionalState, workMode);
	}

	/**
	 * Posts the same available event as ready. The only difference is that the FSM waits in
	 * PendingReady.
	 */
	public void pendingReady(final int additionalState, final int workMode) {
		setState(createPendingReady());
		controller.postSetAvailableEvent(getChannelID(), additionalState, workMode);
	}


	public void busy() {
		setState(createBusy());
	}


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
