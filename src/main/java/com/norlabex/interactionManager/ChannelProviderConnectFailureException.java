package com.norlabex.interactionManager;

/**
 * Exception raised when the channel adapter fails to connect to the
 * underlying media channel provider.
 */
public class ChannelProviderConnectFailureException extends Exception {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -9194407186048031024L;
	
	/**
	 * Constructor that supplies a message
	 * 
	 * @param message error message describing the exception
	 */
	public ChannelProviderConnectFailureException(String message) {
		super(message);
	}

}
