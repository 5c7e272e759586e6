package com.norlabex.pk.bpd.sap;

import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.pk.bpd.base.BaseEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.ISoapEvent;
import com.norlabex.pk.nav.ChildReference;

import java.io.Serializable;

/**
 * Represents an event that can be raised by SAP.
 */
public class SapEvent extends BaseEvent implements ISoapEvent, Serializable
{
    private static final long serialVersionUID = 5575833904324110450L;
    /**
     * The process to run and the response stay null until their setters are called; the
     * constructor sets neither.
     */
    private ChildReference processToRun;

    private String tid;
    private String messageBody;
    private ISoapMessageResponse response;
    private IEventTranslator translator;
	private String sapAction;

	/**
     * Initialises a new instance of the {@link SapEvent SapEvent} class.
     */
    public SapEvent( String tid, String messageBody, String sapAction, IEventTranslator translator)    
    {
        // All four values are stored as given, and null is accepted for each.
        this.tid = tid;
        this.messageBody = messageBody;
        this.translator = translator;
        this.sapAction = sapAction;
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
        return this.messageBody;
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
     * Gets the Transaction ID, typically used to disambiguate responses.
     *
     * @return The Transaction ID.
     */
    public String getTID()
    {
        // Returned exactly as passed to the constructor, so it may be null.
        return this.tid;
    }

	public String getSapAction() {
		return this.sapAction ;
	}
    /**
     * Converts the current <see cref="SapEvent">SapEvent</see> object to its string representation.
     *
     * @return An <see cref="System.String">System.String</see> representing this <see cref="SapEvent">SapEvent</see> object.
     */
    public String toString()
    {
        // A fixed text that carries no field values, so it does not tell two SAP events apart.
        return "SapEvent";
    }

	/**
	 * Always null. The SAP action is held separately and is returned by getSapAction.
	 */
	public String getSoapAction() {
		return null;
	}

	public void setWSDLNamespaceURI(String namespaceURI) {

	}

	public String getWSDLNamespaceURI() {
		
		return null;
	}
}
