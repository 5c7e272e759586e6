package com.norlabex.pk.ecmas.common.xmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;

/**
 * General interface for XML serializers. Defines methods for serializing
 * XML and/or HTML documents. Serializers implement this interface and
 * are used through their three <tt>asXXX</tt> mehtods.
 */
public interface Serializer
{
    /**
     * Specifies an output byte stream.
     *
     * @param output The byte stream
     */
    public void setOutputByteStream(OutputStream output);

    /**
     * Specifies an output character stream.
     *
     * @param writer The character stream
     */
    public void setOutputCharStream(Writer writer);

    /**
     * Specifies the format for this serializer.
     *
     * @param format The new format
     */
    public void setOutputFormat(OutputFormat format);

    /**
     * Called to return a SAX document handler that serializes the
     * events passed through it.
     *
     * @return The document handler
     * @throws IOException An I/O exception occured while trying to create
     * the output methods
     */
    public DocumentHandler asDocumentHandler() throws IOException;

    /**
     * Called to return a SAX content handler that serializes the
     * events passed through it.
     *
     * @return The content handler
     * @throws IOException An I/O exception occured while trying to create
     * the output methods
     */
    public ContentHandler asContentHandler() throws IOException;

    /**
     * Called to return a serializer for DOM nodes.
     *
     * @return A DOM serializer
     */
    public DOMSerializer asDOMSerializer() throws IOException;

}
