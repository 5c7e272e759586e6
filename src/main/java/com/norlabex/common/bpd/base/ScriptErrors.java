/*
 * Collects statement errors, appended one at a time.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ScriptErrors</code> of the business process model.
 */
public class ScriptErrors extends Definition
{
	private StatementError[] errors;

	public void addError(StatementError value)
	{
		// A null array gives length 1; otherwise 2 errors become a new array of 3, with the new
		// value at index 2.
		StatementError[] grown = new StatementError[errors == null ? 1 : errors.length + 1];
		if (errors != null)
		{
			System.arraycopy(errors, 0, grown, 0, errors.length);
		}
		grown[grown.length - 1] = value;
		errors = grown;
	}
}
