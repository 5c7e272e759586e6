/*
 * A generic form object with position, name and event bits all inherited. It adds only code() 122.
 */
package com.norlabex.common.client.grasp;

public class FORM_OBJECT_Transportable extends EventComponentTransportable
{
	public int code()
	{
		return 122;
	}
}

