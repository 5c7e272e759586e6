/*
 * An update to a list component addressed by form and object ID. It has the same fields as
 * FORM_LIST_VALUE_Transportable plus UpdateType, which is the only field with a setter.
 */
package com.norlabex.common.client.grasp;

public class FORM_LIST_UPDATE_Transportable extends Transportable
{
	public int ClickCount;
	public int FormID;
	public int LinePos;
	public int Multi;
	public int ObjectID;
	public String OptionListIDs;
	public int Selected;
	public int UpdateType;
	public String Value;
	public String ViewName;

	public int code()
	{
		return 173;
	}

	/**
	 * The getters cover form, object, line position and value. The selection, click count and view
	 * fields are read directly.
	 */
	public int getFormID()
	{
		return FormID;
	}

	public int getLinePos()
	{
		return LinePos;
	}

	public int getObjectID()
	{
		return ObjectID;
	}

	public String getValue()
	{
		return Value;
	}

	public void setUpdateType(int updateType)
	{
		UpdateType = updateType;
	}
}

