/*
 * Write-only summary of a test run that joins failed reports, successful reports and overall
 * statistics through three setters. Nothing here reads them, and any of them may stay null.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TestSuiteReports</code> of the business process model.
 */
public class TestSuiteReports extends Definition
{
	private FailedTestSuiteReports failedReports;
	private SuccessStatistics statistics;
	private SuccessfulTestSuiteReports successfulReports;

	public void setFailedReports(FailedTestSuiteReports value)
	{
		this.failedReports = value;
	}

	public void setStatistics(SuccessStatistics value)
	{
		this.statistics = value;
	}

	public void setSuccessfulReports(SuccessfulTestSuiteReports value)
	{
		this.successfulReports = value;
	}
}
