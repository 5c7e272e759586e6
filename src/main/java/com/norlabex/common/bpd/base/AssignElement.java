package com.norlabex.common.bpd.base;

/**
 * Definition element <code>AssignElement</code> of the business process model.
 */
public class AssignElement extends Definition
{
	private JavascriptFunction assignmentValue;
	private JavascriptFunction toField;

	public JavascriptFunction getAssignmentValue()
	{
		return assignmentValue;
	}

	public JavascriptFunction getToField()
	{
		return toField;
	}
}
