/*
 * Describes one SOAP operation: its fault messages, an input and an output message (both typed
 * SoapInputMessage), the input namespace, the SOAP action and a style code. Getters return the
 * fields as stored, null or 0 when unset.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SoapProcedure</code> of the business process model.
 */
public class SoapProcedure extends Definition
{
	private SoapFaultMessage[] faults;
	private SoapInputMessage input;
	private String inputNamespace;
	private SoapInputMessage output;
	/**
	 * Typed as Object, so callers must check or cast its runtime type themselves.
	 */
	private Object soapAction;
	private int style;

	public SoapFaultMessage[] getFaults()
	{
		return faults;
	}

	public SoapInputMessage getInput()
	{
		return input;
	}

	public String getInputNamespace()
	{
		return inputNamespace;
	}

	public SoapInputMessage getOutput()
	{
		return output;
	}

	public Object getSoapAction()
	{
		return soapAction;
	}

	public int getStyle()
	{
		return style;
	}
}
