package com.norlabex.httpClient.utils;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.httpClient.events.IAJAXRequestProcessor;

import java.io.IOException;

/**
 * Interface used to encode HTTPClient commands into a JSON format. 
 * Also provides a means of processing internal commands.
 * 
 */
public interface IJSONEncoder {

    /**
     * Process internally encodable commands.
     * 
     * @param sessionState
     *            The ISessionState
     * @param commandDescriptors
     *            The final command descriptors
     * @param request The IAJAXRequestProcessor
     * @param pageBuilder The IPageBuilder
     * @return Any internally processed commands
     * @throws IOException
     */
    ISendCommandDescriptorsList processCommandDescriptors(
            final ISessionState sessionState,
            final ISendCommandDescriptorsList commandDescriptors,
            final IAJAXRequestProcessor request, IPageBuilder pageBuilder) throws IOException;

    /**
     * Send the {@link ISendCommandDescriptorsList} in the specified format.
     * 
     * @param commandDescriptors
     *            The final command descriptors
     * @param request
     *            The {@link IAJAXRequestProcessor}
     * @return Any commands that could not be processed any other way
     * @throws IOException
     *             errors writing to the response writer
     */
    ISendCommandDescriptorsList sendCommandDescriptors(
            ISendCommandDescriptorsList commandDescriptors,
            IAJAXRequestProcessor request) throws IOException;

}
