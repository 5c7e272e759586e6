package com.norlabex.pk.ecmas.extensions.soap.codec;

import com.norlabex.common.bpd.base.MessageNameMapping;
import com.norlabex.common.bpd.base.SOAPProcess;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.XML;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.ISoapEvent;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.util.Vector;

import org.apache.soap.Body;
import org.apache.soap.Envelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Decodes document/literal requests: the operation is worked out from the name of the first body
 * entry's element.
 */
public class DocumentLiteralDecoder extends SoapDecoder
{
	public static final String REQUEST_ELEMENT_POSTFIX = "RequestBody";

	/**
	 * Constructor
	 * 
	 * @param eval
	 *            The GT-Object evaluator
	 * @param typeDef
	 *            The type Definition
	 * @param soapPrototype
	 *            The required SoapPrototype, containing ProcessPrototype etc
	 */
	public DocumentLiteralDecoder(GtEvaluator eval, TypeDefinition typeDef,
			IEventTranslator soapPrototype)
	{
		super(eval, typeDef, soapPrototype);
	}

	/**
	 * Returns null when the SOAP body has no entries; only the first body entry is looked at.
	 */
	public ISoapRequest parseRequest(SOAPProcess process, ISoapEvent soapEvent)
			throws SoapCodecException
	{
		Document doc = parseSoapEnvelope(soapEvent.getSoapMessage());
		Node element = doc.getDocumentElement();
		Envelope env = Envelope.unmarshall(element);
		Body body = env.getBody();
		Vector bodyEntries = body.getBodyEntries();
		if (bodyEntries.size() > 0)
		{
			// find out the body element name
			Element el = (Element) bodyEntries.get(0);
			String namespaceURI = el.getNamespaceURI();
			String bodyElementName = XML.getLocalName(el);
			// reconstruct the operation name
			// from the message name mappings, else it is the name of
			// the element - REQUEST_ELEMENT_POSTFIX
			String operationName = lookupMessageNames(process, bodyElementName);
			return new SOAPRequest(operationName, namespaceURI, doc);
		}
		return null;
	}

	/**
	 * Reverses the mapping required for the Message name mapping
	 * 
	 * @param process
	 * @param methodName
	 * @return the operation name for the given request element name
	 */
	private String lookupMessageNames(final SOAPProcess process,
			final String methodName)
	{
		// The first mapping whose request message name matches wins.
		MessageNameMapping[] messages = process.getMessageMappingss();
		for (int i = 0; i < messages.length; i++)
		{
			MessageNameMapping msg = messages[i];
			// exclude if it doesn't map to an operation
			if (msg.getOperationName().equals(""))
				continue;
			if (msg.getRequestMessageName().equals(methodName))
				return msg.getOperationName();
		}
		// Fallback strips the postfix length from the end, e.g. "PlaceRequestBody" gives "Place".
		// A name without the postfix is taken as the operation name itself.
		if (!methodName.endsWith(REQUEST_ELEMENT_POSTFIX))
			return methodName;
		return methodName.substring(0, methodName.length()
				- REQUEST_ELEMENT_POSTFIX.length());
	}
}
