/*
 * Decodes an RPC-style SOAP request into script argument values for a procedure or process.
 * parseSoapEnvelope turns the raw message text into a DOM document, and parseRequest takes the
 * first body entry's local name and namespace as the operation. parseArguments then matches each
 * child element of that entry by name against the handler's parameter fields. Plain values are
 * converted from their text, dates go through XSD date parsing, and object values are parsed into
 * a SOAP-layer record and then copied field by field into a record of the process-layer type,
 * recursing into nested records and lists.
 */
package com.norlabex.pk.ecmas.extensions.soap.codec;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.Parameter;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.base.SOAPProcess;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.exceptions.TypeConversionException;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.XSDTypes;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.ISoapEvent;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.soap.SoapProcessPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.xsd.XSIParserObject;
import com.norlabex.systemProperties.SystemProperties;

import java.io.StringReader;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.soap.Body;
import org.apache.soap.Envelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * @see ISoapDecoder
 */
public class SoapDecoder implements ISoapDecoder {
	/**
	 * Built once in the constructor from the evaluator and shared by the object-parameter parsing
	 * and the SOAP-to-process type lookup.
	 */
	private final XSIParserObject soapParser;
	private final GtEvaluator evaluator;
	/**
	 * Scoping type used to look up the process-layer type of top-level object parameters; nested
	 * records use their parent's type definition instead.
	 */
	private final TypeDefinition typeDef;
	protected SoapProcessPrototype soapPrototype;

	/**
	 * Constructor.
	 * @param evaluator
	 * @param typeDef
	 */
	public SoapDecoder(GtEvaluator evaluator, TypeDefinition typeDef, IEventTranslator prototype) {
		this.evaluator = evaluator;
		this.typeDef = typeDef;
		// The translator passed in must be a SoapProcessPrototype, otherwise this cast throws
		// ClassCastException.
		this.soapPrototype = (SoapProcessPrototype)prototype;
		this.soapParser = new XSIParserObject(evaluator);
	}

	/**
	 * Will parse the request.
	 * @param soapProcess
	 * @param soapEvent
	 * @throws SoapCodecException
	 * @return ISoapRequest
	 */
	@Override
	public ISoapRequest parseRequest(SOAPProcess soapProcess, ISoapEvent soapEvent) throws SoapCodecException {
		Document doc = parseSoapEnvelope(soapEvent.getSoapMessage());
		Node element = doc.getDocumentElement();
		Envelope e = Envelope.unmarshall(element);
		Body body = e.getBody();
		// Only the first body entry is used; any further entries are ignored.
		final Vector v = body.getBodyEntries();
		if(v.size() > 0) {
			// The first entry is the operation element, so its local name is the operation name
			// and its namespace is the operation namespace.
			final Element el = (Element) v.get(0);
			final String namespaceURI = el.getNamespaceURI();
			final String operationName = XML.getLocalName(el);
			return new SOAPRequest(operationName, namespaceURI, doc);
		} else {
			// A body with no entries cannot name an operation, so it is rejected before a request
			// object is built.
			throw new SoapCodecException("Received SOAP body is empty");
		}
	}

	/**
	 * Parses a raw SOAP envelope and returns an instance of XML Document.
	 * @param envelope
	 * @throws SoapCodecException
	 * @return Document
	 */
	public Document parseSoapEnvelope(String envelope) throws SoapCodecException {
		try {
			StringReader streamReader = new StringReader(envelope);
			InputSource source = new InputSource(streamReader);
			return XML.parse(source);
		} catch (Exception e) {
			// Any parse failure is wrapped with the "CLIENT" code, marking malformed input as the
			// sender's error.
			throw new SoapCodecException("Unable to parse SOAP envelope XML", e, "CLIENT");
		}
	}

