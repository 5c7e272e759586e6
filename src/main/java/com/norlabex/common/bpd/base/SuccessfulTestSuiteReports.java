/*
 * Collects the reports of successful suites in an array that grows by one slot on each add,
 * keeping the order in which they were added.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SuccessfulTestSuiteReports</code> of the business process model.
 */
public class SuccessfulTestSuiteReports extends Definition
{
	private SuccessfulTestSuiteReport[] successfulSuites;

	public void addSuccessfulSuite(SuccessfulTestSuiteReport value)
	{
		// The new array has length 1 when the list is empty, else the old length plus one. For
		// example, with 3 reports it builds 4 slots, copies slots 0-2 and puts the new report in
		// slot 3.
		SuccessfulTestSuiteReport[] grown = new SuccessfulTestSuiteReport[successfulSuites == null ? 1 : successfulSuites.length + 1];
		if (successfulSuites != null)
		{
			System.arraycopy(successfulSuites, 0, grown, 0, successfulSuites.length);
		}
		grown[grown.length - 1] = value;
		successfulSuites = grown;
	}
}
