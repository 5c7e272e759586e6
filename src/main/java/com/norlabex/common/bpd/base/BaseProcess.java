package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Definition element <code>BaseProcess</code> of the business process model.
 */
public class BaseProcess extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private Parameter[] parameters;
	private Result[] results;

	public BaseProcess()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public BaseProcess(Node node, Converter converter)
	{
		super(node, converter);
	}

	public Parameter[] getParameters()
	{
		return parameters;
	}

	public Result[] getResults()
	{
		return results;
	}
}
