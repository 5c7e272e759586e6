package com.norlabex.common.channel;

/**
 * The place and size of a component of a form as a client lays it out.
 */
public interface IComponentDescriptor
{
	int getObjectID();

	String getName();

	int getX();

	int getY();

	int getWidth();

	int getHeight();
}
