/*
 * Forwards exec to a static delegate and skips the call when the kernel.tpl.disablesystemcalls
 * property is true. The delegate is the shared default wrapper unless setDefaultWrapper replaces
 * it, which affects all instances.
 */
package com.norlabex.pk.tpl.util;

import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;

public class DisablableSystemWrapper extends SystemWrapper
{
	private static SystemWrapper s_wrapper = DefaultSystemWrapper.getInstance();
	
	public void exec(String command) throws IOException
	{
		if (!SystemProperties.getInstance().getValueAsBoolean("kernel.tpl.disablesystemcalls"))
		{
			s_wrapper.exec(command);
		}
	}

	public static void setDefaultWrapper(SystemWrapper wrapper)
	{
		s_wrapper = wrapper;
	}

	public static SystemWrapper getInstance()
	{
		return new DisablableSystemWrapper();
	}
}
