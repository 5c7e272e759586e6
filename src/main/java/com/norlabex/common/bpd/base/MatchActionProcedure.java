package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MatchActionProcedure</code> of the business process model.
 */
public class MatchActionProcedure extends Definition
{
	private Procedure procedure;
	private GrammarReference ref;

	public Procedure getProcedure()
	{
		return procedure;
	}

	public GrammarReference getRef()
	{
		return ref;
	}
}
