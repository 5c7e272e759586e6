/*
 * An event type that adds respondToDevice to the plain IEvent contract.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.comms.event.IEvent;

public interface ILocalEvent extends IEvent {
    public void respondToDevice();
}
