/*
 * Starting and reset state. Only a login event leaves it, or the inherited outOfService. Each
 * login variant posts the login success event after switching state.
 */
package com.norlabex.interactionManager.common.agent;

public class LoggedOut extends AbstractAgentState {


	public LoggedOut(String channelID) {
		super(channelID);
	}


	
	/**
	 * Plain login lands in LoggedInNotBusy, with only the login success event posted.
	 */
	public void loggedIn() {
		setState(createLoggedInNotBusy());
		controller.postLoginSuccessEvent(getChannelID());
	}


	
	/**
	 * Login combined with availability goes straight to Ready. It posts login success first, then
	 * the available event, so listeners see the login before the availability.
	 */
	public void loggedInReady(final int additionalState, final int workMode) {
		setState(createReady());
		controller.postLoginSuccessEvent(getChannelID());
		controller.postSetAvailableEvent(getChannelID(), additionalState, workMode);
	}


	/**
	 * Login as unavailable goes straight to NotReady, posting login success and then the
	 * unavailable event with the reasonCode.
	 */
	public void loggedInNotReady(final int additionalState, final int workMode, final int reasonCode) {
		setState(createNotReady());
		controller.postLoginSuccessEvent(getChannelID());
		controller.postSetUnavailableEvent(getChannelID(), additionalState, workMode, reasonCode);
	}


	
	/**
	 * A repeated logout is only logged, so no second logout event or callFSM notification is sent.
	 */
	public void loggedOut() {
		logIncompatibleState("loggedOut");
	}


	public void outOfService() {
		logIncompatibleState("outOfService");
	}

	
	protected String getStateName() {
		return "LoggedOut";
	}

	
	public boolean isLoggedIn() {
		return false;
	}

	public boolean isReady() {
		return false;
	}


}
