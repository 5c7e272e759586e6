/*
 * A navigation node that calls a method. It holds the method name, the parameter fields, a record
 * definition reference and two flags, builtIn and classMethod, all read-only here.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ExecutableFunctionNode</code> of the business process model.
 */
public class ExecutableFunctionNode extends ExecutableNavigationNode
{
	private boolean builtIn;
	private boolean classMethod;
	private String methodName;
	/**
	 * Holds field definitions, not plain strings, despite the field's name.
	 */
	private FieldDefinition[] parameterNames;
	private RecordDefinitionReference recordDef;

	public boolean getBuiltIn()
	{
		return builtIn;
	}

	public boolean getClassMethod()
	{
		return classMethod;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public FieldDefinition[] getParameterNames()
	{
		return parameterNames;
	}

	public RecordDefinitionReference getRecordDef()
	{
		return recordDef;
	}
}
