/*
 * Holds a schema's settings: its attribute and element form defaults as ints, its target namespace
 * and logical URL, and its imports as an Object. Its includes and external attributes are arrays
 * that can be read whole or by position.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSschema</code> of the business process model.
 */
public class XSschema extends Definition
{
	private int attributeFormDefault;
	private int elementFormDefault;
	private XSexternalAttribute[] externalAttributes;
	private XSinclude[] includes;
	private String logicalUrl;
	private String targetNamespace;
	private Object theImports;

	public int getAttributeFormDefault()
	{
		return attributeFormDefault;
	}

	public int getElementFormDefault()
	{
		return elementFormDefault;
	}

	/**
	 * The index goes straight into the array, so an index out of range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public XSexternalAttribute getExternalAttribute(int index)
	{
		return externalAttributes[index];
	}

	public XSexternalAttribute[] getExternalAttributes()
	{
		return externalAttributes;
	}

	public XSinclude getInclude(int index)
	{
		return includes[index];
	}

	public XSinclude[] getIncludes()
	{
		return includes;
	}

	public String getLogicalUrl()
	{
		return logicalUrl;
	}

	public String getTargetNamespace()
	{
		return targetNamespace;
	}

	/**
	 * The type is Object, so a caller casts the value to the type it expects.
	 */
	public Object getTheImports()
	{
		return theImports;
	}
}
