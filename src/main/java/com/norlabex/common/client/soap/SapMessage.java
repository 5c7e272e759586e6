package com.norlabex.common.client.soap;

import java.io.Serializable;

/**
 * A SAP request: its transaction ID, its body (an IDoc) and the action it asks for.
 */
public class SapMessage implements ISoapMessage, Serializable
{
	private static final long serialVersionUID = 1L;

	private final String tid;
	private final String messageBody;
	private final String sapAction;

	public SapMessage(String tid, String messageBody, String sapAction)
	{
		this.tid = tid;
		this.messageBody = messageBody;
		this.sapAction = sapAction;
	}

	public String getTID()
	{
		return tid;
	}

	public String getMessageBodyString()
	{
		return messageBody;
	}

	public String getSapAction()
	{
		return sapAction;
	}

	public String getSoapAction()
	{
		return sapAction;
	}

	/**
	 * @return the body, which a SAP request carries in place of an envelope
	 */
	public String getEnvelopeString()
	{
		return messageBody;
	}
}
