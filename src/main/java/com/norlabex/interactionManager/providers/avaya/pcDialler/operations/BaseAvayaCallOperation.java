/*
 * Adds a call id, fixed at construction and readable through getCallId, to the base dialler
 * operation. The parent still handles invoke-id tagging, listener registration and error routing
 * for subclasses.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;

/**
 * This class provides functionality for all classes
 * that operate on Avaya Call objects.
 *
 */
public abstract class BaseAvayaCallOperation extends BaseAvayaPCOperation {

    private final String callId;

    public BaseAvayaCallOperation(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, String callId) {
        super(channelProvider, connection);
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }
}
