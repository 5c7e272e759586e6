/*
 * Serializer built on BaseMarkupSerializer whose element handling and entity lookup do nothing,
 * leaving text output as the only path it exercises. prepareAndPrintText runs the base
 * preparation, prints the text, flushes the printer, and then surfaces any error the printer
 * recorded.
 */
package com.norlabex.pk.ecmas.common.xmlSerializer;

import java.io.IOException;

import org.w3c.dom.Element;
import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TestBaseMarkupSerializer extends BaseMarkupSerializer {

	public TestBaseMarkupSerializer(OutputFormat format) {
		super(format);
	}

	/**
	 * No entity references are used; always returns null.
	 */
	protected String getEntityRef(int ch) {
		return null;
	}

	/**
	 * Elements are not serialized by this test serializer.
	 */
	protected void serializeElement(Element elem) throws IOException {
	}

	/**
	 * Both the SAX2 and SAX1 element callbacks below are empty, so element events passed in
	 * produce no output from these methods.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
	}

	public void endElement(String name) throws SAXException {
	}

	public void startElement(String name, AttributeList atts) throws SAXException {
	}

	public void prepareAndPrintText(char[] chars, int start, int length, boolean preserveSpace, boolean unescaped)
			throws IOException {
		// Runs the base class preparation before any text is printed.
		super.prepare();

		super.printText(chars, start, length, preserveSpace, unescaped);
		_printer.flush();
		// The printer records an error as an exception object, and after the flush any such error
		// is rethrown to the caller here.
		if (_printer.getException() != null)
			throw _printer.getException();
	}
}
