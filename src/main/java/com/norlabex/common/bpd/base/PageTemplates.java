package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PageTemplates</code> of the business process model.
 */
public class PageTemplates extends Definition
{
	private Form[] templateForms;

	public Form getTemplateForm(int index)
	{
		return templateForms[index];
	}
}
