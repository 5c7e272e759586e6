/*
 * Turns TestResults, or a fatal Throwable, into one XML report written to the servlet response as
 * text/xml. Each test process in the results becomes either a successful or a failed suite report,
 * chosen by its failed-assertion and error counts, with its own statistics. A run-level error
 * string adds one more failed suite named after the requested process. The report tree is
 * converted to a DOM node and unparsed to text in outputReport. The public methods set the content
 * type and take the response writer before delegating to private builders, so each call writes a
 * complete report to the same response.
 */
package com.norlabex.testSuite;

import com.norlabex.common.bpd.base.FailedTestSuiteReport;
import com.norlabex.common.bpd.base.FailedTestSuiteReports;
import com.norlabex.common.bpd.base.ScriptErrors;
import com.norlabex.common.bpd.base.StatementError;
import com.norlabex.common.bpd.base.SuccessStatistics;
import com.norlabex.common.bpd.base.SuccessfulTestSuiteReport;
import com.norlabex.common.bpd.base.SuccessfulTestSuiteReports;
import com.norlabex.common.bpd.base.TestScriptFailures;
import com.norlabex.common.bpd.base.TestScriptReport;
import com.norlabex.common.bpd.base.TestSuiteReports;
import com.norlabex.common.comms.testSuite.TestFailure;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.parser.Unparser;
import com.norlabex.common.util.XML;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Allows the results of a unit test to be written to an output stream.
 */
class XmlTestResultsWriter implements TestResultsWriter {
	/**
     * the content type for the Http response
     */
    private static final String CONTENT_TYPE = "text/xml";

    /**
     * save the response for further use
     */
    private HttpServletResponse response;

	/**
     * create a new instance
     * @param response
     *            the servlets response
     */
	public XmlTestResultsWriter(HttpServletResponse response) {
		// Kept so that each print call can set the content type and obtain the writer at write
		// time.
		this.response = response;
	}
	
	/**
     * print the test results
     * @param process
     *            the process which was tested
     * @param testResults
     *            the tests we found
     * @throws IOException
     *             if an I/O problem occurs
     */
	@Override public void printResults(String process, TestResults testResults) throws IOException {
		// The content type is set before the writer is taken, so the report body follows it.
		response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		printResults(out, process, testResults);
	}

    /**
     * print any fatal error that occured
     * @param process
     *            the process we were checking
     * @param t
     *            the fatal error
     * @throws IOException
     *             if an I/O problem occurs
     */
    public void printResults(String process, Throwable t) throws IOException {
    	response.setContentType(CONTENT_TYPE);
		PrintWriter out = response.getWriter();
		printResults(out, process, t);
    }


	/**
	 * display information to said user this normal occurs when the initial
	 * process isn't provided.
	 * 
	 * @param process
	 *            the process we're trying to run
	 * @throws IOException
	 *             if an I/O problem occurs
	 */
	public void printInfo(String process) throws IOException {
		// Reuses the normal path with a fresh TestResults, so the output is whatever report an
		// empty result set produces.
		printResults(process, new TestResults());
	}

