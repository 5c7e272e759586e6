/*
 * Carries a Subscribe int, a subscriber ID and a subscriber session ID under transport code 226.
 */
package com.norlabex.common.client.grasp;

public class SUBSCRIBE_Transportable extends Transportable
{
	public int Subscribe;
	public String SubscriberID;
	public String SubscriberSessionID;

	public int code()
	{
		return 226;
	}
}

