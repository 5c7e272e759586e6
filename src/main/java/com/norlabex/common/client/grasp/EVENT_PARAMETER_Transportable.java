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

	public String setType(int arg0)
	{
		Type = arg0;
	}

	public void setValue(String value)
	{
		Value = value;
	}
}

