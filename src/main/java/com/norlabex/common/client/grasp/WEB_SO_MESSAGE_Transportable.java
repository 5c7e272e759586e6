/*
 * Carries a call of a named method on a named object of a form under transport code 151, with its
 * parameters and HasResult both held as strings. The getters and setters only read or assign
 * fields and check nothing, and any string left unset travels as null, which is length -1.
 */
package com.norlabex.common.client.grasp;

public class WEB_SO_MESSAGE_Transportable extends Transportable
{
	public int FormID;
	public String HasResult;
	public String MethodName;
	public String ObjectName;
	public String Parameters;

	public int code()
	{
		return 151;
	}

	public int getFormID()
	{
		return FormID;
	}

	public String getObjectName()
	{
		return ObjectName;
	}

	public void setHasResult(String hasResult)
	{
		HasResult = hasResult;
	}

	public void setMethodName(String methodName)
	{
		MethodName = methodName;
	}

	public void setObjectName(String objectName)
	{
		ObjectName = objectName;
	}

	public void setParameters(String parameters)
	{
		Parameters = parameters;
	}
}

