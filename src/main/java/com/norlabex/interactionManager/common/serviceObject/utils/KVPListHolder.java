/*
 * Holds an array of StringPair values and marshals it as a count followed by each pair. Reading
 * takes the same layout back into a fresh array, which replaces the held one.
 */
package com.norlabex.interactionManager.common.serviceObject.utils;

import java.util.ArrayList;
import java.util.List;

import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.snolist.GtMarshalOutBuffer;

public final class KVPListHolder implements IKVPListHolder {

    private StringPair[] value;

    public KVPListHolder() {
        // Starts empty rather than null so that write and toString work on a new holder; write
        // then emits just a zero count.
        value = new StringPair[0];
    }

    public KVPListHolder(StringPair[] pair) {
        setValue(pair);
    }

    public void write(GtMarshalOutBuffer out) throws GtXDRException {
        out.writeInt(value.length);
        for (int i = 0; i < value.length; i++) {
            StringPair.write(out, value[i]);
        }
    }

    public StringPair[] getValue() {
        return value;
    }

    public void setValue(StringPair[] pair) {
        value = pair;
    }

    public String toString() {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < value.length; i++) {
            str.append("StringPair[");
            str.append(i);
            str.append("]: ");
            str.append(value[i].toString());
        }

        return str.toString();
    }

    public StringPair[] read(IGtMarshalInBufferWrapper in) throws GtXDRException {
        int length = in.readInt();
        // A negative count would simply skip the loop, so rejecting it stops a corrupt stream from
        // being taken as an empty list.
        if (length < 0) {
            throw new IllegalArgumentException("Invalid list length: " + length);
        }

        List<StringPair> pairs = new ArrayList<StringPair>();

        for (int i = 0; i < length; i++) {
            StringPair pair = new StringPair();
            StringPair.read(in, pair);
            pairs.add(pair);
        }
        // Each read replaces the held array, so the returned array and getValue agree until
        // setValue is called.
        value = pairs.toArray(new StringPair[pairs.size()]);
        return value;
    }

}
