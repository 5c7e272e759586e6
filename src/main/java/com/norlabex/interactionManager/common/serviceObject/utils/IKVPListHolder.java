/*
 * Declares a list of StringPair values that can be marshalled out to a GtMarshalOutBuffer and read
 * back from an IGtMarshalInBufferWrapper.
 */
package com.norlabex.interactionManager.common.serviceObject.utils;

import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.snolist.GtMarshalOutBuffer;

/**
 *  Holder for a list of key/value string pairs.
 *
 */
public interface IKVPListHolder {

    void write(GtMarshalOutBuffer out) throws GtXDRException;

    StringPair[] getValue();

    void setValue(StringPair pair[]);

    String toString();

    StringPair[] read(IGtMarshalInBufferWrapper in) throws GtXDRException;
}
