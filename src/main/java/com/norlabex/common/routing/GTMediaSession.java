/*
 * Holds a media session ID fixed at construction; getTypeName returns the literal GTMediaSession.
 * Nothing checks the ID for null.
 */
package com.norlabex.common.routing;

import java.io.Serializable;

/**
 * A media session, by its ID.
 */
public class GTMediaSession implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String id;

	public GTMediaSession(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public static String getTypeName()
	{
		return "GTMediaSession";
	}
}
