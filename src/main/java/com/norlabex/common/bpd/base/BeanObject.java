package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BeanObject</code> of the business process model.
 */
public class BeanObject extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private ProcedureMapping[] mappings;

	public ProcedureMapping[] getMappings()
	{
		return mappings;
	}
}
