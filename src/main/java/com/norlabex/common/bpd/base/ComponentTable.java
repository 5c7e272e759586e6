package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IComponentTable;
import java.util.List;

/**
 * Definition element <code>ComponentTable</code> of the business process model.
 */
public class ComponentTable extends Definition implements IComponentTable
{
	private Object customTypes;
	private List formItemMap;

	public Object getCustomTypes()
	{
		return customTypes;
	}

	public List getFormItemMap()
	{
		return formItemMap;
	}
}
