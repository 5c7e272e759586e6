package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.IMuxChannel;
import com.norlabex.common.util.logging.ShipsLog;

/**
 * Demaps client grasp into kernel IDs and sends it on the chosen channel.
 */
public class MuxDecoder {

    //~--- constructors -----------------------------------------------------------------------

    public MuxDecoder() {
    }

    //~--- methods -------------------------------------------------------------------------

    /**
     * @param channel the channel the client grasp belongs to
     * @param clientGraspStream the descriptors received from the client
     * @param eventID the ID of the originating event
     * @return boolean - true if the client event was successfully decoded, otherwise false
     */
    public boolean decode(IMuxChannel channel,SendCommandDescriptor[] clientGraspStream,String eventID) {
    	// A null result means the grasp could not be demapped, and nothing is sent.
    	SendCommandDescriptor[] kernelGraspStream = channel.unmapGrasp(clientGraspStream);
    	
    	if (kernelGraspStream != null) {
	        
	        //send unmapped descriptors to kernel
	        boolean clientDecoded;
	        
	        // A false here may already have removed the channel through the mux failure path.
	        if (channel.sendGrasp(kernelGraspStream,eventID)) {
	            clientDecoded = true;
	            ShipsLog.out.asDebug("MuxDecoder channel [" + channel.getChannelID() + 
	                                  "] sent  num SendCommandDescriptors [" + clientGraspStream.length + "]");
	        } else {
	            clientDecoded = false;
	            ShipsLog.out.asError("MDC-20: Channel [" + channel.getChannelID() + "]");
	        }
	        
	        return (clientDecoded);
    	} else {
    		return false;
    	}
    	
    }
}
