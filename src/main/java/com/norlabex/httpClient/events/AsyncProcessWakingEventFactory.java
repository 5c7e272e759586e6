package com.norlabex.httpClient.events;

import FESI.Data.ESValue;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventProcessor;

import java.util.Map;

/**
 * Factory to create AsyncProcessWakingEvent
 */
public class AsyncProcessWakingEventFactory
{

    /**
     * Private so the class is used only through its static method.
     */
    private AsyncProcessWakingEventFactory()
    {
    }

    /**
     * Create the event waking the asynchronous process with the given child reference id.
     *
     * @param childRefId
     * @param valueMap
     * @param controller
     *
     * @return an AsyncProcessWakingEvent with an AsyncProcessWakingEventProcessor.
     */
    public static IEvent createEvent(String childRefId, Map<String,ESValue> valueMap, IUniversalController controller )
    {
        // Each call builds a new processor, so the cached descriptor list belongs to this one
        // event.
        IEventProcessor eventProcessor = new AsyncProcessWakingEventProcessor(childRefId, valueMap, controller);
        return new AsyncProcessWakingEvent(eventProcessor);
    }




}
