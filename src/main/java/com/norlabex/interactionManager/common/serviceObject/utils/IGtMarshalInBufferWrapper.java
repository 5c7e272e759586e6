package com.norlabex.interactionManager.common.serviceObject.utils;

import com.norlabex.api.common.xdr.GtXDRException;

/**
 * Wrapper around GtMarshalInBuffer.
 *
 */
public interface IGtMarshalInBufferWrapper {

    /**  Returns the next String in the marshal buffer. */
    String readString() throws GtXDRException;
    
    /**
     * Returns the next int in the marshal buffer.
     * 
     */
    int readInt() throws GtXDRException;
}
