package com.norlabex.common.j2ee.comms.mux;

import com.norlabex.common.client.grasp.Transportable;

/**
 * Says whether a transportable carries IDs that a mapper maps.
 */
public interface IMappedHandler
{
	boolean isMapped(Transportable t);
}
