/*
 * Holds one client event as public fields. Getters cover the type and the three IDs, while Param1
 * and Param2 are read from the fields. EventType names some type values, such as 4 for ACTION.
 */
package com.norlabex.common.client.grasp;

public class CLIENT_EVENT_Transportable extends Transportable
{
	public int EventType;
	public int ObjectID;
	public String Param1;
	public String Param2;
	public int ParentID;
	public int SubObjectID;

	public int code()
	{
		return 128;
	}

	public int getEventType()
	{
		return EventType;
	}

	public int getObjectID()
	{
		return ObjectID;
	}

	public int getParentID()
	{
		return ParentID;
	}

	public int getSubObjectID()
	{
		return SubObjectID;
	}
}

