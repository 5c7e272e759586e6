package com.norlabex.common.bpd.base;

import java.util.List;

/**
 * Definition element <code>FormProcess</code> of the business process model.
 */
public class FormProcess extends ProcessDefinition
{
	private List listboxBindings;
	private StyleObjectReference styleObjectRef;
	private Transition[] transitions;

	public List getListboxBindings()
	{
		return listboxBindings;
	}

	public Transition[] getTransitions()
	{
		return transitions;
	}

	public void setStyleObjectRef(StyleObjectReference value)
	{
		this.styleObjectRef = value;
	}
}
