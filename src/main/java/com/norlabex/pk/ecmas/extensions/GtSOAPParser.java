/*
 * Converts script record and list objects to XML and back, using an href scheme: each record is
 * written once as an element carrying an id, and every place that holds it gets only an href such
 * as #id1. Script calls arrive through doIndirectCall, which routes toSoap to serialisation and
 * wraps the result in a GTObject element, and routes fromSoap to deserializeObject. Serialisation
 * keeps its working state in fields shared by its helpers: the document, its root, a detached
 * holding element for id elements, an id counter, and maps of visited prototypes and written
 * lists. Deserialisation shares href_type and populatedLists, which a fromSoap call with reset
 * true replaces, so a referenced element is built once and later references reuse that object. A
 * parallel WithoutHREF path writes and reads nested records inline, with no ids or references.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Util.IAppendable;

import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.GTSoapParser;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.ReferenceByScope;
import com.norlabex.common.bpd.base.SoapValue;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.SubtypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.TypeDefinitionReference;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.xmlSerializer.ElementSerializer;
import com.norlabex.pk.ecmas.common.xmlSerializer.OutputFormat;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.io.GTBlobPrototype;
import com.norlabex.pk.ecmas.extensions.soap.SoapSerialisedObject;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * SOAP parser
 */
public class GtSOAPParser extends GTBuiltInPrototype implements IGtSOAPParser {
	private static final long serialVersionUID = 2626466196301113261L;

	/**
	 * Holding element for the id-bearing element of every record written in the current toSoap
	 * call. It is created from doc but never appended to it, so writing the document element
	 * leaves it out and toSoap writes its children separately.
	 */
	private Element hrefRoot;

	/**
	 * Suffix for the next id: serialiseRecord turns 1 into id1, then 2 into id2, and so on. Only a
	 * toSoap call with reset true sets it back to 1.
	 */
	private int nextID;

	/**
	 * Deserialisation map from an href value such as #id3 to the prototype already built for it.
	 * Repeated references therefore share one object, and a cycle back to a record under
	 * construction returns that record instead of recursing.
	 */
	protected Map href_type;
	/**
	 * Href values of lists whose entries have already been added during the current parse, so a
	 * list referenced twice is not filled twice.
	 */
	protected Map populatedLists;
	/**
	 * Serialisation map from prototype to its assigned id; a prototype already present is only
	 * referenced by href and its fields are not written again.
	 */
	private Map type_id;
	/**
	 * Lists whose entries have already been written during serialisation; serialiseList uses it
	 * only as a presence check.
	 */
	private Map serialisedLists;
	/**
	 * For list prototypes only, the id element that serialiseList appends its entry elements to.
	 */
	private Map type_hrefElement;
	/**
	 * Document being built by toSoap or writeSoapRecordWithoutHREF; element creation and
	 * writeElement's output format both use it.
	 */
	private Document doc;
	/**
	 * Document element of doc, set by createSOAPMessage only when it is given a root name.
	 */
	private Element root;
	/**
	 * Hash of the script class name, computed once so matchesTypename can reject most names with
	 * an int comparison before the string equals.
	 */
	private static final int esClassnameHash = GTSoapParser.getESClassname().hashCode();

	private static final String HREF_ROOT = "hrefroot";
	private static final String GT_OBJECT = "GTObject";
	private static final String ID = "id";
	private static final String HREF = "href";
	private static final String BODY = "Body";

	private boolean includeStatic = false;

	/**
	 * The interpreter is cast to Evaluator here and later to GtEvaluator by getGtEvaluator, so
	 * deserialisation and soap-name lookups need an interpreter of that type.
	 */
	public GtSOAPParser(IEcmascriptInterpreter interpreter) {
		super(null, (Evaluator) interpreter);
	}

	/**
	 * Leaves the evaluator null.
	 */
	public GtSOAPParser() {
		super(null, null);
	}

