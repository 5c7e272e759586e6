/*
 * Collects the reports of failing test scripts. Each add copies the array into a new one a slot
 * longer and puts the report last, so the order of adds is kept.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TestScriptFailures</code> of the business process model.
 */
public class TestScriptFailures extends Definition
{
	private TestScriptReport[] failureReports;

	public void addFailureReport(TestScriptReport value)
	{
		TestScriptReport[] grown = new TestScriptReport[failureReports == null ? 1 : failureReports.length + 1];
		if (failureReports != null)
		{
			System.arraycopy(failureReports, 0, grown, 0, failureReports.length);
		}
		grown[grown.length - 1] = value;
		failureReports = grown;
	}
}
