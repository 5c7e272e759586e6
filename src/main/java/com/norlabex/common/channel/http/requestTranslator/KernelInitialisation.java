package com.norlabex.common.channel.http.requestTranslator;

import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class KernelInitialisation
{
	public static Map createProcessRuntimeParameters(HttpServletRequest arg0, Object arg1, String arg2)
	{
		return null;
	}

	public static String determineInitialProcessName(HttpServletRequest arg0)
	{
		return null;
	}

	public static String determineInitialProcessParametersString(HttpServletRequest arg0)
	{
		return null;
	}

	public static String determineSipAddrOfConnector(HttpServletRequest arg0)
	{
		return null;
	}

	public static String determineUserPassword(HttpServletRequest arg0)
	{
		return null;
	}

	public static String determineUsername(HttpServletRequest arg0)
	{
		return null;
	}
}
