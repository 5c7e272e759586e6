package com.norlabex.bpd.testing;

import com.norlabex.common.bpd.base.Converter;
import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.ImportDeclaration;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds definitions from XML text for tests, the way a release file is read: a definition inside
 * a PackageEntry element gets a package entry holding that element's import declarations.
 */
public class TestSupport
{
    /**
     * Builds the definition object of one element.
     */
    public interface Constructor
    {
        Object construct(Node node, Converter converter);
    }

    /**
     * Builds the first element named elementName in the XML with the constructor. A type
     * definition gets a containing package entry (with no package).
     *
     * @return the object built, or null when the XML has no such element
     */
    public static Object createObject(String xml, String elementName, Constructor constructor) throws ParserConfigurationException, SAXException,
            IOException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        NodeList elements = document.getElementsByTagName(elementName);
        if (elements.getLength() == 0)
        {
            return null;
        }
        Element element = (Element) elements.item(0);
        Converter converter = new Converter();
        Object object = constructor.construct(element, converter);
        if (object instanceof TypeDefinition && ((TypeDefinition) object).getContainingEntry() == null)
        {
            TypeDefinition typeDefinition = (TypeDefinition) object;
            PackageEntry entry = new PackageEntry();
            Node parent = element.getParentNode();
            if (parent != null && "PackageEntry".equals(parent.getNodeName()))
            {
                for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
                {
                    if ("ImportDeclaration".equals(child.getNodeName()))
                    {
                        entry.addImportedType((ImportDeclaration) converter.elementToObject("ImportDeclaration", child));
                    }
                }
            }
            entry.setTypeDefinition(typeDefinition);
            typeDefinition.setContainingEntry(entry);
        }
        return object;
    }

    public static DatabaseObject createDatabaseObject(String xml) throws ParserConfigurationException, SAXException, IOException
    {
        return (DatabaseObject) createObject(xml, "DatabaseObject", new Constructor()
        {
            public Object construct(Node node, Converter converter)
            {
                return new DatabaseObject(node, converter);
            }
        });
    }

    public static RecordDefinition createRecordDefinition(String xml) throws ParserConfigurationException, SAXException, IOException
    {
        return (RecordDefinition) createObject(xml, "RecordDefinition", new Constructor()
        {
            public Object construct(Node node, Converter converter)
            {
                return new RecordDefinition(node, converter);
            }
        });
    }
}
