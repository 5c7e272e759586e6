package com.norlabex.common.client.grasp.utils;

import com.norlabex.common.client.grasp.Transportable;

import java.lang.reflect.Field;

/**
 * Reads a public field of a transportable by name.
 */
public class TransportableAttributeReader
{
	/**
	 * @return the value of the transportable's public field
	 * @throws NoSuchFieldException when the transportable has no such field
	 */
	public static Object readAttributeValue(String name, Transportable transportable) throws NoSuchFieldException, IllegalAccessException
	{
		Field field = transportable.getClass().getField(name);
		return field.get(transportable);
	}
}
