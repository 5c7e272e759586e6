package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RecordDefinitionReference;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.XMLObjectDefinition;
import com.norlabex.common.bpd.base.XSattribute;
import com.norlabex.common.bpd.base.XSchoice;
import com.norlabex.common.bpd.base.XSchoiceElement;
import com.norlabex.common.bpd.base.XScomplexType;
import com.norlabex.common.bpd.base.XSelement;
import com.norlabex.common.bpd.base.XSextension;
import com.norlabex.common.bpd.base.XSgroup;
import com.norlabex.common.bpd.base.XSrestriction;
import com.norlabex.common.bpd.base.XSsequence;
import com.norlabex.common.bpd.base.XSsimpleType;
import com.norlabex.common.exceptions.TypeConversionException;
import com.norlabex.common.util.XML;
import com.norlabex.common.util.XSDTypes;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.xsd.SchemaNamespaceAttributes;
import com.norlabex.pk.ecmas.extensions.xsd.XSIParserObject;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XMLObjectDefinitionPrototype extends ObjectDefinitionPrototype implements
		IEcmascriptObject {
	private static final long serialVersionUID = 8261045946368563699L;

	public XMLObjectDefinitionPrototype(XMLObjectDefinitionConstructor oc,
			ESObject pro, Evaluator ev, ESValue[] na)
			throws EcmaScriptException {
		super(oc, pro, ev, na);
	}

	public XMLObjectDefinitionPrototype(XMLObjectDefinitionConstructor oc,
			ESObject pro, Evaluator ev) throws EcmaScriptException {
		super(oc, pro, ev);
	}

	public XMLObjectDefinitionPrototype(ESObject pro, Evaluator ev) {
		super(pro, ev);
	}

	protected XMLObjectDefinitionPrototype(Evaluator e) {
		super(e);
	}

	/**
	 * @return The XSD type convertor, or the inherited one when XSD validation is disabled in the system properties.
	 */
	@Override
	protected StringToTypeConvertor getTypeConvertor()
	{
		// The XSD-aware convertor is used unless validation is switched off by this system
		// property.
		if (SystemProperties.getValueAsBoolean("kernel.backwardsCompatibility.disableXSDValidation") == false)
		{
			return StringToTypeConvertor.getInstance();
		}
		else
		{
			return super.getTypeConvertor();
		}
	}

	/**
	 * This is used for complex content where extention of a 
	 * simple type requires that we need to provide the attributes and the value
	 * we can then extract the attributed seperately and the value of the content
	 * 
	 * 
	 */
	private String evaluateForAttribute() {
		FieldDefinition[] fields = null;
		RecordDefinition rd = getRecordDefinition();
		if (rd.getInstanceFields() != null) {
			fields = rd.getInstanceFields().getFields();
		}
		if (fields == null) {
			fields = new FieldDefinition[0];
		}

		// the aim here is to turn this values back to a string

		for (int i = 0; i < fields.length; i++) {
			// for simple type conversion we replace the fields with content
			// placeholders.

			String name = fields[i].getName();
			// Only the first field named "content" is used. A nested prototype is unwrapped
			// recursively until a simple value is reached.
			if (name.equals("content"))

			{
				try {
					ESValue aValue = getProperty(name,
							name.hashCode());

					if (aValue == null) {
						return null;
					}

					if (!(aValue instanceof XMLObjectDefinitionPrototype)) {
						XSrestriction restriction = getRestriction(rd);

						return XSDTypes.getValue(fields[i], aValue,
								restriction);
					} else {
						return ((XMLObjectDefinitionPrototype) aValue)
								.evaluateForAttribute();
					}

				} catch (Throwable t) {
					// A failure here is logged and the loop continues. The result is null unless
					// another field is also named "content".
					ShipsLog.out.asError(t);
				}

			}
		}

		return null;
	}

	public void write(Element parentElement, SchemaNamespaceAttributes schemaNamespaceInfo) {
		write(parentElement, schemaNamespaceInfo, null);
	}

	/**
	 * This method writes the attributes and child elements of the instance into the given element.
	 * The elementMap of the record definition is used to check
	 * if we need to qualify the child elements.
	 * 
	 * if its a sub type then we need to specify the sub type as an attribute with reference to its namespace
	 */
	public void write(Element parentElement, SchemaNamespaceAttributes schemaNamespaceInfo, String parentXsNamespace) {
		// The superclass part is written first into the same element, so inherited attributes and
		// children come before the derived ones. Because no parent namespace is passed up, the
		// superclass part resolves its namespace from its own record definition only.
		if (hasSuperclass()) {
			XMLObjectDefinitionPrototype sup = (XMLObjectDefinitionPrototype) getPrototype();
			sup.write(parentElement, schemaNamespaceInfo);

			TypeDefinition td = getTypeDefinition();
			String superType = ((XMLObjectDefinition) td).getBase();

			if (superType != null && td instanceof XScomplexType) {
				// here we have an attribute for the xsi:type.

				// if they are in the same namespace then we dont need to add
				// namespace info
				XScomplexType derivative = (XScomplexType) td;

				if (!derivative.getIsInnerType()) {

					String recordName = derivative.getXsName();

					String namespaceQualifier = null;
					String namespaceURI = null;
					// A derived type can have the same local name as its base. In that case the
					// base's namespace is used to qualify xsi:type, and only when it differs from
					// the derived type's schema namespace.
					if(recordName.equals(superType)) {
						XScomplexType rd = (XScomplexType) derivative.getSuperclass().getRecordDefinition();
						String realTypesNamespaceURI = rd.getParentSchemaNamespace();
						if (!realTypesNamespaceURI.equals(derivative.getParentSchemaNamespace())) {
							namespaceQualifier = schemaNamespaceInfo.getNamespacePrefix(realTypesNamespaceURI);
							namespaceURI = realTypesNamespaceURI;
						}
					} else if (parentXsNamespace != null) {
						namespaceQualifier = schemaNamespaceInfo.getNamespacePrefix(derivative.getParentSchemaNamespace());
						namespaceURI = derivative.getParentSchemaNamespace();
					}

					if (namespaceQualifier != null) {
						recordName = namespaceQualifier + ":" + recordName;
						// The prefix is declared on this element so that the qualified xsi:type
						// value resolves within the written document.
						parentElement.setAttribute("xmlns:" + namespaceQualifier, namespaceURI);
					}

					// The prefix is stripped before comparing. For example, "ns:Order" becomes
					// "Order".
					String elementTagName = parentElement.getNodeName();
					if (elementTagName.indexOf(":") > -1) {
						elementTagName = elementTagName.split(":")[1];
					}
					// xsi:type is only written when the element's local name differs from the
					// derived type's name.
					if (!elementTagName.equals(derivative.getXsName())) {
						parentElement.setAttribute("xsi:type", recordName);
					}
				}
			}
		}

		FieldDefinition[] fields = null;
		RecordDefinition rd = getRecordDefinition();
		if (rd.getInstanceFields() != null) {
			fields = rd.getInstanceFields().getFields();
		}
		if (fields == null) {
			fields = new FieldDefinition[0];
		}

		List<FieldDefinition> attributes = new ArrayList<FieldDefinition>();
		List<FieldDefinition> elementFieldDefs = new ArrayList<FieldDefinition>();
		// extract those elements that are an attribute of this element

		for (int i = 0; i < fields.length; i++) {

			if (fields[i].getIsAttribute()) {
				attributes.add(fields[i]);
			} else {
				elementFieldDefs.add(fields[i]);
			}
		}

		XSrestriction restriction = getRestriction(rd);

		String xsNamespace = getTypesNameSpace(rd);
		if (xsNamespace == null) {
			xsNamespace = parentXsNamespace;
		}

		// map of all attributes that can be associated with this element
		Map attributeMap = Collections.EMPTY_MAP;
		if (rd instanceof XScomplexType) {
			attributeMap = getMapOfAttributes((XScomplexType) rd);
		} else if (rd instanceof XSelement) {
			XSelement element = (XSelement) rd;
			XScomplexType complexType = element.getComplexType();
			if (complexType != null) {
				attributeMap = getMapOfAttributes(complexType);
			}
		}

		Iterator attributeIter = attributes.iterator();
		while (attributeIter.hasNext()) {
			FieldDefinition attribute = (FieldDefinition) attributeIter.next();
			try {
				writeAttributeForElement(parentElement, attribute, restriction, xsNamespace, 
						schemaNamespaceInfo, attributeMap);
			} catch (EcmaScriptException e) {
				ShipsLog.out.asError("Problem writing field "
						+ attribute.getXsName());
				ShipsLog.out.asError(e);
			}
		}

		Map elementMap = getElementMap(rd);

		HashMap choiceElementNames = getChoiceElementNames(rd);

		// Is any one of the fields that should be instantiated inside of a
		// choice element set in the context (i.e. is a choice branch used).
		// If a choice branch is used then we need to reorder the fields so that
		// all of the ones inside the "used" choice companions are all next to
		// each other in the xml schema order - otherwise the xml of this instance
		// won't ever be able to be validated against the XML schema.
		// - therefore we may write out in this order
		// xsd:sequence - element1, element2 (choice #1)
		// xsd:sequence - element3 <-- field set
		// xsd:sequence - element4 (choice #2)
		// And we need to write out
		// xsd:sequence - element3 <-- field set
		// xsd:sequence - element1, element2 (choice #1)
		// xsd:sequence - element4 (choice #2)

		Integer usedChoiceId = getUsedChoiceId(elementFieldDefs, 
				choiceElementNames);

		if (usedChoiceId != null) {
			//now we have to order the elements according to xsd
			elementFieldDefs = sortElementsForChoice(elementFieldDefs, choiceElementNames,
					usedChoiceId);       
		}



		writeFields(parentElement, schemaNamespaceInfo, elementFieldDefs, restriction, 
				xsNamespace, elementMap);
	}

	protected Map getElementMap(RecordDefinition rd) {
		Map elementMap = Collections.EMPTY_MAP;
		if (rd instanceof XScomplexType) {
			elementMap = getMapOfElements((XScomplexType) rd);
		} else if (rd instanceof XSelement) {
			XSelement element = (XSelement) rd;
			XScomplexType complexType = element.getComplexType();
			if (complexType != null) {
				elementMap = getMapOfElements(complexType);
			}
		}
		return elementMap;
	}

	private Map getMapOfElements(XScomplexType complexType) {
		HashMap elements = new HashMap();

		// Compositors are visited in a fixed order: all, choice, group, sequence, extension. A
		// later element with the same local name replaces an earlier one.
		if (complexType.getAll() != null) {
			putElements(elements, complexType.getAll().getTheElements());
		}
		if (complexType.getChoice() != null) {
			putElementsForChoice(elements, complexType.getChoice());
		}
		if (complexType.getGroup() != null) {
			putElementsForGroup(elements, complexType.getGroup());
		}
		if (complexType.getSequence() != null) {
			putElementsForSequence(elements, complexType.getSequence());
		}

		if (complexType.getComplexContent() != null) {
			if (complexType.getComplexContent().getExtension() != null) {
				putElementsForExtension(elements, complexType.getComplexContent().getExtension());
			}
		}

		return elements;
	}

	private Map getMapOfAttributes(XScomplexType complexType) {
		HashMap attributeMap = new HashMap();
		if (complexType.getTheAttributes() != null) {
			putAttributesForType(complexType.getTheAttributes(), attributeMap);
		}

		// The maps are filled in order: direct attributes, then simpleContent extension, then
		// complexContent extension. A later put with the same unprefixed name replaces an earlier
		// one.
		if (complexType.getSimpleContent() != null) {
			if (complexType.getSimpleContent().getExtension() != null) {
				putAttributesForExtension(attributeMap, complexType.getSimpleContent().getExtension());
			}
		}
		// Only the extension tag will overide what is declared in the simpleContent
		if (complexType.getComplexContent() != null) {
			if (complexType.getComplexContent().getExtension() != null) {
				putAttributesForExtension(attributeMap, complexType.getComplexContent().getExtension());
			}
		}

		return attributeMap;
	}

	private void putAttributesForExtension(Map attributeMap, XSextension extension) {
		if (extension.getTheAttributes() != null) {
			putAttributesForType(extension.getTheAttributes(), attributeMap);
		}
	}

	private void putAttributesForType(XSattribute[] attributes,
			Map attributeMap) {
		for (int i = 0; i < attributes.length; i++) {
			String name = attributes[i].getName();
			// ensure there is no prefix
			if (name.indexOf(":") > -1) {
				name = name.substring(name.indexOf(":") + 1, name.length());
			}
			attributeMap.put(name, attributes[i]);
		}

	}

	private void putElementsForExtension(HashMap elements, XSextension extension) {
		if (extension.getSequence() != null) {
			putElementsForSequence(elements, extension.getSequence());
		}
		if (extension.getGroup() != null) {
			putElementsForGroup(elements, extension.getGroup());
		}
		if (extension.getChoice() != null) {
			putElementsForChoice(elements, extension.getChoice());
		}
		if (extension.getAll() != null) {
			putElements(elements, extension.getAll().getTheElements());
		}
	}

	private void putElementsForSequence(HashMap elements, XSsequence sequence) {
		if (sequence.getTheElements() != null) {
			putElements(elements, sequence.getTheElements());
		}

		if (sequence.getSequences() != null) {
			for (int i = 0; i < sequence.getSequences().length; i++) {
				putElementsForSequence(elements, sequence.getSequence(i));
			}
		}
		if (sequence.getGroups() != null) {
			for (int i = 0; i < sequence.getGroups().length; i++) {
				putElementsForGroup(elements, sequence.getGroup(i));
			}
		}
		if (sequence.getChoices() != null) {
			for (int i = 0; i < sequence.getChoices().length; i++) {
				putElementsForChoice(elements, sequence.getChoice(i));
			}
		}
	}

	private void putElementsForChoice(HashMap elements, XSchoice choice) {
		if (choice.getTheElements() != null) {
			putElements(elements, choice.getTheElements());
		}

		if (choice.getChoices() != null) {
			for (int i = 0; i < choice.getChoices().length; i++) {
				putElementsForChoice(elements, choice.getChoice(i));
			}
		}

		if (choice.getGroups() != null) {
			for (int i = 0; i < choice.getGroups().length; i++) {
				putElementsForGroup(elements, choice.getGroup(i));
			}
		}
		if (choice.getSequences() != null) {
			for (int i = 0; i < choice.getSequences().length; i++) {
				putElementsForSequence(elements, choice.getSequence(i));
			}
		}

	}

	private void putElementsForGroup(HashMap elements, XSgroup group) {
		if (group.getAll() != null) {
			putElements(elements, group.getAll().getTheElements());
		}
		if (group.getChoice() != null) {
			putElementsForChoice(elements, group.getChoice());
		}
		if (group.getSequence() != null) {
			putElementsForSequence(elements, group.getSequence());
		}
	}

	/**
	 * Keys are local names with any prefix removed. A duplicate name keeps the element seen last.
	 */
	private void putElements(Map elements, XSelement[] allEls) {
		for (int i = 0; i < allEls.length; i++) {
			XSelement element = allEls[i];
			String name = element.getName();
			if (name.indexOf(":") > -1) {
				name = name.substring(name.indexOf(":") + 1, name.length());
			}
			elements.put(name, element);
		}
	}

	private static class ChoiceDescriptor {
		Integer choiceUsed = new Integer(0);

		int position = 0;

		public ChoiceDescriptor(Integer choiceUsed, int pos) {
			this.choiceUsed = choiceUsed;
			this.position = pos;
		}
	}

	private List sortElementsForChoice(List elements,
			HashMap choiceElementNames, Integer usedChoiceId) {

		if (elements.size() == 0) {
			return elements;
		}

		// Non-choice fields keep their relative order, and each one bumps offSet so that later
		// choice members are shifted past them. For example, with fields [a, x, y, b], where x and
		// y sit at positions 0 and 1 of the used choice: a goes to 0 (offSet 1), x to 0+1=1, y to
		// 1+1=2, and b to 3.
		int lastPosWrittenTo = -1;
		int offSet = 0;

		//array in which we construct the sorted result list
		FieldDefinition[] sortedElements = 
			new FieldDefinition[elements.size()];

		Iterator itElements = elements.iterator();
		while (itElements.hasNext()) {
			FieldDefinition element = (FieldDefinition) itElements.next();
			ArrayList listChoiceDescriptors = (ArrayList) choiceElementNames
			.get(element.getName());

			// Only the descriptor whose choice ID equals usedChoiceId places the element. A member
			// of the choice with no matching descriptor gets no slot from this loop.
			if (listChoiceDescriptors != null) {
				//If we reach here, then element is in a choice element

				//go through all associated choice descriptors for the element
				Iterator itListChoiceDescriptors = listChoiceDescriptors
				.iterator();
				while (itListChoiceDescriptors.hasNext()) {

					ChoiceDescriptor cd = (ChoiceDescriptor) 
					itListChoiceDescriptors.next();

					//check if it is the choice descriptor value for the used choice id
					if (usedChoiceId.equals(cd.choiceUsed)) {
						//if it is - put the element in the sorted array at the
						// right position
						sortedElements[cd.position + offSet] = element;
						// The next non-choice field goes straight after the last choice member
						// placed, so a choice group stays contiguous in schema order.
						lastPosWrittenTo = cd.position + offSet;
					}
				}
			} else {
				//Element was not in a choice. Just place it at the
				// next available position
				lastPosWrittenTo++;
				// offSet counts the non-choice fields seen so far. It is what turns a position
				// inside the choice into a position in the whole array.
				offSet++;
				sortedElements[lastPosWrittenTo] = element;
			}
		}

		//return sorted array as list
		return Arrays.asList(sortedElements);
	}

	private void writeFields(Element parentElement,
			SchemaNamespaceAttributes schemaNamespaceInfo, List elements,
			XSrestriction restriction, String xsNamespace, Map elementMap) {

		FieldWriter writer = new FieldWriter(parentElement, schemaNamespaceInfo,
				restriction, xsNamespace, elementMap);

		// Errors per field are already logged and skipped inside processFields. Here a
		// TypeConversionException aborts the remaining fields unless XSD validation is disabled.
		// Any other exception is dropped silently.
		try {
			processFields(elements, writer);
		} catch (TypeConversionException tce) {
			// If the system property is not set, then throw the exception
			if (SystemProperties
					.getValueAsBoolean("kernel.backwardsCompatibility.disableXSDValidation") == false) {
				throw tce;
			}
		} catch (Exception e) {
			//Ignored
		}
	}

	private Integer getUsedChoiceId(List elements, HashMap choiceElementNames) {

		UsedChoiceIdentifier idDelegate = 
			new UsedChoiceIdentifier(choiceElementNames);

		try {
			processFields(elements, idDelegate);
			return idDelegate.getUsedChoiceId();
		} catch (MoreThanOneChoiceUsedException e) {
			ShipsLog.out.asError(
					"Multiple choice branched used - cannot " +
			"guarantee valid XML output");
			ShipsLog.out.asError(e);
			return null;
		} catch (Exception e) {
			//Ignored.
		}

		// This is reached when the identifier threw anything other than the multiple-choice
		// exception. That includes an empty usedChoiceIdList,
		// where get(0) throws IndexOutOfBoundsException. It then yields -1 rather than null
		// whenever the type declares any choice, so write still calls sortElementsForChoice.
		return (choiceElementNames.size() > 0) ? -1 : null;
	}

	private void processFields(List elements, FieldProcessorDelegate delegate) 
	throws Exception {

		Iterator elementIter = elements.iterator();
		while (elementIter.hasNext()) {
			FieldDefinition element = (FieldDefinition) elementIter.next();
			try {
				delegate.processField(element);
			} catch (EcmaScriptException e) {
				ShipsLog.out.asError("Problem processing field " + element.getXsName());
				ShipsLog.out.asError(e);
			}
		}
	}

	private interface FieldProcessorDelegate {
		void processField(FieldDefinition fieldDef) throws Exception;
	}

	void writeElementValue(Element parentElement,
			SchemaNamespaceAttributes schemaNamespaceInfo,
			XSrestriction restriction, String xsNamespace,
			FieldDefinition element, String name, ESValue value, Map elementMap) {

		if (name.equals("content")) {
			setSimpleTypeValue(parentElement, restriction, element, value);
		} else if (name.equals("xsAnyContent")) {
			writeOutAnyType(parentElement, restriction, element, value);
		} else {
			writeOutObjectField(parentElement, schemaNamespaceInfo, xsNamespace, restriction, element, value, elementMap);
		}
	}

	private void writeOutAnyType(Element parentElement,
			XSrestriction restriction, FieldDefinition element, ESValue value) {
		String contentValue = null;

		if (value != null && value != ESNull.theNull) {
			contentValue = XSDTypes.getValue(element, value,
					restriction);
		}

		// An empty string writes nothing. Otherwise the content is parsed as a standalone document
		// and its root is deep-imported. A parse failure is logged and nothing is appended.
		if (contentValue != null && !contentValue.equals("")) {
			try {
				Document doc = XML.parse(contentValue);
				Element anyElement = doc.getDocumentElement();
				Node anyNode = parentElement.getOwnerDocument().importNode(
						anyElement, true);

				parentElement.appendChild(anyNode);
			} catch (ParserConfigurationException e) {
				ShipsLog.out.asError(e);
			} catch (SAXException e) {
				ShipsLog.out.asError(e);
			} catch (IOException e) {
				ShipsLog.out.asError(e);
			}
		}
	}

	private HashMap getChoiceElementNamesFromComplexType(XScomplexType ct) {
		HashMap choiceElementNames = new HashMap();

		// Get the choice structure
		if (ct.getChoices() != null) {

			XSchoiceElement[] choiceElements = ct.getChoices().getElements();

			// The choice elements are ordered according to XML schema
			for (int i = 0; i < choiceElements.length; i++) {
				processChoiceElement(choiceElements[i], choiceElementNames);
			}
		}

		return choiceElementNames;
	}

	/**
	 * Returns a hash map. Each key represents an element that is encapsulated
	 * by a choice element. The value is an {@link ArrayList} of
	 * {@link ChoiceDescriptor}s. We need to use an {@link ArrayList} of
	 * {@link ChoiceDescriptor}s since the same element may be written into
	 * different places of different choice elements, so any one of them that
	 * would be used would need to be reordered.
	 * 
	 * 
	 * @param rd
	 *            A record definition.
	 * @return A set of choice element names for an element.
	 */
	private HashMap getChoiceElementNames(RecordDefinition rd) {

		// An XSelement without a complex type yields no choices unless it is also an
		// XScomplexType.
		if (rd instanceof XSelement) {
			XSelement el = (XSelement) rd;

			XScomplexType ct = el.getComplexType();
			if (ct != null) {
				return getChoiceElementNamesFromComplexType(ct);
			}
		}

		if (rd instanceof XScomplexType) {
			XScomplexType ct = (XScomplexType) rd;
			return getChoiceElementNamesFromComplexType(ct);
		}

		return new HashMap();
	}

	private void processChoiceElement(XSchoiceElement choiceElement,
			HashMap choiceElementNames) {

		XMLObjectDefinition[] xmlObjArray = choiceElement.getMembers();

		for (int j = 0; j < xmlObjArray.length; j++) {
			XMLObjectDefinition xmlObj = xmlObjArray[j];

			String elemName = xmlObj.getName();

			if (choiceElementNames.containsKey(elemName) == false) {
				choiceElementNames.put(elemName, new ArrayList());
			}
			ArrayList choicesForElement = (ArrayList) choiceElementNames
			.get(elemName);
			Integer choiceID = choiceElement.getChoiceID();

			// The position is the member's index within its choice. The same element name can
			// collect descriptors from several choices.
			choicesForElement.add(new ChoiceDescriptor(choiceID, j));
		}
	}

	private void writeOutObjectField(Element parentElement,
			SchemaNamespaceAttributes schemaNamespaceInfo,
			String xsNamespace, XSrestriction restriction,
			FieldDefinition element, ESValue value, 
			Map elementMap) {

		String xsdNamespace = element.getXsdTypeNamespace();
		// The field's own XSD type namespace takes precedence over the namespace of the enclosing
		// type.
		writeOutObjectFieldInNamespace(parentElement, schemaNamespaceInfo, xsdNamespace != null ? xsdNamespace : xsNamespace , restriction, element,
				value, elementMap);
	}

	private void writeOutObjectFieldInNamespace(Element parentElement,
			SchemaNamespaceAttributes schemaNamespaceInfo, String xsNamespace, XSrestriction restriction,
			FieldDefinition element, ESValue value, Map elementMap) {

		String xsdNamespaceQualifier = resolveNamespace(schemaNamespaceInfo, xsNamespace, element, elementMap);

		// Null, ESNull and undefined are all treated as absent. They produce an xsi:nil element
		// only for nillable fields; otherwise nothing is written.
		if (value == null || value == ESNull.theNull || value == ESUndefined.theUndefined) {
			//Nil elements are only written out if the nillable flag is set
			if(Boolean.parseBoolean(element.getXsNillable())) {
				Element anElement = createNilElement(parentElement.getOwnerDocument(), xsdNamespaceQualifier
						+ element.getXsName());

				parentElement.appendChild(anElement);
			}
			return;

		}

		if (element instanceof ObjectField) {
			//complex types
			Element anElement = parentElement.getOwnerDocument().createElement(
					xsdNamespaceQualifier + element.getXsName());

			// Each list item becomes its own sibling element under parentElement, named after the
			// field. The element created above is not used for lists.
			if (value instanceof ListDefinitionPrototype) {

				writeList(parentElement, schemaNamespaceInfo, xsNamespace, element, value, restriction, elementMap);

			} else if (value instanceof XMLObjectDefinitionPrototype) {

				((XMLObjectDefinitionPrototype) value).write(anElement,
						schemaNamespaceInfo, xsNamespace);

				// clean up dead nodes
				if(Boolean.parseBoolean(element.getXsNillable())) {
					checkForNil(parentElement, anElement);

				} else {
					parentElement.appendChild(anElement);
				}				
			} else {
				//Primitive objects - e.g. ESString, ESNumber
				writeSimpleElement(parentElement, schemaNamespaceInfo, xsNamespace, element, value, restriction, elementMap);
			}
		} else {
			//everything else
			writeSimpleElement(parentElement, schemaNamespaceInfo, xsNamespace, element, value, restriction, elementMap);
		}	
	}

	private void setSimpleTypeValue(Element parentElement,
			XSrestriction restriction, FieldDefinition element, ESValue value) {
		String contentValue = null;
		if (value != null && value != ESNull.theNull) {
			contentValue = XSDTypes.getValue(element, value,
					restriction);
		}

		// Only null is skipped, so an empty string still appends an empty text node.
		if (contentValue != null) {
			Text textNode = parentElement.getOwnerDocument().createTextNode(
					contentValue);
			parentElement.appendChild(textNode);
		}

	}

	private void checkForNil(Element parentElement, Element anElement) {
		boolean nullChildren = areChildrenNull(anElement);
		if (nullChildren) {

			// All children are removed first so that the nil element carries only the empty text
			// node added by setElementNil.
			while (anElement.getFirstChild() != null) {
				anElement.removeChild(anElement.getFirstChild());
			}

			//All of the children are now nil, so tag the parent as nil
			setElementNil(anElement);
		}
		parentElement.appendChild(anElement);
	}

	private Element createNilElement(Document parentDocument,
			String elementName) {
		Element anElement = parentDocument.createElement(elementName);
		setElementNil(anElement);
		return anElement;
	}

	private void setElementNil(Element anElement) {
		anElement.setAttribute("xsi:nil", "true");
		// add an empty text child
		anElement.appendChild(anElement.getOwnerDocument().createTextNode(""));
	}

	private boolean areChildrenNull(Element parentElement) {
		boolean nullChildren = true;
		NodeList children = parentElement.getChildNodes();
		int length = children.getLength();
		// An element with no children at all is not treated as nil, so an empty complex element is
		// appended as it is.
		if (length == 0) {
			nullChildren = false;
		}
		// Only element children and text nodes are inspected. Any other node type does not affect
		// the result. The empty text nodes added by setElementNil count as null, so nil-ness
		// propagates up through nested nillable elements.
		for (int i = 0; nullChildren && i < length; i++) {
			Node childNode = children.item(i);
			if (childNode instanceof Element) {
				Element childElement = (Element) childNode;
				if (childElement.hasAttribute("xsi:nil") == false) {
					nullChildren = false;
				}
			} else if (childNode.getNodeType() == Node.TEXT_NODE) {
				if (childNode.getNodeValue().equals("") == false) {
					// there is new data so return false;
					nullChildren = false;
				}
			}

		}

		return nullChildren;
	}

	private void writeList(Element parentElement,
			SchemaNamespaceAttributes schemaNamespaceInfo, String xsNamespace,
			FieldDefinition element, ESValue value,
			XSrestriction restriction, Map elementMap) {
		List list = (List) ((ListDefinitionPrototype) value)
		.toJavaObject();

		for (int j = 0; j < list.size(); j++) {
			String xsdTypeNamespace = resolveNamespace(schemaNamespaceInfo, xsNamespace, element, elementMap);

			Element anElement = parentElement.getOwnerDocument()
			.createElement(xsdTypeNamespace + element.getXsName());

			ESValue object = (ESValue) list.get(j);

			if (object instanceof XMLObjectDefinitionPrototype) {
				((XMLObjectDefinitionPrototype) object).write(
						anElement, schemaNamespaceInfo, xsNamespace);

				if (Boolean.parseBoolean(element.getXsNillable())) {
					checkForNil(parentElement, anElement);
				} else {
					parentElement.appendChild(anElement);
				}
			} else {
				String aValue = XSDTypes.getValue(element,
						object, restriction);
				anElement.appendChild(parentElement.getOwnerDocument()
						.createTextNode(aValue));
				parentElement.appendChild(anElement);
			}
		}
	}

	private void writeSimpleElement(Element parentElement, 
			SchemaNamespaceAttributes schemaNamespaceInfo, String xsNamespace, FieldDefinition element, ESValue value, 
			XSrestriction restriction, Map elementMap) {
		String xsdTypeNamespace = resolveNamespace(schemaNamespaceInfo, xsNamespace, element, elementMap);
		String stringValue = XSDTypes.getValue(element, value, restriction);
		Document parentOwnerDocument = parentElement.getOwnerDocument();
		String elementName = xsdTypeNamespace + element.getXsName();
		Element newElement = parentOwnerDocument.createElement(elementName);
		Document anElementOwnerDocument = newElement.getOwnerDocument();
		newElement.appendChild(anElementOwnerDocument.createTextNode(stringValue));

		parentElement.appendChild(newElement);
	}	

	private String resolveNamespace(SchemaNamespaceAttributes schemaNamespaceInfo, String xsNamespace,
			FieldDefinition element, Map elementMap) {

		//don't qualify where there is no namespace context - i.e. where there is no explicitly declared schema
		if (xsNamespace == null) {
			return "";
		}

		XSelement xsElement = (XSelement) elementMap.get(element.getName());

		String globalElementRef = null;
		if (xsElement != null) {
			globalElementRef = xsElement.getRef();
		}

		// Resolve the element name qualification using information on the
		// elementFormDefault attribute of the schema and the ref attribute
		// of the element
		String xsdTypeNamespace = "";
		int elementFormDefault = schemaNamespaceInfo
		.getElementFormDefault(xsNamespace);
		// A form default of 0 qualifies every child element. A value of 1 qualifies only elements
		// declared through a ref. With any other value the element is written unprefixed.
		if (elementFormDefault == 0
				|| (elementFormDefault == 1 && globalElementRef != null)) {
			xsdTypeNamespace = getNamespaceQualifier(xsNamespace,
					schemaNamespaceInfo);
		}
		return xsdTypeNamespace;
	}

	private String resolveAttributeNamespace(SchemaNamespaceAttributes schemaNamespaceInfo, String xsNamespace,
			FieldDefinition field, Map attributeMap) {

		//don't qualify where there is no namespace context - i.e. where there is no explicitly declared schema
		if (xsNamespace == null || xsNamespace.isEmpty()) {
			// Unlike resolveNamespace, an empty namespace is also treated as no schema context
			// here.
			return "";
		}

		XSattribute xsAttr = (XSattribute) attributeMap.get(field.getName());

		String globalElementRef = null;
		if (xsAttr != null) {
			globalElementRef = xsAttr.getRef();
		}

		// Resolve the element name qualification using information on the
		// attributeFormDefault attribute of the schema and the ref attribute
		// of the element
		String xsdTypeNamespace = "";
		int attributeFormDefault = schemaNamespaceInfo
		.getAttributeFormDefault(xsNamespace);
		// The same qualification rule as for elements, driven by attributeFormDefault and the
		// attribute's ref.
		if (attributeFormDefault == 0
				|| (attributeFormDefault == 1 && globalElementRef != null)) {
			xsdTypeNamespace = getNamespaceQualifier(xsNamespace,
					schemaNamespaceInfo);
		}
		return xsdTypeNamespace;
	}

	private void writeAttributeForElement(Element element,
			FieldDefinition field, XSrestriction restriction,
			String xsNamespace, SchemaNamespaceAttributes schemaNamespaceInfo, Map attributeMap) 
	throws EcmaScriptException {
		ESValue value = getProperty(field.getName(), field.getName()
				.hashCode());

		// A null property means the field was never set, so no attribute is written. A null
		// converted string is also skipped below.
		if (value == null) {
			return;
		}

		String attrValue;

		if (!(value instanceof XMLObjectDefinitionPrototype)) {
			attrValue = XSDTypes.getValue(field, value, restriction);
		} else {
			attrValue = ((XMLObjectDefinitionPrototype) value)
			.evaluateForAttribute();
		}

		if (attrValue != null) {
			String namespace = resolveAttributeNamespace(schemaNamespaceInfo, xsNamespace, field, attributeMap);
			element.setAttribute(namespace + field.getXsName(), attrValue);
		}
	}

	/**
	 * Other record kinds yield null, and write then falls back to the parent's namespace.
	 */
	private String getTypesNameSpace(RecordDefinition rd) {
		String xsNamespace = null;
		if (rd instanceof XScomplexType) {
			XScomplexType xsCT = (XScomplexType) rd;
			xsNamespace = xsCT.getParentSchemaNamespace();
		} else if (rd instanceof XSelement) {
			XSelement xsET = (XSelement) rd;

			xsNamespace = xsET.getParentSchemaNamespace();

		} else if (rd instanceof XSsimpleType) {
			XSsimpleType xsST = (XSsimpleType) rd;
			xsNamespace = xsST.getParentSchemaNamespace();
		}
		return xsNamespace;
	}

	private XSrestriction getRestriction(RecordDefinition rd) {
		XSrestriction restriction = null;
		if (rd instanceof XSsimpleType) {
			XSsimpleType xsST = (XSsimpleType) rd;
			restriction = xsST.getRestriction();
		}
		return restriction;
	}

	public void readFromAttributes(String contentValue) {
		FieldDefinition[] fields = null;
		if (getRecordDefinition().getInstanceFields() != null) {
			fields = getRecordDefinition().getInstanceFields().getFields();
		}
		// With no field list, the raw string is stored as "content" without any conversion.
		if (fields == null) {
			try {
				putProperty("content", new ESString(contentValue), "content"
						.hashCode());
			} catch (EcmaScriptException t) {
				ShipsLog.out.asError(t);
			}
		} else {
			for (int i = 0; i < fields.length; i++) {

				if (fields[i].getName().equals("content")) {

					ESValue theValue = ESNull.theNull;
					if (fields[i] instanceof StringField) {
						theValue = new ESString(contentValue);
					} else if (fields[i] instanceof BooleanField) {
						theValue = getTypeConvertor().convertStringToBoolean(
								contentValue);
					} else if (fields[i] instanceof ObjectField) {
						//we will not read anything - because the attribute field could not
						//be an object - only something that can be held as a string e.g. number/string
					} else if (fields[i] instanceof DateField) {
						theValue = getESDateValue(contentValue,
								(DateField) fields[i]);
					} else {
						// With validation disabled, the value is parsed as a plain number. See
						// getIntegerAttributeValue.
						if (SystemProperties
								.getValueAsBoolean("kernel.backwardsCompatibility.disableXSDValidation") == true) {
							theValue = getIntegerAttributeValue(contentValue);
						} else {
							theValue = getTypeConvertor()
							.convert(fields[i],
									contentValue,
									getGtEvaluator());
						}
					}

					try {
						putProperty(fields[i].getName(), theValue,
								fields[i].getName().hashCode());
					} catch (EcmaScriptException t) {
						ShipsLog.out.asError(t);
					}

				}
			}
		}

	}

	private ESNumber getIntegerAttributeValue(String contentValue) {
		ESNumber value;
		// An empty string maps to 0. Otherwise Double.parseDouble is used, so "12.5" yields 12.5
		// and non-numeric text throws NumberFormatException.
		if (contentValue.equals("")) {
			value = ESNumber.valueOf(0L);
		}else {
			value = ESNumber.valueOf(Double.parseDouble(contentValue));
		}
		return value;
	}

	private ESValue getESDateValue(String contentValue, DateField dateField) {
		return getESDateValue(contentValue, dateField.getXsdType());
	}

	private ESValue getESDateValue(String contentValue, String dateType) {
		ESValue theValue;
		theValue = ESNull.theNull;
		// Null or empty input yields ESNull without parsing.
		if (contentValue != null && !contentValue.equals("")) {
			Date value = XSDTypes.getDate(dateType, contentValue);
			if (value != null) {
				theValue = getGtEvaluator().newDate(value);
			} else {
				// An unparseable date is an error unless XSD validation is disabled, in which case
				// ESNull is returned.
				if (SystemProperties
						.getValueAsBoolean("kernel.backwardsCompatibility.disableXSDValidation") == false) {
					throw new TypeConversionException("Error Parsing Date: "
							+ contentValue + " for field type " + dateType);
				}

				theValue = ESNull.theNull;
			}
		}
		return theValue;
	}

	public void read(Element element) {
		// The superclass part reads from the same element first, mirroring write.
		if (hasSuperclass()) {
			((XMLObjectDefinitionPrototype) getPrototype()).read(element);
		}

		FieldDefinition[] fields = null;
		if (getRecordDefinition().getInstanceFields() != null)
			fields = getRecordDefinition().getInstanceFields().getFields();
		if (fields == null) {
			fields = new FieldDefinition[0];
		}

		for (int index = 0; index < fields.length; index++) {
			if (fields[index].getName().equals("content")) {

				readPrimitiveType(element, fields[index]);
			} else if (fields[index].getName().equals("xsAnyContent")) {
				List fieldXSNames = getFieldXSNames(fields);
				readAnyType(element, fields[index], fieldXSNames);
			} else if (fields[index].getIsAttribute()) {

				readAttributeOnElement(element, fields[index]);
			} else {
				readChildElement(element, fields[index]);

			}
		}

	}

	private List getFieldXSNames(FieldDefinition[] fields) {
		List fieldNames = new ArrayList();
		for (int i = 0; i < fields.length; i++) {
			fieldNames.add(fields[i].getXsName());
		}
		return fieldNames;
	}

	/**
	 * Here we may have received an arbitrary xml block - real xml block as in
	 * opossed to one encoded into text does will do a basic retrieval on it for
	 * now.

	 * 
	 */
	private void readAnyType(Element element, FieldDefinition field,
			List fieldXSNames) {
		Element childElement = null;
		//get the first node that is an element and isn't else where
		NodeList childNodes = element.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			// Node names are compared with their prefix, so a child "ns:foo" does not match a
			// field whose xsName is "foo". Text nodes are skipped.
			if (!fieldXSNames.contains(childNode.getNodeName())
					&& childNode.getNodeType() == Node.ELEMENT_NODE) {
				childElement = (Element) childNode;
				break;
			}
		}
		if (childElement == null) {
			return;
		}

		String anyXML = readAnyXMLString(childElement);

		ESString anyString = new ESString(anyXML);
		try {
			putProperty(field.getName(), anyString, field.getName().hashCode());
		} catch (EcmaScriptException e) {
			ShipsLog.out.asError(e);
		}
	}

	protected String readAnyXMLString(Element childElement) {
		return XSIParserObject.Unparser.getInstance().unparse(childElement).toString();
	}


	private void readChildElement(Element element, FieldDefinition field) {
		String name = field.getXsName();

		// Children are matched by the field's XSD name. A simple field takes only the first match.
		List currentElements = XML.getChildrenWithName(element, name);

		ListDefinitionPrototype list = null;

		//read the object or list of objects

		if (!(field instanceof ObjectField)) {
			//must be a sinple Field
			if (currentElements.size() == 0) {
				return;
			}

			Element firstChild = (Element) currentElements.get(0);

			readSimpleElementOnObject(field, firstChild);
		} else {	
			String typeName = ((ObjectField) field).getTypeDefinition().getName();
			TypeDefinition td = ((GtEvaluator) getEvaluator()).lookupObject(typeName, (XMLObjectDefinition) getRecordDefinition());
			if (td == null) {
				ShipsLog.out.asError("KEY", "Cannot find type: " + typeName + " from " + getRecordDefinition().getName());
			}

			String xsdType = field.getXsdType();

			if (td instanceof ListDefinition) {

				// For a SOAP-encoded array the items do not carry the field's name. When nothing
				// matched by name and the parent carries a soapenc arrayType attribute, every
				// child element is taken as a list item.
				if (currentElements.size() == 0
						&& isSoapEncodedList(element)) {
					currentElements = getAllChildElementsIfSOAPList(element);
				}

				Iterator currentElemIter = currentElements.iterator();
				while (currentElemIter.hasNext()) {
					Element anElement = (Element) currentElemIter.next();
					if (anElement == null) {
						continue;
					}

					try {
						// The same list instance is threaded through every item, so all children
						// accumulate into one list.
						list = readListOfElements(field, list, anElement, td, xsdType);
					} catch (EcmaScriptException e) {
						ShipsLog.out.asError(e);
					}
				}
			} else { //single object
				if (currentElements.size() == 0) {
					return;
				}

				Element firstChild = (Element) currentElements.get(0);

				String realType = XML.getAttributeValue(firstChild, "xsi:type");

				ESObject obj = null;

				// A resolvable xsi:type overrides the declared type. An unresolved one leaves the
				// declared type in place.
				if (realType != null) {
					//lookup the type from the name first
					//- but be careful of soap encoded things
					TypeDefinition realTypeDef = getRealTypeDef(element, firstChild, realType, xsdType);
					if (realTypeDef != null) {
						td = realTypeDef;
					}
				} 
				// otherwise the declared field's type is used

				//Cast the obj here
				try {
					// If the instance cannot be created, the failure is logged and the field is
					// left unset.
					obj = ((XMLObjectDefinitionPrototype) ((GtEvaluator) getEvaluator()).newInstance(td, new ESValue[0]));
				} catch (Throwable e) {
					// Problem creating object
					ShipsLog.out.asError(e);
					return;
				}

				((XMLObjectDefinitionPrototype) obj).read(firstChild);
				try {
					putProperty(field.getName(), obj, field.getName().hashCode());
				} catch (EcmaScriptException t) {
					ShipsLog.out.asError(t);
				}
			}
		}
	}

	private boolean isSoapEncodedList(Element element) {
		//Need to handle the case where the object has a property of a collection
		//type - but there is no xsi:type specified
		NamedNodeMap ats = element.getAttributes();
		for (int i = 0; i < ats.getLength(); i++) {
			Node atNode = ats.item(i);
			if (atNode.getLocalName().equals("arrayType") 
					&& atNode.getNamespaceURI().equals(XML.SOAP_ENCODING_NAMESPACE)) {
				// found soap encoding
				return true;
			}
		}
		return false;

	}

	private List getAllChildElementsIfSOAPList(Element element) {
		ArrayList childList = new ArrayList();
		NodeList childNodes = element.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode instanceof Element) {
				childList.add(childNode);
			}
		}

		return childList;
	}

	private void readSimpleElementOnObject(FieldDefinition field, Element anElement) {
		String fieldValue = null;
		if (anElement.getFirstChild() != null) {
			fieldValue = anElement.getFirstChild().getNodeValue();
		}

		if (fieldValue == null) {
			// There was no value
			return;
		}

		if (field instanceof DateField) {
			ESValue esDate = getESDateValue(fieldValue, (DateField) field);

			try {
				putProperty(field.getName(), esDate, field.getName().hashCode());
			} catch (EcmaScriptException e) {
				ShipsLog.out.asError(e);
			}
		} else {
			// because of sequences we can end up with 
			// string fields with spaces in them.

			// we may have white space around our field
			if (SystemProperties.getValueAsBoolean("kernel.backwardsCompatibility.trimXMLWhiteSpace") == true ||
					!((field instanceof StringField) || (field instanceof CharacterField))) {
				// String and character fields keep their surrounding whitespace unless
				// trimXMLWhiteSpace is set. All other types are always trimmed.
				fieldValue = fieldValue.trim();
			}

			ESValue value;
			if (field instanceof BooleanField) {
				value = getTypeConvertor().convertStringToBoolean(fieldValue);
			} else {
				value = convertStringForVariable(field, fieldValue);
			}

			try {
				putProperty(field.getName(), value, field.getName().hashCode());
			} catch (EcmaScriptException e) {
				ShipsLog.out.asError(e);
			}

		}
	}

	private TypeDefinition getRealTypeDef(Element element, Element anElement,
			String realType, String xsdType) {
		TypeDefinition td = null;

		boolean found = false;

		// Handle the real type - need to strip off the namespace and then lookup the type
		String type = realType;
		// For a prefixed xsi:type such as "soapenc:Array", the prefix is resolved first on the
		// parent element and then on the child. A prefix bound to the SOAP encoding namespace
		// means the declared xsdType is used instead.
		if (realType.indexOf(":") > -1) {
			// we may want to remove the name space here
			String[] split = realType.split(":");

			String ns = findNameSpace(element, split);

			if (ns != null && ns.equals(XML.SOAP_ENCODING_NAMESPACE)) {
				//reset the real type if we have soap encoding
				type = xsdType;
				found = true;
			}

			if (!found) {
				//search in the lower level element
				ns = findNameSpace(anElement, split);
				if (ns != null && ns.equals(XML.SOAP_ENCODING_NAMESPACE)) {
					//reset the real type if we have soap encoding
					type = xsdType;
					found = true;
				}
			}

		} else {
			found = true;
		}

		// A prefixed type whose prefix is not the SOAP encoding namespace is not looked up, so
		// null is returned and the caller keeps the declared type. An unprefixed type is looked up
		// as it is.
		if (found) {
			td = ((GtEvaluator) getEvaluator()).lookupObject(type, (XMLObjectDefinition) getRecordDefinition());
		}
		return td;
	}

	/**
	 * The response returned will be the same as the list that was received
	 * but may be newly constructed. 
	 * @param field
	 * @param possibleList
	 * @param childElement
	 * @param td
	 * @param xsdType
	 * @return ListDefinitionPrototype
	 * @throws EcmaScriptException
	 */
	private ListDefinitionPrototype readListOfElements(FieldDefinition field,
			ListDefinitionPrototype possibleList, Element childElement, TypeDefinition td, String xsdType)
	throws EcmaScriptException {

		String realType = XML.getAttributeValue(childElement, "xsi:type");
		ListDefinitionPrototype list = possibleList;

		// With no xsdType nothing is added and the list is returned unchanged, which may be null.
		if (xsdType != null) {
			if (list == null) {
				list = (ListDefinitionPrototype) ((GtEvaluator) getEvaluator()).newInstance(td, null);
			}

			// set the list as the field's value
			String type = field.getName();
			// The property is set again for every item. This is harmless because it is always the
			// same list instance.
			putProperty(type, list, type.hashCode());

			String fieldType = XSDTypes.getFieldType(xsdType);
			if (fieldType.equals("StringField")) {
				if (childElement.getFirstChild() != null) {
					String fieldValue = childElement.getFirstChild().getNodeValue();
					list.add(new ESString(fieldValue));
				}
			} else if (fieldType.equals("BooleanField")) {
				if (childElement.getFirstChild() != null) {
					String fieldValue = childElement.getFirstChild().getNodeValue();
					list.add(getTypeConvertor().convertStringToBoolean(fieldValue));
				}
			} else if (fieldType.equals("DateField")) {
				if (childElement.getFirstChild() != null) {
					String fieldValue = childElement.getFirstChild().getNodeValue();
					ESObject obj = (ESObject) getESDateValue(fieldValue, xsdType);
					list.add(obj);
				}
			} else if (!fieldType.equals("user-defined")) {
				if (childElement.getFirstChild() != null) {
					String fieldValue = childElement.getFirstChild().getNodeValue();
					// Every remaining built-in type is parsed as a double, so non-numeric text
					// throws NumberFormatException.
					list.add(ESNumber.valueOf(Double.parseDouble(fieldValue)));
				}

			} else { //need to construct a new instance of a complex type

				// The xsi:type, with its prefix stripped, takes precedence over the declared
				// xsdType when looking up the item's type.
				TypeDefinition typeDef = Locator.getInstance().findScopedType(getRecordDefinition(), lookupType(xsdType, realType));

				// If we can not create a new object, and there is a record definition
				// associated with the list, then try to use that
				if (typeDef == null) {
					// Fallback: the first record type declared on the list definition is used.
					ListDefinition listDef = (ListDefinition) list.getTypeDefinition();
					if (listDef != null) {
						if (listDef.getRecordTypes().length > 0) {
							RecordDefinitionReference recordDef = listDef.getRecordType(0);
							typeDef = Locator.getInstance().findScopedType(getRecordDefinition(), recordDef.getName());
						}
					}
				}

				if (typeDef != null) {
					ESObject obj = (XMLObjectDefinitionPrototype) getGtEvaluator().newInstance(typeDef, new ESValue[0]);
					((XMLObjectDefinitionPrototype) obj).read(childElement);
					list.add(obj);
				}
			}
		}

		return list;
	}

	private String lookupType(String xsdType, String realType) {
		String result = xsdType;
		if(realType != null) {
			// For example, "ns:Item" becomes "Item". A null realType returns xsdType.
			if(realType.indexOf(":") > -1) {
				result = realType.substring(realType.indexOf(":") + 1);
			} else {
				result = realType;
			}
		}
		return result;
	}

	private void readPrimitiveType(Element element, FieldDefinition field) {
		try {
			if (element.hasAttribute("xsi:nil")) {
				Attr nilAt = element.getAttributeNode("xsi:nil");

				// Boolean.valueOf ignores case, so "TRUE" also yields null. Any other value falls
				// through to normal parsing.
				if (Boolean.valueOf(nilAt.getNodeValue()).booleanValue()) {
					putProperty(field.getName(), ESNull.theNull, field
							.getName().hashCode());
					return;
				}
			}
			String contentValue = null;
			if (element.getFirstChild() != null) {
				contentValue = element.getFirstChild().getNodeValue();
			}

			// An element with no child node is read as "", so the converter decides the value for
			// empty content.
			if (contentValue == null) {
				contentValue = "";
			}

			ESValue theValue = formatValue(field, contentValue);

			putProperty(field.getName(), theValue,field.getName().hashCode());

		} catch (EcmaScriptException t) {
			ShipsLog.out.asError( t);
		}

	}

	/**
	 * ObjectField content is never converted and always yields ESNull.
	 */
	protected ESValue formatValue(FieldDefinition field, String contentValue) {
		ESValue theValue = ESNull.theNull;
		if (field instanceof DateField) {
			theValue = getESDateValue(contentValue, (DateField) field);	
		} else if (!(field instanceof ObjectField)) {
			//any thing other than a string - do not read into the 
			//string value - it must be an empty object
			theValue = getTypeConvertor().convert(field, contentValue, getGtEvaluator());
		}
		return theValue;
	}

	private void readAttributeOnElement(Element element, FieldDefinition field) {

		// Read the attribute value and store it as the field's property
		String attrValue = getAttributeValueForElement(element, field.getXsName());

		if (attrValue != null) {
			ESValue theValue = ESNull.theNull;
			if (field instanceof StringField) {
				theValue = new ESString(attrValue);
			} else if (field instanceof BooleanField) {
				theValue = getTypeConvertor().convertStringToBoolean(attrValue);
			} else if (field instanceof ObjectField) {
				// must be a simple type 
				String typeName = ((ObjectField) field).getTypeDefinition().getName();

				TypeDefinition td = ((GtEvaluator) getEvaluator()).lookupObject(typeName, (XMLObjectDefinition) getRecordDefinition());

				if(td != null) {

					ESObject obj = null;
					try {
						obj = ((XMLObjectDefinitionPrototype) ((GtEvaluator) getEvaluator())
								.newInstance(td, new ESValue[0]));
					} catch (Throwable t) {
						ShipsLog.out.asError(t);
					}

					// If the type cannot be found or instantiated, ESNull is stored for the field.
					if (obj != null) {
						((XMLObjectDefinitionPrototype) obj).readFromAttributes(attrValue);
						theValue = obj;
					}
				}


			} else if (field instanceof DateField) {
				theValue = getESDateValue(attrValue, (DateField) field);
			} else {	

				theValue = getTypeConvertor().convertStringToNumber(attrValue);
			}
			try {
				putProperty(field.getName(), theValue, field.getName().hashCode());
			} catch (EcmaScriptException t) {
				ShipsLog.out.asError(t);
			}

		}
	}

	private String getAttributeValueForElement(Element element, String fieldName) {
		//we can get the value normally if unqualified
		String attrValue = XML.getAttributeValue(element, fieldName);

		if(attrValue == null) {
			//we have to search the attribute
			NamedNodeMap attrMap = element.getAttributes();
			Node tempNode;
			for(int i = 0; i < attrMap.getLength(); i++) {
				tempNode = attrMap.item(i);

				// This fallback matches on local name, so a prefixed attribute such as "ns:id" is
				// found for the field "id". The first match wins.
				if(tempNode.getLocalName().equals(fieldName)) {
					attrValue = tempNode.getNodeValue();

					return attrValue;
				}
			}
		}

		return attrValue;
	}

	/**
	 * This method searches a elements attributes into order to find a match 
	 * @param element
	 * @param split
	 * @return String
	 */
	private String findNameSpace(Element element, String[] split) {
		NamedNodeMap ats = element.getAttributes();
		for (int i = 0; i != ats.getLength(); i++) {
			Node atNode = ats.item(i);
			// Only attribute values containing a colon are considered, and the attribute's local
			// name must equal the prefix. For example, xmlns:soapenc="..." has the local name
			// "soapenc".
			if (atNode.getNodeValue().indexOf(":") > -1) {
				//we got a possible match
				if (atNode.getLocalName().equals(split[0])) {
					return atNode.getNodeValue();
				}
			}
		}

		return null;
	}

	public String toString() {
		return getObjdef().getName();
	}


	// Get the prefix of the namespace to use when outputting the given 
	// xsdTypeNamespace
	private String getNamespaceQualifier(String xsdTypeNamespace,
			SchemaNamespaceAttributes schemaNamespaceInfo) {
		String namespaceQualifier = xsdTypeNamespace;

		namespaceQualifier = schemaNamespaceInfo.getNamespacePrefix(namespaceQualifier);
		// A namespace with no registered prefix is written unqualified. Otherwise the returned
		// value already carries the colon, for example "tns:".
		if(namespaceQualifier == null) {
			namespaceQualifier = "";
		} else {
			namespaceQualifier += ":";
		}
		return namespaceQualifier;
	}

	private class UsedChoiceIdentifier implements FieldProcessorDelegate {
		private final HashMap choiceElementNames;
		private List usedChoiceIdList;
		private final Integer usedChoiceId = null;
		public UsedChoiceIdentifier(HashMap choiceElementNames) {
			this.choiceElementNames = choiceElementNames;
			this.usedChoiceIdList = new ArrayList();
		}

		/**
		 * usedChoiceId is final and always null, so this always returns the first surviving ID. If
		 * no field seeded the list, this throws IndexOutOfBoundsException.
		 */
		public Integer getUsedChoiceId() {
			if (usedChoiceId == null) {
				return (Integer) usedChoiceIdList.get(0);
			} else {
				return usedChoiceId;
			}
		}

		public void processField(FieldDefinition fieldDef)
		throws EcmaScriptException, MoreThanOneChoiceUsedException {
			String name = fieldDef.getName();
			ESValue value = getProperty(name, name.hashCode());

			//Does the field have a value set, and is it
			// mandatory that something should be set?
			if (hasValueSet(name, value) == false) {
				return;
			}

			ArrayList choicesForName = (ArrayList) choiceElementNames
			.get(name);

			if (choicesForName == null) {
				return;
			}

			// The first field that has a value and is a choice member seeds the list with every
			// choice ID it belongs to. Each later such field narrows the list to the IDs it
			// shares.
			if (usedChoiceIdList.size() == 0) {
				// Need to populate the list to check which choice ID values are allowed
				initialiseChoiceIDList(choicesForName);

			} else {
				identifyChoiceUsed(value, choicesForName);
			}
		}

		/**
		 * Undefined values and fields outside any choice do not count. An empty list also does not
		 * count as a value, so it neither seeds nor narrows the choice list.
		 */
		private boolean hasValueSet(String name, ESValue value) {
			// For the choice ID identification, it is only valid for this check
			// to check for a non-null set JavaScript property
			if ((value instanceof ESUndefined) || 
					choiceElementNames.containsKey(name) == false) {
				return false;
			}
			// If the field values are set, we must only worry about list variables 
			// if they have a non-zero size set
			if((value instanceof ListDefinitionPrototype) == false ||
					((ListDefinitionPrototype) value).size() != 0)
			{
				return true;
			}

			return false;
		}

		private void initialiseChoiceIDList(ArrayList choicesForName) {
			// initialise the list of valid choices
			Iterator itChoicesForName = choicesForName.iterator();
			while (itChoicesForName.hasNext()) {
				ChoiceDescriptor cd = (ChoiceDescriptor) itChoicesForName
				.next();
				usedChoiceIdList.add(cd.choiceUsed);
			}
		}

		private void identifyChoiceUsed(ESValue value, ArrayList choicesForName)
		throws MoreThanOneChoiceUsedException {
			// The choiceElementNames map will contain all choice invocations 
			// that that the element can be encapsulated in. We need to determine 
			// which use they were inside of.
			// For each ChoiceDescriptor in the choicesForName list
			// if the choice ID for the descriptor is within the usedChoiceIdList,
			// then add the choice ID to the new list.
			// If no choice ID has matched yet and the value is not a non-empty
			// list or is not a list at all, then bail out. Otherwise, if we
			// are at the end of the loop and the new list contains at least one element
			// then that is the value that we want.
			Iterator itChoicesForName = choicesForName.iterator();
			List usedChoiceIdListTmp = new ArrayList();

			boolean updateList = false;

			while (itChoicesForName.hasNext()) {
				ChoiceDescriptor choiceDesc = (ChoiceDescriptor) 
				itChoicesForName.next();

				// Descriptor order matters here. A descriptor that misses the list before any
				// descriptor has matched throws at once, even if a later descriptor of the same
				// field would have matched.
				if (usedChoiceIdList.contains(choiceDesc.choiceUsed)) {
					updateList = true;
					usedChoiceIdListTmp.add(choiceDesc.choiceUsed);
				}
				// If nothing has been found by this iteration, and the current value 
				// is an array, and the size of the array is greater than zero
				// then fall out immediately
				else if(updateList == false)
				{
					//If the value is actually a list, the use the size function
					if(value instanceof ListDefinitionPrototype && 
							((ListDefinitionPrototype) value).size() > 0) {
						throw new MoreThanOneChoiceUsedException();
					}
					//check if the value is an instance of list
					else if(value instanceof ListDefinitionPrototype == false)
					{
						throw new MoreThanOneChoiceUsedException();	
					}

				}
			}

			//We have a good list
			if (updateList) {
				// The list is only replaced when at least one ID matched, so it never becomes
				// empty once it has been seeded.
				usedChoiceIdList = usedChoiceIdListTmp;
			}
		}
	}

	private class FieldWriter implements FieldProcessorDelegate {
		private final Element parentElement;
		private final SchemaNamespaceAttributes schemaNamespaceInfo;
		private final XSrestriction restriction;
		private final String xsNamespace;
		private final Map elementMap;

		public FieldWriter(Element parentElement, SchemaNamespaceAttributes schemaNamespaceInfo,
				XSrestriction restriction, String xsNamespace, Map elMap) {
			this.parentElement = parentElement;
			this.schemaNamespaceInfo = schemaNamespaceInfo;
			this.restriction = restriction;
			this.xsNamespace = xsNamespace;
			this.elementMap = elMap;
		}

		public void processField(FieldDefinition fieldDef) 
		throws EcmaScriptException {
			String name = fieldDef.getName();
			ESValue value = getProperty(name, name.hashCode());

			try {
				writeElementValue(parentElement, schemaNamespaceInfo, restriction, 
						xsNamespace, fieldDef, name, value, elementMap);
			} catch (RuntimeException re) {
				if (re instanceof TypeConversionException && SystemProperties
						.getValueAsBoolean("kernel.backwardsCompatibility.disableXSDValidation") == false) {
					throw re;
				}
				ShipsLog.out.asError("Problem writing field " + fieldDef.getXsName());
				ShipsLog.out.asError(re);
			}
		}
	}

	static class MoreThanOneChoiceUsedException extends Exception {
		private static final long serialVersionUID = 5305771043026317186L;       
	}

	/**
	 * Prevent prototype objects from being frozen.
	 * 
	 * @see 
	 * com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype#freeze()
	 */
	@Override
	public void freeze() throws TypeError {
		// This always throws, so no instance of this prototype can be frozen.
		ExceptionService.throwCannotBeFrozen();
	}
}
