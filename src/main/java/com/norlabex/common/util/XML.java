package com.norlabex.common.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers: parsing, and finding children, values and attributes by local name.
 */
public final class XML {

	public static final String XML_SCHEMA_NAMESPACE = "http://www.w3.org/2001/XMLSchema";

	public static final String XML_SCHEMA_INSTANCE_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

	public static final String SOAP_ENCODING_NAMESPACE = "http://schemas.xmlsoap.org/soap/encoding/";

	private XML() {
	}

	private static DocumentBuilder builder() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newDocumentBuilder();
	}

	/** @return a new empty document */
	public static Document getDocument() throws ParserConfigurationException {
		return builder().newDocument();
	}

	public static Document parse(InputSource source) throws ParserConfigurationException, SAXException, IOException {
		return builder().parse(source);
	}

	public static Document parse(String xml) throws ParserConfigurationException, SAXException, IOException {
		return builder().parse(new InputSource(new StringReader(xml)));
	}

	/** @return the local name of the node, without any prefix */
	public static String getLocalName(Node node) {
		if (node == null) {
			return null;
		}
		String name = node.getLocalName();
		if (name == null) {
			name = node.getNodeName();
			int colon = name.indexOf(':');
			if (colon >= 0) {
				name = name.substring(colon + 1);
			}
		}
		return name;
	}

	public static String getLocalName(Element element) {
		return getLocalName((Node) element);
	}

	/** @return the first child element of that local name, or null */
	public static Element getChildWithName(Node parent, String name) {
		if (parent == null) {
			return null;
		}
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(getLocalName(n))) {
				return (Element) n;
			}
		}
		return null;
	}

	public static Element getChildWithName(Element parent, String name) {
		return getChildWithName((Node) parent, name);
	}

	public static Element getChildWithName(Document document, String name) {
		return getChildWithName((Node) document, name);
	}

	/** @return the child elements of that local name, in order */
	public static List getChildrenWithName(Element parent, String name) {
		List<Element> children = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(getLocalName(n))) {
				children.add((Element) n);
			}
		}
		return children;
	}

	/** @return the text of the first child element of that local name, or null */
	public static String getElementValue(Element parent, String name) {
		Element child = getChildWithName(parent, name);
		return child != null ? child.getTextContent() : null;
	}

	/** @return the attribute's value, or null when the node has no such attribute */
	public static String getAttributeValue(Node node, String name) {
		if (node == null || node.getAttributes() == null) {
			return null;
		}
		Node attribute = node.getAttributes().getNamedItem(name);
		if (attribute == null) {
			for (int i = 0; i < node.getAttributes().getLength(); i++) {
				Node a = node.getAttributes().item(i);
				if (name.equals(getLocalName(a))) {
					attribute = a;
					break;
				}
			}
		}
		return attribute != null ? attribute.getNodeValue() : null;
	}

	public static String getAttributeValue(Element element, String name) {
		return getAttributeValue((Node) element, name);
	}

	public static void setAttributeValue(Node node, String name, String value) {
		((Element) node).setAttribute(name, value);
	}

	public static void copyAttributes(Element from, Element to) {
		NamedNodeMap attributes = from.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node a = attributes.item(i);
			if (a.getNamespaceURI() != null) {
				to.setAttributeNS(a.getNamespaceURI(), a.getNodeName(), a.getNodeValue());
			} else {
				to.setAttribute(a.getNodeName(), a.getNodeValue());
			}
		}
	}

	/** @return the text with the control characters XML cannot carry written as \\uXXXX */
	public static String escapeCtrlChars(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @return the logical URL of the schema an element of it has: the element's URL without its
	 *         last part
	 */
	public static String createSchemaLogicalURLFromXSElementLogicalURL(String elementURL) {
		int dot = elementURL.lastIndexOf('.');
		return dot < 0 ? elementURL : elementURL.substring(0, dot);
	}
}
