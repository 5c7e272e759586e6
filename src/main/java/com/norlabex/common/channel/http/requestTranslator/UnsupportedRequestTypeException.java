/*
 * A checked exception with an optional message and cause;
 * RequestToClientEventTranslator.calcRequestType throws it when the processor has no HTTP request.
 */
package com.norlabex.common.channel.http.requestTranslator;

public class UnsupportedRequestTypeException extends Exception
{
	public UnsupportedRequestTypeException()
	{
		super();
	}

	public UnsupportedRequestTypeException(String message)
	{
		super(message);
	}

	public UnsupportedRequestTypeException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public UnsupportedRequestTypeException(Throwable cause)
	{
		super(cause);
	}
}
