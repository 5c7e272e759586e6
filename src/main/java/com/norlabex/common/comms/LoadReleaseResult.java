package com.norlabex.common.comms;

import java.io.Serializable;

/**
 * The outcome of loading a release: whether it succeeded, and a message saying what happened.
 */
public class LoadReleaseResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final boolean successful;

	private final String message;

	public LoadReleaseResult(boolean successful, String message)
	{
		this.successful = successful;
		this.message = message;
	}

	public boolean isSuccessful()
	{
		return successful;
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	public String toString()
	{
		return message;
	}
}
