/*
 * Holds a record definition's schema content: a sequence, all, choice or group model, simple or
 * complex content that each wrap an extension, the attributes, and an inner-type flag.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XScomplexType</code> of the business process model.
 */
public class XScomplexType extends com.norlabex.common.bpd.implementation.RecordDefinition
{
	private XSsequence all;
	private XSchoice choice;
	private XSchoice choices;
	/**
	 * The field's type is the nested class, so a value can only be built against an enclosing
	 * XScomplexType.
	 */
	private XScomplexType.ComplexContent complexContent;
	private XSgroup group;
	private boolean isInnerType;
	private XSsequence sequence;
	private XScomplexType.SimpleContent simpleContent;
	private XSattribute[] theAttributes;

	/**
	 * A non-static inner class, so each instance belongs to an XScomplexType.
	 */
	public class ComplexContent
	{
		private XSextension extension;

		public XSextension getExtension()
		{
			return extension;
		}
	}

	public class SimpleContent
	{
		private XSextension extension;

		public XSextension getExtension()
		{
			return extension;
		}
	}

	public XSsequence getAll()
	{
		return all;
	}

	public XSchoice getChoice()
	{
		return choice;
	}

	public XSchoice getChoices()
	{
		return choices;
	}

	public XScomplexType.ComplexContent getComplexContent()
	{
		return complexContent;
	}

	public XSgroup getGroup()
	{
		return group;
	}

	/**
	 * A boolean field starts false, so this reads false unless it is assigned.
	 */
	public boolean getIsInnerType()
	{
		return isInnerType;
	}

	public XSsequence getSequence()
	{
		return sequence;
	}

	public XScomplexType.SimpleContent getSimpleContent()
	{
		return simpleContent;
	}

	public XSattribute[] getTheAttributes()
	{
		return theAttributes;
	}
}
