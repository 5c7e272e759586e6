package com.norlabex.j2ee.comms.mux.state;

import com.norlabex.common.comms.SendCommandDescriptor;

import java.util.List;

/**
 * Manages state in a multiplexed environment.  Usually called from plugins
 * 
 */
public interface IMuxStateManager {
	/**
	 * Request the grasp into a manager instance, it will be routed to the
	 * appropriate holders and transformed appropriately
	 * 
	 * @param channelID Channel that's processing the grasp
	 * @param sendCommandDescriptor Encapsulated grasp
	 * @return an array of SendCommandDescriptors to pass to the state holders
	 */
	public SendCommandDescriptor[] updateAndReturnCurrentState(int channelID, SendCommandDescriptor[] sendCommandDescriptor);
	
	/**
	 * Update the current state information from the state holders
	 * @param channelID the channel being processed
	 * @param sendCommandDescriptor An array of contents to push into
	 */
	public void updateCurrentState(int channelID, SendCommandDescriptor[] sendCommandDescriptor);
	
	/**
	 * Request to cleanup a particular form ID, component ID and channel ID array.  How the exact
	 * "cleanup descriptors" are added is implementation specific.
	 * @param parentFormID
	 * @param componentID
	 * @param channelID
	 * @return A List of descriptors that have been used to cleanup the state
	 */
	public List cleanUpChannel(int parentFormID, int componentID, int channelID);
	
	/**
	 * Adds a formStateHolder to the manager.  If the holderID is -1, it is considered to add the "defaultState"
	 */
	public void addStateHolder(Integer holderID, IMuxStateHolder formStateHolder);
	
	//holderID value to add a form state Holder that should always be applied
	public static Integer DEFAULT_HOLDER_INTEGER = -1;
}
