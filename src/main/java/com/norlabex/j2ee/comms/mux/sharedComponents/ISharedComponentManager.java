package com.norlabex.j2ee.comms.mux.sharedComponents;

import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.FormComponentIdentifier;

import java.util.List;

/**
 * Manages a single shared component has methods to extract, inject and clean
 * out component contents
 */
public interface ISharedComponentManager {
	/**
	 * retrieves an appropriate set of low level process contents based on
	 * component type. JUST FOR TRANSMISSION TO CLIENT
	 */
	public SendCommandDescriptor getComponentContents();

	/**
	 * injects low level component grasp into the component, JUST FOR
	 * TRANSMISSION FROM CLIENT
	 */
	public void injectComponentContents(int channelID,
			SendCommandDescriptor commandDescriptor);

	/**
	 * Discards all of the components contents
	 */
	public void removeComponentContents(int channelID);

	/**
	 * Return the identifier for the component being shared in this manager
	 */
	public FormComponentIdentifier getComponentIdentifier();

	/**
	 * Gets the current set of state changing descriptors that can be used to
	 * get the above component back into it's simplest state - INCLUDING LOW
	 * LEVEL (non-muxed) DESCRIPTORS
	 * 
	 * @return A list of SendCommandDescriptors to be sent to the client and then transmitted on to the server
	 */
	public List getCleanupGrasp(int channelID);
}
