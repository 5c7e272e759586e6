package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSchoiceElement</code> of the business process model.
 */
public class XSchoiceElement extends Definition
{
	private Integer choiceID;
	private XMLObjectDefinition[] members;

	public Integer getChoiceID()
	{
		return choiceID;
	}

	public XMLObjectDefinition[] getMembers()
	{
		return members;
	}
}
