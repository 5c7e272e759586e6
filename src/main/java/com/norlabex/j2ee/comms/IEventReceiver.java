/*
 * Argument-free callback; EventQueueObserver calls it on every notification.
 */
package com.norlabex.j2ee.comms;

public interface IEventReceiver {

    void eventReceived();

}
