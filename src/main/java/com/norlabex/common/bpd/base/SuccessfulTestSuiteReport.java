/*
 * Write-only record of one passing test suite: its name, the time it took, its statistics and its
 * successes. Nothing in this class reads them back.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SuccessfulTestSuiteReport</code> of the business process model.
 */
public class SuccessfulTestSuiteReport extends Definition
{
	private SuccessStatistics statistics;
	/**
	 * Typed as Object, so any value is accepted without checking.
	 */
	private Object successes;
	private String testSuiteName;
	private long timeTaken;

	public void setStatistics(SuccessStatistics value)
	{
		this.statistics = value;
	}

	public void setSuccesses(Object value)
	{
		this.successes = value;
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
