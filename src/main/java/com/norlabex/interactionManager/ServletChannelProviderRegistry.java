/*
 * Holds a process-wide registry that maps session IDs to servlet channel providers. It is created
 * on the first getInstance and can be replaced through setInstance or resetInstance. The map is
 * synchronized and weakly keyed, so an entry can vanish once its session ID string is no longer
 * strongly referenced elsewhere.
 */
package com.norlabex.interactionManager;

import com.norlabex.interactionManager.init.ServletChannelProvider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ServletChannelProviderRegistry implements IChannelProviderRegistry {
	
	private Map sessionChannelMap = Collections.synchronizedMap(new WeakHashMap());
	private static IChannelProviderRegistry instance;
	
	public static synchronized IChannelProviderRegistry getInstance() {
		if (instance == null)
			resetInstance();
		
		return instance;
	}

	public static synchronized void setInstance(IChannelProviderRegistry registry) {
		instance = registry;
	}

	public static synchronized void resetInstance() {
		instance = new ServletChannelProviderRegistry();
	}
	
	private ServletChannelProviderRegistry()
	{}
	
	public ServletChannelProvider get(String sessionID) {
		return (ServletChannelProvider)sessionChannelMap.get(sessionID);
	}

	public void put(String sessionID, ServletChannelProvider channelProv) {
		sessionChannelMap.put(sessionID, channelProv);
	}
	
	public void remove(String sessionID) {
		sessionChannelMap.remove(sessionID);
	}

	/**
	 * Returns the map's live key view, which changes with later puts and removals.
	 */
	public Set getSessionIDs() {
		return sessionChannelMap.keySet();
	}
}
