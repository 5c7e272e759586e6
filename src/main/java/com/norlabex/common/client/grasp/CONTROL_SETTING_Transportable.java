package com.norlabex.common.client.grasp;

public class CONTROL_SETTING_Transportable extends Transportable
{
	public Integer FormID;
	public String Name;
	public String Type;
	public String Value;
	public String WindowID;

	public int code()
	{
		return 85;
	}

	public Integer getFormID()
	{
		return FormID;
	}

	public String getWindowID()
	{
		return WindowID;
	}
}

