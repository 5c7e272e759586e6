package com.norlabex.pk.bpd.soap;

import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.pk.bpd.base.BaseEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.ISoapEvent;
import com.norlabex.pk.nav.ChildReference;

import java.io.Serializable;

/**
 * Represents a SOAP event.
 */
public class SoapEvent extends BaseEvent implements ISoapEvent, Serializable
{
	private static final long serialVersionUID = -640340059245178796L;
	/**
	 * The process to run, the response and the namespace URI stay null until their setters are
	 * called; the constructor sets only the action, message and translator.
	 */
	private ChildReference processToRun;
	private String soapAction;
    private String soapMessage;
    private String namespaceURI;
    private ISoapMessageResponse response;
    private IEventTranslator translator;

    /**
     * Initialises a new instance of the {@link SoapEvent SoapEvent} class.
     */
    public SoapEvent(String soapAction, String soapMessage, IEventTranslator translator)
    {
        // Values are stored as given, and null is accepted for each.
        this.soapAction = soapAction;
        this.soapMessage = soapMessage;
        this.translator = translator;
    }

    /**
     * Gets the index of the (child) process to run - {@inheritDoc}.
     */
    public ChildReference getProcessToRun()
    {
        return this.processToRun;
    }

    /**
     * Sets the index of the process to run.
     *
     * @param value Value to set.
     */
    public void setProcessToRun(ChildReference value)
    {
        this.processToRun = value;
    }

    /**
     * Gets the SOAP message - {@inheritDoc}.
     */
    public String getSoapMessage()
    {
        return this.soapMessage;
    }

    /**
     * Gets an object representing the SOAP message response - {@inheritDoc}.
     */
    public ISoapMessageResponse getSoapMessageResponse()
    {
        return this.response;
    }

    /**
     * Sets the SOAP response message object.
     *
     * @param value SOAP response message object.
     */
    public void setSoapMessageResponse(ISoapMessageResponse value)
    {
        this.response = value;
    }

    /**
     * Gets the event translator - {@inheritDoc}.
     */
    public IEventTranslator getEventTranslator()
    {
        return this.translator;
    }

    /**
     * Sets the event translator.
     */
    public void setEventTranslator(IEventTranslator value)
    {
        this.translator = value;
    }

    /**
     * Gets the SOAP action.
     *
     * @return The SOAP action.
     */
    public String getSoapAction()
    {
        // Returned exactly as passed to the constructor, so it may be null.
        return this.soapAction;
    }
    /**
     * @return Returns the namespaceURI.
     */
    public String getWSDLNamespaceURI()
    {
        return this.namespaceURI;
    }
    /**
     * @param namespaceURI The namespaceURI to set.
     */
    public void setWSDLNamespaceURI(String namespaceURI)
    {
        // Nothing sets this value except this setter, so getWSDLNamespaceURI returns null until it
        // is called.
        this.namespaceURI = namespaceURI;
    }

    /**
     * Converts the current <see cref="SoapEvent">SoapEvent</see> object to its string representation.
     *
     * @return An <see cref="System.String">System.String</see> representing this <see cref="SoapEvent">SoapEvent</see> object.
     */
    public String toString()
    {
        // A fixed text that carries no action or message content.
        return "SoapEvent";
    }
}
