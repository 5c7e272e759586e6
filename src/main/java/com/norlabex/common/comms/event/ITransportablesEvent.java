package com.norlabex.common.comms.event;

import com.norlabex.common.client.grasp.Transportable;

/**
 * An event that carries GRASP transportables from a client.
 */
public interface ITransportablesEvent extends IEvent
{
	int getTransportCode();

	Transportable[] getTransports();
}
