/*
 * Describes one remote procedure: its integer ID, its parameters, its result field and an event
 * procedure, all exposed read only.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteProcedure</code> of the business process model.
 */
public class RemoteProcedure extends Definition
{
	private RemoteEventProcedure eventProcedure;
	private RemoteParameter[] parameters;
	private int procedureID;
	private FieldDefinition result;

	public RemoteEventProcedure getEventProcedure()
	{
		return eventProcedure;
	}

	public int getNumberParameters()
	{
		// A null parameter array counts as zero, so loops bounded by this count never call
		// getParameter on it.
		return parameters == null ? 0 : parameters.length;
	}

	public RemoteParameter getParameter(int index)
	{
		return parameters[index];
	}

	public RemoteParameter[] getParameters()
	{
		return parameters;
	}

	public int getProcedureID()
	{
		return procedureID;
	}

	public FieldDefinition getResult()
	{
		return result;
	}
}
