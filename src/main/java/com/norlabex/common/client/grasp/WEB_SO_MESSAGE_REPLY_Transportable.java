/*
 * Carries the result string of a named method on a named object under transport code 230.
 */
package com.norlabex.common.client.grasp;

public class WEB_SO_MESSAGE_REPLY_Transportable extends Transportable
{
	public String MethodName;
	public String ObjectName;
	public String Result;

	public int code()
	{
		return 230;
	}
}

