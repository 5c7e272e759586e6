/*
 * Root of the call event messages: it holds the event cause, which subclasses that carry it fill
 * during unpack, and renders it as the "EventCause: n" line that subclass logs append last.
 */
package com.norlabex.interactionManager.providers.cisco.express.messages.callEvents;

import com.norlabex.interactionManager.providers.cisco.express.messages.UCCXRawMessage;

public class BaseEvent extends UCCXRawMessage {

    protected int eventCause;


    public BaseEvent(byte[] message) {
        super(message);
    }


    public final int getEventCause() {
        return eventCause;
    }


    public String log() {
        String logMsg = "EventCause: ";
        logMsg += eventCause;
        logMsg += '\n';

        return logMsg;
    }
}
