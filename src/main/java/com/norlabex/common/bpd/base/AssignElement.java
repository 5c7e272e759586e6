package com.norlabex.common.bpd.base;

/**
 * Definition element <code>AssignElement</code> of the business process model.
 */
public class AssignElement extends Definition
{
	private String assignmentValue;
	private JavascriptFunction toField;

	public String getAssignmentValue()
	{
		return assignmentValue;
	}

	public JavascriptFunction getToField()
	{
		return toField;
	}
}
