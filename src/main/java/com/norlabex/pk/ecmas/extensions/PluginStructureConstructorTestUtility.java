/*
 * Test helpers that build a plugin structure from a fixed XML definition and a constructor for it
 * backed by a new GtEvaluator.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.PluginStructure;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PluginStructureConstructorTestUtility
{

    public static final String PLUGIN_STRUCTURE_USER_TYPE_DEF_NAME = "BasicPluginStructure";

    /**
     * Defines a PluginStructure named BasicPluginStructure with formHolder and treeHolder object
     * fields plus an integer parentNodeID, each of which is also declared as a parameter.
     */
    public static final String PLUGIN_STRUCTURE_XML= "\t<PluginStructure designNotes=\"Undefined\" name=\"BasicPluginStructure\" version=\"2.4.0\">"+
		"\t\t<InstanceFields>"+
		"\t\t\t<ObjectField name=\"formHolder\">"+
        "\t\t\t\t<TypeDefinitionReference name=\"GTFormHolderControl\" />"+
		"\t\t\t</ObjectField>"+
		"\t\t\t<ObjectField name=\"treeHolder\">"+
		"\t\t\t\t<TypeDefinitionReference name=\"GTTreeComponent\" />"+
		"\t\t\t</ObjectField>"+
		"\t\t\t<IntegerField name=\"parentNodeID\"/>"+
		"\t\t</InstanceFields>"+
		"\t\t<Parameter name=\"formHolder\" />"+
		"\t\t<Parameter name=\"treeHolder\" />"+
        "\t\t<Parameter name=\"parentNodeID\" />"+
		"\t</PluginStructure>";
    
    public static PluginStructureConstructor initialiseConstructor(PluginStructure pluginStructure)
    {
        // Each call creates its own evaluator, so constructors returned by separate calls share no
        // script state.
        GtEvaluator evaluator = new GtEvaluator(true);

        //Intialise the test data and the evaluator
        TypeDefinitionConstructor tdConstructor = PluginStructureConstructor.initializeConstructor(pluginStructure, evaluator);
        return (PluginStructureConstructor)tdConstructor;
    }
    
    public static PluginStructure createPluginStructure() throws ParserConfigurationException, FactoryConfigurationError, SAXException, IOException
    {
        StringReader reader = new StringReader(PLUGIN_STRUCTURE_XML);
        InputSource inputSource = new InputSource(reader);

        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

        Node node = builder.parse(inputSource);

        // The document's first child is the root PluginStructure element, because whitespace
        // before the root element is not kept as a node in the DOM.
        return new PluginStructure(node.getFirstChild(), new Converter());
    }

}
