/*
 * Describes a SOAP value by namespace URI and local part, with a logical URL and a list of fields
 * that map script names to SOAP names.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SoapValue</code> of the business process model.
 */
public class SoapValue extends Definition
{
	private String localPart;
	private String logicalUrl;
	private String namespaceURI;
	private SoapValueField[] soapValueFields;

	/**
	 * An inner, non-static class, so each field object belongs to an enclosing SoapValue.
	 */
	public class SoapValueField
	{
		private String javascriptName;
		private String soapName;

		public String getJavascriptName()
		{
			return javascriptName;
		}

		public String getSoapName()
		{
			return soapName;
		}
	}

	public String getLocalPart()
	{
		return localPart;
	}

	public String getLogicalUrl()
	{
		return logicalUrl;
	}

	public String getNamespaceURI()
	{
		return namespaceURI;
	}

	/**
	 * Returns 0 when no array is set, so a loop up to this count never indexes a null array.
	 */
	public int getNumberSoapValueFields()
	{
		return soapValueFields == null ? 0 : soapValueFields.length;
	}

	/**
	 * There is no bounds check, so an index outside 0 to count-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public SoapValue.SoapValueField getSoapValueField(int index)
	{
		return soapValueFields[index];
	}
}
