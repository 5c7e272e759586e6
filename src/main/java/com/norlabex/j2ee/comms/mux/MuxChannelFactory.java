/*
 * Chooses the channel class from the readOnly flag: false builds a plain MuxChannel, and true
 * builds a MonitorMuxChannel with the same mux, ID and client interface.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;

public class MuxChannelFactory  {

    public static IMuxChannel createMuxChannel( IMux mux, int channelID, IClientInterface clientInterface, boolean readOnly ) {
        
    	IMuxChannel channel = null;
    	
    	if (!readOnly) {
    		channel = new MuxChannel( mux, channelID, clientInterface );
    	} else {
    		channel = new MonitorMuxChannel( mux, channelID, clientInterface );
    	}
        
        return channel;
    }
}
