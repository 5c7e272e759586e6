/*
 * Binary content read as a total length, as byte ranges, or as a stream.
 */
package com.norlabex.pk.ecmas.common;

import java.io.InputStream;

public interface IEcmascriptBlob
{
    long length();

    byte[] getBytes(long offset, int length);

    InputStream getInputStream();
}
