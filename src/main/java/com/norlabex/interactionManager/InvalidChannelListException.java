/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.norlabex.interactionManager;

public class InvalidChannelListException extends Exception {

	private static final long serialVersionUID = -6864008060747142611L;
	
	public InvalidChannelListException( String message ) {
		super( message );
	}	

}
