/*
 * Carries an object name, a form ID and raw data bytes under transport code 123.
 */
package com.norlabex.common.client.grasp;

public class SO_MESSAGE_Transportable extends Transportable
{
	public byte[] Data;
	public int FormID;
	public String ObjectName;

	public int code()
	{
		return 123;
	}
}

