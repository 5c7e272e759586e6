/*
 * Renders test suite outcomes as an HTML page on a servlet response, through the three
 * TestResultsWriter entry points. Each public method sets the content type, takes the response
 * writer and emits a page made of printHeader, a body and printFooter. The fatal-error path builds
 * its header and footer inside its private printResults. The header embeds a rerunTest script and
 * a run form, and the per-process run and debug buttons in the results table call that script to
 * fill the form's process field and click one of its submit buttons. lastRunProcess is the only
 * state kept between calls; it is stored before the header is printed so the forms are prefilled
 * with that process.
 */
package com.norlabex.testSuite;

import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.comms.testSuite.TestFailure;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.util.ProductInfo;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * HtmlTestResultsWriter writes out the results of test suite process(s) to an HttpServletResponse
 * in HTML format.
 * 
 */
class HtmlTestResultsWriter implements TestResultsWriter {
    private final static String CONTENT_TYPE = "text/html";
    private final static String SUCCESS_COLOUR = "lawngreen";
    private final static String FAIL_COLOUR = "red";
    
    private final HttpServletResponse response;
    /**
     * Process name from the most recent printResults call; it is empty until then, and the header
     * only adds a re-run form once it is non-empty.
     */
    private String lastRunProcess = "";
    
    // whether multi session debugger has been enabled
    private boolean multiSessionDebuggerEnabled = false;

    /**
     * Constructor.
     * 
     * @param response The HttpServletResponse used to write the output
     */
    public HtmlTestResultsWriter(final HttpServletResponse response) {
        this.response = response;
        // Read once here, so a later change to the debugger's multi-session setting is not seen by
        // this writer; when it is set, every Debug button is left out of the page.
        multiSessionDebuggerEnabled = DebuggerUtil.getInstance().isMultiSessionEnabled();
    }

    /**
     * Prints the test suite results to an http servlet response writer.
     * 
     * @param process Name of the process being tested
     * @param testResults Results of the test suite run
     */
    @Override
    public void printResults(final String process, final TestResults testResults)
            throws IOException {
        response.setContentType(CONTENT_TYPE);
        // Assigned before printHeader so the header's run form is prefilled with this process and
        // a re-run form for it is included.
        lastRunProcess = process;
        PrintWriter out = response.getWriter();
        printHeader(out);
        printResults(out, process, testResults);
        printFooter(out);
    }

    /**
     * Unlike the other printResults, the header and footer are written by the private Throwable
     * overload rather than here; lastRunProcess is still set first so that header shows this
     * process.
     */
    @Override
    public void printResults(final String process, final Throwable t) throws IOException {
        response.setContentType(CONTENT_TYPE);
        lastRunProcess = process;
        PrintWriter out = response.getWriter();
        printResults(out, process, t);
    }

    @Override
    public void printInfo(final String process) throws IOException {
        // Does not set lastRunProcess, so the header shows whatever process
        // was run last (none on a new writer).
        response.setContentType(CONTENT_TYPE);
        PrintWriter out = response.getWriter();
        printHeader(out);
        out.println("        Test Suite Acceptor is running. <br />");
        printFooter(out);
    }

