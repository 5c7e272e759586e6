/*
 * A decoration that can write itself out as one string.
 */
package com.norlabex.common.channel.configuration;

public interface IDecoration
{
	String serializeToString();
}

