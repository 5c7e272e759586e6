/*
 * Holds a SAP reply: body contents returned unchanged as the result, and an error text whose
 * presence alone marks failure; the fault actor is kept for SoapMessageResponse's fault envelope.
 */
package com.norlabex.common.client.soap;

import java.io.Serializable;

/**
 * The reply to a SAP request: the body contents as they are, or the error text.
 */
public class SapMessageResponse implements ISoapMessageResponse, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty, so a reply whose body was never set yields an empty result.
	 */
	protected String bodyContents = "";
	protected String errorString;
	protected String faultActor;

	public void setBodyContents(String bodyContents)
	{
		this.bodyContents = bodyContents;
	}

	public void setErrorString(String errorString)
	{
		this.errorString = errorString;
	}

	public boolean hasErrorString()
	{
		return errorString != null;
	}

	public void setFaultActor(String faultActor)
	{
		this.faultActor = faultActor;
	}

	public boolean getSuccess()
	{
		return errorString == null;
	}

	public String getResult()
	{
		return bodyContents;
	}

	public String getErrorString()
	{
		return errorString;
	}
}
