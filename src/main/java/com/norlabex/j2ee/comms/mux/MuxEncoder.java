/*
 * Turns a mapped descriptor array into a list and hands it to the subclass's sendOutput, whose
 * result encode returns. The channel is used only to name its ID in the trace line.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.common.j2ee.comms.mux.IMuxEncoder;

import java.util.Arrays;
import java.util.List;

public abstract class MuxEncoder implements IMuxEncoder {

    //~--- constructors -----------------------------------------------------------------------

    public MuxEncoder() {
    }

    //~--- methods -------------------------------------------------------------------------

    /**
     * @see com.norlabex.common.j2ee.comms.mux.IMuxEncoder#encode(com.norlabex.common.j2ee.comms.mux.IMuxChannel, com.norlabex.common.comms.SendCommandDescriptor[])
     */
    public boolean encode(IMuxChannel channel,SendCommandDescriptor mappedGrasp[]) {
        
        // Writes to standard output rather than ShipsLog, on every call.
        System.out.println("MuxEncoder.encode: encoding output to client - output received on channel [" + channel.getChannelID() + "]");
        
        return this.sendOutput(Arrays.asList(mappedGrasp));
    }

    /**
     * @param descriptors
     */
    protected abstract boolean sendOutput(List descriptors);
}
