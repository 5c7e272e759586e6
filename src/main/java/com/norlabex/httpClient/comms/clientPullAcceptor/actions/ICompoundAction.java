package com.norlabex.httpClient.comms.clientPullAcceptor.actions;

/**
 * This Action will encapsulate other actions, so that when doAction is called,
 * it will run all the actions inside of it.
 * 
 */
public interface ICompoundAction extends IPullPushRequestAction
{
	void addAction(final IPullPushRequestAction action);

}
