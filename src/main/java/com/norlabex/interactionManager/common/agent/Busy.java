/*
 * Agent handling work. It counts as logged in and ready, and only notBusy or the inherited
 * loggedOut and outOfService move it on.
 */
package com.norlabex.interactionManager.common.agent;

public class Busy extends AbstractAgentState {


	public Busy(String channelID) {
		super(channelID);
	}

	
	/**
	 * Returns to LoggedInNotBusy without posting any controller event.
	 */
	public void notBusy() {
		setState(createLoggedInNotBusy());
	}


	
	protected String getStateName() {
		return "Busy";
	}

	
	public boolean isLoggedIn() {
		return true;
	}

	public boolean isReady() {
		return true;
	}


}
