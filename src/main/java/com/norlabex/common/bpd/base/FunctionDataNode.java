/*
 * A DataNode holding a method name, a parameter names string, a list parameter name and the flags
 * classMethod and iterating; only getters exist here, so the values default to null and false.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FunctionDataNode</code> of the business process model.
 */
public class FunctionDataNode extends DataNode
{
	private boolean classMethod;
	private boolean iterating;
	private String listParameterName;
	private String methodName;
	private String parameterNames;

	public boolean getClassMethod()
	{
		return classMethod;
	}

	public boolean getIterating()
	{
		return iterating;
	}

	public String getListParameterName()
	{
		return listParameterName;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public String getParameterNames()
	{
		return parameterNames;
	}
}
