/*
 * Describes a parsed SOAP call: its operation name, namespace, envelope DOM with header and body,
 * and a handler slot that encoders such as GTSoapParserEncoder read back as a Procedure.
 */
package com.norlabex.pk.ecmas.extensions.soap.codec;

import com.norlabex.common.bpd.base.Referenceable;

import org.apache.soap.Body;
import org.apache.soap.Header;
import org.w3c.dom.Document;

public interface ISoapRequest
{

	public String getOperationName();

	/**
	 * @return Returns the namespaceURI.
	 */
	public String getNamespaceURI();

	/**
	 * @return Returns the soapEnvelope.
	 */
	public Document getEnvelopeDom();

	public boolean hasHeader();

	public Header getHeader();

	public Body getBody();


	public Referenceable getHandler();

	public void setHandler(Referenceable handler);

}
