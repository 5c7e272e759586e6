package com.norlabex.interactionManager;

import java.io.Serializable;

/**
 * A setting passed to a channel provider: a key and its value.
 */
public class KeyValuePair implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String key;
	private final String value;

	public KeyValuePair(String key, String value)
	{
		this.key = key;
		this.value = value;
	}

	public String getKey()
	{
		return key;
	}

	public String getValue()
	{
		return value;
	}

	@Override
	public String toString()
	{
		return key + "=" + value;
	}
}
