/*
 * Exposes a SOAP message type to the FESI EcmaScript interpreter: it turns the script properties
 * of a message into a SOAP envelope string and fills them back in from received XML elements.
 * write joins the fixed prolog, the header section from writeHeader, the body from writeBody and
 * the epilog. writeHeader and writeBody walk the type definition's instance fields and pass each
 * one to addField, which reads the matching script property and builds DOM nodes according to the
 * field's class. On the reading side, readHeader and readBody (or readSoapEncodedBody for encoded
 * messages) find child elements, and readField converts their text or nested XML back into
 * properties. Both sides share the soapHeader field name: the field with that name goes only into
 * the header and never into the body, and raw strings added through addSOAPHeader follow it.
 */
package com.norlabex.pk.ecmas.extensions.soap;

import FESI.Data.DatePrototype;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Util.IAppendable;

import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.SoapMessage;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.XMLObjectDefinition;
import com.norlabex.common.parser.Unparser;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.XSDTypes;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.XMLObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.xsd.SchemaNamespaceAttributes;
import com.norlabex.pk.ecmas.extensions.xsd.XSIParserObject;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SoapMessagePrototype
	extends ObjectDefinitionPrototype
	implements IEcmascriptObject
{
	/* -------------------------------------------------------------------------------------------
	 * 		Constants
	 */
	private static final long serialVersionUID = -3204330942079772663L;

	/* -------------------------------------------------------------------------------------------
	 * 		Private/protected Fields
	 */
	private XSIParserObject soapParser;

	/**
	 * Constructor
	 */
	public SoapMessagePrototype(SoapMessageConstructor constructor, ESObject prototype,  Evaluator evaluator, ESValue[] arguments)
		throws EcmaScriptException
	{
		super(constructor, prototype, evaluator, arguments);
		// Only the two constructors that take a SoapMessageConstructor create soapParser; addField
		// and readField use it for ObjectField fields.
		soapParser = new XSIParserObject(getGtEvaluator());
		soapHeaders = new LinkedList();
		// The header field name comes from the constructor's SoapMessage definition, and it stays
		// null when the constructor or its definition is null.
		setSoapHeader(constructor);
	}

	/**
	 * Constructor
	 */
	public SoapMessagePrototype(SoapMessageConstructor constructor, ESObject prototype,  Evaluator evaluator)
		throws EcmaScriptException
	{
		super(constructor, prototype, evaluator);
		soapParser = new XSIParserObject(getGtEvaluator());
		soapHeaders = new LinkedList();
		setSoapHeader(constructor);
	}
	/**
	 * Constructor
	 */
	public SoapMessagePrototype(ESObject prototype, Evaluator evaluator)
	{
		super(prototype, evaluator);
		soapHeaders = new LinkedList();
	}
	/**
	 * Protected constructor
	 */
	protected SoapMessagePrototype(Evaluator evaluator)
	{
		super(evaluator);
		soapHeaders = new LinkedList();
	}
	
	/**
	 * SoapHeader set/get methods; soapHeaders holds the extra headers added by addSOAPHeader.
	 */
	private String soapHeader;

	public String getSoapHeader()
	{
		return soapHeader;
	}

	public void setSoapHeader(String headerField) 
	{
		soapHeader = headerField;
	}
	public void setSoapHeader(SoapMessageConstructor constructor) 
	{
		if (constructor != null) {
			// This cast requires the constructor's object definition to be a SoapMessage.
			SoapMessage obj = (SoapMessage)constructor.getObjdef();
			if (obj != null) {
				soapHeader = obj.getSoapHeader();
			}
		}
	}
	
	/**
	 * Holds the raw XML strings passed to addSOAPHeader, in call order. writeHeader gives each one
	 * its own SOAP-ENV:Header wrapper and writes it without escaping. Every constructor creates
	 * the list.
	 */
	private final LinkedList soapHeaders;

	/**
	 * Used only for RPC-style bodies that have a namespace. When true, the procedure element is
	 * written as m:name with xmlns:m; when false, it is written unprefixed with a default xmlns.
	 */
	private boolean useNamespaceQualifier = true;
	
	/**
	 * The envelope declares the SOAP-ENV, SOAP-ENC, xsi and xsd prefixes, so the header, body and
	 * xsi:type fragments written below can use these prefixes without declaring them again.
	 */
	private static final String prolog = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">";
	private static final String epilog = "</SOAP-ENV:Envelope>";

	private static final String ENCODING_NAME = "SOAP-ENV:encodingStyle";
	private static final String ENCODING_VALUE = "http://schemas.xmlsoap.org/soap/encoding/";

	private static final String SOAP_HEADER_START_TAG	= "<SOAP-ENV:Header>";
	private static final String SOAP_HEADER_CLOSING_TAG	= "</SOAP-ENV:Header>";

	/**
	 * The header is written before the body inside the envelope. If procedureName is null or
	 * empty, writeBody returns "", and the envelope then holds only the prolog, any headers and
	 * the epilog.
	 */
	public String write(String procedureName, String namespace, boolean isDocumentStyle, boolean isLiteral)
	{
		IAppendable message = AppendableFactory.createAppendable(4, 1024);
		
		message.append(prolog);
		
		message.append(writeHeader(isDocumentStyle, isLiteral));
		
		message.append(writeBody(procedureName, namespace, isDocumentStyle, isLiteral));
		
		message.append(epilog);
		
		return message.toString();
	}
	
	/**
	 * The header field named by soapHeader is written first, followed by each extra header in its
	 * own wrapper. For example, two addSOAPHeader calls after it produce two more consecutive
	 * SOAP-ENV:Header elements. The result is "" when there is neither a header field nor an extra
	 * header.
	 */
	public String writeHeader(boolean isDocumentStyle, boolean isLiteral)
	{
		StringBuilder soapHeaderBuf = new StringBuilder();
		if (soapHeader != null)
		{
			soapHeaderBuf.append(writeWSDLDefinedHeader(isDocumentStyle, soapHeader, isLiteral));	
		}
		
		Iterator soapHeadersIt = soapHeaders.iterator();
		while (soapHeadersIt.hasNext()) {
			soapHeaderBuf.append(SOAP_HEADER_START_TAG);
			soapHeaderBuf.append((String)soapHeadersIt.next());
			soapHeaderBuf.append(SOAP_HEADER_CLOSING_TAG);
		}
		
		return soapHeaderBuf.toString();
	}
	
	/**
	 * Looks for the first instance field whose getName equals soapHeader and writes it under a new
	 * SOAP-ENV:Header element through addField. The header element is never attached to doc,
	 * because addField only needs root.getOwnerDocument(). If the field matches but its property
	 * is null or undefined, addField adds nothing and an empty header element is still returned.
	 */
	private String writeWSDLDefinedHeader(boolean isDocumentStyle, String soapHeader, boolean isLiteral)
	{
		Document doc = null;
		try
		{
			doc = XML.getDocument();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return "";
		}
		
		boolean found = false;

		Element headerElement = doc.createElement("SOAP-ENV:Header");
		
		SoapMessage soapMessage = (SoapMessage) getTypeDefinition();

		if (soapMessage.getInstanceFields() != null)
		{
			FieldDefinition[] fields = soapMessage.getInstanceFields().getFields();
		
			for (int i = 0; i < fields.length && !found; i++)
			{
				String fieldName = fields[i].getName();
				if (fieldName.equals(soapHeader))
				{
					found = true;
					addField(headerElement, i, isDocumentStyle, isLiteral);
				}
			}
		}
		
		// No field matched, or the definition has no instance fields, so nothing is written for
		// the WSDL header.
		if (found)
		{
			return Unparser.getInstance().unparse(headerElement, false, false).toString();
		}
		else
		{
			return "";
		}
		
	}
	
	/**
	 * In RPC style the fields sit inside a procedure element that carries the encodingStyle
	 * attribute; in document style they go straight under SOAP-ENV:Body. For example, name
	 * "getQuote" with namespace "urn:q" and the qualifier on gives <m:getQuote xmlns:m="urn:q"
	 * SOAP-ENV:encodingStyle="...">. With no namespace, neither the prefix nor any xmlns is
	 * written.
	 */
	public String writeBody(String name, String nameSpace, boolean isDocumentStyle, boolean isLiteral)
	{
		if (name == null || name.length() == 0)
		{                               
			return "";														
		}

		boolean nameSpaceVerified = nameSpace != null && nameSpace.length() > 0;
		
		Document doc = null;
		try
		{
			doc = XML.getDocument();
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			return "";
		}

		Element bodyElement = doc.createElement("SOAP-ENV:Body");
		doc.appendChild(bodyElement);
		Element fieldParent = bodyElement;  //Parent node of all fields.
		
		if (!isDocumentStyle)
		{ 
			String namespaceQualifier = "";
			if (nameSpaceVerified && useNamespaceQualifier)
				namespaceQualifier = "m:";
			Element procedureNameElement = doc.createElement(namespaceQualifier + name); //element that contains procedure name.
			if (nameSpaceVerified)
			{
				if (useNamespaceQualifier)
					procedureNameElement.setAttribute("xmlns:m", nameSpace);
				else
					procedureNameElement.setAttribute("xmlns", nameSpace);
			}
			// The encodingStyle attribute is set for every RPC-style body, whatever the value of
			// isLiteral.
			procedureNameElement.setAttribute(ENCODING_NAME, ENCODING_VALUE);
			
			bodyElement.appendChild(procedureNameElement);			
			fieldParent = procedureNameElement;
		}

		SoapMessage soapMessage = (SoapMessage)getTypeDefinition();
		if (soapMessage.getInstanceFields() != null)
		{
			FieldDefinition[] fields = new FieldDefinition[0];
			fields = soapMessage.getInstanceFields().getFields();
			// Fields are written in definition order, so the body elements follow that order. The
			// header field is compared by getName, not by its XML name.
			for (int i = 0; i < fields.length; i++)
			{
				String fieldName = fields[i].getName();
				// The header field is left out of the body. The test uses getName, as the header
				// writer does.
				if (!fieldName.equals(soapHeader))
				{
					addField(fieldParent, i, isDocumentStyle, isLiteral);
				}
			}
		}
        
		return Unparser.getInstance().unparse(bodyElement, false, false).toString() ;
	}
	
	/**
	 * Does nothing when index is past the end of the field array, or when the property is null,
	 * undefined or cannot be read (a failed getProperty leaves ESNull). In document style the
	 * value is written straight into root with no wrapper. In RPC style an element named by
	 * getFieldName is added, and when not literal, non-object fields also get xsi:type. For
	 * example, a field with xsd type t gives xsi:type="xsd:t".
	 */
	public void addField(Element root, int index, boolean isDocumentStyle, boolean isLiteral)
	{
		// Don't put null fields in the output.
		SoapMessage soapMessage = (SoapMessage)getTypeDefinition();
		FieldDefinition[] fields = new FieldDefinition[0];
		if (soapMessage.getInstanceFields() != null && getObjdef().getInstanceFields().getFields() != null) 
			fields = soapMessage.getInstanceFields().getFields();		
		if (fields.length <= index)
			return;
			
		FieldDefinition field = fields[index];
		String part = field.getName();
		ESValue esObject = ESNull.theNull;
		try {
			esObject = getProperty(part, part.hashCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (esObject == null || esObject == ESNull.theNull || esObject == ESUndefined.theUndefined) 
			return;
		
		Document doc = root.getOwnerDocument();
		
		Element parent;
		if (isDocumentStyle)
		{
			parent = root;
		}
		else
		{
			String fieldName = getFieldName(field);
			parent = doc.createElement(fieldName);
			root.appendChild(parent);			
			if (!(field instanceof ObjectField) && !isLiteral)
			{
				parent.setAttribute("xsi:type", "xsd:" + field.getXsdType());
			}
		}
		
		// Only the first branch whose instanceof test matches is run, so the order of these tests
		// decides how a field that matches several classes is written.
		if (field instanceof StringField)
		{
			Text textNode = doc.createTextNode(esObject.toString());
			parent.appendChild(textNode);
		}	
		else if (field instanceof IntegerField)
		{
			try
			{
				// EcmaScript ToInt32 truncates toward zero, so 3.7 is written as "3". If the
				// conversion throws, the error is printed and no text is added.
				Text textNode = doc.createTextNode(String.valueOf(esObject.toInt32()));
				parent.appendChild(textNode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (field instanceof NumberField)
		{
			try
			{
				// String.valueOf(double) uses Java's number format, so the value 5 is written as
				// "5.0".
				Text textNode = doc.createTextNode(String.valueOf(esObject.doubleValue()));
				parent.appendChild(textNode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (field instanceof BooleanField)
		{
			try
			{
				Text textNode = doc.createTextNode(String.valueOf(esObject.booleanValue()));
				parent.appendChild(textNode);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (field instanceof DateField)
		{
			// The value is written only when the property is a script Date. Otherwise nothing is
			// added, and an RPC-style element stays empty.
			if (esObject instanceof DatePrototype)
			{
				Text textNode = doc.createTextNode(XSDTypes.getValue(field, esObject, null));
				parent.appendChild(textNode);
			}
		}
		else if (field instanceof DecimalField)
		{
			Text textNode = doc.createTextNode(XSDTypes.getValue(field, esObject, null));
			parent.appendChild(textNode);
		}
		else if (field instanceof ObjectField)
		{
			try
			{
				// In document style the object's XML is written by soapParser. In RPC style the
				// property must be an XMLObjectDefinitionPrototype; any exception, including a
				// failed cast, is printed and the element is left as it is.
				if (isDocumentStyle)
				{
					soapParser.toXMLElement(esObject, parent, true);
				}
				else
				{
					XMLObjectDefinitionPrototype xmlObjectDef = (XMLObjectDefinitionPrototype)esObject;
					SchemaNamespaceAttributes schemaNamespaceAttributes = soapParser.getSchemaNamespaceInfo((XMLObjectDefinition)xmlObjectDef.getRecordDefinition(), parent);
					xmlObjectDef.write(parent, schemaNamespaceAttributes);
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * The xs name is preferred and getName is the fallback. Writing and reading use this name for
	 * elements, while the header test compares getName.
	 */
	private String getFieldName(FieldDefinition field)
	{
		String fieldName = field.getXsName();
		if (fieldName == null)
			fieldName = field.getName();
		return fieldName;
	}
    

	/**
	 * A null or blank soapHeader means no header is read. Only the first field with that name is
	 * read. A missing field is logged as a warning here, and a missing element is logged by
	 * getChildWithName; neither throws.
	 */
	protected void readHeader(Element message) throws EcmaScriptException 
	{
		FieldDefinition[] fields = new FieldDefinition[0];
		boolean found = false;
		if (soapHeader != null && soapHeader.trim().length() != 0)
		{
			if (getObjdef().getInstanceFields() != null && getObjdef().getInstanceFields().getFields() != null)
				fields = getObjdef().getInstanceFields().getFields();

			for (int i = 0; i < fields.length && !found; i++)
			{
				String fieldName = fields[i].getName();
				if (fieldName.equals(soapHeader))
				{
					found = true;
					readHeaderField(message, fields[i]);
				}
			}
			if (!found)
			{
				ShipsLog.out.asWarning(" Cannot read SoapHeader: header field '" + soapHeader + "' not a field of SoapMessage " + getObjdef().getName());
			}
		}
		else
			return; //Not reading header.
	}

	/**
	 * Encoded messages are matched by element name in readSoapEncodedBody. Otherwise each
	 * non-header field is read. In RPC style, a missing element makes the result false, but the
	 * remaining fields are still read.
	 */
	public boolean readBody(Element message, boolean isDocumentStyle, boolean isSoapEncoded) throws EcmaScriptException 
	{ 
		if (isSoapEncoded)
		{
			return readSoapEncodedBody(message);
		}
		
		FieldDefinition[] fields = new FieldDefinition[0];
		if (getObjdef().getInstanceFields() != null && getObjdef().getInstanceFields().getFields() != null)
			fields = getObjdef().getInstanceFields().getFields();
		
		boolean allFieldsRead = true;
		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].getName();
			if (!fieldName.equals(soapHeader))
			{
				if (!readBodyField(message, fields[i], isDocumentStyle))
				{
					allFieldsRead = false;
				}
			}
		}
			
		return allFieldsRead;
	}
	
	
	/**
	 * Returns false only when the definition has no instance fields or a null field array;
	 * otherwise it returns true even if no element matched. Only element children are used, so
	 * text and whitespace nodes are skipped.
	 */
	private boolean readSoapEncodedBody(Element message) throws EcmaScriptException
	{
		if (getObjdef().getInstanceFields() == null)
		{
			return false;
		}
		
		FieldDefinition[] fields = getObjdef().getInstanceFields().getFields();

		if (fields == null)
		{
			return false;
		}

		NodeList childNodes = message.getChildNodes();
		
		for (int i = 0; i < childNodes.getLength(); i++)
		{
			if (childNodes.item(i) instanceof Element)
			{
				// Children are processed in document order, so when two elements resolve to the
				// same field, the later one overwrites the earlier one's property.
				findMatchingField(fields, (Element) childNodes.item(i));
			}
		}

		return true;
	}

	/**
	 * Given soap encoded message has field for return information. Assuming that any field name matching is acceptable.
	 * @param fields
	 * @param returnElement
	 */
	private void findMatchingField(FieldDefinition[] fields, Element returnElement) throws EcmaScriptException
	{
		boolean foundField = false;
		String xmlName = returnElement.getNodeName();
		
		for (int j = 0; j < fields.length; j++)
		{
			FieldDefinition field = fields[j];
			String fieldName = field.getName();

			// The match is against getNodeName, which includes any prefix. For example,
			// <ns:result> does not match a field named "result".
			if (xmlName.equals(fieldName))
			{
				foundField = true;
				readField(returnElement, fields[j]);
				break;
			}					
		}
		
		// An element that matches no field goes into the first field. For example, with fields
		// [result, code], the element <return> is stored in result.
		if (!foundField && fields.length > 0)
		{
			readField(returnElement, fields[0]);
		}
	}

	
	private Element getChildWithName(Element message, String fieldName)
	{
		Element retval = XML.getChildWithName(message, fieldName);
		if (retval == null)
		{
			ShipsLog.out.asWarning("SMP000", fieldName, "Missing field [{0}] in SOAP message");
		}
		return retval;
	}
	
	private boolean readHeaderField(Element message, FieldDefinition field) throws EcmaScriptException
	{
		Element fieldElement;
		
		String fieldName = getFieldName(field);

		fieldElement = getChildWithName(message, fieldName);
		if (fieldElement == null)
		{
			return false;
		}
		readField(fieldElement, field);
		return true;
	}
	
	private boolean readBodyField(Element message, FieldDefinition field, boolean isDocumentStyle) throws EcmaScriptException
	{
		Element fieldElement;
		
		String fieldName = getFieldName(field);
		if (isDocumentStyle)
		{
			// In document style every non-header field reads from the same message element.
			fieldElement = message;
		}
		else
		{
			fieldElement = getChildWithName(message, fieldName);
			if (fieldElement == null)
			{
				ShipsLog.out.asWarning("SMP000", fieldName, "Missing field [{0}] in SOAP message");
				return false;
			}
			
		}
		readField(fieldElement, field);
		return true;
	}
	
	/**
	 * For simple fields only the first child node's value is used. It is "" when the element has
	 * no child or its first child has a null node value, for example when that child is an
	 * element. Dates are parsed using the field's xsd type and wrapped as a script Date. Other
	 * simple values go through convertStringForVariable. Object fields are rebuilt by
	 * soapParser.fromXML from the type definition's name, with this message passed in.
	 */
	private void readField(Element fieldNode, FieldDefinition field) throws EcmaScriptException
	{
		
		if (!(field instanceof ObjectField))
		{
			String fieldValue = "";
			if (fieldNode.getFirstChild() != null)
			{
				if (fieldNode.getFirstChild().getNodeValue() != null)
					fieldValue = fieldNode.getFirstChild().getNodeValue();
			}
			if (field instanceof DateField)
			{
				String dateType = ((DateField)field).getXsdType();
				Date date = XSDTypes.getDate(dateType, fieldValue);
				ESValue esDate = ((GtEvaluator)getEvaluator()).newDate(date);
				putProperty(field.getName(), esDate, field.getName().hashCode());
			}
			else
			{
				putProperty(field.getName(), convertStringForVariable(field, fieldValue), field.getName().hashCode());
			}
		}
		else
		{
			String objType = ((ObjectField)field).getTypeDefinition().getName();
			ESValue obj = soapParser.fromXML(objType, fieldNode, this);
			putProperty(field.getName(), obj, field.getNameHash());
		}

	}

	/**
	 * The hash is compared before the name so that other calls fail the test cheaply. The first
	 * argument must be an ESString, or a TypeError is thrown. Extra arguments are ignored and the
	 * call returns undefined. Every other method goes to the superclass.
	 */
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
	{
		if (hash == SoapMessage.esIMaddSOAPHeaderHash && functionName.equals("addSOAPHeader"))
		{
			if (arguments.length == 0 || !(arguments[0] instanceof ESString))
			{
				throw new TypeError("addSOAPHeader expects a string argument");
			}
			soapHeaders.add(((ESString)arguments[0]).toString());
			return ESUndefined.theUndefined;
		}
		return super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
	}

	/**
	 * Affects only RPC-style bodies written by later writeBody calls.
	 */
	public void setUseNamespaceQualifier(boolean useNamespaceQualifier) {
		this.useNamespaceQualifier = useNamespaceQualifier;
	}
	
	/**
	 * Replaces the inherited freeze with a call to ExceptionService.throwCannotBeFrozen, so the
	 * inherited freeze is never run.
	 */
	public void freeze()
	throws TypeError
	{
		ExceptionService.throwCannotBeFrozen();
	}

}
