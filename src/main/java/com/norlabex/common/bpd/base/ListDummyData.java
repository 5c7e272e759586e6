/*
 * Holds a list name and its dummy objects.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ListDummyData</code> of the business process model.
 */
public class ListDummyData extends Definition
{
	private String listName;
	private ObjectDummyData[] objects;

	public String getListName()
	{
		return listName;
	}

	public int getNumberObjects()
	{
		return objects == null ? 0 : objects.length;
	}

	public ObjectDummyData getObject(int index)
	{
		// Throws when objects is null or when index is outside 0 to getNumberObjects() minus one.
		return objects[index];
	}
}
