package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PageTemplates</code> of the business process model: a type whose forms
 * are the templates of generated pages, found by its address like any type.
 */
public class PageTemplates extends TypeDefinition
{
	private Form[] templateForms;

	public Form getTemplateForm(int index)
	{
		return templateForms[index];
	}
}
