package com.norlabex.common.bpd.implementation;

import com.norlabex.common.bpd.base.Converter;
import org.w3c.dom.Node;

/**
 * Definition element <code>ObjectDefinition</code> of the business process model.
 */
public class ObjectDefinition extends com.norlabex.common.bpd.base.ObjectDefinition
{
	private String className;

	public ObjectDefinition()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public ObjectDefinition(Node node, Converter converter)
	{
		super(node, converter);
	}

	public String getClassName()
	{
		return className;
	}
}
