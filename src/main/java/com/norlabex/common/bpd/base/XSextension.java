/*
 * Holds what an extension adds: a sequence, all, choice or group model and an array of attributes,
 * each returned as stored.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSextension</code> of the business process model.
 */
public class XSextension extends Definition
{
	private XSsequence all;
	private XSchoice choice;
	private XSgroup group;
	private XSsequence sequence;
	private XSattribute[] theAttributes;

	public XSsequence getAll()
	{
		return all;
	}

	public XSchoice getChoice()
	{
		return choice;
	}

	public XSgroup getGroup()
	{
		return group;
	}

	public XSsequence getSequence()
	{
		return sequence;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public XSattribute[] getTheAttributes()
	{
		return theAttributes;
	}
}
