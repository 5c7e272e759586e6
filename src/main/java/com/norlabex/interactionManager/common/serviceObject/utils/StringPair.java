/*
 * Mutable key/value pair of strings. Its static helpers marshal it as two strings, key then value,
 * and read them back in that same order.
 */
package com.norlabex.interactionManager.common.serviceObject.utils;

import com.norlabex.api.common.xdr.GtXDRException;
import com.norlabex.api.snolist.GtMarshalOutBuffer;

public final class StringPair {

    public StringPair() {}

    public StringPair(String Key, String Value) {
        key = Key;
        value = Value;
    }

    public String key;
    public String value;

    /**
     * For key a and value 1 this gives "Key=a;Value=1;" plus a newline, so KVPListHolder.toString
     * puts each pair on its own line.
     */
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("Key=");
        str.append(key);
        str.append(";");
        str.append("Value=");
        str.append(value);
        str.append(";");
        str.append("\n");
        return str.toString();
    }

    public static void write(GtMarshalOutBuffer out, StringPair value)
                                                                      throws GtXDRException {
        out.writeString(value.key);
        out.writeString(value.value);
    }

    public static void read(IGtMarshalInBufferWrapper in, StringPair value)
                                                                           throws GtXDRException {
        // The order must mirror write; otherwise key and value are swapped.
        value.key = in.readString();
        value.value = in.readString();
    }
}
