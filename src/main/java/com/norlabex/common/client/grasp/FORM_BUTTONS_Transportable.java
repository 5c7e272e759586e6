/*
 * A buttons component. Position and name come from FormItemTransportable and event bits from
 * EventComponentTransportable; this class only adds code() 45.
 */
package com.norlabex.common.client.grasp;

public class FORM_BUTTONS_Transportable extends EventComponentTransportable
{
	public int code()
	{
		return 45;
	}
}

