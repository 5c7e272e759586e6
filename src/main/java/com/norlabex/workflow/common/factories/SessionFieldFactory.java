package com.norlabex.workflow.common.factories;

import com.norlabex.workflow.common.impl.ComplexSessionField;
import com.norlabex.workflow.common.impl.SimpleSessionField;
import com.norlabex.workflow.common.interfaces.SessionField;

import FESI.Data.ESNull;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Builds session fields from script values and from the XML that
 * IComplexSessionField.toXML and the script SOAP writer write (an element per
 * field; an element with href="#x" reads as the element with id="x"; an element
 * with child elements, or empty without xsi:type or xsi:nil where the xsi
 * namespace is declared, is a complex field; xsi:type gives a simple field's type).
 */
public final class SessionFieldFactory
{
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	private SessionFieldFactory()
	{
	}

	/**
	 * @return a simple field holding the value's string, number or boolean
	 */
	public static SessionField createSessionField(ESValue value)
	{
		if (value == null || value == ESNull.theNull || value == ESUndefined.theUndefined)
		{
			return new SimpleSessionField(null);
		}
		if (value instanceof SessionField)
		{
			return (SessionField) value;
		}
		try
		{
			if (value.isNumberValue())
			{
				return new SimpleSessionField(Double.valueOf(value.doubleValue()));
			}
			if (value.isBooleanValue())
			{
				return new SimpleSessionField(Boolean.valueOf(value.booleanValue()));
			}
		}
		catch (EcmaScriptException e)
		{
			// falls back to the value's text
		}
		return new SimpleSessionField(value.toString());
	}

	/**
	 * @param xml the fields as XML
	 * @return the complex field the XML's root element holds
	 * @throws IllegalArgumentException if the text is not XML
	 */
	public static SessionField createSessionField(String xml)
	{
		return createSessionField(xml, true);
	}

	/**
	 * @param typed whether xsi:type attributes are read; otherwise simple
	 *        values stay strings
	 */
	public static SessionField createSessionField(String xml, boolean typed)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			return read(root, typed, true);
		}
		catch (SAXException e)
		{
			throw new IllegalArgumentException("Invalid session field XML: " + e.getMessage(), e);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private static SessionField read(Element element, boolean typed, boolean root)
	{
		// the script SOAP writer writes each record once, with an id, and href="#id" wherever it stands
		String href = element.getAttribute("href");
		NodeList all = element.getOwnerDocument().getElementsByTagName("*");
		for (int i = 0; href.startsWith("#") && i < all.getLength(); i++)
		{
			Element target = (Element) all.item(i);
			if (href.substring(1).equals(target.getAttribute("id")))
			{
				// read without its id while it is read, so a record that refers back to itself reads as before
				target.removeAttribute("id");
				SessionField field = read(target, typed, root);
				target.setAttribute("id", href.substring(1));
				return field;
			}
		}
		boolean hasChildElements = false;
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
		{
			hasChildElements |= (n.getNodeType() == Node.ELEMENT_NODE);
		}
		// where the document is written with types, a simple field carries xsi:type or xsi:nil,
		// so an empty element with neither is an empty complex field
		boolean emptyComplex = typed && XSI.equals(element.lookupNamespaceURI("xsi")) && !element.hasChildNodes()
			&& !element.hasAttributeNS(XSI, "type") && !element.hasAttributeNS(XSI, "nil");
		if (hasChildElements || root || emptyComplex)
		{
			ComplexSessionField complex = new ComplexSessionField();
			for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
					complex.addSessionField(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(),
						read((Element) n, typed, false));
				}
			}
			return complex;
		}
		if ("true".equals(element.getAttributeNS(XSI, "nil")))
		{
			return new SimpleSessionField(null);
		}
		String text = element.getTextContent();
		String type = typed ? element.getAttributeNS(XSI, "type") : "";
		// the script SOAP writer types every number xsd:integer, a fraction too
		if (type.endsWith(":long") || type.endsWith(":int") || (type.endsWith(":integer") && text.trim().matches("[-+]?\\d+")))
		{
			return new SimpleSessionField(Long.valueOf(text.trim()));
		}
		if (type.endsWith(":double") || type.endsWith(":float") || type.endsWith(":decimal") || type.endsWith(":integer"))
		{
			return new SimpleSessionField(Double.valueOf(text.trim()));
		}
		if (type.endsWith(":boolean"))
		{
			return new SimpleSessionField(Boolean.valueOf(text.trim()));
		}
		return new SimpleSessionField(text);
	}
}
