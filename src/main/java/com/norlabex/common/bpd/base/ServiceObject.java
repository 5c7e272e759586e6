/*
 * Holds a service object's definition: an ASCII flag and arrays of remote data and remote events,
 * which the getters return as stored, so callers share the arrays and get null when unset.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ServiceObject</code> of the business process model.
 */
public class ServiceObject extends RemoteObject
{
	/**
	 * Each constant is the String.hashCode of a script member name, worked out once when the class
	 * loads.
	 */
	public static final int esIFeventHash = "event".hashCode();
	public static final int esIMpostEventHash = "postEvent".hashCode();
	public static final int esIMsetTimeoutHash = "setTimeout".hashCode();

	private boolean isAscii;
	private RemoteData[] remoteDatas;
	private RemoteEvent[] remoteEvents;

	public boolean getIsAscii()
	{
		return isAscii;
	}

	public RemoteData[] getRemoteDatas()
	{
		return remoteDatas;
	}

	public RemoteEvent[] getRemoteEvents()
	{
		return remoteEvents;
	}
}
