package com.norlabex.testSuite;

import com.norlabex.common.comms.testSuite.TestFailure;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * JUnitTestResultsWriter writes out the results of test suite process(s) to a Print Writer in JUnit
 * format so it can be used in a Continuous Integration testing environment
 * for reporting and aggregating test results.
 * 
 */
class JUnitTestResultsWriter implements TestResultsWriter {
    private static final String XML_CONTENT_TYPE = "text/xml";
    private static final String ISO8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Converts millisecond durations to seconds: 1500 ms becomes "1.5".
     */
    private static final double ONE_SECOND = 1000.0;

    private HttpServletResponse response;
    /**
     * A pattern matching anywhere in a failure or error reason marks the test case ignored.
     */
    private List<Pattern> whitelistPatterns;

    /**
     * Constructor.
     * 
     * @param response
     *            The HttpServletResponse used to write the output
     * @param whitelistPatterns
     *            A list of reasons for ingoring errors or failures in JUnit format
     */
    public JUnitTestResultsWriter(final HttpServletResponse response,
                                  final List<Pattern> whitelistPatterns) {
        this.response = response;
        this.whitelistPatterns = whitelistPatterns;
    }

    /**
     * Prints the test suite results to an http servlet response writer.
     * 
     * @param process
     *            Name of the process being tested
     * @param testResults
     *            Results of the test suite run
     */
    @Override
    public void printResults(final String process, final TestResults testResults)
            throws IOException {
        response.setContentType(XML_CONTENT_TYPE);
        PrintWriter out = response.getWriter();
        printResults(out, process, testResults);
    }

    /**
     * Prints an error to a writer (if a fatal error occurs running a test suite process).
     * 
     * @param process
     *            Name of the process being tested
     * @param t
     *            Exception thrown while running the test suite
     */
    @Override
    public void printResults(final String process, final Throwable t) throws IOException {
        response.setContentType(XML_CONTENT_TYPE);
        PrintWriter out = response.getWriter();
        printResults(out, process, t);
    }

    private void printResults(final PrintWriter out, final String process, final Throwable fatalError) {
        TestResults testResults = new TestResults();
        String processName;
        // Only the first name of a comma-separated list is reported: "A.B,C.D" gives "A.B". The
        // failure keeps the full string.
        if (process.contains(",")) {
            processName = process.substring(0, process.indexOf(','));
        } else {
            processName = process;
        }

        testResults.addTestProcess(processName);
        StringWriter stringWriter = new StringWriter();
        fatalError.printStackTrace(new PrintWriter(stringWriter));
        TestFailure failure = new TestFailure(process, stringWriter.toString());
        // Recorded as an error, so the stack trace becomes the text of an error element.
        testResults.addError(processName, failure);
        printResults(out, processName, testResults);
    }

    @Override
    public void printInfo(final String process) throws IOException {
        // Empty results give a testsuite with zero counts and no testcase. The module name still
        // needs a '.' in the process.
        printResults(process, new TestResults());
    }

    private void printResults(final PrintWriter out, final String process,
                             final TestResults testResults) {
        Document doc = getDocumentBuilder().newDocument();
        writeTestSuite(doc, process, testResults);
        outputDocument(out, doc);
    }