    /**
     * Writes the test suites results to the print writer.
     */
    private void printResults(final PrintWriter out, final String process,
                             final TestResults results) {
        // The process string may name several processes separated by commas; each gets its own
        // heading.
        out.println("        <h2>Test Suite Processes:</h2>");
        printTestProcessNames(out, process);

        out.println("        <h2>Test Suite Summary</h2>");
        // When results is null the page has only the two headings; the table, details, timestamp
        // and re-run form are all skipped.
        if (results != null) {
            out.println("        <table class=\"gtx\">");

            out.println("            <tr><td class=\"title\"> Unit Test Processes  </td><td>"
                            + results.getTotalNumberOfTestProcesses() + "</td></tr>");
            // Only print out assertions if some exist
            if (results.getTotalNumberOfAssertions() != 0) {
                out.println("            <tr><td class=\"title\"> Assertions           </td><td>"
                                + results.getTotalNumberOfAssertions() + "</td></tr>");
            }
            out.println("            <tr><td class=\"title\"> Assertions Executed  </td><td>"
                            + results.getTotalNumberOfAssertionsExecuted() + "</td></tr>");
            out.println("            <tr><td class=\"title\"> Assertions Succeeded </td><td>"
                            + results.getTotalNumberOfAssertionsSucceeded() + "</td></tr>");
            out.println("            <tr><td class=\"title\"> Assertions Failed    </td><td>"
                            + results.getTotalNumberOfAssertionsFailed() + "</td></tr>");
            out.println("            <tr><td class=\"title\"> Errors   </td><td>"
                            + results.getTotalNumberOfErrors() + "</td></tr>");

            // Error string can be null if none have been reported, in which case no output
            // should be done
            out.println("        </table>");
            out.println("        <h3>Test Details</h3>");
            String errorString = results.getErrorString();
            // Unlike the per-process Error message rows below, an empty string is skipped here as
            // well as null.
            if (null != errorString && !"".equals(errorString)) {
                out.print("<div>");
                out.print(errorString);
                out.println("</div>");
            }

            // Make details scrollable
            out.println("        <div id='resultsArea' style=\"height:310px; overflow:auto; \">");

            out.println("        <table class=\"testSuite\" border=\"0\" cellspacing=\"0\">");
            Iterator iterateTestProcesses = results.getTestProcesses();

            // Builds the display order: each failing process (any errors or failed assertions) is
            // pushed to the front and each passing one appended. Failures therefore come first but
            // in reverse of the iteration order; e.g. iterating A (pass), B (fail), C (fail) gives
            // C, B, A.
            List<String> testsWithFailuresFirst = new LinkedList<String>();
            while (iterateTestProcesses.hasNext()) {
                final String testProcess = iterateTestProcesses.next().toString();
                final int numberOfAssertionsFailed = results.getNumberOfAssertionsFailed(testProcess);
                final int numberOfErrors = results.getNumberOfErrors(testProcess);
                if (numberOfErrors + numberOfAssertionsFailed > 0) {
                    testsWithFailuresFirst.add(0, testProcess);
                } else {
                    testsWithFailuresFirst.add(testProcess);
                }
            }

            for (String testProcess : testsWithFailuresFirst) {
                final int numberOfAssertions = results.getNumberOfAssertions(testProcess);
                final int numberOfAssertionsExecuted = results.getNumberOfAssertionsExecuted(testProcess);
                final int numberOfAssertionsSucceeded = results.getNumberOfAssertionsSucceeded(testProcess);
                final int numberOfAssertionsFailed = results.getNumberOfAssertionsFailed(testProcess);
                final int numberOfErrors = results.getNumberOfErrors(testProcess);
                final long duration = results.getDuration(testProcess);
                boolean failed = true;
                // A process counts as failed when it declared assertions but did not execute all
                // of them, or when any assertion failed or any error was raised. E.g. 5 declared,
                // 4 executed, 0 failed, 0 errors is Failed, while 0 declared with nothing executed
                // is Passed. The ordering step above ignores unexecuted assertions, so such a
                // process can be Failed yet placed among the passing ones.
                if (!(numberOfAssertions == 0 || numberOfAssertions == numberOfAssertionsExecuted)
                        || numberOfAssertionsFailed != 0 || numberOfErrors != 0) {
                    failed = true;
                } else {
                    failed = false;
                }
                String status = failed ? "Failed" : "Passed";
                String statusColour = failed ? FAIL_COLOUR : SUCCESS_COLOUR;
                out.println("            <tr> <td class=\"title\" bgcolor=\"" + statusColour
                        + "\">");

                // create re-run buttons
                if (!testProcess.equals("GT.Runtime.Processes.TestRunner.TestRunner")) {
                    // The TestRunner process itself gets no buttons. The name is escaped for a
                    // JavaScript string first and then for HTML, because the browser decodes the
                    // attribute's entities before the script parses the quoted string.
                    out.println("<input type=\"button\" onClick=\"rerunTest('" + escapeHtml(escapeJs(testProcess))
                            + "', 0)\" value=\"run\"/>");
                    
                    // only display if multi session debugger is not enabled
                    if (!multiSessionDebuggerEnabled) {
                        // rerunTest's second argument indexes the form's submit buttons: 0 is Run
                        // and 1 is Debug. Debug exists only when multi-session debugging is off,
                        // matching this guard.
                        out.println("<input type=\"button\" onClick=\"rerunTest('" + escapeHtml(escapeJs(testProcess))
                                + "', 1)\" value=\"debug\"/>");
                    }
                }
                out.println(escapeHtml(testProcess) + "</td><td class='title' bgcolor='" + statusColour
                        + "'>" + duration + " ms</td></tr>");

                out.println("            <tr> <td class=\"title\"> Status </td> <td>" + status
                        + "</td> </tr>");
                out.println("            <tr> <td class=\"title\"> Assertions Executed   </td> <td>"
                                + numberOfAssertionsExecuted + "</td> </tr>");

                // Only failing processes get the full breakdown; passing ones show just the status
                // and executed count.
                if (failed) {
                    if (numberOfAssertions != 0) {
                        out.println("            <tr> <td class=\"title\"> Assertions            </td> <td>"
                                        + numberOfAssertions + "</td> </tr>");
                    }
                    out.println("            <tr> <td class=\"title\"> Assertions Succeeded  </td> <td>"
                                    + numberOfAssertionsSucceeded + "</td> </tr>");
                    out.println("            <tr> <td class=\"title\"> Assertions Failed     </td> <td>"
                                    + numberOfAssertionsFailed + "</td> </tr>");
                    out.println("            <tr> <td class=\"title\"> Errors                </td> <td>"
                                    + numberOfErrors + "</td> </tr>");

                    List testErrors = results.getTestErrors(testProcess); 
                    if (testErrors.size() > 0) {
                        // The count shown is numberOfErrors, while the Reason rows below come from
                        // the error list itself.
                        out.println("                <tr><td class=\"title\">Error details </td> <td>"
                                        + numberOfErrors + "</td> </tr>");
                        for (int i = 0; i < testErrors.size(); i++) {
                            String reason = ((TestFailure) testErrors.get(i)).getReason();
                            // '<' is escaped before newlines become <BR/>, otherwise the inserted
                            // tags would be escaped too; other characters such as '&' pass through
                            // unchanged.
                            String formattedReason = reason.replace("<", "&lt;").replace("\n",
                                                                                         "<BR/>");
                            out.println("                <tr valign=\"top\"><td class=\"title\">Reason </td> <td>"
                                            + formattedReason + "</td> </tr>");
                        }
                    }

                    List testFailures = results.getTestFailures(testProcess); 
                    if (testFailures.size() > 0) {
                        out.println("                <tr><td class=\"title\">Failure details </td> <td>"
                                        + numberOfAssertionsFailed + "</td> </tr>");
                        for (int i = 0; i < testFailures.size(); i++) {
                            String reason = ((TestFailure) testFailures.get(i)).getReason();
                            String formattedReason = reason.replace("<", "&lt;").replace("\n",
                                                                                         "<BR/>");
                            out.println("                <tr valign=\"top\"><td class=\"title\">Reason </td> <td>"
                                            + formattedReason + "</td> </tr>");
                        }
                    }
                }

                // Any non-null error string, even an empty one, is repeated as a row under every
                // process and is written as-is.
                if (null != errorString) {
                    out.println("            <tr><td class=\"title\">Error message</td><td>"
                            + errorString + "</td></tr>");
                }
            }

            out.println("        </table>");
            out.println("        </div>");

            // Date.toString renders the current time in the server's default time zone.
            out.println("        <div class='timestamp'>Test run at " + new java.util.Date().toString()
                            + "</div>");
            // This re-run form follows the table. printHeader has already written another one,
            // since lastRunProcess was set before it ran.
            printReRunForm(out, process);
        }
    }
    
