package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.io.GTInternalLob;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * In-memory implementation of Clob
 */
public class InMemoryClob extends CharArrayWriter implements Clob, GTInternalLob {
    /**
     * <p/>
     * Construct a empty InMemoryClob
     */
    public InMemoryClob() {
        super();
    }

    /**
     * <p/>
     * Construct an InMemoryClob using a Reader
     *
     * @param reader Reader to construct clob from
     */
    public InMemoryClob(Reader reader) throws EcmaScriptException {
        // Reads in chunks of up to 256 chars, writing only the noRead chars actually filled.
        char[] cbuf = new char[256];
        int noRead = 0;
        try {
            while ((noRead = reader.read(cbuf)) != -1) {
                write(cbuf,0,noRead);
            }
        }catch (IOException ioe) {
        	throw new EcmaScriptException("Exception streaming into memory: ",ioe);
        }
    }

    /**
     * @see java.sql.Clob#length()
     */
    public long length() throws SQLException {
        return count;
    }

    /**
     * @see java.sql.Clob#getSubString(long, int)
     */
    public String getSubString(long position, int length) throws SQLException {
        // position is 1-based as in java.sql.Clob, so getSubString(1, 5) returns the first five
        // chars.
        return new String(buf, (int) position - 1, length);
    }

    /**
     * @see java.sql.Clob#setAsciiStream(long)
     */
    public OutputStream setAsciiStream(long pos) {
        return null;
    }

    /**
     * @see java.sql.Clob#setCharacterStream(long)
     */
    public Writer setCharacterStream(long pos) {
        return null;
    }

    /**
     * @see java.sql.Clob#setString(long, java.lang.String, int, int)
     */
    public int setString(long pos, String str, int offset, int len) {
        return -1;
    }
    /**
     * @see java.sql.Clob#setString(long, java.lang.String)
     */
    public int setString(long pos, String str) {
    	// Appends without clearing existing content. pos is a 0-based offset into str, so
    	// setString(2, "abcd") appends "cd".
    	write(str,(int)pos, (int)(str.length()-pos));
    	return -1;
     }
    
    /**
     * @see java.sql.Clob#truncate(long)
     */
    public void truncate(long len) {

    }

    /**
     * @see java.sql.Clob#getCharacterStream()
     */
    public Reader getCharacterStream() throws SQLException {
        // The reader reads the writer's own buffer, limited to the count chars present when it was
        // created.
        return new CharArrayReader(buf, 0, count);
    }

    /**
     * Used as an internal helper class to get an InputStream from a CharArrayWriter.
     */
    static private class CharArrayInputStream extends InputStream {
        private final char[]  buffer;
        private       int     pos = 0;

        public CharArrayInputStream(CharArrayWriter caw) {
            // toCharArray takes a copy, so the stream sees only the content at the time
            // getAsciiStream was called.
            buffer = caw.toCharArray();
        }

        public int read() {
            if (pos == buffer.length)
                return -1;

            char c = buffer[pos];
            pos++;
            // Only the low 8 bits of each char are returned. 'é' (0xE9) reads as 233, and a char
            // above 0xFF loses its high byte.
            return c & 0xFF;
        }
    }

    /**
     * @see java.sql.Clob#getAsciiStream()
     */
    public InputStream getAsciiStream() throws SQLException {
        return new CharArrayInputStream(this);
    }

    /**
     * @see java.sql.Clob#position(java.lang.String, long)
     */
    public long position(String searchstr, long start) throws SQLException {
        return -1;
    }

    /**
     * @see java.sql.Clob#position(java.sql.Clob, long)
     */
    public long position(Clob searchstr, long start) throws SQLException {
        return -1;
    }

    /**
     * @see java.sql.Clob#free()
     */
    public void free() throws SQLException {
    }

    /**
     * @see java.sql.Clob#getCharacterStream(long, long)
     */
    public Reader getCharacterStream(long pos, long length) throws SQLException {
        return null;
    }
}
