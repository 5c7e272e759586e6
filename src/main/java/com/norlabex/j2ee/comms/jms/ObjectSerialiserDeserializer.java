/*
 * Turns a SOAP-style XML string into a filled script object. The text is parsed to a DOM, and
 * inherited helpers pick the object node and its typed child. The object node's logicalURL is
 * resolved through the Locator to a type definition, and a new instance of it is filled by the
 * inherited record and list routines. Each failure path ends in ESNull.theNull rather than null.
 */
package com.norlabex.j2ee.comms.jms;

import FESI.Data.ESNull;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GtSOAPParser;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.io.GTBlobPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ObjectSerialiserDeserializer extends GtSOAPParser {

    private static final long serialVersionUID = -1791077837316715530L;

    /**
     * Read from the object node (hrefParent), not from the typed element; its value is the
     * qualified path looked up in the Locator.
     */
    private static final String LOGICAL_URL = "logicalURL";

    public ObjectSerialiserDeserializer(IEcmascriptInterpreter interpreter) {
        super(interpreter);
    }

    /**
     * Both array-argument methods skip the DOM path and call the fromSoap or toSoap script
     * function through the inherited indirect call.
     */
    public ESValue deserializeObject(ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
        return super.doIndirectCall(null, null, "fromSoap", arguments);
    }

    public ESValue serializeObject(ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
        return super.doIndirectCall(null, null, "toSoap", arguments);
    }

    /**
     * Parse errors are only logged. Malformed text, a missing object node and a missing typed
     * child all give ESNull.theNull instead of an exception.
     */
    @Override
    public ESValue deserializeObject(String soap) throws Exception {
        ESValue tdp = null;
        Document theDoc = null;
        // create doc from string...
        try {
            StringReader streamReader = new StringReader(soap);
            InputSource source = new InputSource(streamReader);
            theDoc = XML.parse(source);
        } catch (SAXException e) {
            ShipsLog.out.asError(e);
        } catch (IOException e) {
            ShipsLog.out.asError(e);
        }

        Element root = null;
        if (theDoc != null) {
            root = theDoc.getDocumentElement();
            root = getGTObjectNode(root);
        }

        if (root != null) {
            Element typeNode = getGTObjectElement(root);
            if (typeNode != null) {
                // Passing reset as true clears the inherited href_type and populatedLists maps, so
                // nothing carries over from an earlier document.
                tdp = desrializeObject(typeNode, root, true);
            }
        }

        if (tdp == null) {
            tdp = ESNull.theNull;
        }
        return tdp;
    }

    /**
     * Records are filled first, and the value populateGTRecord returns replaces the instance. Only
     * if that value is a list are its entries filled as well.
     */
    private ESValue desrializeObject(Element element, Element hrefParent, boolean reset) throws EcmaScriptException {
        if (reset) {
            href_type = new HashMap<>();
            populatedLists = new HashMap<>();
        }

        ESValue tdp = getObjectPrototype(element, hrefParent);
        if (tdp != null) {
            if (tdp instanceof RecordDefinitionPrototype) {
                tdp = populateGTRecord((RecordDefinitionPrototype) tdp, element, hrefParent);
                if (tdp instanceof ListDefinitionPrototype) {
                    populateGTList((ListDefinitionPrototype) tdp, element, hrefParent);
                }
            }
        } else {
            tdp = ESNull.theNull;
        }

        return tdp;
    }

    /**
     * The element name matters only for GTBlob; every other type comes from the logicalURL
     * attribute on hrefParent. If blob creation throws, a warning is logged and the logical URL
     * lookup runs instead.
     */
    private ESValue getObjectPrototype(Element element, Element hrefParent) {
        ESValue tdp = null;
        // get type name to create record from objects
        String typeName = element.getNodeName();
        String logicalUrl = hrefParent.getAttribute(LOGICAL_URL);
        // a BLOB?
        if (typeName.equals("GTBlob")) {
            try {
                return new GTBlobPrototype(getEvaluator());
            } catch (Exception ex) {
                ShipsLog.out.asWarning("Unable to create GTBlob");
            }
        }

        // get the object def and create record/list.. or whatever!
        TypeDefinition typeDefinition = getObjectDefinition(logicalUrl);
        if (typeDefinition != null) {
            try {
                tdp = (ESValue) getGtEvaluator().newInstance(typeDefinition, new ESValue[] {});
            } catch (EcmaScriptException e) {
                ShipsLog.out.asError(e);
            }
        }
        if (tdp == null) {
            tdp = ESNull.theNull;
        }
        return tdp;
    }

    /**
     * A path the Locator cannot find is logged and gives null, which getObjectPrototype turns into
     * ESNull.theNull.
     */
    private ObjectDefinition getObjectDefinition(String objectPath) {
        ObjectDefinition objectDef = (ObjectDefinition) Locator.getInstance().findQualifiedObject(objectPath);
        if (objectDef == null) {
            ShipsLog.out.asError("Could not find object at path " + objectPath);
            return null;
        }
        return objectDef;
    }
}
