/*
 * Builds the single command descriptor that tells the client to wake an asynchronous process,
 * carrying the child reference id and the parameter map given at construction. getDescriptorList
 * builds a one-element list on its first call and returns that same list afterwards.
 * createResponse wraps whatever descriptors it is handed in an AsyncProcessWakingEventResponse.
 * getClientController reaches the client through the universal controller.
 */
package com.norlabex.httpClient.events;

import FESI.Data.ESValue;

import com.norlabex.common.client.grasp.ASYNC_PROC_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.j2ee.comms.TransportableEventProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Send generic ASYNC_PROC_Transportable to the browser
 */
public class AsyncProcessWakingEventProcessor extends TransportableEventProcessor implements IEventProcessor
{

    private final String childRefId;
    private final Map<String, ESValue> valueMap;
    private final IUniversalController controller;
    private List<SendCommandDescriptor> commandDescriptors;

    public AsyncProcessWakingEventProcessor(String childRefId, Map<String, ESValue> valueMap, IUniversalController controller)
    {
        this.childRefId = childRefId;
        this.valueMap = valueMap;
        this.controller = controller;
    }

    /**
     * SendCommandDescriptor for ASYNC_PROC_Transportable
     * @param event -> AsyncProcessWakingEvent object from AsyncProcessWakingEventFactory
     * @return List<SendCommandDescriptor> containing an SendCommandDescriptor of ASYNC_PROC_Transportable
     * @throws EventProcessorException
     */
    protected List getDescriptorList(IEvent event) throws EventProcessorException
    {
        // The list is cached in the field, so later calls return the same list and ignore their
        // event argument.
        if (commandDescriptors == null)
        {
            commandDescriptors = new ArrayList<SendCommandDescriptor>();

            int code = 182;
            ASYNC_PROC_Transportable transportable = new ASYNC_PROC_Transportable();
            transportable.setChildRefId(childRefId);
            transportable.setParametersMap(valueMap);
            // Only the child reference id and the parameters identify the process; no URL is sent.
            transportable.setProcessUrl(null);
            commandDescriptors.add( new SendCommandDescriptor(code, new Transportable[] {transportable}));
        }
        return commandDescriptors;
    }

    protected IClientController getClientController()
    {
        // Looked up on each call rather than stored, so it follows whatever client controller the
        // universal controller currently holds.
        return controller.getClientController(); 
    }

    public IEventResponse createResponse(List returnedDescriptors)
    {
        // The list is passed on as given, with no filtering or copying here.
        return new AsyncProcessWakingEventResponse(returnedDescriptors);
    }
}
