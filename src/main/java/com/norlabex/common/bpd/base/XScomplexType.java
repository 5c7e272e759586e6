package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XScomplexType</code> of the business process model.
 */
public class XScomplexType extends com.norlabex.common.bpd.implementation.RecordDefinition
{
	private XSsequence all;
	private XSchoice choice;
	private Object choices;
	private Object complexContent;
	private XSgroup group;
	private boolean isInnerType;
	private XSsequence sequence;
	private Object simpleContent;
	private XSattribute[] theAttributes;

	public XSsequence getAll()
	{
		return all;
	}

	public XSchoice getChoice()
	{
		return choice;
	}

	public Object getChoices()
	{
		return choices;
	}

	public Object getComplexContent()
	{
		return complexContent;
	}

	public XSgroup getGroup()
	{
		return group;
	}

	public boolean getIsInnerType()
	{
		return isInnerType;
	}

	public XSsequence getSequence()
	{
		return sequence;
	}

	public Object getSimpleContent()
	{
		return simpleContent;
	}

	public XSattribute[] getTheAttributes()
	{
		return theAttributes;
	}
}