    /**
     * Writes the test process(es) to the printwriter.
     */
    private void printTestProcessNames(final PrintWriter out, final String processNames) {
        // Splits on a comma plus any following whitespace, so "A.Test, B.Test" yields two
        // headings; a name with no comma gives one heading.
        List<String> processList = Arrays.asList(processNames.split(",\\s*"));
        for (String processName : processList) {
            out.println("            <h3>" + escapeHtml(processName) + "</h3>");
        }
    }

    /**
     * Prints an error to a writer (if a fatal error occurs running a test suite process).
     * 
     * @param fatalError Exception thrown while running the test suite
     */
    private void printResults(final PrintWriter out, final String process,
                             final Throwable fatalError) {
        printHeader(out);
        out.println("<h2>Test Suite Process: " + escapeHtml(process) + "</h2>");
        out.println("<h3>Test Suite Summary</h3>");
        out.println("<strong>Fatal Error while running Test Suite:</strong><br />");
        // The stack trace goes through the same writer, so it appears as plain text inside the
        // HTML body before the footer.
        fatalError.printStackTrace(out);
        printFooter(out);
    }

    private void printHeader(final PrintWriter out) {
        out.println("<html>");
        out.println("    <head>");
        out.println("        <title>KE Test Suite Acceptor</title>");
        out.println("        <link rel=\"stylesheet\" href=\"/cPP/css/styles.css\" type=\"text/css\" />");
        out.println("        <script>");
        // rerunTest copies its process name into the testRunner form's gtxInitialProcess field and
        // clicks a submit button. When several inputs share the name submit, elements returns a
        // collection and buttonNum picks one; otherwise the single button is clicked.
        out.println("                   function rerunTest(param, buttonNum){");
        out.println("                           var processInput = document.forms['testRunner'];");
        out.println("                           processInput.elements[\"gtxInitialProcess\"].value=param;");
        out.println("                           var buttons = processInput.elements[\"submit\"];");
        out.println("                           if (buttons.length) {");
        out.println("                               buttons[buttonNum].click();");
        out.println("                           } else {");
        out.println("                               buttons.click();");
        out.println("                           }");
        out.println("                   }");
        out.println("        </script>");
        out.println("    </head>");
        out.println("    <body>");
        out.println("        <h1>TestSuite Acceptor</h1>");
        printRunForm(out, lastRunProcess);
        // The re-run form is only written once a process has been recorded, so printInfo on a new
        // writer shows just the run form.
        if (lastRunProcess.length() != 0) {
            printReRunForm(out, lastRunProcess);
        }
    }

