/*
 * Holds a data graph's nodes, the mappings between them, its parameter and result nodes and its
 * exception handling, all filled by the converter.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataGraph</code> of the business process model.
 */
public class DataGraph extends Definition
{
	private ExceptionHandler[] exceptionHandlers;
	private int exceptionStrategy;
	private DataMapping[] mappings;
	private DataNode[] nodes;
	private ParameterDataNode parameterNode;
	private ResultDataNode resultNode;

	public ExceptionHandler[] getExceptionHandlers()
	{
		return exceptionHandlers;
	}

	public int getExceptionStrategy()
	{
		return exceptionStrategy;
	}

	/**
	 * Returns a new empty array when no mappings were read, so callers can loop without a null
	 * check; getExceptionHandlers returns null instead.
	 */
	public DataMapping[] getMappings()
	{
		return mappings == null ? new DataMapping[0] : mappings;
	}

	public DataNode[] getNodes()
	{
		return nodes == null ? new DataNode[0] : nodes;
	}

	public ParameterDataNode getParameterNode()
	{
		return parameterNode;
	}

	public ResultDataNode getResultNode()
	{
		return resultNode;
	}
}
