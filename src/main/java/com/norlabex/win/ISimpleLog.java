package com.norlabex.win;

/**
 *	The interface to implement a simple log.
 */
public interface ISimpleLog
{
	public void log(String logString);	
}
