/*
 * Initialisation step that calls the session popper again with an empty parent node and process
 * and the stored locale. It fails if no session id comes back.
 */
package com.norlabex.pk.ecmas.extensions.mux.command;

import com.norlabex.pk.comms.sessionPopper.ISessionPopperCaller;

public class InitialiseCommandState implements IMuxConnectionCommandState {

	private ISessionPopperCaller caller;
	private String sessionID;
	private String locale;
	
	/**
	 * Constructor.
	 */
	public InitialiseCommandState(ISessionPopperCaller sessionPopper, String sessionID, String locale) {
		
		this.caller = sessionPopper;
		this.sessionID = sessionID;
		// A null locale is turned into an empty string before it reaches the popper.
		this.locale = locale != null ? locale : "";
	}
	
	public ISessionPopperCaller getSessionPopper() {
		return caller;
	}

	public void executeState() throws CommandFailureException{
		// The returned id is used only for the null check, and getSessionID still reports the id
		// given to the constructor.
		String sessionID = caller.callSessionPopper("", "", this.locale);
		
		if (sessionID == null) {
			throw new CommandFailureException("Failed to execute initialise command");
		}
	}

	public String getSessionID() {
		return sessionID;
	}
}
