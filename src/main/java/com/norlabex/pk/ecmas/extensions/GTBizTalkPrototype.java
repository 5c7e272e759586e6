/*
 * Wraps XML payloads in BizTalk envelopes for scripts, converts BizTalk or IDoc responses into a
 * line-based text format saved under the log.sap.location directory, and rebuilds request XML from
 * such text files. doIndirectCall dispatches on the script method name: addBizTalkRequestXML and
 * addBizTalk return envelope strings, while writeOutFlatFileXML and writeOutR3FlatFileXML pass the
 * XML to writeOutFlatFileXML. That method parses the XML and either hands IDoc documents to
 * writeOutIdoc and handleSegment or walks the body payload through processAnElementsChildren,
 * processList and processError. generateXML reverses the text format with handleTable, and the
 * messageType field is shared: addBizTalk sets it before createBizTalkXMLResponse reads it, and
 * generateXML overwrites it.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Util.IAppendable;
import FESI.Util.WrappedStringBuilder;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.GTBizTalk;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.XMLObjectDefinition;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.SystemProperties;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The GTBizTalk object has the following methods
 * 1. addBizTalk(string, string) - return xml string (body wrapped in a biztalk envelope) or null
 * 2. addBizTalkRequestXML(string, string) - return xml string (request in a biztalk envelope) or null
 * 3. writeOutR3FlatFileXML(string, string) - writes the xml out as a SAT text file
 * 4. writeOutFlatFileXML(string, string) - writes a text file (flat or IDOC) to the configured location
 * using text SAT file format.
 */
public class GTBizTalkPrototype extends GTBuiltInPrototype {
	private static final long serialVersionUID = -7295914367313605951L;
	String xmlBody = null;
	/**
	 * Set by the addBizTalk dispatch and by generateXML; createBizTalkXMLResponse returns null
	 * while it is still null.
	 */
	String messageType = null;
	/**
	 * Set only by processError to the exception response's tag name, for getResponseName.
	 */
	String responseName = null;
    /**
     * Set by processError only for BAPI exceptions; keeps its earlier value for other message
     * types.
     */
    private String exceptionMessage;
    private String exceptionName;

    /**
     * Section markers for the text output; processAnElementsChildren and processList pair each
     * BEGIN_ or ROW line with an END_ line carrying the same name or row number.
     */
    private static String BEGIN_STRUCTURE = "BEGIN_STRUCTURE"; // + " <structure name>"'\n'
    private static String BEGIN_TABLE ="BEGIN_TABLE"; // + " <table name>"'\n'
    private static String END_ROW ="END_ROW";  // + " <Row number>" '\n'
    private static String ROW ="ROW";  // + <Row number>  - begins a table entry row.
    private static String END_TABLE ="END_TABLE";  // + <table name> end of a table
    private static String END_STRUCTURE ="END_STRUCTURE";  // + <structure name> end of a structure
    /**
     * Line prefixes processError writes before the exception text (BAPI only) and the exception
     * name.
     */
    private static String EXCEPTION_TEXT ="EXCEPTION_TEXT";
    private static String EXCEPTION_NAME ="EXCEPTION_NAME";

	/**
	 * Constructor GTBizTalkPrototype
	 * @param evaluator ES evaluator
	 */
	public GTBizTalkPrototype(Evaluator evaluator) {
		super(evaluator.getObjectPrototype(), evaluator);
	}