	/**
	 * print the test results
	 * @param out
	 *            the place to wite the test results
	 * @param process
	 *            the process which was tested
	 * @param results
	 *            the tests we found
	 */
	private void printResults(PrintWriter out, String process, TestResults results) {
		final int totalNumberOfErrors;
		final int numberOfErrors = results.getTotalNumberOfErrors();
		final String errorString = results.getErrorString();
		StatementError testRunError = null;
		// A non-empty run-level error string counts as one extra error in the totals, e.g. 3
		// process errors plus an error string give 4.
		if (errorString != null && !"".equals(errorString)) {
			totalNumberOfErrors = numberOfErrors + 1;
			testRunError = new StatementError();
			testRunError.setErrorMessage(errorString);
		} else {
			totalNumberOfErrors = numberOfErrors;
		}
		// Overall passes and fails come straight from the totals; only the error count includes
		// the run-level error.
		SuccessStatistics statistics = new SuccessStatistics();
		statistics.setPasses(results.getTotalNumberOfAssertionsSucceeded());
		statistics.setFails(results.getTotalNumberOfAssertionsFailed());
		statistics.setErrors(totalNumberOfErrors);
		
		SuccessfulTestSuiteReports successfulReports = new SuccessfulTestSuiteReports();
		FailedTestSuiteReports failedReports = new FailedTestSuiteReports();
		
		Iterator iterateTestProcesses = results.getTestProcesses();
		while (iterateTestProcesses.hasNext()) {
			// The same name string is used for every per-process lookup below and as the suite
			// name.
			String testProcess = iterateTestProcesses.next().toString();
			int numberOfAssertionsSucceeded = results
					.getNumberOfAssertionsSucceeded(testProcess);
			int numberOfAssertionsFailed = results
					.getNumberOfAssertionsFailed(testProcess);
			int testNumberOfErrors = results.getNumberOfErrors(testProcess);
			long timeTaken = results.getDuration(testProcess);	
			SuccessStatistics testStatistics = new SuccessStatistics();
			testStatistics.setPasses(numberOfAssertionsSucceeded);
			testStatistics.setFails(numberOfAssertionsFailed);
			testStatistics.setErrors(testNumberOfErrors);	
			// A process counts as successful only with zero failed assertions and zero errors,
			// e.g. 5 passes and 1 error make it a failed suite.
			if (numberOfAssertionsFailed == 0 && testNumberOfErrors == 0) {
				SuccessfulTestSuiteReport successfulSuite = 
					createSuccessfulTestSuiteReport(testProcess, timeTaken, testStatistics);
				successfulReports.addSuccessfulSuite(successfulSuite);
			} else {
				ScriptErrors errors = new ScriptErrors();
				// Each recorded failure reason becomes one StatementError under a single script
				// report named after the process.
				List testFailures = results.getTestFailures(testProcess);
				for (Iterator i = testFailures.iterator(); i.hasNext();) {
					TestFailure testFailure = (TestFailure) i.next();
					StatementError error = new StatementError();
					error.setErrorMessage(testFailure.getReason());
					errors.addError(error);
				}
				TestScriptReport report = new TestScriptReport();
				report.setScriptName(testProcess);
				report.setErrors(errors);
				TestScriptFailures failures = new TestScriptFailures();
				failures.addFailureReport(report);
				FailedTestSuiteReport failedSuite = 
					createFailedTestSuiteReport(testProcess, timeTaken, failures, testStatistics);
				failedReports.addFailedSuite(failedSuite);
			}
		}
		// The run-level error becomes its own failed suite named after the requested process, with
		// one error, zero duration and passes and fails left unset.
		if (testRunError != null) {
			SuccessStatistics testStatistics = new SuccessStatistics();
			testStatistics.setErrors(1L);	
			ScriptErrors errors = new ScriptErrors();
			errors.addError(testRunError);
			TestScriptReport report = new TestScriptReport();
			report.setScriptName(process);
			report.setErrors(errors);
			TestScriptFailures failures = new TestScriptFailures();
			failures.addFailureReport(report);
			FailedTestSuiteReport failedSuite = 
				createFailedTestSuiteReport(process, 0, failures, testStatistics);
			failedReports.addFailedSuite(failedSuite);
		}
		TestSuiteReports reports = new TestSuiteReports();
		reports.setStatistics(statistics);
		reports.setSuccessfulReports(successfulReports);
		reports.setFailedReports(failedReports);
		String xmlOutput = outputReport(reports);
		out.write(xmlOutput);
	}
	
	private SuccessfulTestSuiteReport createSuccessfulTestSuiteReport(
			final String testProcess,
			final long timeTaken,
			final SuccessStatistics testStatistics) {
		SuccessfulTestSuiteReport successfulSuite = new SuccessfulTestSuiteReport();
		// Individual successes are not listed; only the name, time and counts are reported.
		successfulSuite.setSuccesses(null);
		successfulSuite.setTestSuiteName(testProcess);
		successfulSuite.setTimeTaken(timeTaken);	
		successfulSuite.setStatistics(testStatistics);
		return successfulSuite;
	}
	
	private FailedTestSuiteReport createFailedTestSuiteReport(
			final String testProcess, 
			final long timeTaken,
			final TestScriptFailures failures,
			final SuccessStatistics testStatistics) {
		FailedTestSuiteReport failedSuite = new FailedTestSuiteReport();
		failedSuite.setFailures(failures);
		failedSuite.setTestSuiteName(testProcess);
		failedSuite.setTimeTaken(timeTaken);	
		failedSuite.setStatistics(testStatistics);
		return failedSuite;
	}

	/**
	 * Returns an empty string if no DOM document can be created, in which case the caller writes
	 * nothing.
	 */
	private String outputReport(TestSuiteReports report) {
		String result = "";
		try {
			Document document = XML.getDocument();
			Node node = report.getElementNode(document);
			// The shared unparser turns the element tree into XML text.
			StringBuffer sb = Unparser.getInstance().unparse(node);
			result = sb.toString();
		} catch (ParserConfigurationException e) {}
		return result;
	}

	/**
	 * The full stack trace becomes the single error message of one failed suite named after the
	 * process. Unlike the normal path, this report sets no overall statistics and no successful
	 * reports.
	 */
	private void printResults(PrintWriter out, String process, Throwable fatalError) {
		StringWriter stringWriter = new StringWriter();
		// Captures the printStackTrace output in a string instead of sending it to standard error.
		fatalError.printStackTrace(new PrintWriter(stringWriter));
		ScriptErrors errors = new ScriptErrors();
		StatementError error = new StatementError();
		error.setErrorMessage(stringWriter.toString());
		errors.addError(error);
		TestScriptReport testScriptReport = new TestScriptReport();
		testScriptReport.setScriptName(process);
		testScriptReport.setErrors(errors);
		TestScriptFailures failures = new TestScriptFailures();
		failures.addFailureReport(testScriptReport);
		FailedTestSuiteReport failedSuite = new FailedTestSuiteReport();
		failedSuite.setFailures(failures);
		failedSuite.setTestSuiteName(process);
		failedSuite.setTimeTaken(0);
		FailedTestSuiteReports failedReports = new FailedTestSuiteReports();
		failedReports.addFailedSuite(failedSuite);
		TestSuiteReports report = new TestSuiteReports();
		report.setFailedReports(failedReports);
		String xmlOutput = outputReport(report);
		out.write(xmlOutput);	
	}

}
