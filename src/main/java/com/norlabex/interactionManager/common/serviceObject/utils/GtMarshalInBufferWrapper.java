/*
 * Adapts a GtMarshalInBuffer to IGtMarshalInBufferWrapper. Each readString and readInt call goes
 * straight to the wrapped buffer, so readers such as StringPair.read can be given another
 * implementation.
 */
package com.norlabex.interactionManager.common.serviceObject.utils;

import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.snolist.GtMarshalInBuffer;

public class GtMarshalInBufferWrapper implements IGtMarshalInBufferWrapper {

    private final GtMarshalInBuffer inBuffer;
    
    public GtMarshalInBufferWrapper(GtMarshalInBuffer buffer) {
        inBuffer = buffer;
    }

    public String readString() throws GtXDRException {
        return inBuffer.readString();
    }

    public int readInt() throws GtXDRException {
        return inBuffer.readInt();
    }
}
