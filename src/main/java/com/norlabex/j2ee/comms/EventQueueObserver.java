/*
 * Bridges java.util.Observable notifications to an IEventReceiver: every update, whatever its
 * source or argument, logs at debug and calls eventReceived.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.util.logging.ShipsLog;

import java.util.Observable;
import java.util.Observer;

public class EventQueueObserver
        implements Observer {
    private final IEventReceiver controller;

    public EventQueueObserver(IEventReceiver ucc) {
        this.controller = ucc;
    }

    @Override
    public void update(Observable observable, Object args) {
        ShipsLog.out.asDebug("Received notification from queue");
        controller.eventReceived();

    }
}