	/**
	 * Parses the Post from the request, and returns parameters to the method call.
	 * @param request
	 * @return the parameters to the method call.
	 */
	@Override
	public ESValue[] parseArguments(ISoapRequest request) throws EcmaScriptException, SoapCodecException {
		final Body body = request.getBody();
		// Relies on the body having at least one entry, which parseRequest already enforced.
		final Element requestElement = (Element) body.getBodyEntries().get(0);
		NodeList nl = requestElement.getChildNodes();
		FieldDefinition[] paramFields = null;

		Referenceable handler = request.getHandler();
		// Any handler that is not a Procedure is treated as a ProcessDefinition; another type
		// would fail the cast.
		if(handler instanceof Procedure) {
			paramFields = getParametersForProcedure((Procedure)handler);
		} else {
			paramFields = getParametersForProcess((ProcessDefinition)handler);
		}
		// Slots follow the declaration order of the parameters, so each argument lands at its
		// parameter's index no matter what order the SOAP elements arrive in; elements with
		// unknown names are ignored.
		ESValue[] arguments = new ESValue[paramFields.length];
		for (int i = 0; i < nl.getLength(); i++) {
			final Node n = nl.item(i);
			// Nodes without a local name are skipped entirely.
			if(XML.getLocalName(n) != null) {
				// Elements carrying an "xsi:nil" or "id" attribute are not decoded, so their slot
				// stays empty and is set to ESNull by the loop below; the attribute names are
				// matched literally, prefix included.
				if (n.getAttributes() != null && n.getAttributes().getNamedItem("xsi:nil") == null && n.getAttributes().getNamedItem("id") == null) {
					arguments = getParameterValue(request, n, paramFields, arguments);
				}

				// This fill runs after every named child, so any parameter with no matching
				// element ends as ESNull; if the request element has no named child at all, the
				// slots keep Java null.
				for(int j=0; j < arguments.length; j++) {
					if(arguments[j] == null) {
						arguments[j] = ESNull.theNull;
					}
				}
			}
		}

		return arguments;
	}

	/**
	 * Finds the first parameter whose name equals the element's local name and stores the
	 * converted value at that parameter's index; with no match the array is returned unchanged.
	 * The same array instance is always returned.
	 */
	private ESValue[] getParameterValue(ISoapRequest request, final Node n, FieldDefinition[] paramFields, ESValue[] arguments) throws EcmaScriptException, SoapCodecException {
		ESValue parameterValue = ESNull.theNull;
		String parameterName = XML.getLocalName(n);
		if(parameterName != null) {
			for(int i=0; i < paramFields.length; i++) {
				if(parameterName.equals(paramFields[i].getName())) {
					parameterValue = getValueForParam(request, paramFields[i], n);
					arguments[i] = parameterValue;
					return arguments;
				}
			}
		}
		return arguments;
	}

	/**
	 * A procedure with no parameters yields an empty array, so parseArguments builds a zero-length
	 * argument list.
	 */
	private FieldDefinition[] getParametersForProcedure(Procedure procedure) {
		FieldDefinition[] params = procedure.getParameters();
		if(params == null) {
			params = new FieldDefinition[0];
		}
		return params;
	}

	/**
	 * Each process parameter points to an instance field by index, for example a parameter with
	 * index 3 resolves to instance field 3, and the result keeps parameter order.
	 */
	private FieldDefinition[] getParametersForProcess(ProcessDefinition process) {
		Parameter[] params = process.getParameters();
		FieldDefinition[] paramFields = new FieldDefinition[0];
		if(params != null) {
			paramFields = new FieldDefinition[params.length];
			for(int i=0; i < params.length; i++)  {
				paramFields[i] = process.getInstanceFields().getField(params[i].getIndex());
			}
		}
		return paramFields;
	}

