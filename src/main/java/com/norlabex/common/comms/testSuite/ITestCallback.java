package com.norlabex.common.comms.testSuite;

/**
 * Told of each test process as soon as it has completed.
 */
public interface ITestCallback
{
	void onTestCompleted(TestResults results, String testProcess);
}
