package com.norlabex.testSuite;

import com.norlabex.common.comms.testSuite.TestResults;

import java.io.IOException;

/**
 * TestResultsWriter is the interface to a test suite result writer.
 * 
 */
interface TestResultsWriter {

    /**
     * Prints the test suite results to an http servlet response writer.
     * 
     * @param process Name of the process being tested
     * @param testResults Results of the test suite run
     * @throws IOException if output could not be written to the servlet response
     */
    void printResults(String process, TestResults testResults) throws IOException;

    /**
     * Prints an error to a writer (if a fatal error occurs running a test suite process).
     * 
     * @param process Name of the process being tested
     * @param error Exception to be printed (if a fatal error occurs whilst executing the test suite)
     * @throws IOException if output could not be written to the servlet response
     */
    void printResults(String process, Throwable error) throws IOException;

    /**
     * Prints some info about the test suite acceptor
     * 
     * @param process Name of the process being tested
     * @throws IOException if output could not be written to the servlet response
     */
    void printInfo(String process) throws IOException;

}
