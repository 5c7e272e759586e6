package com.norlabex.common.parser;

import java.io.StringWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;
import org.w3c.dom.ls.LSSerializer;

/**
 * Writes DOM nodes as XML text. Names are written as they stand, so a fragment built with prefixed
 * names (such as SOAP-ENV:Body) may leave their namespaces to the text it is put into.
 */
public final class Unparser {

	private static final Unparser INSTANCE = new Unparser();

	private Unparser() {
	}

	public static Unparser getInstance() {
		return INSTANCE;
	}

	/** @return the node as XML, with an XML declaration when it is a document */
	public StringBuffer unparse(Node node) {
		return unparse(node, node instanceof Document, false);
	}

	/**
	 * @param declaration
	 *        true to start with an XML declaration
	 * @param indent
	 *        true to indent the elements
	 */
	public StringBuffer unparse(Node node, boolean declaration, boolean indent) {
		Document document = node instanceof Document ? (Document) node : node.getOwnerDocument();
		DOMImplementationLS ls = (DOMImplementationLS) document.getImplementation().getFeature("LS", "3.0");
		LSSerializer serializer = ls.createLSSerializer();
		serializer.getDomConfig().setParameter("namespaces", Boolean.FALSE);
		serializer.getDomConfig().setParameter("xml-declaration", declaration);
		serializer.getDomConfig().setParameter("format-pretty-print", indent);
		StringWriter out = new StringWriter();
		LSOutput output = ls.createLSOutput();
		output.setEncoding("UTF-8");
		output.setCharacterStream(out);
		serializer.write(node, output);
		return out.getBuffer();
	}
}
