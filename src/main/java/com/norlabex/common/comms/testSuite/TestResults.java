/*
 * Keeps per-test-process results, keyed by process name in insertion order, plus an overall error
 * string. Every per-process setter and getter goes through getTestDetails, which creates details
 * for a name it has not seen. So even a query adds the process. The totals sum over all processes
 * while holding the object's lock. The callback is transient, so it is not serialized and is null
 * after deserialization.
 */
package com.norlabex.common.comms.testSuite;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The results of a test suite run: per test process the assertions declared, succeeded and
 * failed, the errors and the duration, plus an overall error string.
 */
public class TestResults implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Whether a test process is a single test case or a suite of them.
	 */
	public enum TestType
	{
		TESTCASE, TESTSUITE
	}

	/**
	 * The results of one test process.
	 */
	public static class TestDetails implements Serializable
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Stays TESTCASE until setTestType changes it.
		 */
		private TestType testType = TestType.TESTCASE;
		/**
		 * The declared count is set from outside and is not derived from the succeeded or failed
		 * counts.
		 */
		private int numberOfAssertions;
		private int numberOfAssertionsSucceeded;
		private final List<TestFailure> testFailures = new ArrayList<TestFailure>();
		private final List<TestFailure> testErrors = new ArrayList<TestFailure>();
		private long duration;
		/**
		 * Set by markTestEnded; getCurrentTestProcess skips processes that have ended.
		 */
		private boolean ended;
		/**
		 * Only set by markAsSent and read by isSent; nothing in this class clears it.
		 */
		private boolean sent;

		public TestType getTestType()
		{
			return testType;
		}

		public int getNumberOfAssertions()
		{
			return numberOfAssertions;
		}

		public int getNumberOfAssertionsSucceeded()
		{
			return numberOfAssertionsSucceeded;
		}

		public int getNumberOfAssertionsFailed()
		{
			return testFailures.size();
		}

		public int getNumberOfAssertionsExecuted()
		{
			// Errors are not counted here: 3 successes and 1 failure with 2 errors give 4
			// executed.
			return numberOfAssertionsSucceeded + testFailures.size();
		}

		public int getNumberOfErrors()
		{
			return testErrors.size();
		}

		public List getTestFailures()
		{
			// Returns the live list, so callers see, and can change, the stored failures.
			return testFailures;
		}

		public List getTestErrors()
		{
			return testErrors;
		}

		public long getDuration()
		{
			return duration;
		}

		public void markTestEnded()
		{
			ended = true;
		}

		public boolean isSent()
		{
			return sent;
		}

		public void markAsSent()
		{
			sent = true;
		}
	}

	private final Map<String, TestDetails> testProcesses = new LinkedHashMap<String, TestDetails>();

	/**
	 * The overall error, kept apart from each process's own error list.
	 */
	private String errorString;

	private transient ITestCallback callback;

	/**
	 * Adds a test process, unless it is already there.
	 */
	public synchronized void addTestProcess(String testProcess)
	{
		// A duplicate name keeps its existing details, so counts already recorded are not reset.
		if (!testProcesses.containsKey(testProcess))
		{
			testProcesses.put(testProcess, new TestDetails());
		}
	}

	public synchronized boolean isTestProcess(String testProcess)
	{
		return testProcesses.containsKey(testProcess);
	}

	/**
	 * @return the names of the test processes, in the order they were added
	 */
	public synchronized Iterator getTestProcesses()
	{
		// Iterates over a copy of the names, so processes added later do not disturb a caller that
		// is still iterating.
		return new ArrayList<String>(testProcesses.keySet()).iterator();
	}

	/**
	 * @return the most recently added test process that has not ended, or null
	 */
	public synchronized String getCurrentTestProcess()
	{
		String current = null;
		// Walks in insertion order and keeps the last name not yet ended. If A has ended while B
		// and C have not, the result is C; if all have ended, it is null.
		for (Map.Entry<String, TestDetails> entry : testProcesses.entrySet())
		{
			if (!entry.getValue().ended)
			{
				current = entry.getKey();
			}
		}
		return current;
	}

	/**
	 * @return the details of the test process, added if it was not there yet
	 */
	public synchronized TestDetails getTestDetails(String testProcess)
	{
		// Adding first means an unknown name gets fresh details rather than null. Callers
		// therefore never get a NullPointerException, but they do register the name.
		addTestProcess(testProcess);
		return testProcesses.get(testProcess);
	}

	public void setTestType(String testProcess, TestType testType)
	{
		getTestDetails(testProcess).testType = testType;
	}

	public void setNumberOfAssertions(String testProcess, int numberOfAssertions)
	{
		getTestDetails(testProcess).numberOfAssertions = numberOfAssertions;
	}

	public void setDuration(String testProcess, long duration)
	{
		getTestDetails(testProcess).duration = duration;
	}

	public void addAssertSuccess(String testProcess)
	{
		// Each call adds one success to the named process, creating it at zero first if needed.
		getTestDetails(testProcess).numberOfAssertionsSucceeded++;
	}

	public void addAssertFailure(String testProcess, TestFailure failure)
	{
		// The failure's count is its list size, so each failure recorded here raises both the
		// failed and executed totals by one.
		getTestDetails(testProcess).testFailures.add(failure);
	}

	public void addError(String testProcess, TestFailure error)
	{
		getTestDetails(testProcess).testErrors.add(error);
	}

	public int getNumberOfAssertions(String testProcess)
	{
		return getTestDetails(testProcess).getNumberOfAssertions();
	}

	public int getNumberOfAssertionsExecuted(String testProcess)
	{
		return getTestDetails(testProcess).getNumberOfAssertionsExecuted();
	}

	public int getNumberOfAssertionsSucceeded(String testProcess)
	{
		return getTestDetails(testProcess).getNumberOfAssertionsSucceeded();
	}

	public int getNumberOfAssertionsFailed(String testProcess)
	{
		return getTestDetails(testProcess).getNumberOfAssertionsFailed();
	}

	public int getNumberOfErrors(String testProcess)
	{
		return getTestDetails(testProcess).getNumberOfErrors();
	}

	public List getTestFailures(String testProcess)
	{
		return getTestDetails(testProcess).getTestFailures();
	}

	public List getTestErrors(String testProcess)
	{
		return getTestDetails(testProcess).getTestErrors();
	}

	public long getDuration(String testProcess)
	{
		return getTestDetails(testProcess).getDuration();
	}

	public synchronized int getTotalNumberOfTestProcesses()
	{
		return testProcesses.size();
	}

	public synchronized int getTotalNumberOfAssertions()
	{
		// For example, processes declaring 5 and 3 assertions give 8; with no processes every
		// total is 0.
		int total = 0;
		for (TestDetails details : testProcesses.values())
		{
			total += details.getNumberOfAssertions();
		}
		return total;
	}

	public synchronized int getTotalNumberOfAssertionsExecuted()
	{
		int total = 0;
		for (TestDetails details : testProcesses.values())
		{
			total += details.getNumberOfAssertionsExecuted();
		}
		return total;
	}

	public synchronized int getTotalNumberOfAssertionsSucceeded()
	{
		int total = 0;
		for (TestDetails details : testProcesses.values())
		{
			total += details.getNumberOfAssertionsSucceeded();
		}
		return total;
	}

	public synchronized int getTotalNumberOfAssertionsFailed()
	{
		int total = 0;
		for (TestDetails details : testProcesses.values())
		{
			total += details.getNumberOfAssertionsFailed();
		}
		return total;
	}

	public synchronized int getTotalNumberOfErrors()
	{
		int total = 0;
		for (TestDetails details : testProcesses.values())
		{
			total += details.getNumberOfErrors();
		}
		return total;
	}

	public String getErrorString()
	{
		return errorString;
	}

	public void setErrorString(String errorString)
	{
		this.errorString = errorString;
	}

	public ITestCallback getCallback()
	{
		return callback;
	}

	public void setCallback(ITestCallback callback)
	{
		this.callback = callback;
	}
}
