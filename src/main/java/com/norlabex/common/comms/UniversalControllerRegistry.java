package com.norlabex.common.comms;

import java.util.HashMap;
import java.util.Map;

/**
 * The controllers of the running sessions, keyed by session ID, plus the debugger controller used
 * when there is no session.
 */
public class UniversalControllerRegistry
{
	private static final Map<String, IUniversalControllerDebugger> s_controllers = new HashMap<String, IUniversalControllerDebugger>();

	private static IDebuggerController s_noSessionController;

	private UniversalControllerRegistry()
	{
	}

	public static synchronized void put(String sessionID, IUniversalControllerDebugger controller)
	{
		s_controllers.put(sessionID, controller);
	}

	/**
	 * @return the controller of the session, or null when none is registered under the ID
	 */
	public static synchronized IUniversalControllerDebugger get(String sessionID)
	{
		return s_controllers.get(sessionID);
	}

	public static synchronized IUniversalControllerDebugger remove(String sessionID)
	{
		return s_controllers.remove(sessionID);
	}

	public static synchronized void putNoSession(IDebuggerController controller)
	{
		s_noSessionController = controller;
	}

	public static synchronized IDebuggerController getNoSession()
	{
		return s_noSessionController;
	}
}
