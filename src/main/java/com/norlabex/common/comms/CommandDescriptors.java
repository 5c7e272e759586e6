package com.norlabex.common.comms;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.client.grasp.Transportable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The command descriptors a client session has queued for its client. Additions lock the list, as
 * the readers that copy and clear it do.
 */
public class CommandDescriptors extends ArrayList<ISendCommandDescriptor>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Queues one descriptor holding all the transportables under the given code.
	 */
	public void addTransportables(int transportCode, Transportable[] transportables)
	{
		synchronized (this)
		{
			add(new SendCommandDescriptor(transportCode, transportables));
		}
	}

	/**
	 * Queues one descriptor per transportable, each under its own code.
	 */
	public void addTransportables(Transportable[] transportables)
	{
		synchronized (this)
		{
			for (int i = 0; i < transportables.length; i++)
			{
				add(new SendCommandDescriptor(transportables[i]));
			}
		}
	}

	/**
	 * Queues one descriptor per transportable of the list, each under its own code.
	 */
	public void addTransportablesList(List transportables)
	{
		synchronized (this)
		{
			for (Iterator it = transportables.iterator(); it.hasNext();)
			{
				add(new SendCommandDescriptor((Transportable) it.next()));
			}
		}
	}
}
