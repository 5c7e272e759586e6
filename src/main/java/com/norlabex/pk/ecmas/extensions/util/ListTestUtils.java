/*
 * Builds list definitions and list prototypes from XML text. createListDefinition parses the XML
 * into a ListDefinition, and createListPrototype feeds that definition through
 * ListDefinitionConstructor.initializeConstructor and then makes one instance on the constructor's
 * master prototype with no arguments. gtListDefaultDoc is a ready-made minimal document naming a
 * list type GTList inside a PackageEntry.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.testing.TestSupport;
import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ListTestUtils {
 
    /**
     * Minimal definition with no content inside the ListDefinition element, so the resulting type
     * carries only its name and version attributes.
     */
    public static final String gtListDefaultDoc =
		"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
		"\t\t<!DOCTYPE ListDefinition [] >\n" +
		"\t\t  <PackageEntry>\n" +
		"\t\t    <ListDefinition\n" +
		"\t\t        name=\"GTList\"\n" +
		"\t\t        version=\"2.0.1\">\n" +
		"\t\t    </ListDefinition> \t  </PackageEntry>"; 
    	
public static ListDefinitionPrototype createListPrototype(String listDefinitionXML, GtEvaluator gtEvaluator) throws ParserConfigurationException, SAXException, IOException, EcmaScriptException{
		
		ListDefinition listDefinition = createListDefinition(listDefinitionXML);
		// initializeConstructor is declared to return TypeDefinitionConstructor but always builds
		// a ListDefinitionConstructor, so this cast holds.
		ListDefinitionConstructor listConstructor = (ListDefinitionConstructor) ListDefinitionConstructor.initializeConstructor(listDefinition, gtEvaluator);
		return new ListDefinitionPrototype(listConstructor, listConstructor.getMasterPrototype(), gtEvaluator, ArgumentsValidator.NO_ARGS);
	}
	
public static ListDefinition createListDefinition(String objectXML) throws ParserConfigurationException, SAXException, IOException {

		// The element name tells TestSupport which node to build from, and the callback turns that
		// DOM node plus its converter into the ListDefinition.
		ListDefinition list = (ListDefinition)TestSupport.createObject(objectXML, "ListDefinition", new TestSupport.Constructor() {
			public Object construct(Node n, Converter converter) { return new ListDefinition(n, converter); }
		});
		
		return list;
	}
	
}
