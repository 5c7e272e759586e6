/*
 * One session's channel. It carries its ID, its push interface, its session proxy and its mapper
 * manager, converts GRASP descriptor arrays in both directions, and reports whether a given stream
 * belongs to it.
 */
package com.norlabex.common.j2ee.comms.mux;

import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.ISessionProxy;
import com.norlabex.common.comms.SendCommandDescriptor;

/**
 * One session's channel within a multiplexer.
 */
public interface IMuxChannel
{
	IClientInterface getPushInterface();

	int getChannelID();

	/**
	 * Declared to throw SessionProxyException when the channel cannot be linked to the given
	 * session proxy.
	 */
	void setSessionProxy(ISessionProxy sessionProxy) throws SessionProxyException;

	boolean sendGrasp(SendCommandDescriptor[] descriptors, String eventID);

	boolean isGraspForChannel(SendCommandDescriptor[] graspStream);

	SendCommandDescriptor[] mapGrasp(SendCommandDescriptor[] grasp);

	SendCommandDescriptor[] unmapGrasp(SendCommandDescriptor[] grasp);

	void setMapperManager(IMapperManager mapperManager);

	IMapperManager getMapperManager();

	String getHostNodePath();

	void setHostNodePath(String hostNodePath);

	void cleanup();

	boolean isActive();

	void stopListening();
}
