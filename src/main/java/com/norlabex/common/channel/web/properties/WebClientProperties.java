package com.norlabex.common.channel.web.properties;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.systemProperties.SystemProperties;

/**
 * The web client's settings, read from the system properties each time they are asked for. A
 * setting that is not set is off (0 for a number).
 */
public class WebClientProperties
{
	public static final String AJAX_ON = "webClient.ajax.ajaxOn";
	public static final String SERVER_PUSH = "webClient.ajax.serverPush";
	public static final String SERVER_PUSH_TIMEOUT = "webClient.ajax.serverPushTimeout";
	public static final String ON_PAGE_UNLOAD_TIMEOUT = "webClient.ajax.onPageUnloadTimeout";
	public static final String ALERT_ON_SERVER_ERROR = "webClient.ajax.alertOnServerError";
	public static final String DEBUG_AJAX_REQUEST_URIS = "webClient.debug.ajaxRequestURIs";
	public static final String RESIZE_FROM_START = "webClient.layout.resizeFromStart";
	public static final String SERVER_SIDE_RESIZING = "webClient.layout.serverSideResizing";
	public static final String STRIP_OUTPUT = "webClient.stripOutput";
	public static final String INCREMENTAL_LOADER = "webClient.incrementalLoader";
	public static final String BROWSER_HISTORY = "webClient.browserHistory";
	public static final String FORCE_SECURE_SESSION_COOKIES = "webClient.security.forceSecureSessionCookies";

	private static boolean on(String name)
	{
		return SystemProperties.getValueAsBoolean(name);
	}

	private static int number(String name)
	{
		String value = SystemProperties.getValue(name);
		return value == null || value.trim().length() == 0 ? 0 : Integer.parseInt(value.trim());
	}

	public static boolean isAJAXOn(ISessionState sessionState)
	{
		return on(AJAX_ON);
	}

	/**
	 * @param agent the agent the session connects from
	 * @param fromKernel unused: the setting is the same wherever it is asked for
	 */
	public static boolean isAJAXOn(IAgent agent, boolean fromKernel)
	{
		return on(AJAX_ON);
	}

	/**
	 * Server push needs AJAX.
	 */
	public static boolean isServerPushOn(ISessionState sessionState)
	{
		return on(AJAX_ON) && on(SERVER_PUSH);
	}

	/**
	 * @return milliseconds a push request waits
	 */
	public static int getAJAXServerPushTimeout()
	{
		return number(SERVER_PUSH_TIMEOUT);
	}

	/**
	 * @return seconds a session lives on after its page is unloaded
	 */
	public static int getOnPageUnloadTimeout(ISessionState sessionState)
	{
		return number(ON_PAGE_UNLOAD_TIMEOUT);
	}

	public static boolean alertOnServerError()
	{
		return on(ALERT_ON_SERVER_ERROR);
	}

	public static boolean debugAJAXRequestURIs()
	{
		return on(DEBUG_AJAX_REQUEST_URIS);
	}

	public static boolean isResizeFromStart()
	{
		return on(RESIZE_FROM_START);
	}

	/**
	 * @param byDefault the answer when the setting is not set
	 */
	public static boolean isServerSideResizing(ISessionState sessionState, boolean byDefault)
	{
		String value = SystemProperties.getValue(SERVER_SIDE_RESIZING);
		return value == null || value.trim().length() == 0 ? byDefault : on(SERVER_SIDE_RESIZING);
	}

	public static boolean isStripOutput()
	{
		return on(STRIP_OUTPUT);
	}

	public static boolean getIsIncrementalLoaderEnabled(String platformName)
	{
		return on(INCREMENTAL_LOADER);
	}

	public static boolean getIsBrowserHistoryEnabled()
	{
		return on(BROWSER_HISTORY);
	}

	public static boolean forceSecureSessionCookies()
	{
		return on(FORCE_SECURE_SESSION_COOKIES);
	}
}
