/*
 * Wraps a UnitEnd event parsed from raw dialler bytes; it adds no fields and only routes itself to
 * the visitor's handle(UnitEnd) overload, returning that handler's result.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class UnitEnd extends AbstractAvayaPCMessage {

    public UnitEnd(byte[] rawMessage) {
        super(rawMessage);
    }

    @Override
    public boolean accept(IAvayaPCVisitor operation) {
        return operation.handle(this);
    }
}
