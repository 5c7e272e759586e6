/*
 * One named parameter of a posted event, with a string value and an int type. It is filled through
 * setters and read from the public fields.
 */
package com.norlabex.common.client.grasp;

public class EVENT_PARAMETER_Transportable extends Transportable
{
	public String Name;
	public int Type;
	public String Value;

	public int code()
	{
		return 203;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public void setType(int type)
	{
		Type = type;
	}

	public void setValue(String value)
	{
		Value = value;
	}
}

