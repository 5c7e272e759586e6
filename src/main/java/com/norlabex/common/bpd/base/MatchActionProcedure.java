package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MatchActionProcedure</code> of the business process model.
 */
public class MatchActionProcedure extends Procedure
{
	private GrammarReference ref;

	public GrammarReference getRef()
	{
		return ref;
	}
}
