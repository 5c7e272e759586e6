/*
 * Carries one named, string-typed parameter of a component on a form under transport code 219.
 * ArrayValues_Transportables nests further parameters of this same kind, so a value can form a
 * tree, and write and read walk it recursively with each element prefixed by its code. The setters
 * only assign, and a string left unset travels as null, which is length -1.
 */
package com.norlabex.common.client.grasp;

public class REPRESENTATION_PARAMETER_Transportable extends Transportable
{
	public REPRESENTATION_PARAMETER_Transportable[] ArrayValues_Transportables;
	public String ComponentName;
	public int FormID;
	public String ParameterName;
	public String Type;
	public String Value;

	public int code()
	{
		return 219;
	}

	public void setArrayValues_Transportables(REPRESENTATION_PARAMETER_Transportable[] arrayValues_Transportables)
	{
		ArrayValues_Transportables = arrayValues_Transportables;
	}

	public void setComponentName(String componentName)
	{
		ComponentName = componentName;
	}

	public void setFormID(int formID)
	{
		FormID = formID;
	}

	public void setParameterName(String parameterName)
	{
		ParameterName = parameterName;
	}

	public void setType(String type)
	{
		Type = type;
	}

	public void setValue(String value)
	{
		Value = value;
	}
}

