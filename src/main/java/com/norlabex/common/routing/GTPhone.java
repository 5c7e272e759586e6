package com.norlabex.common.routing;

import java.io.Serializable;

/**
 * A phone: its type (the kind of device or address) and its URI (an
 * extension, a number or a SIP address).
 */
public class GTPhone implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String type;
	public String uri;

	public GTPhone(String type, String uri)
	{
		this.type = type;
		this.uri = uri;
	}

	/**
	 * @return the name scripts know this type by
	 */
	public static String getTypeName()
	{
		return "GTPhone";
	}

	@Override
	public String toString()
	{
		return type + ":" + uri;
	}
}
