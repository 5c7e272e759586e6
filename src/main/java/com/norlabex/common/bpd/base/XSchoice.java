package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSchoice</code> of the business process model.
 */
public class XSchoice extends Definition
{
	private Object[] choices;
	private Object[] groups;
	private Object[] sequences;
	private XSelement[] theElements;

	public Object getChoice(int index)
	{
		return choices[index];
	}

	public Object[] getChoices()
	{
		return choices;
	}

	public Object getGroup(int index)
	{
		return groups[index];
	}

	public Object[] getGroups()
	{
		return groups;
	}

	public Object getSequence(int index)
	{
		return sequences[index];
	}

	public Object[] getSequences()
	{
		return sequences;
	}

	public XSelement[] getTheElements()
	{
		return theElements;
	}
}
