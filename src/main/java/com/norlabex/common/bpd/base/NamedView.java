package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NamedView</code> of the business process model.
 */
public class NamedView extends Definition
{
	private ObjectViewDefinitionReference objectViewReference;

	public ObjectViewDefinitionReference getObjectViewReference()
	{
		return objectViewReference;
	}
}
