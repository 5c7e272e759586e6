package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteObject</code> of the business process model.
 */
public class RemoteObject extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private RemoteProcedure[] remoteProcedures;

	public RemoteProcedure[] getRemoteProcedures()
	{
		return remoteProcedures;
	}
}
