/*
 * Event callbacks that an agent state must handle; each call may move the FSM to another state or
 * be ignored.
 */
package com.norlabex.interactionManager.common.agent;

public interface IAgentState {

	void loggedIn();

	void loggedInReady(final int additionalState, final int workMode);

	void loggedInNotReady(final int additionalState, final int workMode, final int reasonCode);

	void ready(final int additionalState, final int workMode);

	void busy();

	void notReady(final int additionalState, final int workMode, final int reasonCode);

	void notBusy();

	void loggedOut();

}
