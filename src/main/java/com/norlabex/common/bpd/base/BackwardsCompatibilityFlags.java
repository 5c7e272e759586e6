package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BackwardsCompatibilityFlags</code> of the business process model.
 */
public class BackwardsCompatibilityFlags extends Definition
{
	private boolean throwStoredProcedureExceptions;

	public boolean getThrowStoredProcedureExceptions()
	{
		return throwStoredProcedureExceptions;
	}
}
