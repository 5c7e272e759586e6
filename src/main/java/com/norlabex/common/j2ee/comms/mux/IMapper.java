package com.norlabex.common.j2ee.comms.mux;

import com.norlabex.common.comms.SendCommandDescriptor;

/**
 * Maps the IDs in the GRASP commands of one channel to and from the IDs the multiplexed client sees.
 */
public interface IMapper
{
	int getMappedID(int originalID);

	SendCommandDescriptor map(SendCommandDescriptor originalStream);

	SendCommandDescriptor unmap(SendCommandDescriptor graspStream);

	FormComponentIdentifier getMappedComponentIdentifier();

	int getOriginalID(int mappedID);
}
