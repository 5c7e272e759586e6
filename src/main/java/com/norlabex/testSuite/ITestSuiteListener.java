package com.norlabex.testSuite;

import com.norlabex.common.comms.testSuite.TestResults;

import java.io.Serializable;

/**
 * Allows clients to listen for results on the TestSuite process
 */
public interface ITestSuiteListener extends Serializable {

    /**
     * Called with the results once the test suite process has finished.
     */
    public void finished(TestResults testResults);

}
