/*
 * Logged-in agent with no availability set yet. It can become Ready, NotReady or Busy.
 */
package com.norlabex.interactionManager.common.agent;

public class LoggedInNotBusy extends AbstractAgentState {


	public LoggedInNotBusy(String channelID) {
		super(channelID);
	}


	/**
	 * Moves to Ready, then posts the available event with the given additionalState and workMode.
	 */
	public void ready(final int additionalState, final int workMode) {
		setState(createReady());
		controller.postSetAvailableEvent(getChannelID(), additionalState, workMode);
	}


	/**
	 * Moves to NotReady, then posts the unavailable event carrying the reasonCode.
	 */
	public void notReady(final int additionalState, final int workMode, final int reasonCode) {
		setState(createNotReady());
		controller.postSetUnavailableEvent(getChannelID(), additionalState, workMode, reasonCode);
	}


	
	/**
	 * Enters Busy without posting any controller event.
	 */
	public void busy() {
		setState(createBusy());
	}

	
	protected String getStateName() {
		return "LoggedInNotBusy";
	}

	
	public boolean isLoggedIn() {
		return true;
	}

	public boolean isReady() {
		return false;
	}


}
