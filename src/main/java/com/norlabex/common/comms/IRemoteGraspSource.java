package com.norlabex.common.comms;

/**
 * A source of GRASP commands from a remote session, handed on to the local session.
 */
public interface IRemoteGraspSource
{
	void onGrasp(SendCommandDescriptor[] commandDescriptors, String eventID);

	void stop();
}
