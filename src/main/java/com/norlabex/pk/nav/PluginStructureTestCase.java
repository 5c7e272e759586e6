/*
 * Base class for jMock tests of plugin structures. It supplies two plugin context definitions as
 * XML strings and a helper that parses such a string into its root element. Context B names A as
 * its superclass, so tests can use B's own fields B1 and B2 next to A's fields A1 and A2.
 */
package com.norlabex.pk.nav;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.jmock.MockObjectTestCase;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class PluginStructureTestCase extends MockObjectTestCase {
		
	/**
	 * Context "A" has no superclass and two string instance fields, A1 and A2.
	 */
	protected static final String PLUGIN_CONTEXT_A_XML = 
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<!DOCTYPE PluginContext [] >" +
		"<PluginContext designNotes=\"Undefined\" isPrivate=\"false\" name=\"A\" nested=\"false\" version=\"2.4.0\">" +
			"\t<InstanceFields>" +
				"\t\t<StringField isAttribute=\"false\" length=\"0\" name=\"A1\">" + 
					"\t\t\t<StringField_loc locale=\"\">" +
					"\t\t\t\t<Format />" +
					"\t\t\t</StringField_loc>" + 
				"\t\t</StringField>" +
				"\t\t<StringField isAttribute=\"false\" length=\"0\" name=\"A2\">" +
					"\t\t\t<StringField_loc locale=\"\">" +
					"\t\t\t\t<Format />" +
					"\t\t\t</StringField_loc>" +
				"\t\t</StringField>" +
			"\t</InstanceFields>" +
		"</PluginContext>";
	
	/**
	 * Context "B" extends "A" and adds the string instance fields B1 and B2.
	 */
	protected static final String PLUGIN_CONTEXT_B_XML =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<!DOCTYPE PluginContext [] >" +
		"<PluginContext designNotes=\"Undefined\" isPrivate=\"false\" name=\"B\" nested=\"false\" version=\"2.4.0\">" +
			"\t<Superclass name=\"A\" nested=\"false\" />" +
			"\t<InstanceFields>" +
				"\t\t<StringField isAttribute=\"false\" length=\"0\" name=\"B1\">" +
					"\t\t\t<StringField_loc locale=\"\">" +
					"\t\t\t\t<Format />" +
					"\t\t\t</StringField_loc>" +
				"\t\t</StringField>" +
				"\t\t<StringField isAttribute=\"false\" length=\"0\" name=\"B2\">" +
					"\t\t\t<StringField_loc locale=\"\">" +
					"\t\t\t\t<Format />" +
					"\t\t\t</StringField_loc>" +
					"\t\t</StringField>" +
				"\t</InstanceFields>" +
			"</PluginContext>";
	
	/**
	 * Creating XML DocumentElement having given XML string
	 * @param xml
	 * @return Element
	 * @throws ParserConfigurationException
	 * @throws FactoryConfigurationError
	 * @throws SAXException
	 * @throws IOException
	 */
	protected Element createDocElement(String xml) throws ParserConfigurationException,
											FactoryConfigurationError,
											SAXException, IOException {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//external entities are never resolved
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Both general and parameter external entities are switched off. The empty inline DOCTYPE
		// in each constant still parses.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = factory.newDocumentBuilder();
		// The constants are plain ASCII, so the platform default encoding used by getBytes gives
		// the same bytes as the UTF-8 they declare.
		ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes());
		Document doc = docBuilder.parse(input);
		// Only the root PluginContext element is returned, and the rest of the Document is
		// dropped.
		return doc.getDocumentElement();
		
	}
}
