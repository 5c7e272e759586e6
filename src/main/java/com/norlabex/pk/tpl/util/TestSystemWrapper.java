/*
 * Stores the last command given to exec instead of running it.
 */
package com.norlabex.pk.tpl.util;

public class TestSystemWrapper extends SystemWrapper
{
	public String m_command;
	
	public void exec(String command)
	{
		m_command = command;
	}

}
