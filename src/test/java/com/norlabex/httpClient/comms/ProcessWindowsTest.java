package com.norlabex.httpClient.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.norlabex.common.comms.ConnectedClient;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.IEvent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * When the web session ends, ProcessWindows has the controller of each of its windows clean up
 * the client, by a clean-up event the controller processes.
 */
public class ProcessWindowsTest
{
	private final List<ConnectedClient> cleanedUp = new ArrayList<ConnectedClient>();

	/** A live controller of a session that processes its clean-up event as the kernel does. */
	private IUniversalController controller(final String sessionID)
	{
		return (IUniversalController) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] {IUniversalController.class}, (proxy, method, args) -> {
				switch (method.getName())
				{
					case "getSessionID": return sessionID;
					case "isAlive": return Boolean.TRUE;
					case "cleanUp": cleanedUp.add((ConnectedClient) args[0]); return null;
					case "handleClientEvent":
						IEvent event = (IEvent) args[0];
						event.getEventListener().eventProcessed(event, event.getEventProcessor().processEvent(event));
						return null;
					default: return null;
				}
			});
	}

	@Test
	public void windowOfTheInitialProcessIsCleanedUpWithTheOthers()
	{
		ProcessWindows windows = new ProcessWindows();
		// the window the request processor puts up for the initial process has no session state
		windows.put("Main.Start", new ProcessWindow(controller("s1")));
		windows.put("Main.Other", new ProcessWindow(controller("s2")));

		windows.clearProcessWindows();

		assertEquals(0, windows.size());
		assertEquals(2, cleanedUp.size());
		assertNull(cleanedUp.get(0).getIdentifier().getAgent());
	}
}
