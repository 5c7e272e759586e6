/*
 * Names a control setting by form and window ID, with its name, type and value as strings. Only
 * the two IDs have getters.
 */
package com.norlabex.common.client.grasp;

public class CONTROL_SETTING_Transportable extends Transportable
{
	public int FormID;
	public String Name;
	public String Type;
	public String Value;
	public String WindowID;

	public int code()
	{
		return 85;
	}

	public int getFormID()
	{
		return FormID;
	}

	public String getWindowID()
	{
		return WindowID;
	}
}

