/*
 * Carries a string value for a form, group and object ID. Every field has a setter but only FormID
 * has a getter, so the rest are read from the public fields.
 */
package com.norlabex.common.client.grasp;

public class DISPLAY_MESSAGE_Transportable extends Transportable
{
	public int FormID;
	public int GroupID;
	public int ObjectID;
	public String Value;

	public int code()
	{
		return 174;
	}

	public int getFormID()
	{
		return FormID;
	}

	public void setFormID(int formID)
	{
		FormID = formID;
	}

	public void setGroupID(int groupID)
	{
		GroupID = groupID;
	}

	public void setObjectID(int objectID)
	{
		ObjectID = objectID;
	}

	public void setValue(String value)
	{
		Value = value;
	}
}

