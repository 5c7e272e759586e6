package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FormReference</code> of the business process model.
 */
public class FormReference extends ReferenceByScope
{
	private Form form;

	public Form getForm()
	{
		return form;
	}
}
