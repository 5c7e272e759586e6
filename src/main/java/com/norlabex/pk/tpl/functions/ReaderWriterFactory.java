package com.norlabex.pk.tpl.functions;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Factory to create a reader/writer object for a stream.
 *  
 */
public interface ReaderWriterFactory {
    public abstract Reader createReader(String fileName) throws IOException;

    /**
     * The implementation interprets writeMode. RealReaderWriterFactory treats "a" as append.
     */
    public abstract Writer createWriter(String fileName, String writeMode) throws IOException;
}
