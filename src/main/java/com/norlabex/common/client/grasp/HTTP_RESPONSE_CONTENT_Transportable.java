/*
 * Carries a byte array and a status character under transport code 212.
 */
package com.norlabex.common.client.grasp;

public class HTTP_RESPONSE_CONTENT_Transportable extends Transportable
{
	public byte[] Content;
	public char StatusFlag;

	public int code()
	{
		return 212;
	}
}

