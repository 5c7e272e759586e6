package com.norlabex.j2ee.comms.mux.state;

import com.norlabex.common.comms.SendCommandDescriptor;

import java.util.List;

/**
 * Some GRASP doesn't multiplex well.  It's useful to keep some grasp centrally
 * located-as state- so that all channels are updated.
 * <BR>
 * Implementations include FormTreeImageList which keeps track by forms, each channel's
 * list of trees.  It also includes being able to merge these various lists into a single
 * list in order to broadcast them back to the mult users when necessary.
 * <BR>
 * This class is similar to a combination of Observable/Observer or VisitorPattern,
 * interchangible is in the eye of the beholder.
 *
 */
public interface IMuxStateHolder {
	/**
	 * Push the passed in current state grasp into the current state.
	 * @param channelID ID of the channel that's transmitting the particular grasp.
	 * @param sendCommandDescriptor The channel's representation of the grasp.
	 * @return Merged grasp to distribute to other channels, if it's null then no distribution is necessary
	 */
	public SendCommandDescriptor updateAndReturnCurrentState(int channelID, SendCommandDescriptor sendCommandDescriptor);
	
	/**
	 * Given a parent form ID, component ID, and channel ID get a list descriptor(s) in order to be 
	 * able to remove the state affected on the given channel
	 * @param parentFormID 
	 * @param componentID 
	 * @param channelID The current channel ID
	 * @return A list of SendCommandDescriptors to be sent to the client and then transmitted on to the server
	 */
	public List getStateCleanUpDescriptorsForChannel(int parentFormID, int componentID, int channelID);
	
	/**
	 * Pull the current state values into the passed-in sendCommandDescriptor
	 * @param channelID
	 * @param sendCommandDescriptor
	 */
	public void updateCurrentState(int channelID, SendCommandDescriptor sendCommandDescriptor);
}
