package com.norlabex.pk.tpl.functions;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * The real definition of the factory, which actually creates real files in the
 * file system.
 *  
 */
public class RealReaderWriterFactory implements ReaderWriterFactory {

    /**
     * FileReader decodes with the platform default charset.
     */
    public Reader createReader(String fileName) throws IOException {
        return new FileReader(fileName);
    }

    /**
     * For an "a" append mode return a FileWriter that will append to an
     * existing file, otherwise return a new, empty file.
     */
    public Writer createWriter(String fileName, String writeMode) throws IOException {
        // Any mode other than exactly "a" truncates the file. A null writeMode throws
        // NullPointerException.
        if (writeMode.equals("a"))
            return new FileWriter(fileName, true);
        else
            return new FileWriter(fileName);
    }
}
