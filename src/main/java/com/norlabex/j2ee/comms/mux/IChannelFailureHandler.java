package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.SendCommandDescriptor;

/**
 * A handler of failures sending to Channels.
 */
public interface IChannelFailureHandler
{

    /**
     * Receives the commands, transaction ID and target channel of a failed send, with the error
     * text.
     */
    public void handleChannelFailure(
        SendCommandDescriptor descriptors[],
        String transactionID,
        int targetChannel,
        String errorMessage);

}
