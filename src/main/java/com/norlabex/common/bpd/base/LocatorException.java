package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LocatorException</code> of the business process model.
 */
public class LocatorException extends Exception
{

	public LocatorException(String message)
	{
		super(message);
	}
}