	/**
	 * Dispatches script calls by comparing the name's hash first and then the string, so only the
	 * exact names toSoap and fromSoap are handled here. toSoap needs a record prototype as its
	 * first argument and returns a string, which stays empty when the argument is not a record or
	 * serialisation throws. fromSoap parses the first argument's string form. A null result from
	 * either branch reaches the script as null.
	 */
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments)
		throws EcmaScriptException, NoSuchMethodException {

		ESValue retval = null;
		int hash = functionName.hashCode();
		if (hash == GTSoapParser.esCMtoSoapHash && functionName.equals("toSoap")) {
			retval = new ESString("");
			if ((arguments[0] instanceof RecordDefinitionPrototype)) {
				String rootName = ((RecordDefinitionPrototype) arguments[0]).getRecordDefinition().getName();
				try {
					// reset true starts ids at id1 and clears the serialisation maps, so each
					// script call gives a message that does not depend on earlier calls.
					SoapSerialisedObject sso = toSoap(arguments[0], rootName, true);
					TypeDefinition td = ((RecordDefinitionPrototype) arguments[0]).getTypeDefinition();
					String logicalURL = "";
					// The logicalURL attribute is only written when the record has a type
					// definition; otherwise the GTObject tag carries just the namespace
					// declarations.
					if (td != null) {
						logicalURL = " logicalURL=\"" + td.getLogicalUrl() + "\"";
					}
					// The xsi and xsd prefixes declared here are the ones used in the xsi:type
					// attributes that setValue writes on every value element.
					String soapString = "<" + GT_OBJECT + logicalURL + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">" + sso.getHref() + sso.getObject() + "</" + GT_OBJECT + ">";
					retval = new ESString(soapString);
				} catch (Exception e) {
					// Failures are only logged; the script still receives the empty string set
					// above.
					ShipsLog.out.asError("KEY", "Cannot translate object to a SOAP message");
					ShipsLog.out.asError(e);
				}
			}
		} else if (hash == GTSoapParser.esCMfromSoapHash && functionName.equals("fromSoap")) {
			try {
				// Type names in the message are resolved against the evaluator's current this
				// object.
				retval = deserializeObject(arguments[0].toString());
			} catch (Exception e) {
				ShipsLog.out.asError("KEY", "Cannot translate SOAP message to an object");
				ShipsLog.out.asError(e);
			}
		} else {
			// Any other name goes to the inherited dispatcher, and its result is returned as is,
			// without the null replacement below.
			return super.doIndirectCall(evaluator, target, functionName, arguments);
		}
		if (retval == null) {
			retval = ESNull.theNull;
		}
		return retval;
	}

	@Override
	public String getESClassName() {
		return GTSoapParser.getESClassname();
	}

	/**
	 * The hash is checked first, then equals, so a different name with a colliding hash still
	 * returns false.
	 */
	public static boolean matchesTypename(String name, int hash) {
		return (hash == esClassnameHash) && GTSoapParser.getESClassname().equals(name);
	}

	@Override
	public ValueDescription getDescription(String name) {
		return new ValueDescription(name, GTSoapParser.getESClassname(), this.toString());
	}

	/**
	 * Builds a new document whose root element is named rootName and writes the object into it by
	 * reference. For a record this yields, for example, a root <Person href="#id1"/> in the object
	 * string and a <Person id="id1"> element holding the field values in the href string. A list
	 * additionally gets one child per entry inside its id element. Non-record objects leave the
	 * root empty; ESNull passes silently and anything else is logged at debug level.
	 */
	public SoapSerialisedObject toSoap(final ESValue object, final String rootName, final boolean reset) throws Exception {
		// Clearing doc lets createSOAPMessage build a new one, and the href root must come from
		// that same document, because DOM does not allow appending elements that belong to another
		// document.
		doc = null;
		createSOAPMessage(rootName);
		hrefRoot = doc.createElement(HREF_ROOT);
		// With reset false, ids and already-serialised prototypes carry over from the previous
		// call, so a record written earlier is only referenced by href and its id element does not
		// appear again in this call's output.
		if(reset) {
			nextID = 1;
			type_id = new HashMap();
			serialisedLists = new HashMap();
			type_hrefElement = new HashMap();
		}
		if (object instanceof RecordDefinitionPrototype) {
			RecordDefinitionPrototype rdp = (RecordDefinitionPrototype) object;
			// For a list, the record pass creates its id element and registers it in
			// type_hrefElement, which serialiseList needs in order to append entries; the two
			// calls must stay in this order.
			serialiseRecord(rdp, root);
			if (object instanceof ListDefinitionPrototype) {
				serialiseList((ListDefinitionPrototype) object);
			}
		} else {
			if(object != ESNull.theNull){
				ShipsLog.out.asDebug("GTXtoSOAP: Unknown object:"+object.getClass());
			}
		}
		// Id elements are written in the order they were appended, which is the order records were
		// first reached: a record given id1 whose field holds a new record gives id1 first, then
		// id2.
		NodeList childNodes = hrefRoot.getChildNodes();
		IAppendable hrefString = AppendableFactory.createAppendable(10, 100);
		if (childNodes != null) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node node = childNodes.item(i);
				if ((node instanceof Element) && (node.getNodeName() != null)) {
					hrefString.append(writeElement((Element) node));
				}
			}
		}
		String objectString = writeElement(doc.getDocumentElement());
		return new SoapSerialisedObject(hrefString.toString(), objectString);
	}

	/**
	 * Gives the record an id on its first visit, appends an element named after its record
	 * definition with that id to hrefRoot, and fills it with field values; every visit, first or
	 * repeated, sets href on the given element. The id is stored before the fields are written, so
	 * a record reachable from its own fields is referenced rather than written again, which ends
	 * recursion on cycles. Example: with nextID at 3 the record gets id3, the element gets
	 * href="#id3", and nextID becomes 4.
	 */
	private void serialiseRecord(final RecordDefinitionPrototype rdp, Element path) {
		String id = (String) type_id.get(rdp);
		if (id == null) {
			id = ID + nextID;
			type_id.put(rdp, id);
			nextID++;
			RecordDefinition rd = rdp.getRecordDefinition();
			Element hrefElement = doc.createElement(rd.getName());
			hrefElement.setAttribute(ID, id);
			hrefRoot.appendChild(hrefElement);
			// Only lists need their id element kept, because serialiseList appends entry elements
			// to it after this method returns.
			if (rdp instanceof ListDefinitionPrototype) {
				type_hrefElement.put(rdp, hrefElement);
			}
			SoapValue soapValue = getSoapValue(rdp);
			// A fresh list of processed names per record lets a field declared in a subclass take
			// the place of a superclass field with the same name.
			addInstanceFieldsToHref(rdp, rd, hrefElement, soapValue, new ArrayList<String>());
			// Class fields are read from the constructor and written only after
			// setIncludeStatic(true).
			if (includeStatic) {
				addClassFieldsToHref(rdp.getConstructor(), rd, hrefElement, soapValue);
			}
		}
		path.setAttribute(HREF, "#" + id);
	}

	/**
	 * Writes each class field of rd as a child of hrefElement, named by its soap name where a
	 * mapping exists, with the value read from the constructor's property of that name. With no
	 * class fields the loop does nothing, and fields whose value cannot be written are left out.
	 */
	protected void addClassFieldsToHref(RecordDefinitionConstructor recordDefinitionConstructor, RecordDefinition rd, Element hrefElement, SoapValue soapValue) {
		RecordDefinition.ClassFields cfs = rd.getClassFields();
		FieldDefinition[] cfds = new FieldDefinition[0];
		if (cfs != null) {
			cfds = cfs.getFields();
		}
		for (int i = 0; i < cfds.length; i++) {
			FieldDefinition cfd = cfs.getField(i);
			String name = cfds[i].getName();
			Element elm = doc.createElement(findSoapName(soapValue, name));
			ESValue value = getClassFieldValue(recordDefinitionConstructor, name);
			addValueToHref(hrefElement, cfd, elm, value);
		}
	}

	/**
	 * Returns the value of the class field where possible or ESUndefined if
	 * not
	 * 
	 * @param recordDefinitionConstructor
	 *          the record constructor
	 * @param name
	 *          the name of the field
	 * @return the value of the field where possible or ESUndefined if not
	 */
	private ESValue getClassFieldValue(RecordDefinitionConstructor recordDefinitionConstructor, String name) {
		try {
			return recordDefinitionConstructor.getProperty(name, name.hashCode());
		} catch (EcmaScriptException e) {
			// The error is logged and undefined is returned, which setValue treats as no value, so
			// the field is simply left out of the output.
			ShipsLog.out.asError("KEY", "Cannot evaluate class field [" + name + "] on " + recordDefinitionConstructor.getTypeDefinitionAddress());
			ShipsLog.out.asError(e);
			return ESUndefined.theUndefined;
		}
	}

	/**
	 * Add the instance fields to the href, including those declared by
	 * superclasses
	 * 
	 * @param rdp
	 *          the prototype to get the values from
	 * @param rd
	 *          the record definition that fields are retrieved from
	 * @param hrefElement
	 *          the root element to add the values to
	 * @param soapValue
	 *          the soap name
	 * @param processedInstanceFieldNames
	 *          the names of the fields that have already been processed,
	 *          these are skipped
	 */
	private void addInstanceFieldsToHref(RecordDefinitionPrototype rdp, RecordDefinition rd, Element hrefElement, SoapValue soapValue, List<String> processedInstanceFieldNames) {
		RecordDefinition.InstanceFields ifs = rd.getInstanceFields();
		FieldDefinition[] fds = new FieldDefinition[0];
		if (ifs != null) {
			fds = ifs.getFields();
		}
		for (int i = 0; i < fds.length; i++) {
			FieldDefinition fd = ifs.getField(i);
			String name = fds[i].getName();
			// Names already written are skipped, which keeps the subclass's declaration when a
			// subclass and a superclass declare the same field name.
			if (!processedInstanceFieldNames.contains(name)) {
				// The value is fetched by slot index, looked up on the prototype by name hash and
				// name.
				int index = rdp.findInstanceAttributeIndex(name.hashCode(), name);
				Element elm = doc.createElement(findSoapName(soapValue, name));
				ESValue value = rdp.getInstanceVariableValue(index);
				addValueToHref(hrefElement, fd, elm, value);
				processedInstanceFieldNames.add(name);
			}
		}
		// Recurses up the superclass chain with the same element and name list, so inherited
		// fields land in the same element after the subclass's own fields.
		if (rdp.hasSuperclass()) {
			RecordDefinitionPrototype prototype = rdp.getRecordDefinitionPrototype();
			RecordDefinition prototypeRD = prototype.getRecordDefinition();
			// The chain stops at a superclass prototype that has no record definition.
			if (prototypeRD != null) {
				addInstanceFieldsToHref(prototype, prototypeRD, hrefElement, soapValue, processedInstanceFieldNames);
			}
		}
	}

	/**
	 * Converts only the listed field kinds; any other kind, or a value that setValue rejects
	 * (null, undefined or an unsupported type), leaves elm unattached. A missing value therefore
	 * produces no child element at all rather than an empty one.
	 */
	protected void addValueToHref(Element hrefElement, FieldDefinition cfd, Element elm, ESValue value) {
		boolean valueSet = false;
		if (cfd instanceof StringField || cfd instanceof IntegerField || cfd instanceof CharacterField || (Object) cfd instanceof NumberField || cfd instanceof DecimalField || (Object) cfd instanceof FloatField || (Object) cfd instanceof DateField || (Object) cfd instanceof BooleanField || cfd instanceof ObjectField) {
			try {
				// false selects the href form, so a record value nested here is written through
				// serialiseRecord and gets its own id element.
				valueSet = setValue(elm, value, false);
			} catch (Exception e) {
				// A conversion error is logged and only this field is left out; the remaining
				// fields are still written.
				ShipsLog.out.asError(e);
				ShipsLog.out.asError("KEY", "Value cannot be set on a field [" + cfd.getName() + "], the field won't be appended");
			}
		}
		if (valueSet) {
			hrefElement.appendChild(elm);
		}
	}

	/**
	 * Writes each record entry of the list as a child of the list's id element, named by the
	 * entry's soap local part when a mapping exists and by its record name otherwise. Each child
	 * carries only an href, while the entry's values go into its own id element. Entries that are
	 * not records are skipped, and entries that are lists are expanded recursively.
	 */
	private void serialiseList(final ListDefinitionPrototype ldp) {
		// The list is marked before iteration, so a list reached again, even through one of its
		// own entries, does not have its entries appended twice.
		if (serialisedLists.get(ldp) == null) {
			serialisedLists.put(ldp, type_id.get(ldp));
			Iterator iterate = ldp.toJavaIterator();
			while (iterate.hasNext()) {
				ESValue listEntry = (ESValue) iterate.next();
				if (listEntry instanceof RecordDefinitionPrototype) {
					RecordDefinition recordDef = ((RecordDefinitionPrototype) listEntry).getRecordDefinition();
					String name = recordDef.getName();
					SoapValue soapValue = getSoapValue((RecordDefinitionPrototype) listEntry);
					if (soapValue != null) {
						name = soapValue.getLocalPart();
					}
					// Every caller runs serialiseRecord on the list before calling this method,
					// which guarantees that its id element is registered here.
					Element hrefElement = (Element) type_hrefElement.get(ldp);
					Element elm = doc.createElement(name);
					hrefElement.appendChild(elm);
					serialiseRecord((RecordDefinitionPrototype) listEntry, elm);
					if (listEntry instanceof ListDefinitionPrototype) {
						serialiseList((ListDefinitionPrototype) listEntry);
					}
				}
			}
		}
	}

	// ****************************************************************************
	// START CONVERSIONS ******
	// ****************************************************************************

	private boolean setValue(final Element elm, final ESValue value, final boolean withoutHref) throws Exception {
		// Writes value into elm as text plus an xsi:type attribute chosen by the value's kind, or
		// nests a record, and reports whether anything was written. Null, ESNull, undefined and
		// unsupported kinds return false and leave elm untouched, so callers drop it. Every
		// numeric kind, including decimals and Number objects, is tagged xsd:integer whatever its
		// value.
		boolean valueSet = true;
		if ((value == null) || (value == ESNull.theNull) || (value == ESUndefined.theUndefined)) {
			valueSet = false;
		} else {
			if (value instanceof ESObject && ((ESObject) value).getESClassName().equals("String")) {
				elm.appendChild(doc.createTextNode(value.toString()));
				elm.setAttribute("xsi:type", "xsd:string");
			} else if (value instanceof ESString) {
				elm.appendChild(doc.createTextNode(value.toString()));
				elm.setAttribute("xsi:type", "xsd:string");
			} else if (value instanceof ESNumber || value instanceof GTDecimalPrototype || (value instanceof ESObject && "Number".equals(((ESObject) value).getESClassName()))) {
				elm.appendChild(doc.createTextNode(value.toString()));
				elm.setAttribute("xsi:type", "xsd:integer");
			} else if (value instanceof ESBoolean || (value instanceof ESObject && "Boolean".equals(((ESObject) value).getESClassName()))) {
				elm.appendChild(doc.createTextNode(value.toString()));
				elm.setAttribute("xsi:type", "xsd:boolean");
			} else if (value instanceof DatePrototype) {
				DatePrototype datep = (DatePrototype) value;
				// Example: a date one second after the epoch is written as the text 1000 with type
				// xsd:long, and populateDateField reads it back with Long.parseLong.
				Date date = (Date) datep.toJavaObject();
				// dates are written as milliseconds since the epoch
				String d = date.getTime() + "";
				elm.appendChild(doc.createTextNode(d));
				elm.setAttribute("xsi:type", "xsd:long");
			} else if (value instanceof RecordDefinitionPrototype) {
				// withoutHref selects the inline form, where the record's fields become children
				// of elm itself instead of elm receiving an href.
				if(withoutHref){
					serialiseRecordWithoutHREF((RecordDefinitionPrototype) value,elm);
				}else{
					serialiseRecord((RecordDefinitionPrototype) value, elm);
				}
				if (value instanceof ListDefinitionPrototype) {
					if(withoutHref){
						serialiseListWithoutHREF((ListDefinitionPrototype) value, elm);	
					}else{
						serialiseList((ListDefinitionPrototype) value);	
					}
				}
			} else if(value instanceof GTBlobPrototype){
				ShipsLog.out.asDebug("GTSoapParser.toSoap:Type GTBlob found");
				GTBlobPrototype gtblob =(GTBlobPrototype)value;
				String str = new String (Base64.encodeBase64(gtblob.getBytes()));				
				Text textNode=doc.createTextNode(str);
				elm.setAttribute("xsi:type","SOAP-ENC:base64");
				elm.appendChild(textNode);
	
			} else {
				valueSet = false;
			}
		}
		return valueSet;
	}

	// ****************************************************************************
	// END CONVERSIONS ******
	// ****************************************************************************

	// ***************************************************************************
	// document creation methods
	// ***************************************************************************

	protected void createSOAPMessage(final String rootName)  throws Exception{
		// Replaces doc with a new empty document and, when a root name is given, appends an
		// element of that name as the document element and stores it in root. With a null name
		// root keeps its previous value.
		doc = XML.getDocument();
		if (rootName != null) {
			Element root = doc.createElement(rootName);
			doc.appendChild(root);
			this.root= root;
		}
	}

	/**
	 * The cast fails unless the evaluator given at construction is a GtEvaluator.
	 */
	protected GtEvaluator getGtEvaluator() {
		return (GtEvaluator) getEvaluator();
	}

	// ***********************************************************************
	// START OF DESERIALISATION CODE ********************************
	// ***********************************************************************

	@Override
	public ESValue deserializeObject(final String soap) throws Exception {
		// Parses the string as XML, finds the GTObject element either as the document element or
		// inside a Body child, takes its first child without an id as the main object, and
		// rebuilds it with types resolved from the evaluator's current this object. A parse error
		// is logged and, like a missing GTObject or main element, gives the script null.
		ESValue tdp = null;
		String typeName = null;
		Document theDoc = null;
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
		if(theDoc != null){
			root = theDoc.getDocumentElement();		
			root = getGTObjectNode(root);
		}
		if (root != null) {
			Element typeNode = getGTObjectElement(root);
			if (typeNode != null) {
				typeName = typeNode.getNodeName();
				ESObject currentObject = getGtEvaluator().getThisObject();
				// reset true gives this parse fresh href maps, so objects built during an earlier
				// parse are never reused.
				tdp = fromSoap(typeName, typeNode, root, currentObject, true);
			}
		}
		if (tdp == null) {
			tdp = ESNull.theNull;
		}
		return tdp;
	}

	/**
	 * Same steps as deserializeObject, except that type names are resolved in the scope of the
	 * given type definition instead of the current this object.
	 */
	public ESValue fromSoap(final String soap, final TypeDefinition currentType) throws Exception {
		ESValue tdp = null;
		String typeName = null;
		Document theDoc = null;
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
		if(theDoc != null){
			root = theDoc.getDocumentElement();		
			root = getGTObjectNode(root);
		}
		if (root != null) {
			Element typeNode = getGTObjectElement(root);
			if (typeNode != null) {
				typeName = typeNode.getNodeName();
				tdp = fromSoap(typeName, typeNode, root,  currentType, true);
			}
		}
		if (tdp == null) {
			tdp = ESNull.theNull;
		}
		return tdp;
	}

	/**
	 * For callers that already hold the GTObject element: finds its main child and rebuilds it,
	 * giving null when the element or that child is missing.
	 */
	public  ESValue fromSoap(final Element gtObjectNode, final  TypeDefinition currentObject) throws EcmaScriptException {
		ESValue tdp = null;
		String typeName = null;		
		Element root = gtObjectNode;
		if (root != null) {			
			Element typeNode = getGTObjectElement(root);
			if (typeNode != null) {
				typeName = typeNode.getNodeName();
				tdp = fromSoap(typeName, typeNode, root, currentObject, true);
			}
		}
		if (tdp == null) {
			tdp = ESNull.theNull;
		}
		return tdp;
	}
	
	/**
	 * Resolves typeName in the scope of currentObject, creates an instance, fills a record's
	 * fields from element, following hrefs among hrefParent's children, and then adds a list's
	 * entries. The record pass runs first because it resolves the element's href and registers the
	 * object in href_type; populateGTList then resolves the same href for the entries. reset false
	 * lets nested calls share the href maps of an outer parse, and a type that cannot be resolved
	 * ends as ESNull.
	 */
	public ESValue fromSoap(final String typeName, final Element element, final Element hrefParent, final TypeDefinition currentObject, final boolean reset) throws EcmaScriptException {
		if (reset) {
			href_type = new HashMap();
			populatedLists = new HashMap();
		}
		TypeDefinition actualTypeDef = getTypeDefinition(currentObject, typeName);
		ESValue tdp = getObjectPrototype(actualTypeDef, typeName);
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
	 * Same as the TypeDefinition overload, except that the scope comes from currentObject, which
	 * must be an ObjectDefinitionPrototype or an ObjectDefinitionConstructor because
	 * getObjectPrototype casts to one of them.
	 */
	public ESValue fromSoap(final String typeName, final Element element, final Element hrefParent, final ESValue currentObject, final boolean reset) throws EcmaScriptException {
		if (reset) {
			href_type = new HashMap();
			populatedLists = new HashMap();
		}
		ESValue tdp = getObjectPrototype(currentObject, typeName);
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
	 * Populates a record definition prototype from a supplied element (from
	 * the xml) A second element is required due to the href method of storing
	 * properties on the parent
	 * 
	 * @param rdp
	 *          the prototype to populate
	 * @param startingElement
	 *          the element to get the values from
	 * @param hrefParent
	 *          the second element if we find a href
	 * @return the populated prototype
	 * @throws EcmaScriptException
	 */
	protected RecordDefinitionPrototype populateGTRecord(final RecordDefinitionPrototype rdp, final Element startingElement, final Element hrefParent) throws EcmaScriptException {
		Element path = startingElement;
		String id = path.getAttribute(HREF);
		// An element with an href only points elsewhere: if the href was already resolved, the
		// earlier object is returned and rdp is dropped; otherwise the referenced element under
		// hrefParent supplies the fields. rdp is registered before its fields are read, so two
		// fields that both point at #id2 share one object and a cycle back to it stops here.
		if (!id.equals("")) {
			if (href_type.get(id) != null) {
				return (RecordDefinitionPrototype) href_type.get(id);
			}
			path = getChildForReference(id, hrefParent);
			href_type.put(id, rdp);
		}

		SoapValue soapValue = getSoapValue(rdp);

		RecordDefinition.InstanceFields ifs = rdp.getRecordDefinition().getInstanceFields();
		FieldDefinition[] fds = new FieldDefinition[0];
		if (ifs != null) {
			fds = ifs.getFields();
		}

		NodeList nodeList = path.getChildNodes();
		int size = nodeList.getLength();
		// Each child's local name is mapped back to a script field name; children that match no
		// instance attribute, or whose index lies outside this definition's own field array, are
		// ignored.
		for (int i = 0; i < size; i++) {
			Node node = nodeList.item(i);
			if (node != null) {
				String name = XML.getLocalName(node);
				if (name != null) {
					name = findJavascriptName(soapValue, name);
					int index = rdp.findInstanceAttributeIndex(name.hashCode(), name);
					FieldDefinition field = null;
					if (index != -1 && fds.length > index) {
						field = fds[index];
						// An empty child with no href is converted from the empty string, so the
						// field's own type decides what an empty value becomes.
						if (node.getFirstChild() == null && ((Element) node).getAttribute(HREF).equals("")) {
							ESValue theValue = rdp.convertStringForInstanceVariable(index, "");
							rdp.setInstanceVariableValue(index, theValue);
						} else if (field instanceof ObjectField) {
							populateObjectField(rdp, hrefParent, node, index, field);
						} else if ((Object) field instanceof DateField) {
							populateDateField(rdp, node, index);
						} else {
							// A first child without a node value, such as a nested element, sets
							// the field to null.
							if (node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null) {
								String value = node.getFirstChild().getNodeValue();
								ESValue theValue = rdp.convertStringForInstanceVariable(index, value);
								rdp.setInstanceVariableValue(index, theValue);
							} else {
								rdp.setInstanceVariableValue(index, ESNull.theNull);
							}
						}
					}
				}
			}
		}

		// Superclass fields are filled from the element already resolved, so passing path rather
		// than startingElement avoids resolving the href a second time.
		if (rdp.hasSuperclass()) {
			if (rdp.getPrototype() != null) {
				RecordDefinitionPrototype superRDP = rdp.getRecordDefinitionPrototype();
				populateGTRecord(superRDP, path, hrefParent);
			}
		}

		return rdp;
	}

	/**
	 * Populates a field on a object
	 * 
	 * @param rdp
	 *          the record definition prototype
	 * @param hrefParent
	 *          the parent element incase of references
	 * @param node
	 *          the node to popupate from
	 * @param index
	 *          the index of the field
	 * @param field
	 *          the field definition
	 * @throws EcmaScriptException
	 */
	private void populateObjectField(final RecordDefinitionPrototype rdp, final Element hrefParent, final Node node, final int index, final FieldDefinition field) throws EcmaScriptException {
		ObjectField objectField = (ObjectField) field;
		// A field with no declared type cannot be instantiated, so this aborts the whole
		// deserialisation with a script exception.
		if (objectField.getTypeDefinition() == null) {
			throw new EcmaScriptException("No type set for field \"" + field + "\" cannot deserialize from soap");
		}
		String fieldTypeName = objectField.getTypeDefinition().getName();
		// When the child points by href to an element, that element's tag name replaces the
		// declared field type. Because serialiseRecord names id elements after the actual record
		// definition, a subclass instance stored in a base-typed field comes back as the subclass.
		String objectTypeSpecifiedBySOAP = getObjectTypeSpecifiedBySOAP((Element) node, hrefParent);
		if (objectTypeSpecifiedBySOAP != null) {
			fieldTypeName = objectTypeSpecifiedBySOAP;
		}
		TypeDefinition scopingType = rdp.getTypeDefinition();
		TypeDefinition actualTypeDef = getTypeDefinition(scopingType, fieldTypeName);
		// A subtype wraps a simple base field, so its text is converted in place instead of being
		// built as an object.
		if (actualTypeDef instanceof SubtypeDefinition) {
			populateSubtype(actualTypeDef, rdp, index, node);
		} else {
			ESValue theValue = getObjectPrototype(actualTypeDef, fieldTypeName);
			if (theValue instanceof RecordDefinitionPrototype) {
				theValue = populateGTRecord((RecordDefinitionPrototype) theValue, (Element) node, hrefParent);
				if (theValue instanceof ListDefinitionPrototype) {
					populateGTList((ListDefinitionPrototype) theValue, (Element) node, hrefParent);
				}
			} else if (theValue instanceof GTBlobPrototype) {
				// Blob text is decoded and converted by the field's own converter instead of being
				// kept as the new blob instance.
				theValue = populateGTBlob(rdp, node, index);
			}
			// Any other result, including ESNull for a type that could not be resolved, is stored
			// as it is.
			rdp.setInstanceVariableValue(index, theValue);
		}
	}

	/**
	 * Populates a subtype with FieldDefinition field using a node as data
	 * 
	 * @param typeDefinition
	 *          the type definition
	 * @param rdp
	 *          the record definition property to add it to
	 * @param index
	 *          the index of the field
	 * @param node
	 *          the node to retrieve the values from
	 * @throws EcmaScriptException
	 */
	private void populateSubtype(final TypeDefinition typeDefinition, final RecordDefinitionPrototype rdp, final int index, final Node node) throws EcmaScriptException {
		FieldDefinition field = ((SubtypeDefinition) typeDefinition).getBaseType();
		// Date-based subtypes hold epoch milliseconds, so they go through the date parser instead
		// of the string converter.
		if ((Object) field instanceof DateField) {
			populateDateField(rdp, node, index);
		} else {
			if (node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null) {
				String value = node.getFirstChild().getNodeValue();
				ESValue theValue = rdp.convertStringForInstanceVariable(index, value);
				rdp.setInstanceVariableValue(index, theValue);
			} else {
				rdp.setInstanceVariableValue(index, ESNull.theNull);
			}
		}
	}

	/**
	 * Converts the Base64 encoded content of a node into a value for the field
	 * 
	 * @param rdp
	 *          the record definition prototype
	 * @param node
	 *          the node to populate from
	 * @param index
	 *          the index of the field
	 * @return the converted value
	 */
	private ESValue populateGTBlob(final RecordDefinitionPrototype rdp, final Node node, final int index) {
		// Base64 text is decoded and turned into a string through ISO-8859-1, which maps each byte
		// value 0 to 255 to exactly one character, so every byte survives the conversion.
		String value = node.getFirstChild().getNodeValue();
		if (value != null) {
			try {
				value = new String(Base64.decodeBase64(value.getBytes()), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				// Java platforms are required to support ISO-8859-1, so this branch only logs; the
				// text would then be converted undecoded.
				ShipsLog.out.asDebug("GTSoapParser: UnsupportedEncodingException : ISO-8859-1");
			}
		}
		return rdp.convertStringForInstanceVariable(index, value);
	}

	/**
	 * Populates the date field from a node
	 * 
	 * @param rdp
	 *          the record definiton prototype
	 * @param node
	 *          the node to be populated from
	 * @param index
	 *          the index of the field
	 * @throws EcmaScriptException
	 */
	private void populateDateField(final RecordDefinitionPrototype rdp, final Node node, final int index) throws EcmaScriptException {
		// Text that is not a whole number, such as an empty string, makes Long.parseLong throw and
		// leaves the field null instead of failing the parse.
		String value = node.getFirstChild().getNodeValue();
		ESValue theValue = ESNull.theNull;
		try {
			theValue = getGtEvaluator().newDate(Long.parseLong(value));
		} catch (NumberFormatException nfe) {
			theValue = ESNull.theNull;
		}
		rdp.setInstanceVariableValue(index, theValue);
	}

	/**
	 * Populates a list from a supplied element
	 * 
	 * @param ldp
	 *          the list definition prototype
	 * @param startingElement
	 *          the element to start at
	 * @param hrefParent
	 *          the root element for the list
	 */
	protected void populateGTList(final ListDefinitionPrototype ldp, final Element startingElement, final Element hrefParent) throws EcmaScriptException {
		Element path = startingElement;
		String id = path.getAttribute(HREF);
		// As with records, a list reached by href is filled once per parse, and a later reference
		// returns without adding entries. This map is kept apart from href_type because
		// populateGTRecord has already registered the same href by the time this runs.
		if (!id.equals("")) {
			if (populatedLists.get(id) != null) {
				return;
			}
			path = getChildForReference(id, hrefParent);
			populatedLists.put(id, ldp);
		}
		SoapValue soapValue = getSoapValue(ldp);

		// Only children whose script name matches one of the list's declared record types become
		// entries; other children, such as the list record's own field elements, are skipped.
		RecordDefinitionReference[] recordTypes = ((ListDefinition) ldp.getRecordDefinition()).getRecordTypes();

		NodeList nodeList = path.getChildNodes();
		int size = nodeList.getLength();
		for (int i = 0; i < size; i++) {
			Node node = nodeList.item(i);
			if (node != null) {
				String name = XML.getLocalName(node);
				if (name != null) {
					name = findJavascriptName(soapValue, name);
					if (containsRecord(recordTypes, name)) {
						TypeDefinition scopingType = ldp.getTypeDefinition();
						TypeDefinition actualTypeDef = getTypeDefinition(scopingType, name);
						ESValue rdp = getObjectPrototype(actualTypeDef, name);
						if (rdp instanceof RecordDefinitionPrototype) {
							// Each entry may itself be an href pointer into hrefParent and is
							// resolved the same way as a top-level record.
							rdp = populateGTRecord((RecordDefinitionPrototype) rdp, (Element) node, hrefParent);
							if (rdp instanceof ListDefinitionPrototype) {
								populateGTList((ListDefinitionPrototype) rdp, (Element) node, hrefParent);
							}
							// Entries are added in document order, which is the order
							// serialiseList wrote them in.
							ldp.add(rdp);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true if the array of references contains the name of the
	 * reference, false otherwise
	 * 
	 * @param recordTypes
	 *          the reference array
	 * @param name
	 *          the name
	 * @return true if the array contains the reference, false otherwise
	 */
	private boolean containsRecord(RecordDefinitionReference[] recordTypes, String name) {
		// Names must match exactly, case included; a null array matches nothing.
		if (recordTypes != null) {
			for (int i = 0; i < recordTypes.length; i++) {
				if (recordTypes[i].getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns an object prototype
	 * 
	 * @param currentObject
	 *          the current object
	 * @param typeName
	 *          the type name
	 * @return the object prototype
	 */
	private ESValue getObjectPrototype(final ESValue currentObject, final String typeName) {
		// Any currentObject that is not an ObjectDefinitionPrototype is cast to
		// ObjectDefinitionConstructor, so callers must pass one of the two.
		TypeDefinition typeDef = null;
		if (currentObject instanceof ObjectDefinitionPrototype) {
			typeDef = ((ObjectDefinitionPrototype) currentObject).getTypeDefinition();
		} else {
			typeDef = ((ObjectDefinitionConstructor) currentObject).getTypeDefinition();
		}
		TypeDefinition actualTypeDef = getTypeDefinition(typeDef, typeName);
		return getObjectPrototype(actualTypeDef, typeName);
	}

	/**
	 * Returns the object prototype
	 * 
	 * @param typeDefinition
	 *          the type definition
	 * @param typeName
	 *          the name of the type
	 * @return the object prototype of type definition
	 */
	private ESValue getObjectPrototype(final TypeDefinition typeDefinition, final String typeName) {
		// The name GTBlob is handled before type resolution and gives a new blob whatever the type
		// definition; if creating it throws, the type lookup below runs instead. A null type
		// definition or a failed instantiation gives ESNull, so callers test the result's class
		// rather than comparing it with null.
		ESValue tdp = null;
		if (typeName.equals("GTBlob")) {
			try {
				return new GTBlobPrototype(getEvaluator());
			} catch (Exception ex) {
				ShipsLog.out.asWarning("Unable to create GTBlob, with scoping type " + typeDefinition.getName());
			}
		}
		if (typeDefinition != null) {
			try {
				tdp = (ESValue) getGtEvaluator().newInstance(typeDefinition);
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
	 * Returns the type definition associated with the type name in the scope
	 * of the scoping type
	 * 
	 * @param scopingType
	 *          the scoping type
	 * @param typeName
	 *          the name of the type
	 * @return the associated type definition
	 */
	private TypeDefinition getTypeDefinition(final TypeDefinition scopingType, final String typeName) {
		// First asks the Locator for typeName as seen from scopingType; if that does not resolve,
		// a global script binding of that name is used when it is a type constructor. A null scope
		// returns null without either lookup.
		TypeDefinition typeDefinition = null;
		if (scopingType != null) {
			ReferenceByScope rbs = new TypeDefinitionReference();
			rbs.setName(typeName);
			rbs.setObject(Locator.getInstance().findScopedType(scopingType, typeName));
			typeDefinition = Locator.getInstance().resolveReference(rbs, scopingType);
			if (typeDefinition == null) {
				ESValue global = getGtEvaluator().lookupGlobal(typeName, typeName.hashCode());
				if (global instanceof TypeDefinitionConstructor) {
					typeDefinition = ((TypeDefinitionConstructor) global).getTypeDefinition();
				}
			}
		}
		return typeDefinition;
	}

	/**
	 * Retrieves the child element for a reference (href attribute) from a root
	 * element
	 * 
	 * @param href
	 *          the href attribute
	 * @param hrefParent
	 *          the root element
	 * @return the element from the root that relates to the href attribute
	 */
	private Element getChildForReference(final String href, final Element hrefParent) {
		// Drops the first character, the #, and returns the first element child of hrefParent
		// whose id matches, so #id2 finds the child with id="id2". Only direct children are
		// searched, and null is returned when none matches.
		String theID = href.substring(1);
		NodeList nl = hrefParent.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if (node instanceof Element) {
				String id = (((Element) node).getAttribute(ID));
				if (id.equals(theID)) {
					return (Element) node;
				}
			}
		}
		return null;
	}

	/**
	 * Gets the child element that has no id attribute
	 * 
	 * @param root
	 *          the root element
	 * @return the child element that has no id attribute
	 */
	protected Element getGTObjectElement(Element root) {
		// Reference targets carry an id, so the first element child without one is taken as the
		// main object.
		NodeList nl = root.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			if ((node != null) && (node instanceof Element) && (((Element) node).getAttribute(ID).equals(""))) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * Retrieve either the GTObject node from the body of the supplied root,
	 * or the supplied root.
	 * 
	 * @param root
	 *          the root either from the body or the GTObject node
	 * @return the GTobject node from the supplied root
	 */
	protected Element getGTObjectNode(Element root) {
		// Accepts either a document element whose local name is GTObject, or one with a Body child
		// that contains a GTObject element. Returns null when neither shape is found.
		Element returned = null;
		if (root != null) {
			if (!(GT_OBJECT.equals(XML.getLocalName(root)))) {
				NodeList children = root.getChildNodes();
				Node body = null;
				for (int i = 0; i < children.getLength(); i++) {
					Node node = children.item(i);
					if ((BODY).equals(XML.getLocalName(node))) {
						body = node;
						break;
					}
				}
				if (body != null) {
					NodeList bodyChildren = body.getChildNodes();
					for (int i = 0; i < bodyChildren.getLength(); i++) {
						Node node = bodyChildren.item(i);
						if (XML.getLocalName(node).equals(GT_OBJECT)) {
							returned = (Element) node;
							break;
						}
					}
				}
			} else {
				returned = root;
			}
		}
		return returned;
	}

	/**
	 * Finds the name of the property based on the soap name of the field
	 * 
	 * @param soapName
	 *          the soap name of the field
	 * @param soapValue
	 *          the soap value to find the field from
	 * @return the javascript name associated to the soap name
	 */
	private String findJavascriptName(SoapValue soapValue, String soapName) {
		// Linear scan of the soap value's field mappings; a name without a mapping, or a null soap
		// value, passes through unchanged, so records without mappings use their own field names
		// in the XML.
		if (soapValue != null) {
			for (int i = 0; i < soapValue.getNumberSoapValueFields(); i++) {
				if (soapValue.getSoapValueField(i).getSoapName().equals(soapName)) {
					return soapValue.getSoapValueField(i).getJavascriptName();
				}
			}
		}
		return soapName;
	}

	/**
	 * Finds the soap name of the field based on the name of the property
	 * 
	 * @param jsName
	 *          the javascript name of the field
	 * @param soapValue
	 *          the soap value to find the field from
	 * @return the soap name associated to the javascript name
	 */
	private String findSoapName(SoapValue soapValue, String jsName) {
		// Inverse of findJavascriptName; the two lookups read the same mapping, so a field written
		// under its soap name reads back under the same script name.
		if (soapValue != null) {
			for (int i = 0; i < soapValue.getNumberSoapValueFields(); i++) {
				if (soapValue.getSoapValueField(i).getJavascriptName().equals(jsName)) {
					return soapValue.getSoapValueField(i).getSoapName();
				}
			}
		}
		return jsName;
	}

	/**
	 * Returns the soap value for the record definition prototype
	 * 
	 * @param rdp
	 *          the record definition prototype
	 * @return the soap value associated to the record definition prototypes
	 *         logical url
	 */
	private SoapValue getSoapValue(RecordDefinitionPrototype rdp) {
		// Mappings are looked up by the record definition's logical URL in the evaluator's kernel
		// session, so every soap-name lookup needs a GtEvaluator.
		return getGtEvaluator().getKernelSession().getSoapValue(rdp.getRecordDefinition().getLogicalUrl());
	}

	/**
	 * Writes the element to a string
	 * 
	 * @param element
	 *          the element to print
	 * @return a string representing the xml contained within the element
	 */
	public String writeElement(Element element) {
		// Serialises element into a string; the output format is built from the doc field, that
		// is, from the document most recently set on this parser.
		StringWriter str_out = new StringWriter();
		writeElement(str_out, element);
		return str_out.toString();
	}

	/**
	 * Writes an individual element
	 * 
	 * @param writer
	 *          the writer
	 * @param e
	 *          the element
	 */
	private void writeElement(final Writer writer, final Element e) {
		// Whitespace is preserved so text values read back exactly as written.
		try {
			OutputFormat format  = new OutputFormat(doc);
			format.setPreserveSpace(true);
			ElementSerializer serial = new ElementSerializer(writer,format);
			serial.serialize(e);
		} catch (IOException ex) {
			ShipsLog.out.asError("Failed to print out SOAP message");
			ex.printStackTrace();
		}
	}

	/**
	 * Inline counterpart of populateGTRecord: fields are read from path's own children and nested
	 * records from the child element itself, with no href lookup, no map of shared objects and no
	 * superclass pass. The declared field type is always used, since there is no referenced
	 * element to name a subclass.
	 */
	void populateGTRecordWithoutHREF(final RecordDefinitionPrototype rdp, final Element path) throws EcmaScriptException {
		RecordDefinition.InstanceFields ifs = rdp.getRecordDefinition().getInstanceFields();
		FieldDefinition[] fds = new FieldDefinition[0];
		if (ifs != null) {
			fds = ifs.getFields();
		}
		NodeList nodeList = path.getChildNodes();
		int size = nodeList.getLength();
		SoapValue soapValue = getSoapValue(rdp);
		for (int i = 0; i < size; i++) {
			Node node = nodeList.item(i);
			if (node != null) {
				String name = XML.getLocalName(node);
				if (name != null) {
					name = findJavascriptName(soapValue, name);
					int index = rdp.findInstanceAttributeIndex(name.hashCode(), name);
					FieldDefinition field = null;
					if (index != -1 && fds.length > index) {
						field = fds[index];
						// Any empty child is converted from the empty string, object fields
						// included.
						if (node.getFirstChild() == null) {
							ESValue theValue = rdp.convertStringForInstanceVariable(index, "");
							rdp.setInstanceVariableValue(index, theValue);
						} else if (field instanceof ObjectField) {
							ObjectField objectField = (ObjectField) field;
							if (objectField.getTypeDefinition() == null) {
								throw new EcmaScriptException("No type set for field \"" + field + "\" cannot deserialize from soap");
							}
							String fieldTypeName = objectField.getTypeDefinition().getName();
							TypeDefinition scopingType = rdp.getTypeDefinition();
							TypeDefinition actualTypeDef = getTypeDefinition(scopingType, fieldTypeName);
							ESValue theValue = getObjectPrototype(actualTypeDef, fieldTypeName);
							// getObjectPrototype returns ESNull rather than null for a type it
							// cannot resolve, so that case falls through both tests and ESNull is
							// stored.
							if (theValue != null) {
								if (theValue instanceof RecordDefinitionPrototype) {
									// The prototype is filled in place and then stored, so the
									// field receives the populated object.
									populateGTRecordWithoutHREF((RecordDefinitionPrototype) theValue, (Element) node);
									if (theValue instanceof ListDefinitionPrototype) {
										populateGTListWithoutHREF((ListDefinitionPrototype) theValue, (Element) node);
									}
								} else if (theValue instanceof GTBlobPrototype) {
									theValue = populateGTBlob(rdp, node, index);
								}
							} else {
								theValue = ESNull.theNull;
							}
							rdp.setInstanceVariableValue(index, theValue);
						} else if ((Object) field instanceof DateField) {
							populateDateField(rdp, node, index);
						} else {
							String value = node.getFirstChild().getNodeValue();
							ESValue theValue = rdp.convertStringForInstanceVariable(index, value);
							rdp.setInstanceVariableValue(index, theValue);
						}
					}
				}
			}
		}
	}

	/**
	 * Generates a obs:list object from nodes without a href records within
	 * them
	 * 
	 * @param ldp
	 *          the list definition prototype
	 * @param path
	 *          the path of the node to be parsed
	 */
	void populateGTListWithoutHREF(final ListDefinitionPrototype ldp, final Element path) throws EcmaScriptException {
		RecordDefinitionReference[] recordTypes = ((ListDefinition) ldp.getRecordDefinition()).getRecordTypes();
		NodeList nodeList = path.getChildNodes();
		RecordDefinitionPrototype newrdp = null;
		int size = nodeList.getLength();
		SoapValue soapValue = getSoapValue(ldp);
		for (int i = 0; i < size; i++) {
			Node node = nodeList.item(i);
			if (node != null) {
				String name = XML.getLocalName(node);
				// Text nodes between elements, such as indentation, are skipped when their local
				// name starts with #text.
				if (name.startsWith("#text")) {
					//nothing to be done here
				} else {
					name = findJavascriptName(soapValue, name);
					if (containsRecord(recordTypes, name)) {
						TypeDefinition scopingType = ldp.getTypeDefinition();
						TypeDefinition actualTypeDef = getTypeDefinition(scopingType, name);
						ESValue entry = getObjectPrototype(actualTypeDef, name);
						// Results that are not record prototypes, such as ESNull for a type that
						// could not be resolved, are not added.
						newrdp = entry instanceof RecordDefinitionPrototype ? (RecordDefinitionPrototype) entry : null;
						if (newrdp != null) {
							populateGTRecordWithoutHREF(newrdp, (Element) node);
							if (newrdp instanceof ListDefinitionPrototype) {
								populateGTListWithoutHREF((ListDefinitionPrototype) newrdp, (Element) node);
							}
							ldp.add(newrdp);
						}
						newrdp = null;
					}
				}
			}
		}
	}

	/**
	 * Writes each instance field of the record's own definition as a child of path, with nested
	 * records and lists expanded inline by setValue. Unlike the href form there is no id, no map
	 * of visited records, and no superclass or class-field pass.
	 */
	private void serialiseRecordWithoutHREF(final RecordDefinitionPrototype rdp, final Element path) {
		RecordDefinition rd = rdp.getRecordDefinition();
		RecordDefinition.InstanceFields ifs = rd.getInstanceFields();
		FieldDefinition[] fds = new FieldDefinition[0];
		if (ifs != null) {
			fds = ifs.getFields();
		}
		FieldDefinition fd = null;
		Element elm = null;
		SoapValue soapValue = getSoapValue(rdp);
		for (int i = 0; i < fds.length; i++) {
			fd = ifs.getField(i);
			String name = fds[i].getName();
			int index = rdp.findInstanceAttributeIndex(name.hashCode(), name);
			elm = doc.createElement(findSoapName(soapValue, name));
			ESValue value = rdp.getInstanceVariableValue(index);
			boolean valueSet = false;
			// Same field-kind filter as addValueToHref; missing or unsupported values produce no
			// child element.
			if (fd instanceof StringField || fd instanceof IntegerField || fd instanceof CharacterField || (Object) fd instanceof NumberField || fd instanceof DecimalField || (Object) fd instanceof FloatField || (Object) fd instanceof DateField || (Object) fd instanceof BooleanField || fd instanceof ObjectField) {
				try {
					valueSet = setValue(elm, value, true);
				} catch (Exception e) {
					ShipsLog.out.asError("KEY", "Cannot set field [" + fd.getName() + "]");
					ShipsLog.out.asError(e);
				}
			}
			if (valueSet) {
				path.appendChild(elm);
			}
		}
	}

	/**
	 * Appends one child per record entry directly under path, named by the soap local part when a
	 * mapping exists, and fills it inline; an entry that is itself a list expands inside its own
	 * element.
	 */
	private void serialiseListWithoutHREF(final ListDefinitionPrototype ldp, final Element path) {
		Iterator iterate = ldp.toJavaIterator();
		while (iterate.hasNext()) {
			ESValue listEntry = (ESValue) iterate.next();
			if (listEntry instanceof RecordDefinitionPrototype) {
				RecordDefinition recordDef = ((RecordDefinitionPrototype) listEntry).getRecordDefinition();
				String name = recordDef.getName();
				SoapValue soapValue = getSoapValue((RecordDefinitionPrototype) listEntry);
				if (soapValue != null)
					name = soapValue.getLocalPart();
				Element elm = doc.createElement(name);
				path.appendChild(elm);
				serialiseRecordWithoutHREF((RecordDefinitionPrototype) listEntry, elm);
				if (listEntry instanceof ListDefinitionPrototype) {
					serialiseListWithoutHREF((ListDefinitionPrototype) listEntry, elm);
				}
			}
		}
	}

	/**
	 * Builds a new document whose root is named elementName, writes a record's fields and, for a
	 * list, its entries inline, then serialises root to writer.
	 */
	void writeSoapRecordWithoutHREF(final Writer writer, final ESValue object, final String elementName) throws Exception {
		doc = null;
		if (object instanceof RecordDefinitionPrototype) {
			RecordDefinitionPrototype rdp = (RecordDefinitionPrototype) object;
			createSOAPMessage(elementName);
			serialiseRecordWithoutHREF(rdp, root);
			// Field elements are written before entry elements, and populateGTListWithoutHREF
			// later tells entries apart by their record type names.
			if (object instanceof ListDefinitionPrototype) {
				ListDefinitionPrototype ldp = (ListDefinitionPrototype) object;
				serialiseListWithoutHREF(ldp, root);
			}
		}
		writeElement(writer,root);
	}

	/**
	 * Gets the object type as specified by href
	 * 
	 * @param path
	 *          the element that may carry a href attribute
	 * @param hrefParent
	 *          the element holding the referenced elements
	 * @return the name of the referenced element, or null if there is none
	 */
	private String getObjectTypeSpecifiedBySOAP(final Element path, final Element hrefParent) {
		String objectTypeSpecifiedBySOAP = null;
		// An element without an href, or one whose target is absent, leaves the declared field
		// type in force.
		if (!path.getAttribute(HREF).equals("")) {
			Element child = getChildForReference(path.getAttribute(HREF), hrefParent);
			if (child != null) {
				objectTypeSpecifiedBySOAP = child.getNodeName();
			}
		}
		return objectTypeSpecifiedBySOAP;
	}

	public static String getTypename() {
		return GTSoapParser.getESClassname();
	}

	/**
	 * Sets this object's includeStatic variable to the one supplied
	 */
	@Override
	public void setIncludeStatic(final boolean includeStatic) {
		// Only affects later serialisation: serialiseRecord checks the flag when a record first
		// receives an id.
		this.includeStatic = includeStatic;
	}

	/**
	 * Lets subclasses read or replace the working document that element creation and writeElement
	 * use.
	 */
	protected Document getDoc() {
		return this.doc;
	}

	protected void setDoc(final Document doc) {
		this.doc = doc;
	}

	@Override
	public void freeze() throws TypeError {
		// Freezing is not supported here; the call goes to ExceptionService's cannot-be-frozen
		// handler.
		ExceptionService.throwCannotBeFrozen();
	}
}
