/*
 * Pairs a real name with an array of bean procedure parameters. The count returns 0 when the array
 * is null, where getParams would throw instead.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ProcedureMapping</code> of the business process model.
 */
public class ProcedureMapping extends Definition
{
	private BeanProcedureParameter[] paramss;
	private String realname;

	public int getNumberParamss()
	{
		return paramss == null ? 0 : paramss.length;
	}

	public BeanProcedureParameter getParams(int index)
	{
		return paramss[index];
	}

	public BeanProcedureParameter[] getParamss()
	{
		return paramss;
	}

	public String getRealname()
	{
		return realname;
	}
}
