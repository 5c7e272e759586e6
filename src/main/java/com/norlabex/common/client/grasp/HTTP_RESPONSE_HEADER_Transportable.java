/*
 * Carries a content length, content type, location and status character under transport code 213.
 */
package com.norlabex.common.client.grasp;

public class HTTP_RESPONSE_HEADER_Transportable extends Transportable
{
	public int ContentLength;
	public String ContentType;
	public String Location;
	public char StatusFlag;

	public int code()
	{
		return 213;
	}
}

