package com.norlabex.common.j2ee.comms.mux;

import com.norlabex.common.comms.SendCommandDescriptor;

/**
 * Encodes the GRASP commands of a multiplexer's channels for the client.
 */
public interface IMuxEncoder
{
	boolean encode(IMuxChannel channel,SendCommandDescriptor mappedGrasp[]);
}
