/*
 * A custom component's value and properties string, keyed by form and object ID, as public fields
 * only.
 */
package com.norlabex.common.client.grasp;

public class FORM_CUSTOM_COMPONENT_VALUE_Transportable extends Transportable
{
	public int FormID;
	public int ObjectID;
	public String Properties;
	public String Value;

	public int code()
	{
		return 206;
	}
}