	/**
	 * Object fields and date fields get dedicated conversion; anything else is converted from the
	 * text of the element's first child only, and an empty element yields ESNull.
	 */
	private ESValue getValueForParam(ISoapRequest request, FieldDefinition param, Node n) throws EcmaScriptException, SoapCodecException {
		if(param instanceof ObjectField) {
			return getObjectFieldValue(request, param, n);
		} else if((Object) param instanceof DateField) {
			return getDateFieldValue(param, n);
		}
		if(n.getFirstChild() != null) {
			return soapPrototype.convertStringForVariable(param, n.getFirstChild().getNodeValue());
		} else {
			return ESNull.theNull;
		}
	}

	/**
	 * An empty element gives ESNull. Unparsable text gives ESNull when the backwards-compatibility
	 * property disables XSD validation, and otherwise throws TypeConversionException naming the
	 * XSD type, or "date" when the field has none.
	 */
	private ESValue getDateFieldValue(FieldDefinition param, Node n) {
		final String dateType = ((DateField) (Object) param).getXsdType();
		final Node firstChild = n.getFirstChild();
		if (firstChild == null) {
			return ESNull.theNull;
		}

		final String contentValue = firstChild.getNodeValue();
		final Date value = XSDTypes.getDate(dateType, contentValue);
		final ESValue theValue;
		if (value != null) {
			theValue = evaluator.newDate(value);
		} else if (SystemProperties.getValueAsBoolean("kernel.backwardsCompatibility.disableXSDValidation")) {
			theValue = ESNull.theNull;
		} else {
			final String typeName = dateType == null ? "date" : dateType;
			throw new TypeConversionException("Error Parsing Date:" + contentValue + " for field type " + typeName);
		}

		return theValue;
	}

	/**
	 * Retrieves the object Field value from the Node.
	 * @param request
	 * @param param
	 * @param n
	 * @return ESValue
	 * @throws EcmaScriptException
	 * @throws SoapCodecException
	 */
	protected ESValue getObjectFieldValue(ISoapRequest request, FieldDefinition param, Node n) throws EcmaScriptException, SoapCodecException {
		// The SOAP-layer record is parsed against the request message definition for the current
		// operation, then rebuilt as the process-layer type scoped by typeDef.
		String typeName = ((ObjectField)param).getTypeDefinition().getName();
		final ObjectDefinition requestSoapMessageDefn = SoapUtil.getWebServiceRequestMessage(evaluator, request.getOperationName());
		RecordDefinitionPrototype obj = (RecordDefinitionPrototype)soapParser.fromXML(typeName, (Element)n, requestSoapMessageDefn);
		return convertSoapTypeToProcessType(obj, typeName, this.typeDef);
	}

	/**
	 * Looks up the process-layer prototype for typeName within scopingType; if that is not a
	 * record it is returned as is. Otherwise each SOAP field is copied into the first process
	 * field with the same name, and a SOAP field with no counterpart throws, except for list
	 * targets.
	 */
	private ESValue convertSoapTypeToProcessType(RecordDefinitionPrototype soapObject, String typeName, TypeDefinition scopingType) throws EcmaScriptException, SoapCodecException {
		ESObject processLayerTempObject = (ESObject) soapParser.getObjectPrototype(scopingType, typeName);
		if(processLayerTempObject instanceof RecordDefinitionPrototype) {
			RecordDefinitionPrototype processLayerObject = (RecordDefinitionPrototype)processLayerTempObject;
			Map<String, ESValue> soapFieldsAndValues = soapObject.getFieldsAsMap();
			Set<String> soapFields = soapFieldsAndValues.keySet();
			List<FieldDefinition> processLayerFields = processLayerObject.getAllFields();

			if(soapFields != null) {
				Iterator it = soapFields.iterator();

				while(it.hasNext()) {
					String soapField = (String)it.next();
					FieldDefinition processLayerField = null;
					ESValue soapFieldValue = soapFieldsAndValues.get(soapField);

					// Lists have no named fields to match against, so for them the lookup is
					// skipped and processLayerField stays null.
					if(!(processLayerObject instanceof ListDefinitionPrototype)) {
						Iterator<FieldDefinition> it2 = processLayerFields.iterator();
						while(it2.hasNext() && processLayerField == null) {
							FieldDefinition currentField = it2.next();
							if(currentField.getName().equals(soapField)) {
								processLayerField = currentField;
							}
						}
					}

					if(processLayerField == null && !(processLayerObject instanceof ListDefinitionPrototype)) {
						throw new SoapCodecException("Error parsing SOAP request for field: " + soapField + ". There is no corresponding field on the process layer type.");

					} else {
						// The SOAP-side field definition is passed along so nested records can be
						// converted using their SOAP type name.
						copyValueToProcessLayerObject(processLayerObject, processLayerField, soapObject.findFieldDefinition(soapField), soapFieldValue);
					}
				}
			}
			return processLayerObject;
		} else {
			return processLayerTempObject;
		}
	}

