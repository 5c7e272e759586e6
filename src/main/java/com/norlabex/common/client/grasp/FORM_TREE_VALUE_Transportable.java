/*
 * One tree node: node and parent IDs, value, image ID, flags and object name, addressed by form
 * and object ID. Only NodeID has a getter and only Flags has a setter.
 */
package com.norlabex.common.client.grasp;

public class FORM_TREE_VALUE_Transportable extends Transportable
{
	public int Flags;
	public int FormID;
	public int ImageID;
	public int NodeID;
	public int ObjectID;
	public String ObjectName;
	public int ParentID;
	public String Value;

	public int code()
	{
		return 210;
	}

	public int getNodeID()
	{
		return NodeID;
	}

	public void setFlags(int flags)
	{
		Flags = flags;
	}
}

