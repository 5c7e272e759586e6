package com.norlabex.common.parser;

import java.io.StringWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes as XML text.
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
		StringWriter out = new StringWriter();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(node), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IllegalStateException("Cannot write XML", e);
		}
		return out.getBuffer();
	}
}
