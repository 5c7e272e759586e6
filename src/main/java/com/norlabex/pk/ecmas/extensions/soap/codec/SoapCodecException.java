package com.norlabex.pk.ecmas.extensions.soap.codec;

public class SoapCodecException extends Exception
{

	/**
	 * Generated Serial Version UID
	 */
	private static final long serialVersionUID = 5512119037893719995L;

	/**
	 * Values intended for the actor argument.
	 */
	public static final String SERVER = "SERVER";

	public static final String CLIENT = "CLIENT";

	private String actor;

	/**
	 * @param message
	 */
	public SoapCodecException(String message)
	{
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 * @param sActor
	 */
	public SoapCodecException(String message, Exception cause, String sActor)
	{
		super(message, cause);
		this.actor = sActor;
	}

	/**
	 * @return Returns the actor.
	 */
	public String getActor()
	{
		// Null when built with the message-only constructor.
		return actor;
	}

}
