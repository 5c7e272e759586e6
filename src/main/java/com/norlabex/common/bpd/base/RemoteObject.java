/*
 * Object definition that lists its remote procedures, which callers read by count and index or as
 * the whole array.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteObject</code> of the business process model.
 */
public class RemoteObject extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private RemoteProcedure[] remoteProcedures;

	public int getNumberRemoteProcedures()
	{
		// A null array counts as zero, so a loop bounded by this count never indexes a null array.
		return remoteProcedures == null ? 0 : remoteProcedures.length;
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
