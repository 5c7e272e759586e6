/*
 * Holds one parsed SOAP call. The constructor unmarshals the envelope DOM once and keeps its body
 * and header. The handler and the argument values start unset and are filled in later through
 * their setters.
 */
package com.norlabex.pk.ecmas.extensions.soap.codec;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.Referenceable;

import org.apache.soap.Body;
import org.apache.soap.Envelope;
import org.apache.soap.Header;
import org.w3c.dom.Document;

public class SOAPRequest implements ISoapRequest
{

	private String namespaceURI;

	private Document envelopeDom;

	private Body body;

	private Header header;

	/**
	 * Null until setValues is called; not part of ISoapRequest, so only callers holding a
	 * SOAPRequest can read it.
	 */
	private ESValue[] values;

	private Referenceable handler;

	private String operationName;

	public SOAPRequest(String operationName, String namespaceURI,
			Document envelopeDom)
	{
		this.operationName = operationName;
		this.namespaceURI = namespaceURI;
		this.envelopeDom = envelopeDom;

		Envelope envelope = Envelope.unmarshall(envelopeDom.getDocumentElement());
		body = envelope.getBody();
		header = envelope.getHeader();
		values = null;
	}

	/**
	 * @return Returns the namespaceURI.
	 */
	public String getNamespaceURI()
	{
		return namespaceURI;
	}

	/**
	 * @return Returns the values.
	 */
	public ESValue[] getValues()
	{
		return values;
	}

	/**
	 * @param values
	 *            The values to set.
	 */
	public void setValues(ESValue[] values)
	{
		this.values = values;
	}

	public void setHandler(Referenceable handler)
	{
		this.handler = handler;
	}

	public Referenceable getHandler()
	{
		return handler;
	}

	/**
	 * @return Returns the soapEnvelope.
	 */
	public Document getEnvelopeDom()
	{
		return envelopeDom;
	}

	public boolean hasHeader()
	{
		// A header is optional in the envelope, so a null header makes this false.
		return header != null;
	}

	public String getOperationName()
	{
		return operationName;
	}

	public Header getHeader()
	{
		return header;
	}

	public Body getBody()
	{
		return body;
	}

}
