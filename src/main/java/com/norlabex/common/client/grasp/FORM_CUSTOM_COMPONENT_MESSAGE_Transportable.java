/*
 * A method call for a custom component: the method name, the form and object IDs, and string
 * parameters in array order. It has setters only, and code() is always 176.
 */
package com.norlabex.common.client.grasp;

public class FORM_CUSTOM_COMPONENT_MESSAGE_Transportable extends Transportable
{
	public int FormID;
	public String MethodName;
	public int ObjectID;
	public FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable[] Parameters_Transportables;

	public int code()
	{
		return 176;
	}

	public void setFormID(int formID)
	{
		FormID = formID;
	}

	public void setMethodName(String methodName)
	{
		MethodName = methodName;
	}

	public void setObjectID(int objectID)
	{
		ObjectID = objectID;
	}

	/**
	 * Stores the given array itself, not a copy, so changes made to the array afterwards show in
	 * this message.
	 */
	public void setParameters_Transportables(FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable[] parameters_Transportables)
	{
		Parameters_Transportables = parameters_Transportables;
	}
}

