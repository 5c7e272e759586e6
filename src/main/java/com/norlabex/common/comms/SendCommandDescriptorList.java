/*
 * An ArrayList of ISendCommandDescriptor that also satisfies ISendCommandDescriptorsList, with the
 * same three constructors as ArrayList.
 */
package com.norlabex.common.comms;

import com.norlabex.common.channel.ISendCommandDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of command descriptors.
 */
public class SendCommandDescriptorList extends ArrayList<ISendCommandDescriptor> implements ISendCommandDescriptorsList
{
	private static final long serialVersionUID = 1L;

	public SendCommandDescriptorList()
	{
		super();
	}

	/**
	 * The elements are copied in the given list's iteration order. A null list throws
	 * NullPointerException, as ArrayList's copy constructor does.
	 */
	public SendCommandDescriptorList(List descriptors)
	{
		super(descriptors);
	}

	public SendCommandDescriptorList(int initialCapacity)
	{
		super(initialCapacity);
	}
}
