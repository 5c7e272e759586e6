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

	public int getNumberParameters()
	{
		return parameters == null ? 0 : parameters.length;
	}

	public int getNumberResults()
	{
		return results == null ? 0 : results.length;
	}

	public Parameter getParameter(int index)
	{
		return parameters[index];
	}

	/**
	 * @return the parameters; none (an empty array) when the element lists none
	 */
	public Parameter[] getParameters()
	{
		return parameters == null ? new Parameter[0] : parameters;
	}

	public Result getResult(int index)
	{
		return results[index];
	}

	/**
	 * @return the results; none (an empty array) when the element lists none
	 */
	public Result[] getResults()
	{
		return results == null ? new Result[0] : results;
	}
}
