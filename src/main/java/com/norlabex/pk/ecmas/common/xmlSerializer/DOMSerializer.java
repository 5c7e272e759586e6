package com.norlabex.pk.ecmas.common.xmlSerializer;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Interface for printing DOM nodes using the XML serializer.
 */
public interface DOMSerializer
{
    /**
     * Overloads let elements, whole documents and fragments each be serialized; all of them may
     * throw IOException.
     */
    public void serialize(Element elem) throws IOException;

    public void serialize(Document doc) throws IOException;

    public void serialize(DocumentFragment frag) throws IOException;
}
