/*
 * Collects the result of one failed test suite: its name, the failures, the success statistics and
 * the time taken; within this class the fields are only set, never read.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FailedTestSuiteReport</code> of the business process model.
 */
public class FailedTestSuiteReport extends Definition
{
	private TestScriptFailures failures;
	private SuccessStatistics statistics;
	private String testSuiteName;
	private long timeTaken;

	public void setFailures(TestScriptFailures value)
	{
		this.failures = value;
	}

	public void setStatistics(SuccessStatistics value)
	{
		this.statistics = value;
	}

	public void setTestSuiteName(String value)
	{
		this.testSuiteName = value;
	}

	public void setTimeTaken(long value)
	{
		this.timeTaken = value;
	}
}
