package com.norlabex.common.comms;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.client.grasp.Transportable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One GRASP command as it travels between a client and the kernel: a transport code and the
 * transportables that go with it.
 */
public class SendCommandDescriptor implements ISendCommandDescriptor, Serializable
{
	private static final long serialVersionUID = 1L;

	private Integer transportCode;

	private Transportable[] transportables;

	public SendCommandDescriptor()
	{
		this.transportables = new Transportable[0];
	}

	/**
	 * A descriptor for one transportable, under the transportable's own code.
	 */
	public SendCommandDescriptor(Transportable transportable)
	{
		this(transportable.code(), new Transportable[] { transportable });
	}

	public SendCommandDescriptor(int transportCode, Transportable[] transportables)
	{
		this.transportCode = Integer.valueOf(transportCode);
		this.transportables = transportables;
	}

	/**
	 * A descriptor for a list of transportables, under the code of the first one.
	 */
	public SendCommandDescriptor(List transportables)
	{
		this.transportables = (Transportable[]) transportables.toArray(new Transportable[transportables.size()]);
		if (this.transportables.length > 0)
		{
			this.transportCode = Integer.valueOf(this.transportables[0].code());
		}
	}

	@Override
	public Integer getTransportCode()
	{
		return transportCode;
	}

	@Override
	public Transportable[] getTransportables()
	{
		return transportables;
	}

	/**
	 * @return the first transportable, or null when there is none
	 */
	@Override
	public Transportable getTransportable()
	{
		return (transportables == null || transportables.length == 0) ? null : transportables[0];
	}

	@Override
	public List getTransportablesList()
	{
		return transportables == null ? new ArrayList() : new ArrayList(Arrays.asList(transportables));
	}

	@Override
	public String toString()
	{
		return "SendCommandDescriptor[" + transportCode + ", " + Arrays.toString(transportables) + "]";
	}
}
