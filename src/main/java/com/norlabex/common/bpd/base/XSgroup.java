package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSgroup</code> of the business process model.
 */
public class XSgroup extends Definition
{
	private XSsequence all;
	private XSchoice choice;
	private XSsequence sequence;

	public XSsequence getAll()
	{
		return all;
	}

	public XSchoice getChoice()
	{
		return choice;
	}

	public XSsequence getSequence()
	{
		return sequence;
	}
}
