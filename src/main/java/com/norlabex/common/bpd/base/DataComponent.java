package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataComponent</code> of the business process model.
 */
public class DataComponent extends EventComponent
{
	private ViewDefinitionReference viewDefinition;

	public ViewDefinitionReference getViewDefinition()
	{
		return viewDefinition;
	}

	public void setViewDefinition(ViewDefinitionReference value)
	{
		this.viewDefinition = value;
	}
}
