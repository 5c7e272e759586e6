/*
 * Writes XML markup to the character stream of the inherited printer, either by walking a DOM
 * element tree recursively or from SAX start and end callbacks. Attribute values and text nodes go
 * through the inherited printText. Tag names, CDATA contents, comments and entity reference names
 * are written as they stand. The SAX startElement methods always close the tag with '>', so each
 * call needs a matching endElement from the caller.
 */
package com.norlabex.pk.ecmas.common.xmlSerializer;

import java.io.IOException;
import java.io.Writer;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Writes DOM elements, with their attributes and content, as XML.
 */
public class ElementSerializer extends BaseMarkupSerializer {

	/**
	 * The format goes to the base class first; only then is the writer set as its output stream.
	 */
	public ElementSerializer(Writer writer, OutputFormat format) {
		super(format);
		setOutputCharStream(writer);
	}

	/**
	 * Entity names come back without '&' and ';', e.g. '&' gives "amp". Any other character, the
	 * apostrophe included, gives null.
	 */
	protected String getEntityRef(int ch) {
		switch (ch) {
		case '<':
			return "lt";
		case '>':
			return "gt";
		case '&':
			return "amp";
		case '"':
			return "quot";
		default:
			return null;
		}
	}

	/**
	 * Recurses once for each nested element, so recursion depth equals the element nesting depth.
	 */
	protected void serializeElement(Element elem) throws IOException {
		_printer.printText('<');
		_printer.printText(elem.getTagName());
		NamedNodeMap attributes = elem.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			_printer.printText(' ');
			_printer.printText(attribute.getNodeName());
			_printer.printText("=\"");
			// Attribute values always pass true here, while text nodes pass the format's
			// preserve-space setting.
			printText(attribute.getNodeValue(), true, false);
			_printer.printText('"');
		}
		// Only an element with no child nodes at all self-closes, e.g. "<br/>". An element holding
		// even one text node gets separate open and close tags.
		if (!elem.hasChildNodes()) {
			_printer.printText("/>");
			return;
		}
		_printer.printText('>');
		for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
			switch (n.getNodeType()) {
			case Node.ELEMENT_NODE:
				serializeElement((Element) n);
				break;
			case Node.CDATA_SECTION_NODE:
				_printer.printText("<![CDATA[" + n.getNodeValue() + "]]>");
				break;
			case Node.TEXT_NODE:
				printText(n.getNodeValue(), _format.getPreserveSpace(), false);
				break;
			case Node.COMMENT_NODE:
				_printer.printText("<!--" + n.getNodeValue() + "-->");
				break;
			case Node.ENTITY_REFERENCE_NODE:
				_printer.printText("&" + n.getNodeName() + ";");
				break;
			// Other node types, such as processing instructions, are dropped from the output.
			default:
				break;
			}
		}
		_printer.printText("</");
		_printer.printText(elem.getTagName());
		_printer.printText('>');
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		_printer.printText('<');
		// qName is used when non-empty, else localName. endElement applies the same rule, so the
		// open and close tags match.
		_printer.printText(qName != null && qName.length() > 0 ? qName : localName);
		for (int i = 0; atts != null && i < atts.getLength(); i++) {
			_printer.printText(" " + atts.getQName(i) + "=\"");
			try {
				printText(atts.getValue(i), true, false);
			} catch (IOException e) {
				throw new SAXException(e);
			}
			_printer.printText('"');
		}
		_printer.printText('>');
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		_printer.printText("</" + (qName != null && qName.length() > 0 ? qName : localName) + ">");
	}

	public void startElement(String name, AttributeList atts) throws SAXException {
		_printer.printText('<');
		_printer.printText(name);
		for (int i = 0; atts != null && i < atts.getLength(); i++) {
			_printer.printText(" " + atts.getName(i) + "=\"");
			try {
				printText(atts.getValue(i), true, false);
			} catch (IOException e) {
				throw new SAXException(e);
			}
			_printer.printText('"');
		}
		_printer.printText('>');
	}

	public void endElement(String name) throws SAXException {
		_printer.printText("</" + name + ">");
	}
}
