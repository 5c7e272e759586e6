package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ServiceObject</code> of the business process model.
 */
public class ServiceObject extends TypeDefinition
{
	public static final int esIFeventHash = "event".hashCode();
	public static final int esIMpostEventHash = "postEvent".hashCode();
	public static final int esIMsetTimeoutHash = "setTimeout".hashCode();

	private boolean isAscii;
	private int numberInnerTypes;
	private int numberRemoteProcedures;
	private RemoteData[] remoteDatas;
	private RemoteEvent[] remoteEvents;
	private RemoteProcedure[] remoteProcedures;

	public boolean getIsAscii()
	{
		return isAscii;
	}

	public int getNumberInnerTypes()
	{
		return numberInnerTypes;
	}

	public int getNumberRemoteProcedures()
	{
		return numberRemoteProcedures;
	}

	public RemoteData[] getRemoteDatas()
	{
		return remoteDatas;
	}

	public RemoteEvent[] getRemoteEvents()
	{
		return remoteEvents;
	}

	public RemoteProcedure getRemoteProcedure(int index)
	{
		return remoteProcedures[index];
	}

	public RemoteProcedure[] getRemoteProcedures()
	{
		return remoteProcedures;
	}
}
