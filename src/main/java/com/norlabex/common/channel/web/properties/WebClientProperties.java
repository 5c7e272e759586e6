package com.norlabex.common.channel.web.properties;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.platform.IAgent;

public class WebClientProperties
{
	public static boolean alertOnServerError()
	{
		return false;
	}

	public static boolean debugAJAXRequestURIs()
	{
		return false;
	}

	public static Object forceSecureSessionCookies()
	{
		return null;
	}

	public static int getAJAXServerPushTimeout()
	{
		return 0;
	}

	public static boolean getIsBrowserHistoryEnabled()
	{
		return false;
	}

	public static boolean getIsIncrementalLoaderEnabled(String arg0)
	{
		return false;
	}

	public static int getOnPageUnloadTimeout(ISessionState arg0)
	{
		return 0;
	}

	public static boolean isAJAXOn(ISessionState arg0)
	{
		return false;
	}

	public static boolean isAJAXOn(IAgent arg0, boolean arg1)
	{
		return false;
	}

	public static boolean isResizeFromStart()
	{
		return false;
	}

	public static boolean isServerPushOn(ISessionState arg0)
	{
		return false;
	}

	public static boolean isServerSideResizing(ISessionState arg0, boolean arg1)
	{
		return false;
	}

	public static boolean isStripOutput()
	{
		return false;
	}
}