    private void printFooter(final PrintWriter out) {
        out.println("        <div id=\"copyright\">&copy; " + ProductInfo.getCompanyInfo()
                + " </div>");
        out.println("    </body>");
        out.println("</html>");
    }

    private void printRunForm(final PrintWriter out, final String process) {
        out.println("        <form id=\"testRunner\" class=\"visibleForm\" name=\"runner\" action=\"/GTConnect/TestSuiteAcceptor\">");
        out.println("            Test process: <input id=\"visibleProcessInput\" name=\"gtxInitialProcess\" type=\"text\" value=\""
                        + escapeHtml(process) + "\" size=\"60\"/>");
        // Run and Debug share the name submit, which is what lets rerunTest treat them as an
        // indexed collection.
        out.println("            <input name=\"submit\" type=\"submit\" value=\"Run\" />");
        // only display if multi session debugger is not enabled
        if (!multiSessionDebuggerEnabled) {
            out.println("            <input name=\"submit\" type=\"submit\" value=\"Debug\" />");
            out.println("            <div>(Debug will wait for up to a minute to allow the debugger to be connected)</div>");
        }
        out.println("        </form>");
    }

    private void printReRunForm(final PrintWriter out, final String process) {
        out.println("        <form id=\"testRunner\" name=\"runner\" action=\"/GTConnect/TestSuiteAcceptor\">");
        // The process is HTML-escaped because it is placed inside a double-quoted attribute value.
        out.println("            <input name=\"gtxInitialProcess\" type=\"hidden\" value=\""
                        + escapeHtml(process) + "\"/>");
        out.println("            <input name=\"submit\" type=\"submit\" value=\"Re-Run Test\" />");
        out.println("        </form>");
    }

    /**
     * Escapes characters that have a special meaning in HTML text and attribute values.
     */
    private static String escapeHtml(final String text) {
        if (text == null) {
            // Null is returned unchanged, so string concatenation at the call sites writes the
            // text null.
            return null;
        }
        // '&' must be replaced first, or the entities made by later replacements would be escaped
        // again: "<" would become "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    /**
     * Escapes characters that have a special meaning inside a single-quoted script string.
     */
    private static String escapeJs(final String text) {
        // Backslashes are doubled first so that the backslashes added for quotes and line breaks
        // are not doubled again; e.g. a'b becomes a\'b.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
