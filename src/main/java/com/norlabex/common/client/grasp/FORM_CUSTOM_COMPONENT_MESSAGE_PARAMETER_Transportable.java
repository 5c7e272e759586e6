/*
 * One string parameter of a custom component message, an element of that message's
 * Parameters_Transportables array.
 */
package com.norlabex.common.client.grasp;

public class FORM_CUSTOM_COMPONENT_MESSAGE_PARAMETER_Transportable extends Transportable
{
	public String Parameter;

	public int code()
	{
		return 205;
	}

	public void setParameter(String parameter)
	{
		Parameter = parameter;
	}
}

