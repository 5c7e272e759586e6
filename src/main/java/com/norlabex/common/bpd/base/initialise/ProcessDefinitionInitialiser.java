package com.norlabex.common.bpd.base.initialise;

import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.EventDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The initialiser of processes. It also records which events a child process can take: those of
 * its process's event handlers and transitions.
 */
public class ProcessDefinitionInitialiser extends ObjectDefinitionInitialiser
{
    private static final Map<ChildProcess, List<EventDefinition>> eventCapabilities = Collections
            .synchronizedMap(new WeakHashMap<ChildProcess, List<EventDefinition>>());

    /**
     * Records that the child process can take the event; an event recorded already, or a null
     * one, changes nothing.
     */
    public static void addEventCapability(ChildProcess childProcess, EventDefinition eventDefinition)
    {
        if (childProcess == null || eventDefinition == null)
        {
            return;
        }
        synchronized (eventCapabilities)
        {
            List<EventDefinition> events = eventCapabilities.get(childProcess);
            if (events == null)
            {
                events = new ArrayList<EventDefinition>();
                eventCapabilities.put(childProcess, events);
            }
            if (!events.contains(eventDefinition))
            {
                events.add(eventDefinition);
            }
        }
    }
}
