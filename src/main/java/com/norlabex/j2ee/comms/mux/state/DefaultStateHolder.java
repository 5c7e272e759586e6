package com.norlabex.j2ee.comms.mux.state;

import com.norlabex.common.comms.SendCommandDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Null object pattern implementation of the IMuxStateHolder, merely passes the state
 * value where requested.
 */
public class DefaultStateHolder implements IMuxStateHolder{
    
    /**
     * Merely returns the passed in sendcommandDescriptor.
     */
    public SendCommandDescriptor updateAndReturnCurrentState(int channelID, SendCommandDescriptor descriptor) {
        // The same descriptor object comes back unchanged, so anything passed in is distributed as
        // is.
        return descriptor;
    }

    /**
     * Always returns an empty list.
     */
    public List getStateCleanUpDescriptorsForChannel(int formID, int componentID, int channelID) {
        // A new list on each call, so callers may add to it.
        return new ArrayList();
    }

	/**
	 * Does nothing.
	 */
	public void updateCurrentState(int channelID, SendCommandDescriptor sendCommandDescriptor) {
	}

}