	private void copyValueToProcessLayerObject(RecordDefinitionPrototype processLayerObject, FieldDefinition processLayerField, FieldDefinition soapField, ESValue soapFieldValue) throws EcmaScriptException, SoapCodecException {

		// A list value is appended into the target object itself, which must therefore be a list
		// prototype here.
		if(soapFieldValue instanceof ListDefinitionPrototype) {
			ListDefinitionPrototype processList = (ListDefinitionPrototype)processLayerObject;
			addSoapListValuesToProcessValue((ListDefinitionPrototype)soapFieldValue, processList);

		} else if(soapFieldValue instanceof RecordDefinitionPrototype) {
			ObjectField soapObjectField = (ObjectField)soapField;
			RecordDefinitionPrototype soapFieldObjectValue = (RecordDefinitionPrototype)soapFieldValue;

			// Without a subtype the nested record is converted recursively, scoped by the
			// containing process object's type definition.
			if(processLayerField.getSubtype() == null) {
				processLayerObject.putProperty(processLayerField.getName(), convertSoapTypeToProcessType(soapFieldObjectValue, soapObjectField.getTypeDefinition().getName(), processLayerObject.getTypeDefinition()), processLayerField.getNameHash());
			} else {
				// With a subtype, the wrapped value is taken from the record's first instance
				// variable; an empty wrapper throws unless the subtype allows null, in which case
				// ESNull is stored.
				if(soapFieldObjectValue.instance_variables[0] != null) {
					processLayerObject.putProperty(processLayerField.getName(), soapFieldObjectValue.instance_variables[0].getValue(), processLayerField.getNameHash());
				} else {
					if(processLayerField.getSubtype().getSubtypeDefinition().getNullAllowed() == false) {
						throw new SoapCodecException("Error parsing SOAP request for field: " + processLayerField.getName() + ". Mandatory field value has null value");
					} else {
						processLayerObject.putProperty(processLayerField.getName(), ESNull.theNull, processLayerField.getNameHash());
					}
				}
			}
		} else {
			// Any other value is stored unchanged under the process field's name.
			processLayerObject.putProperty(processLayerField.getName(), soapFieldValue, processLayerField.getNameHash());
		}
	}

	/**
	 * Copies entries in iteration order: record entries are converted to the process type scoped
	 * by the target list's type definition, and other entries are added unchanged.
	 */
	private void addSoapListValuesToProcessValue(ListDefinitionPrototype soapList, ListDefinitionPrototype processList) throws EcmaScriptException, SoapCodecException {

		Iterator it = soapList.toJavaIterator();
		while(it.hasNext()) {
			ESValue entry = (ESValue)it.next();

			if(entry instanceof RecordDefinitionPrototype) {
				RecordDefinitionPrototype entryObj = (RecordDefinitionPrototype)entry;
				ESValue processType = convertSoapTypeToProcessType(entryObj, entryObj.getTypeDefinition().getName(), processList.getTypeDefinition());
				processList.add(processType);
			} else {
				processList.add(entry);
			}
		}
	}

}
