package com.norlabex.httpClient.comms.sessionPopper.client.popState;

import com.norlabex.common.comms.IUniversalController;

public interface ISessionPopState 
{
	/**
	 * State IDs returned by getStateID; the factory moves from POP_STATE_CREATE to POP_STATE_INIT,
	 * and any other ID starts again at create.
	 */
	public static final int POP_STATE_CREATE = 1;
	public static final int POP_STATE_INIT = 2;
	
	/**
	 * Runs the state
	 * @throws SessionPopException
	 */
	public void runState() throws SessionPopException;
	
	/**
	 * Gets the UniversalController if set
	 * @return IUniversalController
	 */
	public IUniversalController getController();
	
	/**
	 * Gets the ID of the state
	 * @return int
	 */
	public int getStateID();
	
	/**
	 * Gets the locale of the state
	 * @return String
	 */
	public String getLocale();
}
