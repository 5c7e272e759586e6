package com.norlabex.broker;

import java.util.Hashtable;

/**
 * Keeps the broker sessions that are live, by object ID. A broker link adds
 * its session when it registers with the broker and removes it when the
 * session is unregistered or lost, so a kernel session can tell whether its
 * broker session still stands.
 */
public final class RequestQueueListener
{
	private static final Hashtable<Integer, Object> brokerSessions = new Hashtable<Integer, Object>();

	private RequestQueueListener()
	{
	}

	/**
	 * @return the live broker sessions keyed by their object ID
	 */
	public static Hashtable<Integer, Object> getBrokerSessions()
	{
		return brokerSessions;
	}

	public static void addBrokerSession(int oid, Object session)
	{
		brokerSessions.put(Integer.valueOf(oid), session);
	}

	public static void removeBrokerSession(int oid)
	{
		brokerSessions.remove(Integer.valueOf(oid));
	}
}
