package com.norlabex.pk.ecmas.common.xmlSerializer;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Holds all the information about an encoding: its MIME name, the Java
 * name used to get a writer for it, and the last printable character.
 */
public class EncodingInfo
{
    /**
     * The MIME name of this encoding (used in XML header).
     */
    String name;

    /**
     * The Java name of this encoding (used to create a
     * writer for that encoding).
     */
    String javaName;

    /**
     * The code of the last printable character in this
     * encoding (anyting equal or lower printed as is).
     */
    int lastPrintable;

    /**
     * Constructs an encoding info object by specifying a an
     * XML encoding (used as the document's encoding property)
     * Java encoding (used to construct a writer) and the code
     * for the last printable character.
     *
     * @param name The MIME name of the encoding
     * @param javaName The Java encoding name
     * @param lastPrintable The last printable character
     */
    public EncodingInfo(String name, String javaName, int lastPrintable)
    {
        this.name = name;
        // A null Java name falls back to the MIME name, so javaName is null only when name is null
        // too. In that case getWriter uses the platform default encoding.
        this.javaName = (javaName == null) ? name : javaName;
        // Stored as given; isPrintable treats it as an inclusive upper bound.
        this.lastPrintable = lastPrintable;
    }

    /**
     * Constructs an information object assuming the XML encoding
     * and the Java encoding are the same.
     *
     * @param name The MIME name of the encoding
     * @param lastPrintable The last printable character
     */
    public EncodingInfo(String name, int lastPrintable)
    {
        // Passes the MIME name as the Java name, so both are equal.
        this(name, name, lastPrintable);
    }

    /**
     * Returns the MIME name of this encoding (used in the XML header).
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns a print writer for this encoding that will use the
     * specified output stream.
     */
    public Writer getWriter(OutputStream output)
        throws UnsupportedEncodingException
    {
        // No Java name: use the platform default encoding.
        if (javaName == null)
            return new OutputStreamWriter(output);
        else
            return new OutputStreamWriter(output, javaName);
    }

    /**
     * Returns true if passed character is printable with this
     * encoding (not above the last printable character).
     */
    public boolean isPrintable(int ch)
    {
        // Inclusive bound: with lastPrintable 0x7F, code 0x7F is printable and 0x80 is not. Any
        // negative code also passes.
        return (ch <= lastPrintable);
    }

}
