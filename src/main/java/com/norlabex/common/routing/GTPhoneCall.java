package com.norlabex.common.routing;

import java.io.Serializable;

/**
 * A phone call, by the ID the PBX gives it.
 */
public class GTPhoneCall implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String ID;

	public GTPhoneCall(String id)
	{
		this.ID = id;
	}

	public static String getTypeName()
	{
		return "GTPhoneCall";
	}

	@Override
	public String toString()
	{
		return ID;
	}
}
