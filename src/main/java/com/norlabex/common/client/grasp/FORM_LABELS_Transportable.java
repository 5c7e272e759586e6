/*
 * A labels component with the position and name fields of FormItemTransportable but no event bits.
 * code() is always 44.
 */
package com.norlabex.common.client.grasp;

public class FORM_LABELS_Transportable extends FormItemTransportable
{
	public int code()
	{
		return 44;
	}
}

