/*
 * Keeps a process-wide set of push thread names in a static map whose key and value are the same
 * name. Registering a name twice leaves one entry, and unregistering an absent name only logs.
 * Register, unregister and unregisterAll synchronize on the class; size does not.
 */
package com.norlabex.httpClient.utils;

import com.norlabex.common.util.logging.ShipsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class PushThreadRegistry {
	
	private static HashMap registry = new HashMap();
	
	
	public static synchronized void register(String threadName) {
		
		ShipsLog.out.asDebug("Register thread "+threadName);
		// put returns the previous value, so a non-null result means the name was already
		// registered.
		String oldValue = (String) registry.put(threadName, threadName);
		if (oldValue != null) {
			ShipsLog.out.asDebug("Attepmted to re-register thread " + threadName);
		}
		ShipsLog.out.asDebug("Push thread registry size after register is " + size());
	}
	
	public static synchronized void unregister(String threadName) {
		ShipsLog.out.asDebug("Unregister " + threadName);
		// remove returns null when the name had no entry, which is the case logged below.
		String oldValue = (String) registry.remove(threadName);
		if (oldValue == null) {
			ShipsLog.out.asDebug("Attempted to unregister non registered thread " + threadName);
		}
		
		ShipsLog.out.asDebug("Push thread registry size after unregister is " + size());
	}
	
	public static int size() {
		return registry.keySet().size();
	}
	
	/**
	 * Unregister all threads
	 */
	public static synchronized void unregisterAll() {
		// Iterate over a copy since unregister removes entries from the registry
		Iterator iterator = new ArrayList(registry.keySet()).iterator();
		while (iterator.hasNext()) {
			String threadName = (String) iterator.next();
			unregister(threadName);
		}
	}
}
