/*
 * A named header with an array of HEADER_VALUE_Transportable values. Both are set through setters,
 * and the array is stored as given, not copied. code() is always 157.
 */
package com.norlabex.common.client.grasp;

public class HEADER_Transportable extends Transportable
{
	public String Name;
	public HEADER_VALUE_Transportable[] Values_Transportables;

	public int code()
	{
		return 157;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public void setValues_Transportables(HEADER_VALUE_Transportable[] values_Transportables)
	{
		Values_Transportables = values_Transportables;
	}
}