    private DocumentBuilder getDocumentBuilder() {
        try {
            // The checked configuration exception is rethrown unchecked.
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes out the XML document with indentation enabled (OutputKeys.INDENT set to yes).
     * 
     * @param out The printwriter object to write the file into
     * @param doc The XML document to write
     */
    private void outputDocument(final PrintWriter out, final Document doc) {
        try {
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(out);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            transformer.setOutputProperty(OutputKeys.INDENT, "yes");

            transformer.transform(source, result);
        } catch (Exception e) {
            // Output already written is not undone, so the response may hold partial XML followed
            // by this message.
            out.println("Error writing test results report: " + e.getMessage());
            ShipsLog.out.asError(e);
        }
    }

    /**
     * @return A timestamp of the current time in the format yyyy-MM-dd'T'HH:mm:ss
     */
    private String createFormattedTimestamp() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. Output is GMT with
        // no zone suffix.
        SimpleDateFormat sdf = new SimpleDateFormat(ISO8601_FORMAT);
        TimeZone tz = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(tz);
        sdf.setLenient(true);

        return sdf.format(new Date());
    }

    /**
     * @return The name of this host or localhost if this cannot be found.
     */
    private String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /**
     * Builds the XML document
     */
    private void writeTestSuite(final Document parentDoc, final String process,
                               final TestResults testResults) {
        // create and attach the document root
        Element rootElement = parentDoc.createElement("testsuite");
        parentDoc.appendChild(rootElement);

        rootElement.setAttribute("name", getModuleName(process));
        rootElement.setAttribute("timestamp", createFormattedTimestamp());
        rootElement.setAttribute("hostname", getHostname());

        TestResults.TestDetails testDetails = testResults.getTestDetails(process);
        // No details for the process means zero counts and no testcase element.
        if (null == testDetails) {
            // no test results found
            rootElement.setAttribute("tests", "0");
            rootElement.setAttribute("failures", "0");
            rootElement.setAttribute("errors", "0");
            rootElement.setAttribute("time", "0.0");
        } else {
            // Each suite holds exactly one test case. The failures and errors attributes carry
            // assertion and error counts, not test case counts.
            rootElement.setAttribute("tests", "1");
            rootElement.setAttribute("failures", Integer.toString(testDetails.getNumberOfAssertionsFailed()));
            rootElement.setAttribute("errors", Integer.toString(testDetails.getNumberOfErrors()));
            rootElement.setAttribute("time", Double.toString(testDetails.getDuration() / ONE_SECOND));

            writeTestCase(parentDoc, rootElement, process, testDetails);
        }
    }

    /**
     * The name of the module is the part of the process name before the first '.'.
     */
    private String getModuleName(final String process) {
        // Throws StringIndexOutOfBoundsException when the process has no '.', since indexOf
        // returns -1. "GT.Runtime.X" gives "GT".
        String name = process.substring(0, process.indexOf('.'));
        return name;
    }

    private void writeTestCase(final Document doc, final Element parentElement, final String process, final TestResults.TestDetails details) {
        final long duration = details.getDuration();

        Element testElement = doc.createElement("testcase");
        testElement.setAttribute("classname", process);
        testElement.setAttribute("name", "test");
        testElement.setAttribute("time", "" + duration / ONE_SECOND);

        parentElement.appendChild(testElement);

        List failures = details.getTestFailures();
        // Only the first failure and the first error are written, and one testcase can hold both.
        // Either whitelisted reason marks it ignored, and nothing resets that.
        if (failures.size() > 0) {
            TestFailure failure = (TestFailure) failures.get(0);

            writeTestCaseFailure(doc, testElement, failure);
            if (isReasonInWhitelist(failure.getReason())) {
                testElement.setAttribute("status", "ignored");
            }
        }

        List errors = details.getTestErrors();
        if (errors.size() > 0) {
            TestFailure error = (TestFailure) errors.get(0);

            writeTestCaseError(doc, testElement, error);
            if (isReasonInWhitelist(error.getReason())) {
                testElement.setAttribute("status", "ignored");
            }
        }
    }

    private boolean isReasonInWhitelist(final String reason) {
        for (Pattern pattern : whitelistPatterns) {
            Matcher matcher = pattern.matcher(reason);
            // find, not matches, so a match on any part of the reason counts.
            if (matcher.find()) {
                return true;
            }
        }
        return false;
    }

    private void writeTestCaseFailure(final Document doc, final Element parentElement,
                                     final TestFailure failure) {
        Element failureElement = doc.createElement("failure");
        // Message and body both carry the same reason text.
        failureElement.setAttribute("type", "");
        failureElement.setAttribute("message", failure.getReason());

        Text trace = doc.createTextNode(failure.getReason());
        failureElement.appendChild(trace);
        parentElement.appendChild(failureElement);
    }

    private void writeTestCaseError(final Document doc, final Element parentElement,
                                   final TestFailure error) {
        Element errorElement = doc.createElement("error");
        errorElement.setAttribute("type", "");
        errorElement.setAttribute("message", error.getReason());
        Text trace = doc.createTextNode(error.getReason());
        errorElement.appendChild(trace);

        parentElement.appendChild(errorElement);
    }
}
