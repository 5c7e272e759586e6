/*
 * Models the AGTReceiveMessage event from the dialler. It is built either empty, from its keyword,
 * type and segment count, or from raw bytes to be parsed, and it routes itself to a visitor
 * through the handle(ReceiveMessage) overload.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class ReceiveMessage extends AbstractAvayaPCMessage {
    private static final String KEYWORD = "AGTReceiveMessage";
    private static final String TYPE = "C";
    private static final int NUM_SEGMENTS = 0;
    private String thsMessage;

    public ReceiveMessage() {
        super(KEYWORD, TYPE, NUM_SEGMENTS);
    }

    public ReceiveMessage(byte[] rawMessage) {
        super(rawMessage);
    }

    @Override
    public void unmarshal() {
        super.unmarshal();
        // Only data messages carry a text field. For any other kind, getMessage still returns null
        // after unmarshal.
        if (isDataMessage()) {
            thsMessage = getNextSegmentFieldValue();
        }
    }

    public String getMessage() {
        return thsMessage;
    }

    @Override
    public boolean accept(IAvayaPCVisitor operation) {
        return operation.handle(this);
    }
}
