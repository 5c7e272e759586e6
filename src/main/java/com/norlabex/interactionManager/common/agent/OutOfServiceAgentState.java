/*
 * Terminal outage state. Every event except the inherited loggedOut, or a systemDown reset, is
 * only logged.
 */
package com.norlabex.interactionManager.common.agent;

public class OutOfServiceAgentState extends AbstractAgentState {

	public OutOfServiceAgentState(String channelID) {
		super(channelID);
	}

	
	/**
	 * A repeated outage is only logged, so the reason is not posted again.
	 */
	public void outOfService(final String reason) {
		logIncompatibleState("outOfService");
	}


	
	protected String getStateName() {
		return "OutOfService";
	}

	
	public boolean isOutOfService() {
		return true;
	}

	public boolean isLoggedIn() {
		return true;
	}

	public boolean isReady() {
		return false;
	}


}