	/**
	 * Constructor GTBizTalkPrototype
	 * @param evaluator ES evaluator
	 * @param prototype Prototype that is used
	 */
	public GTBizTalkPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	/**
	 * Function caller
	 *
	 * @param evaluator The evaluator
	 * @param thisObject The object
	 * @param methodName Function name to call
	 * @param arguments Arguments to the call
	 */
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject thisObject,
		String methodName, ESValue[] arguments)
		throws EcmaScriptException, NoSuchMethodException {

        String bizTalkXML;
        String messageType;
        // Stays undefined for both write operations, whose results are not passed back to the
        // script, and for any method name matching no branch.
        ESValue returnValue = ESUndefined.theUndefined;
		// this is a comparison using hash constants = quicker than doing a straight comparison on the string objects.
		int methodNameHashCode = methodName.hashCode();
		// A branch runs only when both the comparison with the literal name and the precomputed
		// hash from GTBizTalk match.
		if(methodName == "addBizTalkRequestXML" && (methodNameHashCode == GTBizTalk.esIMaddBizTalkRequestXMLHash)) {
			// A null argument array gives script null instead of undefined.
			if(arguments == null) {
				return ESNull.theNull;
			}
			// First argument is the body XML, second the message type; the result is the enveloped
			// XML string or null.
			returnValue = createBizTalkXML(arguments[0].toString(), arguments[1].toString());	// BT XML transactions
		}else if(methodName == "writeOutFlatFileXML" && (methodNameHashCode == GTBizTalk.esIMwriteOutFlatFileXMLHash)) {
            bizTalkXML = arguments[0].toString();
            messageType = arguments[1].toString();
            String controlRecord = "";

            // Case-insensitive, like the "IDOC" test in writeOutFlatFileXML. Any other message
            // type passes an empty control record name, so no IDOC child is taken as the
            // control record.
            if(messageType.equalsIgnoreCase("Idoc")) {
                controlRecord = "EDI_DC40";
            }
            // The text it builds is discarded here; only the file written under log.sap.location
            // remains.
            writeOutFlatFileXML(bizTalkXML, messageType, controlRecord);
		}else if(methodName == "addBizTalk" && (methodNameHashCode == GTBizTalk.esIMaddBizTalkHash)) {	// BT POJO Transactions
			// Exactly two arguments are required; any other count returns null.
			if(arguments == null || arguments.length != 2) {
				return ESNull.theNull;
			}
			// Stored in the field rather than passed, because createBizTalkXMLResponse reads the
			// field; each call overwrites the type from the previous one.
			this.messageType = arguments[1].toString(); // messageType is the second argument
			returnValue = createBizTalkXMLResponse(arguments[0].toString());
		}else if(methodName == "writeOutR3FlatFileXML" && (methodNameHashCode == GTBizTalk.esIMwriteOutR3FlatFileXMLHash)) {	// BT POJO Transactions
			if(arguments == null || arguments.length != 2) {
				return ESNull.theNull;
			}
			bizTalkXML = arguments[0].toString();
			messageType = arguments[1].toString();
			// R3 calls always name EDI_DC as the control record, whatever the message type, though
			// it is only used when the type is IDOC.
			writeOutFlatFileXML(bizTalkXML, messageType, "EDI_DC") ;
		}

		return returnValue;
	}

	/**
	 * Builds a request envelope: XML declaration, a fixed delivery header with to and from
	 * addresses, then the body and closing root tag. Null input gives script null.
	 */
	private ESValue createBizTalkXML(String xmlBody, String messageType) {

		if(messageType == null || xmlBody == null ) {
			return ESNull.theNull;
		}

		String xml = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?><biztalk_1 xmlns=\"urn:biztalk-org:biztalk:biztalk_1\"><header>" +
			"<delivery><to><address>urn:sap-com:logical-system:SAP</address></to>" +
			"<from><address>urn:sap-com:logical-system:EXTERNAL</address></from></delivery></header>";
		// Case-sensitive, so "bapi" takes the else branch. For BAPI the body declares an empty
		// default namespace, so the payload elements do not inherit the biztalk namespace of the
		// root; other types inherit it.
		if(messageType.equals("BAPI")) {
			xml = xml.concat("<body xmlns=\"\">").concat(xmlBody).concat("</body>").concat("</biztalk_1>");
		} else {
			xml = xml.concat("<body>").concat(xmlBody).concat("</body>").concat("</biztalk_1>");
		}
		return new ESString(xml);
	}

	private ESValue createBizTalkXMLResponse(String xmlBody) {
		if(messageType == null || xmlBody == null ) {
			return ESNull.theNull;
		}
		// Unlike the request envelope, this has no XML declaration and an empty header element.
		String xml = "<biztalk_1 xmlns=\"urn:biztalk-org:biztalk:biztalk_1\"><header/><body>" + xmlBody + "</body></biztalk_1>";
		return new ESString(xml);
	}

	//*****************************************************************************
	// GTBizTalk write out R3 response message in SAT file format (text flat file)
	//
	// Handles Exceptions and data returned in exports/changing/tables.
	// Complex types or sub elements down more than a one membered hierarchy are not handled.
	//
	//*******************************************************************************
	public ESValue writeOutFlatFileXML(String bizTalkXML, String messageType,
                                       String controlRecord) {

		// Output accumulates here and is both written to the file and returned, so the file
		// content and the returned string are identical.
		WrappedStringBuilder result = new WrappedStringBuilder(512);
		// Directory for every output file, read on each call.
		String fileLocation = SystemProperties.getInstance().getValue("log.sap.location");
        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Whitespace between elements stays in the DOM as text nodes, which is why the loops below
        // test node types and processAnElementsChildren trims text before using it.
        factory.setIgnoringElementContentWhitespace(false);
        try {
            // Rejects any DOCTYPE. If the parser lacks this feature or parsing fails, the
            // exception is only printed and null is returned.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(bizTalkXML)));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        if(doc == null) {
            return ESNull.theNull;
        }

        Element btElementNode = null;

        if(doc != null) {
        	btElementNode = doc.getDocumentElement();
        }

        // Case-insensitive; IDoc documents are handed over whole, with the document element rather
        // than the body as the starting node.
        if(messageType.equalsIgnoreCase("IDOC")) {
            return writeOutIdoc(fileLocation, btElementNode, controlRecord);
        }

        // Finds the first direct child named body or sap:body, in any letter case.
        NodeList childNodes = btElementNode.getChildNodes();
        Node body = null;
        for(int i = 0; i != childNodes.getLength(); i++) {
            String childName = childNodes.item(i).getNodeName();
            if(childName.equalsIgnoreCase("body") || childName.equalsIgnoreCase("sap:body")) {
                body = childNodes.item(i);
                break;
            }
        }

        if(body != null) {
        	NodeList rootCandidates = body.getChildNodes();
        	// Uses the body's first element child as the payload, with or without whitespace
        	// before it. If no body is found or it has no element child, the document element
        	// stays the root.
        	for(int c = 0; c < rootCandidates.getLength(); c++) {
        		Node candidate = rootCandidates.item(c);
        		if(candidate instanceof Element) {
        			btElementNode = (Element) candidate;
        			break;
        		}
        	}
        }

		// Drops any namespace prefix: "doc:BAPI_X" becomes "BAPI_X"; with no colon, indexOf
		// returns -1 and the substring starts at 0, keeping the whole name.
		String responseTypeName = btElementNode.getTagName();
		responseTypeName = responseTypeName.substring(responseTypeName.indexOf(":") + 1, responseTypeName.length());

		Calendar cal = new GregorianCalendar();
		// Names the file after the response and the current millisecond count, e.g.
		// <location>/BAPI_X_<millis>.txt; two identical responses in the same millisecond write to
		// the same file.
		fileLocation = fileLocation + "/" + responseTypeName + "_" + cal.getTimeInMillis()+".txt";

		// Ends with a space, which separates it from the name in the lines built below, e.g.
		// "BEGIN_BAPI_RESPONSE X". processError relies on this space as the only separator.
		String responseMessageType = messageType.toUpperCase() + "_RESPONSE ";
		// Exception responses are recognized only by a tag name ending in ".Exception"; they get
		// the short processError form and skip the attribute and child output below.
		if(responseTypeName.endsWith(".Exception"))
    	{
            processError(result, btElementNode, responseTypeName, messageType, responseMessageType);
            writeFile(result, fileLocation);
            return new ESString(result.toString());
    	}else{
    		result.append("BEGIN_").append(responseMessageType).append(responseTypeName).append("\n");
    	}
		NodeList rootXMLSchemaChildNodeList = btElementNode.getChildNodes();

		// Copies root attributes as name=value lines, skipping the plain xmlns attribute and any
		// attribute whose value is one of the two SAP document URNs.
		NamedNodeMap attributeList = btElementNode.getAttributes();
		for(int i = 0; i < attributeList.getLength(); i++) {
			Node aAttribute = attributeList.item(i);
			if( !(aAttribute.getNodeValue().equals("urn:sap-com:document:sap:business") ||
					aAttribute.getNodeValue().equals("urn:sap-com:document:sap:rfc:functions") ||
					aAttribute.getNodeName().equals("xmlns"))) {
				result.append( aAttribute.getNodeName() + "=" + aAttribute.getNodeValue() + "\n");
			}
		}

		// Only element children are written; whitespace text nodes are skipped.
		for(int i = 0; i < rootXMLSchemaChildNodeList.getLength(); i++){
			Node child = rootXMLSchemaChildNodeList.item(i);
			if( child.getNodeType() == Node.ELEMENT_NODE ){
				NodeList children = child.getChildNodes();
				// Each element child becomes a plain pair, a structure block or a table block,
				// depending on what its own children look like.
				processAnElementsChildren(child, children, result);
			}
		}

		// Uses responseMessageType, like the BEGIN line, and adds no trailing newline, e.g.
		// "END_BAPI_RESPONSE X".
		result.append("END_").append(responseMessageType).append(responseTypeName);
		writeFile(result, fileLocation);
		return new ESString(result.toString());
	}
	
	/**
	 * Overwrites any existing file; a null location writes nothing, and a path that cannot be
	 * opened only prints the stack trace.
	 */
	private void writeFile(IAppendable result, String fileLocation)
	{
        if(fileLocation != null){
			try {
				PrintStream out = new PrintStream(new FileOutputStream(fileLocation));
				out.print(result.toString());
				out.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
	}

    /**
     * Takes the first Name and the first Text elements found anywhere beneath the response
     * element, reading each one's first child value. The name line is always written, the text
     * line only when the message type is exactly "BAPI". Both values, and the response name, are
     * kept in fields for the getters, and the output uses the same BEGIN_/END_ framing as a normal
     * response.
     */
    private void processError(IAppendable result, Element btElementNode, String responseTypeName, String messageType, String responseMessageType) {
        NodeList exceptionTextList = btElementNode.getElementsByTagName("Text");
        responseName = responseTypeName;
        NodeList exceptionNameList = btElementNode.getElementsByTagName("Name");
        Node exceptionNameNode = exceptionNameList.item(0);
        exceptionName = exceptionNameNode.getFirstChild().getNodeValue();
        result.append("BEGIN_").append(responseMessageType).append(responseTypeName).append("\n");
        // your exceptionName
        result.append(EXCEPTION_NAME).append(" ").append(exceptionName).append("\n");
        if(messageType.equals("BAPI")){
            // your exception message
            Node exceptionTextNode = exceptionTextList.item(0);
            exceptionMessage = exceptionTextNode.getFirstChild().getNodeValue();
            result.append(EXCEPTION_TEXT).append(" ").append(exceptionMessage).append("\n");
        }
        result.append("END_").append(responseMessageType).append(responseTypeName);
    }

    /**
     * Classifies one payload element by its children: non-blank text gives "name=value"; a child
     * element whose name repeats two positions later starts a table covering all children; other
     * child elements with content become fields of one structure named after this element.
     */
    private void processAnElementsChildren(Node child, NodeList children, IAppendable result) {
		String text;
		Text textNode;
		boolean firstTime = true;
			for(int j = 0; j < children.getLength(); j++){
				Node sibling = children.item(j);
				if(sibling.getNodeType() == Node.TEXT_NODE){
					textNode = (Text)sibling;
					text = textNode.getData().trim();
					if(text != null && text.length() > 0){
						// Writes the untrimmed node value; the trimmed copy only decides whether
						// the node is blank.
						result.append(child.getNodeName()).append("=").append(sibling.getNodeValue()).append("\n");						
					}
				}
				else if(sibling.getNodeType() == Node.ELEMENT_NODE){
					// The offset of 2 skips the whitespace text node expected between sibling
					// elements, e.g. children [item, text, item] match at j=0; item returns null
					// past the end of the list, which the null check handles.
					Node matchingNode = children.item(j + 2);		//	see if we have a repeating pattern of child elements
					if(matchingNode != null && matchingNode.getNodeName().equals(sibling.getNodeName())){
						result.append(BEGIN_TABLE).append(" ").append(matchingNode.getParentNode().getNodeName()).append("\n");
						processList(children, result);
						result.append(END_TABLE).append(" ").append(matchingNode.getParentNode().getNodeName()).append("\n");
						// processList has already walked every child, so j jumps to the last index
						// and the loop ends after this table.
						j = children.getLength() -1;
					}
					else if(sibling.hasChildNodes()) {	// structure ...
						// firstTime ensures a single BEGIN_STRUCTURE line per element, however
						// many field children follow it.
						if(firstTime){	// first time coming here so lets do the set up for the structure
							result.append(BEGIN_STRUCTURE).append(" ").append(sibling.getParentNode().getNodeName()).append("\n");
							firstTime = false;
						}
						// Only the first child node's value is written; deeper nesting is not
						// expanded.
						result.append(sibling.getNodeName()).append("=").append(sibling.getFirstChild().getNodeValue()).append("\n");
					}
				}
			}
		if(!firstTime){	// a structure was started, so close it
			// The parent of children.item(0) is the element itself, so the END_STRUCTURE name
			// matches the BEGIN_STRUCTURE name.
			result.append(END_STRUCTURE).append(" ").append(children.item(0).getParentNode().getNodeName()).append("\n");
		}
	}

    /**
     * Writes every non-text child as a numbered row, counting from 1, containing its element
     * children's first-child values; element children with no content are skipped. E.g. two item
     * children give ROW 1 ... END_ROW 1 and ROW 2 ... END_ROW 2.
     */
    private void processList(NodeList children, IAppendable result)
	{
		int rowCount = 1;

		for(int j = 0; j < children.getLength(); j++){
			Node sibling = children.item(j);
			if(sibling.getNodeType() != Node.TEXT_NODE){
				NodeList siblingsChildren = sibling.getChildNodes();
				result.append(ROW).append(" ").append(rowCount).append("\n");
				for(int y = 0; y < siblingsChildren.getLength(); y++){
					Node scChild = siblingsChildren.item(y);
					if(scChild.getNodeType() == Node.ELEMENT_NODE && scChild.getFirstChild() != null){
						result.append(scChild.getNodeName()).append("=").append(scChild.getFirstChild().getNodeValue()).append("\n");
					}
				}
				result.append(END_ROW).append(" ").append(rowCount).append("\n");
				rowCount++;
			}
		}
	}

	/**
	 * Holder pairing a node name with a node value; both fields are public, and the getters return
	 * them unchanged.
	 */
	public static class NodeValues
	{
		public String nodeName = null;
		public String nodeValue = null;
		public NodeValues(String nodeName, String nodeValue)
		{
			this.nodeName = nodeName;
			this.nodeValue = nodeValue;
		}

		public String getNodeValue()
		{
			return nodeValue;
		}

		public String getNodeName()
		{
			return nodeName;
		}
	}

    /**
     * These three values come from the last processError run on this instance and are null until
     * one has happened.
     */
    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public String getResponseName() {
        return responseName;
    }

	//******************************************************************
	// GTBizTalk - read a SAT file and build the request XML
	//
	//******************************************************************
	public ESValue generateXML(String fileLocation) {
		// Reads the text format back into XML, one line at a time. Each BEGIN_..._RESPONSE or
		// _CALL line clears the buffer and opens a doc:-prefixed root, so only the last root
		// section in the file survives. Table and structure blocks become wrapper elements,
		// matching END_ lines close the root, and every other line is a field. Returns null if
		// reading fails.
		StringBuilder xml = new StringBuilder( 512 );
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fileLocation));
			String line = null;
			String root = null;
			while (( line = in.readLine() ) != null) {
				// Splits on single spaces, e.g. "BEGIN_TABLE X" gives ["BEGIN_TABLE", "X"].
				String[] lineSegments = line.trim().split(" ");
				if( lineSegments[0].equals("BEGIN_BAPI_RESPONSE")) {
					messageType = "BAPI";
					root = lineSegments[1];
					xml.setLength(0);
					xml.append("<doc:").append(root).append(" xmlns:doc=\"urn:sap-com:document:sap:business\">");
				} else if( lineSegments[0].equals("BEGIN_RFC_RESPONSE")) {
					messageType = "RFC";
					root = lineSegments[1];
					xml.setLength(0);
					xml.append("<doc:").append(root).append(" xmlns:doc=\"urn:sap-com:document:sap:business\">");
				} else if( lineSegments[0].equals("BEGIN_BAPI_CALL")) {
					messageType = "BAPI";
					root = lineSegments[1];
					xml.setLength(0);
					xml.append("<doc:").append(root).append(" xmlns:doc=\"urn:sap-com:document:sap:business\">");
				} else if( lineSegments[0].equals("BEGIN_RFC_CALL")) {
					messageType = "RFC";
					root = lineSegments[1];
					xml.setLength(0);
					// Only RFC calls use the rfc:functions namespace; the other three root forms
					// use the business namespace.
					xml.append("<doc:").append(root).append(" xmlns:doc=\"urn:sap-com:document:sap:rfc:functions\">");
				} else if( lineSegments[0].equals("BEGIN_TABLE")) {
					xml.append("<").append(lineSegments[1] ).append(">");
					String endTableTag = "</" + lineSegments[1] + ">";
					// handleTable consumes lines up to its end marker, so the outer loop resumes
					// after the block; only name=value lines inside it produce elements.
					handleTable(xml, in, "END_TABLE");
					xml.append(endTableTag);
				} else if(lineSegments[0].equals("BEGIN_STRUCTURE")) {
					xml.append("<").append(lineSegments[1] ).append(">");
					String endTableTag = "</" + lineSegments[1] + ">";
					handleTable(xml, in, "END_STRUCTURE");
					xml.append(endTableTag);	
				}	
				else if( lineSegments[0].equals("END_BAPI_RESPONSE") || lineSegments[0].equals("END_RFC_RESPONSE") ||
						lineSegments[0].equals("END_BAPI_CALL") || lineSegments[0].equals("END_RFC_CALL")) {
					xml.append("</doc:").append(lineSegments[1]).append(">");
				}   else {
					// A field line such as "A=B" has no space and is split on "="; a line
					// containing a space keeps the space split, so its value is the text after the
					// first space.
					if(lineSegments.length == 1)	{	// no space in the line, so split name=value instead
						lineSegments = line.trim().split("=");
					}

					// and here we query the xml schema of the root element
					String schemaName = SystemProperties.getInstance().getValue(root) ;	// get the "interface package" name
					XMLObjectDefinition type = (XMLObjectDefinition) Locator.getInstance().findQualifiedObject("Resources.XML.Definitions." + schemaName + "." + root.replace('.', '_'));
					RecordDefinition.InstanceFields fields = type.getInstanceFields();
					boolean foundMatchingAttribute = false;
					for(int i = 0; i < fields.getNumberFields(); i++){
						FieldDefinition aField = fields.getField(i);
						if(aField.getName().equals(lineSegments[0]) && aField.getIsAttribute()) {
							// Inserts before the last buffer character, which is the ">" of the
							// root tag when no element follows it yet, e.g. '<doc:R
							// xmlns:doc="...">' with "A=B" becomes '<doc:R xmlns:doc="..."
							// A="B">'.
							xml.insert(xml.length() - 1, " " + lineSegments[0] + "=\"" + lineSegments[1] + "\"");	// insert attribute
							foundMatchingAttribute = true;
						}
					}
					if(!foundMatchingAttribute) {
						// A name not marked as an attribute becomes a child element with the value
						// as its text.
						xml.append("<").append(lineSegments[0]).append(">").append(lineSegments[1] ).append("</").append(lineSegments[0]).append(">");
					}
				}
			}
			in.close();
		} catch (IOException e) {
			// A read failure returns script null instead of the partial XML.
			e.printStackTrace();
			return ESNull.theNull;
		} finally {
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new ESString(xml.toString());
	}

	/**
	 * Reads lines until one starts with the end marker and emits each line holding exactly one "="
	 * as an element, e.g. "A=B" becomes "<A>B</A>"; other lines are skipped.
	 */
	private void handleTable(StringBuilder xml, BufferedReader in, String type) throws IOException {
		String line;
		line = in.readLine();
		line = line.trim();

		while(!line.startsWith(type)){
			String[] lineSegments = line.split("=");
			if(lineSegments.length == 2) {
				xml.append("<").append(lineSegments[0]).append(">").append(lineSegments[1]).append("</").append(lineSegments[0]).append(">");
			}
			line = in.readLine();
			line = line.trim();
		}
	}
    
	//**********************************************************************************************
	// GTBizTalk canned method - write out Idoc proprietary text flat file format (SAT)
	//
	//**********************************************************************************************
	private ESString writeOutIdoc(String fileLocation, Element idocXmlElements, String controlRecordIdentifer)
	{
		// Writes one file for each child of the document element named Idoc, in any letter case.
		// In each IDoc, the child named controlRecordIdentifer becomes a segment block of its
		// fields and supplies DOCTYP and DOCNUM for the BEGIN_IDOC and END_IDOC lines. Every other
		// element child goes through handleSegment, and the three builders are cleared at the
		// start of each IDoc.
		Random rand = new Random();
		Calendar cal = new GregorianCalendar();
		String writeFile = null;
		String responseTypeName = idocXmlElements.getTagName();
        responseTypeName = responseTypeName.substring(responseTypeName.indexOf(":") + 1, responseTypeName.length());
        // Declared once outside the loop, so each IDoc reuses the previous IDoc's values unless
        // its own control record sets them.
        String docType = "";
        String numOfIdoc = "";
        NodeList childNodes = idocXmlElements.getChildNodes();
        ArrayList listOfIDocs = new ArrayList();
        for(int i = 0; i != childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if(child.getNodeName().equalsIgnoreCase("Idoc")) {
                listOfIDocs.add(child);
            }
        }
        StringBuilder result = new StringBuilder(512);
        StringBuilder controlRecordEntries = new StringBuilder(128);
        StringBuilder segments = new StringBuilder(128);
        for(int i = 0; i != listOfIDocs.size(); i++) {
            result.setLength(0);
            controlRecordEntries.setLength(0);
            segments.setLength(0);
            Node idoc = (Node) listOfIDocs.get(i);
            NodeList idocChildNodesList = idoc.getChildNodes();
            for(int q = 0; q != idocChildNodesList.getLength(); q++) {
                Node idocChildNode = idocChildNodesList.item(q);
                String idocChildNodeName = idocChildNode.getNodeName();
                // Exact, case-sensitive name match, e.g. EDI_DC40 from the writeOutFlatFileXML
                // dispatch or EDI_DC from writeOutR3FlatFileXML.
                if(idocChildNodeName.equals(controlRecordIdentifer)) {
                    NodeList controlRecord = idocChildNode.getChildNodes();
                    controlRecordEntries.append("BEGIN_SEGMENT ").append(idocChildNodeName).append("\n");

                    for(int j = 0; j != controlRecord.getLength(); j++) {
                        Node field = controlRecord.item(j);
                        if(field.getNodeType() != Node.TEXT_NODE) {
                            String nodeName = field.getNodeName();
                            Node child = field.getFirstChild();
                            if(child != null && child.getNodeValue() != null) {
                                controlRecordEntries.append(nodeName).append("=").append(child.getNodeValue()).append("\n");
                            }
                            // A DOCTYP or DOCNUM field is captured even when its value is null, so
                            // the header line would then print the value as null.
                            if(child != null && nodeName.equals("DOCTYP")) {
                                docType = child.getNodeValue();
                            } else if(child != null && nodeName.equals("DOCNUM")) {
                                numOfIdoc = child.getNodeValue();
                            }
                        }
                    }
                    controlRecordEntries.append("END_SEGMENT ").append(idocChildNodeName).append("\n");
                } else {
                    if(idocChildNode.getNodeType() != Node.TEXT_NODE) {
                        handleSegment(idocChildNode, segments);
                    }
                }
            }

		// write control record entries to result StringBuilder
		//
		result.append("BEGIN_IDOC DOCTYP=").append(docType).append(" DOCNUM=").append(numOfIdoc).append("\n");
		result.append(controlRecordEntries);
		result.append(segments);
		result.append("END_IDOC DOCTYP=").append(docType).append(" DOCNUM=").append(numOfIdoc).append("\n");

		//write to disk
		//
		writeFile = fileLocation + "/" + responseTypeName + "_" + cal.getTimeInMillis() + rand.nextInt(999999999)+".txt";

		try {
			PrintStream out = new PrintStream(new FileOutputStream(writeFile));
			out.print(result.toString());
			out.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}


        }
		return null;
	}

    /**
     * Writes an element as a BEGIN_SEGMENT/END_SEGMENT block. A child element that has attributes
     * is treated as a nested segment and recursed into; any other child element is written as a
     * field using its first child's value.
     */
    private void handleSegment(Node idocChildNode, StringBuilder segments) {
        segments.append("BEGIN_SEGMENT " + idocChildNode.getNodeName() + "\n");
        NodeList controlRecord = idocChildNode.getChildNodes();

        for(int j = 0; j != controlRecord.getLength(); j++) {
            Node field = controlRecord.item(j);
            if(field.getNodeType() == Node.TEXT_NODE) {
                continue;
            }
            if(field.hasAttributes()) {
                handleSegment(field, segments);
            }	else {
                // A child element without attributes is written as a field even if it contains
                // further elements; only its first child's value is used.
                Node child = field.getFirstChild();
                if(child != null && (child.getNodeValue() != "")) {
                    segments.append(field.getNodeName()).append("=").append(child.getNodeValue()).append("\n");
                }
            }
        }
        segments.append("END_SEGMENT " + idocChildNode.getNodeName() + "\n");
	}

    @Override
    public void freeze() throws TypeError {
        // Freezing is refused; the call goes to ExceptionService.throwCannotBeFrozen instead of
        // freezing the object.
        ExceptionService.throwCannotBeFrozen();
    }
}
