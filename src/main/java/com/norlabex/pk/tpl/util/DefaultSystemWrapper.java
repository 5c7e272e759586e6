/*
 * Runs commands with Runtime.exec, without waiting on the started process, through one shared
 * instance.
 */
package com.norlabex.pk.tpl.util;

import java.io.IOException;

public class DefaultSystemWrapper extends SystemWrapper
{
	private static SystemWrapper instance = 
		new DefaultSystemWrapper();
	
	public void exec(String command) throws IOException
	{
		Runtime.getRuntime().exec(command);
	}
	
	public static SystemWrapper getInstance()
	{
		return instance;
	}
}
