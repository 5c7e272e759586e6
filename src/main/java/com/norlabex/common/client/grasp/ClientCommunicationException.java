/*
 * A checked exception whose four constructors pass straight to Exception's matching ones, so
 * message and cause behave as in Exception.
 */
package com.norlabex.common.client.grasp;

public class ClientCommunicationException extends Exception
{
	public ClientCommunicationException()
	{
		super();
	}

	public ClientCommunicationException(String message)
	{
		super(message);
	}

	public ClientCommunicationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ClientCommunicationException(Throwable cause)
	{
		super(cause);
	}
}
