package com.norlabex.pk.ecmas.extensions.mux.command;

import com.norlabex.pk.comms.sessionPopper.ISessionPopperCaller;

/**
 * One step of a mux connect or disconnect sequence. The factory inspects the finished step to
 * choose and set up the next one.
 */
public interface IMuxConnectionCommandState {

	/**
	 * Executes a muxcommand state
	 */
	public void executeState() throws CommandFailureException;
	
	/**
	 * Returns the sessionID of the connection
	 * @return - The sessionID of the connection
	 */
	public String getSessionID();
	
	/**
	 * Returns a reference to the SessionPopper
	 * used to execute this command state. Note
	 * that a popper will not neccessarily be used, or returned
	 * for implementations
	 * @return - the ISessionPopperCaller used to create
	 * the connection
	 */
	public ISessionPopperCaller getSessionPopper();
}
