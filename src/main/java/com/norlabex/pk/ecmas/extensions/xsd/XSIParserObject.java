package com.norlabex.pk.ecmas.extensions.xsd;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.bpd.base.ReferenceByScope;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.bpd.base.XMLObjectDefinition;
import com.norlabex.common.bpd.base.XSIParser;
import com.norlabex.common.bpd.base.XSexternalAttribute;
import com.norlabex.common.bpd.base.XSinclude;
import com.norlabex.common.bpd.base.XSschema;
import com.norlabex.common.exceptions.TypeConversionException;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.XMLObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.XMLObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XSIParserObject extends GTBuiltInPrototype
{
   private static final long serialVersionUID = -2684716470147698735L;

   // where to look in the resources for XML Schemas
   private static final String DEFAULT_XML_SCHEMAS_LOC = "Resources.XML.Schemas";

   // class name in ECMAScript
   private static final String ES_TYPENAME = "GTXSIParser";

   // fault related instance variables
   private String faultCode = null;
   private String faultString = null;
   private String faultActor = null;
   private String faultDetail = null;

   private ESValue getFaultCode()
   {
      if (faultCode == null)
      {
         return ESNull.theNull;
      }
      return new ESString(faultCode);
   }

   private ESValue getFaultString()
   {
      if (faultString == null)
      {
         return ESNull.theNull;
      }
      return new ESString(faultString);
   }

   private ESValue getFaultActor()
   {

      if (faultActor == null)
      {
         return ESNull.theNull;
      }
      return new ESString(faultActor);
   }

   private ESValue getFaultDetail()
   {
      if (faultDetail == null)
      {
         return ESNull.theNull;
      }
      return new ESString(faultDetail);
   }

   private List importedSchemaNames = new ArrayList();

   public static final char LOOKUP_KEY_SEPARATOR = '?';

   private static final String CONSTRAINT_VIOLATION_EXCEPTION = "ConstraintViolationException";

   private static final String DEFAULT_EXCEPTION = "ConstraintViolationException";

   private final HashMap typeDefMap = new HashMap();

   private GtEvaluator evaluator;

   private Map xmlSchemaMap;

   private static final int esClassnameHash = ES_TYPENAME.hashCode();

   /**
    * Constructor of <code>XSIParserObject</code>.
    *
    * @param interpreter The ECMAScript interpreter.
    */
   public XSIParserObject (IEcmascriptInterpreter interpreter)
   {
      super(null, (Evaluator) interpreter);
      this.evaluator = (GtEvaluator) interpreter;
   }

   /**
    * Constructor of <code>XSIParserObject</code>.
    */
   public XSIParserObject ()
   {
      super(null, null);
   }

   /**
    * Set the evaluator for the ECMAScript interpreter this object will use at runtime.
    *
    * @param evaluator The evaluator.
    */
   public void setEvaluator (GtEvaluator evaluator)
   {
      this.evaluator = evaluator;
   }

   /**
    * Call the requested function with the specified arguments.
    */
   public ESValue doIndirectCall (Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments)
         throws EcmaScriptException, NoSuchMethodException
   {
      int hash = functionName.hashCode();
      ESValue retval = null;
      if (hash == XSIParser.esCMcreateObjectHash && functionName.equals("createObject"))
      {
         TypeDefinition xsiObjectType = null;
         if (arguments.length == 2 && arguments[1] instanceof XMLObjectDefinitionConstructor)
         {
            xsiObjectType = ((XMLObjectDefinitionConstructor) arguments[1]).getObjdef();
         }

         retval = this.fromXML(arguments[0].toString(), xsiObjectType);
      }
      else if (hash == XSIParser.esCMcreateXMLHash && functionName.equals("createXML"))
      {
         try
         {
            retval = this.toXML(arguments[0]);
         }
         catch (Exception e)
         {
            if (SystemProperties.getValueAsBoolean("kernel.backwardsCompatibility.disableXSDValidation"))
            {
               throw new EcmaScriptException("Cannot create XML: ", e);
            }
            throwException(CONSTRAINT_VIOLATION_EXCEPTION,
                  e.getMessage());
         }
      }
      else if (hash == XSIParser.esCMgetFaultActorHash && functionName.equals("getFaultActor"))
      {
         return this.getFaultActor();
      }
      else if (hash == XSIParser.esCMgetFaultCodeHash && functionName.equals("getFaultCode"))
      {
         return this.getFaultCode();
      }
      else if (hash == XSIParser.esCMgetFaultDetailHash && functionName.equals("getFaultDetail"))
      {
         return this.getFaultDetail();
      }
      else if (hash == XSIParser.esCMgetFaultStringHash && functionName.equals("getFaultString"))
      {
         return this.getFaultString();
      }
      else
      {
         return super.doIndirectCall(evaluator, target, functionName, arguments);
      }

      if (retval == null)
      {
         retval = ESNull.theNull;
      }

      return retval;
   }

   /**
    * Returns the ECMAScript class name of this object.
    */
   public String getESClassName ()
   {
      return ES_TYPENAME;
   }

   /**
    * Tests to see whether the input of the form hash/name matches this class.
    */
   public static boolean matchesTypename (String name, int hash)
   {
      return hash == esClassnameHash && ES_TYPENAME.equals(name);
   }

   /**
    * static function getter for the class name
    */
   public static String getTypename ()
   {
      return ES_TYPENAME;
   }

   /**
    * Returns a description of this object.
    */
   public ValueDescription getDescription (String name)
   {
      return new ValueDescription(name, XSIParser.getESClassname(), this.toString());
   }

   /*
    * Parses the given XML text into an ECMAScript object. A SOAP fault fills in the fault
    * variables and yields null.
    */
   public ESValue fromXML (String xsiString, TypeDefinition xsiObjectType) throws EcmaScriptException
   {

      ESValue xsElement = null;
      String typeName = null;
      Document doc = null;

      if (xsiString == null || xsiString.length() == 0)
      {
         return ESNull.theNull;
      }

      try
      {
         // check for UTF-8 encoding
         String encoding = "UTF-8";

         int character = xsiString.charAt(0);
         if (character == 0xef || character == 0xfe)
         {
            encoding = "ISO-8859-1";
         }
         ByteArrayInputStream bais = new ByteArrayInputStream(xsiString.getBytes(encoding));

         InputSource source = new InputSource(bais);
         doc = XML.parse(source);
      }
      catch (IOException e)
      {
         ShipsLog.out.asError(e);
         throwException(CONSTRAINT_VIOLATION_EXCEPTION,
               e.getMessage());
      }
      catch (Exception e)
      {
         ShipsLog.out.asError(e);
         throwException(CONSTRAINT_VIOLATION_EXCEPTION,
               e.getMessage());
      }

      Element xsElementNode = null;
      if (doc != null)
      {
         xsElementNode = doc.getDocumentElement();
      }

      if (xsElementNode != null)
      {
         String nodeName = xsElementNode.getNodeName();

         if (nodeName.equalsIgnoreCase("SOAP-ENV:Envelope"))
         {
            // get body
            NodeList bodyCandidates = xsElementNode.getElementsByTagName("SOAP-ENV:Body");
            if (bodyCandidates != null && bodyCandidates.getLength() > 0)
            {
               Element body = (Element) bodyCandidates.item(0);
               if (body != null)
               {
                  NodeList rootCandidates = body.getChildNodes();
                  for (int i = 0; i < rootCandidates.getLength(); i++)
                  {
                     Node candidate = rootCandidates.item(i);
                     if (candidate instanceof Element)
                     {
                        xsElementNode = (Element) candidate;
                        break;
                     }
                  }
               }
            }
         }

         if (xsElementNode.getTagName().equals("SOAP-ENV:Fault"))
         {
            NodeList nl = xsElementNode.getElementsByTagName("faultactor");
            if (nl != null && nl.getLength() > 0)
            {
               Node node = nl.item(0);
               if (node != null)
               {
                  node = node.getFirstChild();
               }
               if (node != null)
               {
                  faultActor = node.getNodeValue();
               }
            }

            nl = xsElementNode.getElementsByTagName("faultstring");
            if (nl != null && nl.getLength() > 0)
            {
               Node node = nl.item(0);
               if (node != null)
               {
                  node = node.getFirstChild();
               }
               if (node != null)
               {
                  faultString = node.getNodeValue();
               }
            }

            nl = xsElementNode.getElementsByTagName("faultcode");
            if (nl != null && nl.getLength() > 0)
            {
               Node node = nl.item(0);
               if (node != null)
               {
                  node = node.getFirstChild();
               }
               if (node != null)
               {
                  faultCode = node.getNodeValue();
               }
            }

            nl = xsElementNode.getElementsByTagName("detail");
            if (nl != null && nl.getLength() > 0)
            {
               Node node = nl.item(0);
               if (node != null)
               {
                  StringBuffer buf = Unparser.instance.unparse(node);
                  if (buf != null)
                  {
                     faultDetail = buf.toString();
                  }
               }
            }
            xsElement = ESNull.theNull;
         }
         else
         {
            if (xsiObjectType != null)
            {
               xsElement = this.fromXML(this.getObjectPrototype(xsiObjectType), xsElementNode);
            }
            else
            {
               typeName = XML.getLocalName(xsElementNode);

               if (typeName.indexOf('-') > -1)
               {
                  typeName = typeName.replace('-', '_');
               }
               else if (typeName.indexOf('.') > -1)
               {
                  typeName = typeName.replace('.', '_');
               }
               // retrieve scoping object from the "this" object or from the
               // "current" scope (i.e. current execution scope)
               ESObject currentObject = evaluator.getThisObject();
               if (currentObject == null)
               {
                  currentObject = evaluator.getExecutionScope().getObject();
               }
               xsElement = this.fromXML(typeName, xsElementNode, currentObject);
            }
            faultCode = null;
            faultString = null;
            faultActor = null;
            faultDetail = null;
         }
      }

      if (xsElement == null)
      {
         xsElement = ESNull.theNull;
      }

      return xsElement;
   }

   public ESValue fromXML (String typeName, Element element, ESValue currentObject)
         throws EcmaScriptException
   {

      ESValue xsElement = getObjectPrototype(currentObject, typeName);
      if (xsElement != null)
      {
         if (xsElement instanceof XMLObjectDefinitionPrototype)
         {
            xsElement = populateXMLObject((XMLObjectDefinitionPrototype) xsElement, element);
         }
      }
      else
      {
         xsElement = ESNull.theNull;
      }
      return xsElement;
   }

   public ESValue fromXML (String typeName, Element element, TypeDefinition currentObject)
         throws EcmaScriptException
   {
      ESValue xsElement = getObjectPrototype(currentObject, typeName);
      xsElement = fromXML(xsElement, element);
      return xsElement;
   }

   // fills an already created prototype from the given element
   private ESValue fromXML (ESValue xsElement, Element element) throws EcmaScriptException
   {
      if (xsElement != null)
      {
         if (xsElement instanceof XMLObjectDefinitionPrototype)
         {
            xsElement = populateXMLObject((XMLObjectDefinitionPrototype) xsElement, element);
         }
      }
      else
      {
         xsElement = ESNull.theNull;
      }
      return xsElement;
   }

   private XMLObjectDefinitionPrototype populateXMLObject (XMLObjectDefinitionPrototype xsElement,
         Element path) throws EcmaScriptException
   {

      try
      {
         xsElement.read(path);
      }
      catch (TypeConversionException e)
      {
         throwException(CONSTRAINT_VIOLATION_EXCEPTION,
               e.getMessage());
      }
      return xsElement;
   }

   /**
    * Returns a new instance of the type named <code>typeName</code>, looked up in the scope of the
    * type definition of <code>currentObject</code>.
    *
    * @param currentObject The scoping object.
    * @param typeName The name of the type.
    * @return The object, or null if the type cannot be found.
    */
   private ESValue getObjectPrototype (ESValue currentObject, String typeName)
   {
      TypeDefinition typeDef = null;
      if (currentObject instanceof ObjectDefinitionPrototype)
      {
         typeDef = ((ObjectDefinitionPrototype) currentObject).getTypeDefinition();
      }
      else
      {
         typeDef = ((ObjectDefinitionConstructor) currentObject).getTypeDefinition();
      }
      
      return getObjectPrototype(typeDef, typeName);
   }

   /**
    * Returns a new instance of the type named <code>typeName</code>, resolved in the scope of
    * <code>scopingType</code>.
    *
    * @param scopingType The scoping type.
    * @param typeName The name of the type.
    * @return The object, or null if the type cannot be found.
    */
   public ESValue getObjectPrototype (TypeDefinition scopingType, String typeName)
   {
      ESValue tdp = null;
      if (scopingType != null)
      {
         TypeDefinition typeDefinition = lookupTypeDefinition(scopingType, typeName);
         if (typeDefinition != null)
         {
            tdp = getObjectPrototype(typeDefinition);
         }
      }

      if (tdp == null)
      {
         tdp = ESNull.theNull;
      }

      return tdp;
   }

   /**
    * Lookup type definition in hash map. If value not in hash map resolve reference and add to hash
    * map.
    */
   public TypeDefinition lookupTypeDefinition (TypeDefinition scopingType, String typeName)
   {
      
      // type definitions use the hashcode of their scoping types to look-up in the
      // kernel where it expects that it is a type definition
      String key = scopingType.hashCode() 
            + LOOKUP_KEY_SEPARATOR + typeName;

      if (typeDefMap.containsKey(key))
      {
         return (TypeDefinition) typeDefMap.get(key);
      }

      TypeDefinition typeDefinition = null;
      ReferenceByScope rbs = new TypeDefinitionReference();
      rbs.setName(typeName);
      typeDefinition = Locator.getInstance().findScopedType(scopingType, typeName);
      rbs.setObject(typeDefinition);
      if (typeDefinition == null)
      {
         typeDefinition = Locator.getInstance().resolveReference(rbs, scopingType);
      }
      typeDefMap.put(key, typeDefinition);

      return typeDefinition;
   }

   private ESValue getObjectPrototype (TypeDefinition typeDefinition)
   {

      ESValue tdp = null;

      try
      {
         tdp = (ESValue) ((GtEvaluator) this.getEvaluator()).newInstance(typeDefinition,
               new ESValue[0]);
      }
      catch (EcmaScriptException e)
      {
         ShipsLog.out.asError(e);
      }

      if (tdp == null)
      {
         tdp = ESNull.theNull;
      }

      return tdp;
   }

   /*
    * Serializes the given object to XML text.
    */
   public ESValue toXML (ESValue value) throws Exception
   {
      return toXML(value, null);
   }

   /*
    * Serializes the given object to XML text, appending its element to the given parent.
    */
   public ESValue toXML (ESValue value, Element parent) throws Exception
   {
      Element root = toXMLElement(value, parent, false);
      String result = Unparser.getInstance().unparse(root).toString();
      return new ESString(result);
   }

   public Element toXMLElement (ESValue value, Element parent, boolean soapMessage) throws Exception
   {
      if (!(value instanceof XMLObjectDefinitionPrototype))
      {
         return null;
      }

      importedSchemaNames = new ArrayList();

      Element root = null;

      XMLObjectDefinitionPrototype obj = (XMLObjectDefinitionPrototype) value;
      Object recordDef = obj.getRecordDefinition();

      Document doc;
      if (parent != null)
      {
         doc = parent.getOwnerDocument();
      }
      else
      {
         doc = XML.getDocument();
      }
      SchemaNamespaceAttributes schemaNamespaceInfo = new SchemaNamespaceAttributes();

      // get the root element definition
      XMLObjectDefinition rootXsElement = null;
      if (recordDef instanceof XMLObjectDefinition)
      {

         rootXsElement = (XMLObjectDefinition) (Object) obj.getRecordDefinition();
         String parentSchema = rootXsElement.getParentSchema();
         if (parentSchema != null && parentSchema.length() > 0)
         {
            String schemaPath = XML
                  .createSchemaLogicalURLFromXSElementLogicalURL(rootXsElement.getLogicalUrl());

            XSschema schema = (XSschema) Locator.getInstance().findQualifiedObject(schemaPath);

            // fall back to the default schema location
            if (schema == null)
            {
               schema = (XSschema) Locator.getInstance().findQualifiedObject(
                     DEFAULT_XML_SCHEMAS_LOC + "." + parentSchema);
            }

            schemaNamespaceInfo.setTargetNamespace(schema.getTargetNamespace());

            // map the available schemas by target namespace
            xmlSchemaMap = setupSchemaMap(schemaPath.substring(0, schemaPath.lastIndexOf(".")));

            // Now lets look at the schema's elementFormDefault method
            if (schema.getElementFormDefault() == 1)
            {
               root = unQualifiedSchema(doc, schemaNamespaceInfo, rootXsElement, schema, null);
            }
            else
            {
               root = qualifiedSchema(doc, schemaNamespaceInfo, rootXsElement, schema, null);
            }
            if(!soapMessage) {
                root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            }
         }
         // This is for root elements from the Kernel that do not have
         // a schema name.
         else
         {
            if (rootXsElement.getParentSchemaNamespace() != null && rootXsElement.getParentSchemaNamespace().length() > 0) {
                root = doc.createElement("targetNS:" + rootXsElement.getXsName());
                root.setAttribute("xmlns:targetNS", rootXsElement.getParentSchemaNamespace());
            } else {
                root = doc.createElement(rootXsElement.getXsName());
            }
         }

      }

      if (parent != null && root != null)
      {
         parent.appendChild(root);
      }

      obj.write(root, schemaNamespaceInfo);
      
      return root;
   }

   private Map setupSchemaMap (String schemaPath)
   {

      KernelPackage schemasPackage = (KernelPackage) Locator.getInstance().findQualifiedObject(
            schemaPath);

      // fall back to the default schema location
      if (schemasPackage == null)
      {
         schemasPackage = (KernelPackage) Locator.getInstance().findQualifiedObject(
               DEFAULT_XML_SCHEMAS_LOC);
      }

      HashMap schemaMap = new HashMap();
      for (int i = 0; i < schemasPackage.getNumberPackageEntries(); i++)
      {
         PackageEntry schemaEntry = schemasPackage.getPackageEntry(i);
         TypeDefinition typeDefinition = schemaEntry.getTypeDefinition();

         Object schemaCandidate = findSchema(typeDefinition, schemaPath);

         // build schema map. Note that we use the targetNamespace as the key
         if (schemaCandidate instanceof XSschema)
         {
            XSschema schema = (XSschema) schemaCandidate;
            schemaMap.put(schema.getTargetNamespace(), schema);
         }
      }

      return schemaMap;
   }

   private Object findSchema (TypeDefinition typeDefinition, String schemaPath)
   {

      Object schemaCandidate = Locator.getInstance().findQualifiedObject(
            schemaPath + "." + typeDefinition.getName());

      // fall back to the default schema location
      if (schemaCandidate == null)
      {
         schemaCandidate = Locator.getInstance().findQualifiedObject(
               DEFAULT_XML_SCHEMAS_LOC + "." + typeDefinition.getName());
      }

      return schemaCandidate;
   }

   public static String getSchemaBaseURL (XSschema schema)
   {

      String logicalURL = schema.getLogicalUrl();

      // get the logical URL
      return logicalURL.substring(0, logicalURL.lastIndexOf('.') + 1);

   }

   private void addAnyImports (SchemaNamespaceAttributes schemaNamespaceInfo, XSschema schema,
         Element root, String targetNamespace, String schemaURL)
   {

      if (schema != null && schema.getTheImports() != null
            && !importedSchemaNames.contains(schema.getName()))
      {
         importedSchemaNames.add(schema.getName());
         for (int i = 0; i < schema.getExternalAttributes().length; i++)
         {
            XSexternalAttribute anImport = schema.getExternalAttribute(i);

            String namespace = anImport.getAttributeValue();
            boolean memberOfSchemaNamespace = (namespace.equals(XML.XML_SCHEMA_NAMESPACE) || namespace
                  .equals(XML.XML_SCHEMA_INSTANCE_NAMESPACE));
            // Add import to map
            if (!memberOfSchemaNamespace && !namespace.equals(targetNamespace)
                  && !schemaNamespaceInfo.containsKey(namespace))
            {

               XSschema importedSchema = (XSschema) xmlSchemaMap.get(anImport.getAttributeValue());

               int elementFormDefault = 1;
               int attributeFormDefault = 1;

               if (importedSchema != null)
               {
                  elementFormDefault = importedSchema.getElementFormDefault();
                  attributeFormDefault = importedSchema.getAttributeFormDefault();
               }

               int currentNamespaceSize = schemaNamespaceInfo.getNamespaces().size();
               schemaNamespaceInfo.addImportedSchemaNamespaceInfo(
                     anImport.getAttributeValue(), ("ns" + currentNamespaceSize),
                     elementFormDefault, attributeFormDefault);

               root.setAttribute("xmlns:ns" + currentNamespaceSize, anImport.getAttributeValue());

               // Now add the imports of the imported schema
               addAnyImports(schemaNamespaceInfo, importedSchema, root, targetNamespace, schemaURL);
            }
         }

         addAnyIncludes(schemaNamespaceInfo, schema, root, targetNamespace, schemaURL);
      }

   }

   private void addAnyIncludes (SchemaNamespaceAttributes schemaNamespaceInfo, XSschema schema,
         Element root, String targetNamespace, String schemaURL)
   {

      if (schema != null && schema.getIncludes() != null)
      {

         for (int i = 0; i < schema.getIncludes().length; i++)
         {
            XSinclude includeSchema = schema.getInclude(i);

            String schemaLocation = includeSchema.getSchemaLocation();

            // extract schema name
            String schemaName = schemaLocation.substring(schemaLocation.lastIndexOf("/") + 1,
                  schemaLocation.lastIndexOf("."));
            schemaName = schemaName.replace('.', '_');

            // get schema
            XSschema importedSchema = (XSschema) Locator.getInstance().findQualifiedObject(
                  schemaURL + schemaName);

            // fall back to the default schema location
            if (importedSchema == null)
            {
               importedSchema = (XSschema) Locator.getInstance().findQualifiedObject(
                     DEFAULT_XML_SCHEMAS_LOC + "." + schemaName);
            }

            // add the imports of the included schema
            addAnyImports(schemaNamespaceInfo, importedSchema, root, targetNamespace, schemaURL);
         }
      }
   }

   private Element unQualifiedSchema (Document doc, SchemaNamespaceAttributes schemaNamespaceInfo,
         XMLObjectDefinition element, XSschema schema, Element root)
   {

      // Check to see if the implictNamespace is true
      boolean implictNameSpace = false;
      Element xsRoot = root;
      String targetNamespace = schema.getTargetNamespace();
      if (targetNamespace != null && targetNamespace.length() > 0)
      {
         // root gets the targetNS prefix
         implictNameSpace = false;
         schemaNamespaceInfo.addImportedSchemaNamespaceInfo(schema.getTargetNamespace(),
               "targetNS", schema.getElementFormDefault(), schema.getAttributeFormDefault());
      }
      else if (root == null)
      {
         implictNameSpace = true;
      }

      xsRoot = setNamespaceOnRoot(doc, element, root, implictNameSpace, targetNamespace);

      // Call addImport
      String schemaBaseURL = getSchemaBaseURL(schema);
      addAnyImports(schemaNamespaceInfo, schema, xsRoot, targetNamespace, schemaBaseURL);

      return xsRoot;
   }

   private Element setNamespaceOnRoot (Document doc, XMLObjectDefinition element, Element root,
         boolean implictNameSpace, String targetNamespace)
   {
      Element xsRoot = root;
      if (implictNameSpace && root == null)
      {
         xsRoot = doc.createElement(element.getXsName());
         xsRoot.setAttribute("xmlns", targetNamespace);
      }
      else if (implictNameSpace && root != null)
      {
         xsRoot.setAttribute("xmlns", targetNamespace);
      }
      else if (!implictNameSpace && root == null)
      {
         xsRoot = doc.createElement("targetNS:" + element.getXsName());
         xsRoot.setAttribute("xmlns:targetNS", targetNamespace);
      }
      else
      {
         xsRoot.setAttribute("xmlns:targetNS", targetNamespace);
      }
      return xsRoot;
   }

   private Element qualifiedSchema (Document doc, SchemaNamespaceAttributes schemaNamespaceInfo,
         XMLObjectDefinition element, XSschema schema, Element root)
   {
      // root is null if it is the root element
      Element xsRoot = root;
      String targetNamespace = schema.getTargetNamespace();
      // Check to see whether or not the root element is the namespace or in
      // a different namespace
      boolean implictNameSpace = true;
      if (targetNamespace != null && targetNamespace.length() > 0)
      {
         for (int i = 0; i < schema.getExternalAttributes().length; i++)
         {
            XSexternalAttribute anImport = schema.getExternalAttribute(i);
            String importedNamespace = anImport.getAttributeValue();
            String importedNamespaceQualifier = anImport.getAttributeName();
            if (importedNamespace.equals(targetNamespace)
                  && importedNamespaceQualifier.indexOf(":") > 0)
            {
               implictNameSpace = false;
               // Add the target namespace under the targetNS prefix
               schemaNamespaceInfo.addImportedSchemaNamespaceInfo(schema.getTargetNamespace(),
                     "targetNS", schema.getElementFormDefault(), schema.getAttributeFormDefault());
               break;
            }
         }
      }

      xsRoot = setNamespaceOnRoot(doc, element, root, implictNameSpace, targetNamespace);

      // Call addImport for anything else
      String schemaBaseURL = getSchemaBaseURL(schema);
      addAnyImports(schemaNamespaceInfo, schema, xsRoot, targetNamespace, schemaBaseURL);

      return xsRoot;
   }

   public SchemaNamespaceAttributes getSchemaNamespaceInfo (XMLObjectDefinition rootXsElement,
         Element parent) throws Exception
   {
      Document doc;
      if (parent != null)
      {
         doc = parent.getOwnerDocument();
      }
      else
      {
         doc = XML.getDocument();
      }
      importedSchemaNames = new ArrayList();

      // Create a namespace information object for information about
      // namespaces
      SchemaNamespaceAttributes schemaNamespaceInfo = new SchemaNamespaceAttributes();

      String parentSchema = rootXsElement.getParentSchema();
      if (parentSchema != null && parentSchema.length() > 0)
      {
         String schemaPath = XML
               .createSchemaLogicalURLFromXSElementLogicalURL(rootXsElement.getLogicalUrl());

         XSschema schema = (XSschema) Locator.getInstance().findQualifiedObject(schemaPath);

         // fall back to the default schema location
         if (schema == null)
         {
            schema = (XSschema) Locator.getInstance().findQualifiedObject(
                  DEFAULT_XML_SCHEMAS_LOC + "." + parentSchema);
         }

         schemaNamespaceInfo.setTargetNamespace(schema.getTargetNamespace());

         xmlSchemaMap = setupSchemaMap(schemaPath.substring(0, schemaPath.lastIndexOf(".")));

         // Now lets look at the schema's elementFormDefault method
         if (schema.getElementFormDefault() == 1)
         {
            unQualifiedSchema(doc, schemaNamespaceInfo, rootXsElement, schema, parent);
         }
         else
         {
            qualifiedSchema(doc, schemaNamespaceInfo, rootXsElement, schema, parent);
         }
      }

      return schemaNamespaceInfo;
   }

   public static final class Unparser
   {
      /**
       * Returns the singleton instance of this object.
       * 
       */
      public static Unparser getInstance ()
      {
         return instance;
      }

      public synchronized StringBuffer unparse (Node node)
      {
         StringBuffer unparsedText = new StringBuffer();
         unparsedText.append(unparse(node, true).toString());
         return unparsedText;
      }

      public synchronized StringBuffer unparse (Node node, boolean includeDocType)
      {
         if (node == null)
         {
            System.err.println("UNPARSER: *** The given DOM was null ***");
            return null;
         }

         return doUnparse(node, 0, true, includeDocType);
      }

      private synchronized StringBuffer doUnparse (Node node, int initialIndentationLevel,
            boolean verbose, boolean includeDocTypeElement)
      {
         int indentationLevel = initialIndentationLevel;
         StringBuffer returned = new StringBuffer();
         if (node == null)
         {
            return returned;
         }

         elementHasNesting = false;

         // Node node
         int type = node.getNodeType();
         StringBuffer chunk;
         switch (type)
         {
            case Node.DOCUMENT_NODE:
            {
               if (verbose) System.out.println("<document>");

               NodeList list;

               if (verbose) System.out.println("Children of Document element:");
               list = node.getChildNodes();
               for (int i = 0; i < list.getLength(); i++)
               {
                  if (verbose) System.out.println("Item: " + i + " = [" + list.item(i).getNodeName() + "]");
                  if (!list.item(i).getNodeName().startsWith("#"))
                     break;
               }

               chunk = doUnparse(((Document) node).getDocumentElement(), 0, verbose,
                     includeDocTypeElement);

               returned.append(chunk.toString());

               break;
            }
            case Node.ELEMENT_NODE:
            {
               
               indentationLevel++;

               returned.append("<" + node.getNodeName());

               Attr[] attrs = sortAttributes(node.getAttributes());

               for (int i = 0; i < attrs.length; i++)
               {
                  Attr attr = attrs[i];

                  returned.append(" ");

                  returned.append(attr.getNodeName() + "=\"" + XML.escapeCtrlChars(attr.getNodeValue()) + "\"");
               }

               NodeList children = node.getChildNodes();
               int len = children.getLength();
               elementHasNesting = len > 0;
               if (elementHasNesting)
               {
                  returned.append(">");

                  String lastNodeName = null;

                  for (int i = 0; i < len; i++)
                  {
                     lastNodeName = node.getNodeName();
                     chunk = doUnparse(children.item(i), indentationLevel, verbose,
                           includeDocTypeElement);

                     returned.append(chunk.toString());
                  }

                  returned.append("</" + lastNodeName + ">");
               }
               else
               {
                  returned.append(" />");

                  break;
               }

               break;
            }
            case Node.TEXT_NODE:
            {

               String text = node.getNodeValue();
               
               if(SystemProperties.getInstance().getValueAsBoolean(
                     "kernel.backwardsCompatibility.trimXMLWhiteSpace"))
               {
                  text = text.trim();
               }   
               
               // null string considered empty
               if (text != null && text.length() > 0)
               {
                  returned.append(XML.escapeCtrlChars(text));
               }

               break;
            }
            case Node.CDATA_SECTION_NODE:
               returned.append(XML.escapeCtrlChars(node.getNodeValue()));
               break;
               
            default:
               break;
         }

         return returned;
      }

      // copies the attributes of a DOM node into an array
      private static synchronized Attr[] sortAttributes (NamedNodeMap attrs)
      {
         int len = (attrs != null) ? attrs.getLength() : 0;
         Attr[] array = new Attr[len];
         for (int i = 0; i < len; i++)
         {
            array[i] = (Attr) attrs.item(i);
         }
         return array;
      }

      private boolean elementHasNesting = false;

      // instance of this object
      static Unparser instance = new Unparser();

   }

   // throw gtxexception specified
   protected void throwException (String exceptionName, String message)
         throws EcmaScriptException
   {
      if (SystemProperties.getValueAsBoolean("kernel.backwardsCompatibility.disableXSDValidation"))
      {
         return;
      }

      // look up user defined exception
      GTXException exception = ExceptionService.createException(exceptionName,
            message, evaluator, null, this);

      // look up default exception if user specified exception not found. Throw fatal exception if
      // default not found
      if (exception == null)
      {
         ShipsLog.out.asError(new StringBuilder().append("Couldn't find exception '")
               .append(exceptionName).append("'. Defaulting to ").append(DEFAULT_EXCEPTION)
               .toString());

         exception = ExceptionService.createException(DEFAULT_EXCEPTION, message, evaluator, null, this);

         if (exception == null)
         {
            String reason = new StringBuilder()
                  .append(
                        "Couldn't find exception '" + DEFAULT_EXCEPTION + "' when handling subtype violation.")
                  .append("\n").append(message).toString();
            ShipsLog.out.asFatal(reason);
            throw new EcmaScriptException(reason);
         }
         throw exception;
      }
      else
      {
         throw exception;
      }

   }

   public void freeze() throws TypeError
   {
      ExceptionService.throwCannotBeFrozen();
   }   
}
