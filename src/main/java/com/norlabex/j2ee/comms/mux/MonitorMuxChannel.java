/*
 * Narrows a mux channel for monitor sessions by filtering what reaches the grasp link, using the
 * transport code of the first descriptor. A client event is answered at once with a success
 * response, sent back through the mux on this channel. Code 16 goes through the parent's grasp
 * link path. Any other code is dropped while success is still reported.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.STR_RESPONSE_Transportable;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.j2ee.comms.mux.IMux;

import java.util.ArrayList;
import java.util.List;

/**
 * Mux channel used for monitor sessions.
 */
public class MonitorMuxChannel extends MuxChannel
{

    public MonitorMuxChannel(IMux mux, int channelId, IClientInterface pushInterface)
    {
        super(mux, channelId, pushInterface);
    }


    /**
     * Client events (code 128) are answered directly with a response, code 16
     * goes to the grasp link, any other code is dropped.
     */
    protected boolean sendToGraspLink(SendCommandDescriptor descriptors[], String transactionId)
    {
        // Starts true, so an unmatched code reports success even though nothing is sent.
        boolean graspSent = true;
        // Only descriptors[0] is checked, so the array needs at least one element.
        if (descriptors[0].getTransportCode().intValue() == 128)
        {
            CLIENT_EVENT_Transportable transportable = (CLIENT_EVENT_Transportable) descriptors[0].getTransportable();
            graspSent = this.sendStrResponse(transactionId, transportable);
        }
        else if (descriptors[0].getTransportCode().intValue() == 16)
        {
            graspSent = super.sendToGraspLink(descriptors, transactionId);
        }
        return graspSent;
    }

    private boolean sendStrResponse(String transactionId, CLIENT_EVENT_Transportable transportable)
    {
        // The reply marks success with code 1 and empty supplemental text, and echoes the event's
        // type as its CommandID.
        STR_RESPONSE_Transportable response = new STR_RESPONSE_Transportable();
        response.SuccessCode = 1;
        response.Supplemental = "";
        response.MessageType = 128;
        response.CommandID = transportable.getEventType();
        List listDescriptors = new ArrayList();
        listDescriptors.add(new SendCommandDescriptor(response));
        // The result of handleChannelOutput becomes the return value, so failed output reports the
        // event as not sent.
        return this.mux.handleChannelOutput(this.channelID, listDescriptors, transactionId);
    }

}
