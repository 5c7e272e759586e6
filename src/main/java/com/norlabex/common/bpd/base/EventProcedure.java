/*
 * Adds to an event handler the procedure it runs and a reference to a propagating event; only the
 * procedure has a setter here.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventProcedure</code> of the business process model.
 */
public class EventProcedure extends EventHandler
{
	private Procedure procedure;
	private EventDefinitionReference propagatingEvent;

	public Procedure getProcedure()
	{
		return procedure;
	}

	public EventDefinitionReference getPropagatingEvent()
	{
		return propagatingEvent;
	}

	public void setProcedure(Procedure value)
	{
		this.procedure = value;
	}
}
