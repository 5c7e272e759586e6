package com.norlabex.j2ee.comms.asyncManager;

import FESI.Data.ESValue;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.j2ee.comms.asyncManager.strategies.ProcessListCreator;

import java.util.Map;

/**
 * There are two ways in. One process can go straight to the thread pool, or a batch can be queued
 * for a background thread that submits its processes in order.
 */
public interface AsynchronousManager {
    
    /**
     * Method for processing incoming {@code executeAsynchronously} event
     * as asynchronous event on determined thread from threadPool.
     *
     * @param childProcessRef ID of where event had to be fire
     * @param processToRun    process URL which had to be ran
     * @param fields          Map of incoming fields
     * @param controller      Process Controller: Used later on to fire asynchronously event back
     *                        to the process Controller
     */
    public void processAsAsynchronous(final String childProcessRef,
                               final String processToRun,
                               final Map<String, ESValue> fields,
                               final IUniversalController controller);
    
    
    /**
     * Method for adding incoming events from Process Controller to the waiting Queue
     * (where they wait in order to be taken by the process and executed in Thread Pool).
     *
     * @param obj ProcessListCreator: Object containing fields which had to be converted to processes.
     */
    public void addEventToQueue(ProcessListCreator obj);

}
