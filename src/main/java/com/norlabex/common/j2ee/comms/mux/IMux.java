/*
 * Routes GRASP streams between one client and several channels. Channels are added either for a
 * push interface or for a tree node under a host path, then looked up by ID and removed by ID and
 * remote session. Channel output and client input both pass through the multiplexer, and a
 * separate method handles failed channel output.
 */
package com.norlabex.common.j2ee.comms.mux;

import com.norlabex.j2ee.comms.mux.NoAvailableMuxChannelsException;

import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.j2ee.comms.mux.state.IMuxStateManager;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Multiplexes the GRASP streams of several sessions onto one client.
 */
public interface IMux
{
	/**
	 * Takes a channel's output together with its channel ID and event ID; the boolean result
	 * reports whether the output was handled.
	 */
	boolean handleChannelOutput(int channelID, List unmappedDescriptors, String eventID);

	boolean handleClientInput(IMuxableEvent event);

	/**
	 * Declared to throw NoAvailableMuxChannelsException when no further channel can be added.
	 */
	IMuxChannel addChannel(IClientInterface pushInterface) throws RemoteException, NoAvailableMuxChannelsException;

	IMuxChannel addChannel(String hostNodePath, FormComponentIdentifier formholderID, FormComponentIdentifier treeID, int parentNodeID,boolean readOnly,String sessionID) throws RemoteException;

	IMuxChannel getChannel(int channelID);

	IMuxChannel getMasterChannel();

	/**
	 * Receives the descriptors that failed, the event ID, the channel and a reason text.
	 */
	void handleChannelFailure(SendCommandDescriptor[] descriptors, String eventID, int channelID, String reason);

	void setUniversalController(IUniversalController controller);

	void setMuxStateManager(IMuxStateManager manager);

	void removeChannel(int channelID, String remoteSessionID);

	void cleanUp();
}
