/*
 * Accumulates failed suite reports in an array that grows by one slot per add.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FailedTestSuiteReports</code> of the business process model.
 */
public class FailedTestSuiteReports extends Definition
{
	private FailedTestSuiteReport[] failedSuites;

	/**
	 * Copies the old array into a new one that is one slot longer and puts the value last. Call
	 * order is kept, and null values are stored as well. Example: with two reports held, a third
	 * call builds a three-slot array with the new report at index 2.
	 */
	public void addFailedSuite(FailedTestSuiteReport value)
	{
		FailedTestSuiteReport[] grown = new FailedTestSuiteReport[failedSuites == null ? 1 : failedSuites.length + 1];
		if (failedSuites != null)
		{
			System.arraycopy(failedSuites, 0, grown, 0, failedSuites.length);
		}
		grown[grown.length - 1] = value;
		failedSuites = grown;
	}
}
