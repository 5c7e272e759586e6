package com.norlabex.pk.ecmas.common.xmlSerializer;

import org.w3c.dom.Document;

/**
 * How a serializer writes markup: encoding, indentation, white space and XML declaration.
 */
public class OutputFormat {

	private String encoding = "UTF-8";

	private int indent = 0;

	private boolean preserveSpace = false;

	private boolean omitXMLDeclaration = false;

	public OutputFormat() {
	}

	/**
	 * A format for the document: its encoding when it declares one.
	 */
	public OutputFormat(Document document) {
		if (document != null && document.getXmlEncoding() != null) {
			encoding = document.getXmlEncoding();
		}
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/** @return the encoding with the highest character it can write unescaped */
	public EncodingInfo getEncodingInfo() {
		String upper = encoding.toUpperCase();
		int lastPrintable = upper.startsWith("UTF") ? 0x10FFFF : (upper.equals("US-ASCII") || upper.equals("ASCII")) ? 0x7F : 0xFF;
		return new EncodingInfo(encoding, lastPrintable);
	}

	public int getIndent() {
		return indent;
	}

	public void setIndent(int indent) {
		this.indent = indent;
	}

	public boolean getPreserveSpace() {
		return preserveSpace;
	}

	public void setPreserveSpace(boolean preserveSpace) {
		this.preserveSpace = preserveSpace;
	}

	public boolean getOmitXMLDeclaration() {
		return omitXMLDeclaration;
	}

	public void setOmitXMLDeclaration(boolean omitXMLDeclaration) {
		this.omitXMLDeclaration = omitXMLDeclaration;
	}
}
