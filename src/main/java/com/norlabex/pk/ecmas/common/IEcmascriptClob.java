/*
 * Character variant of IEcmascriptBlob that adds substring reads and a Reader.
 */
package com.norlabex.pk.ecmas.common;

import java.io.Reader;

public interface IEcmascriptClob extends IEcmascriptBlob
{
    String getSubString(long start, int length);

    Reader getCharacterStream();
}
