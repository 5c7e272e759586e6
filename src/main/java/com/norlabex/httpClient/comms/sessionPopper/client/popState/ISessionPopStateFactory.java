package com.norlabex.httpClient.comms.sessionPopper.client.popState;

import com.norlabex.j2ee.comms.Handler;

import java.util.Map;

/**
 * Drives the pop sequence: each call maps the state just run to the one to run next.
 */
public interface ISessionPopStateFactory 
{
	/**
	 * Gets the SessionPopState that follows the given state
	 * @param currentState : ISessionPopState : the current state
	 * @param data : Map : the session parameters
	 * @param handler : Handler
	 * @return ISessionPopState
	 */
	public ISessionPopState getSessionPopState(ISessionPopState currentState, Map data, Handler handler);
}
