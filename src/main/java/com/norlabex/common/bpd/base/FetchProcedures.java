package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FetchProcedures</code> of the business process model.
 */
public class FetchProcedures extends Definition
{
	private FetchProcedure[] fetchProcedures;

	public FetchProcedure[] getFetchProcedures()
	{
		return fetchProcedures;
	}

	public void setFetchProcedures(FetchProcedure[] value)
	{
		this.fetchProcedures = value;
	}
}
