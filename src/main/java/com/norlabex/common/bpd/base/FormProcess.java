package com.norlabex.common.bpd.base;

import java.util.List;

/**
 * Definition element <code>FormProcess</code> of the business process model.
 */
public class FormProcess extends ProcessDefinition
{
	private List listboxBindings;

	public List getListboxBindings()
	{
		return listboxBindings;
	}
}
