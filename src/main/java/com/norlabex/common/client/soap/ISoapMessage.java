package com.norlabex.common.client.soap;

/**
 * A SOAP request for a process.
 */
public interface ISoapMessage
{
	String getSoapAction();

	String getEnvelopeString();
}
