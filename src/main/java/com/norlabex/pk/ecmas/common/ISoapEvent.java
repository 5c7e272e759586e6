/*
 * An IEvent that carries a SOAP request. The SOAP action, message and response holder are read
 * from it, while the process to run and the WSDL namespace can be set after creation.
 */
package com.norlabex.pk.ecmas.common;

import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.pk.nav.ChildReference;

public interface ISoapEvent extends IEvent
{
    public abstract ChildReference getProcessToRun();

    public abstract void setProcessToRun(ChildReference processToRun);

    public abstract String getSoapAction();

    public abstract String getSoapMessage();

    public abstract String getWSDLNamespaceURI();

    public abstract void setWSDLNamespaceURI(String namespaceURI);

    public abstract ISoapMessageResponse getSoapMessageResponse();

    public abstract void setSoapMessageResponse(ISoapMessageResponse soapMessageResponse);
}
