package com.norlabex.common.comms.testSuite;

import java.io.Serializable;

/**
 * A failed assertion or an error of a test process, with its reason.
 */
public class TestFailure implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String testProcess;

	private final String reason;

	public TestFailure(String testProcess, String reason)
	{
		this.testProcess = testProcess;
		this.reason = reason;
	}

	public String getTestProcess()
	{
		return testProcess;
	}

	public String getReason()
	{
		return reason;
	}

	@Override
	public String toString()
	{
		return testProcess + ": " + reason;
	}
}
