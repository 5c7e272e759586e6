/*
 * Checked exception declared by createInteraction; it carries only the message it is given.
 */
package com.norlabex.interactionManager;

public class InvalidInteractionTypeException extends Exception {

	private static final long serialVersionUID = -6414478210220000432L;
	
	public InvalidInteractionTypeException( String message ) {
		super( message );
	}	

}
