/*
 * Public face of the agent state machine. Callers report agent events with these methods, such as
 * login, availability changes, busy, logout and outage. They ask whether the agent is logged in,
 * ready or out of service. systemDown resets the machine to LoggedOut.
 */
package com.norlabex.interactionManager.common.agent;

public interface IAgentStateFSM {

	void busy();

	void notBusy();

	void systemDown();

	void outOfService(final String reason);

	void loggedIn();

	void loggedOut();

	void loggedInReady(final int additionalState, final int workMode);

	void loggedInNotReady(final int additionalState, final int workMode, final int reasonCode);

	void ready(final int additionalState, final int workMode);

	void pendingReady(final int additionalState, final int workMode);

	void notReady(final int additionalState, final int workMode, final int reasonCode);

	void pendingNotReady(final int additionalState, final int workMode, final int reasonCode);


	boolean isOutOfService();

	boolean isLoggedIn();

	boolean isReady();
}
