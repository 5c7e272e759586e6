/*
 * Carries a command ID, message type, success code and a supplemental string and int under
 * transport code 71.
 */
package com.norlabex.common.client.grasp;

public class STR_RESPONSE_Transportable extends Transportable
{
	public int CommandID;
	public int MessageType;
	public int SuccessCode;
	public String Supplemental;
	public int SupplementalInt;

	public int code()
	{
		return 71;
	}
}

