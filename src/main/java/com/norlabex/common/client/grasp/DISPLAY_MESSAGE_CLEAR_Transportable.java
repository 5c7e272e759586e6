/*
 * Locates a display message by form, group and object ID, with setters only. Unlike
 * DISPLAY_MESSAGE_Transportable, it carries no Value.
 */
package com.norlabex.common.client.grasp;

public class DISPLAY_MESSAGE_CLEAR_Transportable extends Transportable
{
	public int FormID;
	public int GroupID;
	public int ObjectID;

	public int code()
	{
		return 175;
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
}

