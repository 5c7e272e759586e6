package com.norlabex.interactionManager.init;

import java.io.Serializable;

/**
 * The result of an interaction operation: 0 for success, otherwise a
 * failure, with a message.
 */
public class InteractionReturnValue implements IReturnValue, Serializable
{
	private static final long serialVersionUID = 1L;

	private final int value;
	private final String message;

	public InteractionReturnValue(int value, String message)
	{
		this.value = value;
		this.message = message;
	}

	public int getValue()
	{
		return value;
	}

	public String getMessage()
	{
		return message;
	}
}
