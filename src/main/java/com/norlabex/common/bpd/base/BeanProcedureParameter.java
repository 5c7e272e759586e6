package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BeanProcedureParameter</code> of the business process model.
 */
public class BeanProcedureParameter extends Definition
{
	private String value;

	public String getValue()
	{
		return value;
	}
}
