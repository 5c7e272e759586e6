/*
 * Holds the parts of a schema choice: nested choices, groups, sequences and elements, plus choice
 * elements, each kept as an array and returned as stored.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSchoice</code> of the business process model.
 */
public class XSchoice extends Definition
{
	private XSchoice[] choices;
	private XSchoiceElement[] elements;
	private XSgroup[] groups;
	private XSsequence[] sequences;
	private XSelement[] theElements;

	/**
	 * The index goes straight into the array, so an index out of range throws
	 * ArrayIndexOutOfBoundsException and a null array throws NullPointerException.
	 */
	public XSchoice getChoice(int index)
	{
		return choices[index];
	}

	public XSchoice[] getChoices()
	{
		return choices;
	}

	public XSchoiceElement[] getElements()
	{
		return elements;
	}

	public XSgroup getGroup(int index)
	{
		return groups[index];
	}

	public XSgroup[] getGroups()
	{
		return groups;
	}

	public XSsequence getSequence(int index)
	{
		return sequences[index];
	}

	public XSsequence[] getSequences()
	{
		return sequences;
	}

	public XSelement[] getTheElements()
	{
		return theElements;
	}
}
