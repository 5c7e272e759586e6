/*
 * Exposes a definition's custom component types and a map of form items, both returned as stored,
 * with no setter here.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IComponentTable;
import java.util.Map;

/**
 * Definition element <code>ComponentTable</code> of the business process model.
 */
public class ComponentTable extends TypeDefinition implements IComponentTable
{
	private CustomComponentType[] customTypes;
	private Map formItemMap;

	public CustomComponentType[] getCustomTypes()
	{
		return customTypes;
	}

	public Map getFormItemMap()
	{
		return formItemMap;
	}
}
