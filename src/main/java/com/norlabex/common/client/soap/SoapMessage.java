/*
 * Carries a SOAP request as an immutable pair, a SOAPAction header value and a complete envelope
 * string, both fixed at construction and returned as given.
 */
package com.norlabex.common.client.soap;

import java.io.Serializable;

/**
 * A SOAP request: its SOAPAction header and its envelope.
 */
public class SoapMessage implements ISoapMessage, Serializable
{
	private static final long serialVersionUID = 1L;

	private final String soapAction;
	private final String envelope;

	public SoapMessage(String soapAction, String envelope)
	{
		this.soapAction = soapAction;
		this.envelope = envelope;
	}

	public String getSoapAction()
	{
		return soapAction;
	}

	public String getEnvelopeString()
	{
		return envelope;
	}
}
