/*
 * Runs a server-side test process for each HTTP request and writes its results back, either as
 * JUnit-style output or as HTML. Initialisation builds a process handler from system properties
 * and stores it in the servlet context. Each request later reads that handler to create a
 * controller bound to the session id. The request names the initial process either in its body or
 * in the gtxInitialProcess parameter. The name is normalised, wrapped in fixed initial values with
 * a test agent, and passed to the controller, which runs the suite and is cleaned up once created.
 * POST requests are handled exactly like GET.
 */
package com.norlabex.testSuite;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.comms.testSuite.ITestCallback;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.UniversalControllerFactory;
import com.norlabex.j2ee.comms.V7Handler;
import com.norlabex.systemProperties.SystemProperties;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet acts as an entry point for unit tests. 
 */
public class UnitTestSuiteAcceptor extends HttpServlet {
	private static final long serialVersionUID = 8414146239030307669L;
	
	/**
	 * Read once in init(ServletConfig); when true, requests never block waiting for a debugger,
	 * even if debugging is requested.
	 */
	private boolean multiSessionDebuggerEnabled = false;

	public UnitTestSuiteAcceptor() {
		super();
	}

	/**
	 * Left empty because GenericServlet.init(ServletConfig) calls it after storing the config; the
	 * real setup lives in the overload below.
	 */
	@Override public void init() {
	}

	@Override public void init(ServletConfig config) throws ServletException {
		// Must run first, because getServletContext() below needs the stored config.
		super.init(config);
		Handler handler = V7Handler.getFromSystemProperties("TestProcessKernel");
		// Stored under this key so that doGet fetches the same handler for every request.
		getServletContext().setAttribute("V7TestProcessHandler", handler);
		multiSessionDebuggerEnabled = DebuggerUtil.getInstance().isMultiSessionEnabled();
		log("TestSuiteConnector Servlet initialised. MultiSession mode: " +
				multiSessionDebuggerEnabled);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) 
	throws IOException {
		// Creates a session if none exists; its id keys the controller, and it records the last
		// process run.
		HttpSession session = request.getSession(true);
		final String gtxInitialProcess;
		// A body takes precedence over the gtxInitialProcess parameter; getContentLength returns
		// -1 when the length is unknown, so such requests fall back to the parameter.
		if (request.getContentLength() > 0) {
			final int contentLength = request.getContentLength();
			final byte[] chunk = new byte[8192];
			final ByteArrayOutputStream body =
					new ByteArrayOutputStream(Math.min(contentLength, chunk.length));
			final ServletInputStream is = request.getInputStream();
			for (int bytesRead = 0; bytesRead < contentLength;) {
				// Each read asks for no more than what remains, so a 20000-byte body is read as
				// 8192, 8192, then at most 3616 bytes.
				int read = is.read(chunk, 0, Math.min(chunk.length, contentLength - bytesRead));
				// stop if the body ends before the announced content length
				if (read < 0) {
					break;
				}
				body.write(chunk, 0, read);
				bytesRead += read;
			}
			// Decoded with the platform default charset.
			gtxInitialProcess = new String(body.toByteArray());
		} else {
			gtxInitialProcess = request.getParameter("gtxInitialProcess");
		} 
		final List<Pattern> whitelistPatterns = getWhitelistPatterns();
	
		final String output = request.getParameter("output");
		
		final TestResultsWriter testResultWriter;
		final boolean sendIndividualResults;
		// Only output=junit (in any case) selects the JUnit writer, which reports each test as it
		// finishes. Anything else, including a missing parameter, gives one HTML report at the
		// end.
		if ("junit".equalsIgnoreCase(output)) {
			testResultWriter = new JUnitTestResultsWriter(response, whitelistPatterns);
			sendIndividualResults = true;
		} else {
			testResultWriter = new HtmlTestResultsWriter(response);
			sendIndividualResults = false;
		}
		// Null when neither source gave a non-empty value, which leads to the info output instead
		// of a run.
		final String initialProcess = removeSlash(gtxInitialProcess);
		if (initialProcess != null) {
			IUniversalController universalController = null;
			try {
				Handler handler = (Handler) getServletContext().getAttribute("V7TestProcessHandler");
				universalController = UniversalControllerFactory
						.createController(session.getId(), handler);
				final ProcEngEJBInitVals initVals = buildInitialValues(initialProcess);
				// Must precede startTestSuiteSession, which runs the process these values name.
				universalController.initialise(initVals);
				session.setAttribute("lastRunProcess", initialProcess);
				// Blocks until a debugger attaches, but only in single-session debugger mode and
				// when the request asks for debugging.
				if (isDebuggingEnabled(request) && !multiSessionDebuggerEnabled) {
					universalController.waitForDebuggerConnection();
				}
				if (sendIndividualResults) {
					final TestResults results = universalController
							.startTestSuiteSession(new ITestCallback() {
								// Writes each test's results as soon as the controller reports it
								// and marks it sent. If the write throws, markAsSent is skipped
								// and the error is swallowed, so the loop below retries that test.
								@Override public void onTestCompleted(
										final TestResults testResults,
										String testName) {
									try {
										testResultWriter.printResults(testName, testResults);
										testResults.getTestDetails(testName).markAsSent();
									} catch (Exception e) {
										// Ignore.
									}
								}
							});
					// Catches up on tests that no callback wrote, e.g. a test whose callback write
					// failed is printed here once.
					Iterator iter = results.getTestProcesses();
					while (iter.hasNext()) {
						final String testName = (String) iter.next();
						final TestResults.TestDetails details = results.getTestDetails(testName);
						if (!details.isSent()) {
							testResultWriter.printResults(testName, results);
							details.markAsSent();
						}
					}
				} else {
					final TestResults results = universalController.
							startTestSuiteSession(null);
					// The whole suite is reported in one call under the initial process name.
					testResultWriter.printResults(initialProcess, results);
				}
			} catch (Throwable t) {
				// Any Throwable from setup or the run becomes an error report for the initial
				// process instead of a servlet error.
				testResultWriter.printResults(initialProcess, t);
			} finally {
				// This is reached after the normal path, the caught-error path and a failed
				// error write.
				if (universalController != null) {
					universalController.cleanUp();
				}
			}
		} else {
			// No process was named, so the writer's info output is sent with a null process.
			testResultWriter.printInfo(null);
		}
	}

	/**
	 * Returns a list of compiled patterns read from the configured whitelist file.
	 * @return a list of compiled patterns.
	 */
	private List<Pattern> getWhitelistPatterns() {
		List<Pattern> compiledPatterns = new ArrayList<Pattern>();
		
		BufferedReader reader = null;
		final String whitelistFile = 
			SystemProperties.getValue("kernel.unittestprocess.whitelistfile");
		// An unset or empty property yields an empty list rather than an error.
		if (whitelistFile != null && !whitelistFile.isEmpty()) {
			try {
				reader = new BufferedReader(new InputStreamReader(
						new FileInputStream(whitelistFile)));
	            String line;
	            while ((line = reader.readLine()) != null) {
	            	line = line.trim();
	            	// Blank lines and lines starting with # are skipped; each other trimmed line
	            	// is compiled as a regular expression.
	            	if (!line.isEmpty() && !line.startsWith("#")) {
	            		final Pattern pattern = Pattern.compile(line);
	            		compiledPatterns.add(pattern);
	            	}
	            }
			} catch (IOException e) {
				// A read failure is logged, and the patterns compiled before it are still
				// returned.
				ShipsLog.out.asError("Failed to load whitelist from file '" + whitelistFile + "': "
						+ e.getMessage());
				ShipsLog.out.asError(e);
			} finally {
				// Null when the file could not be opened, so there is nothing to close.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						ShipsLog.out.asError("Failed to close whitelist file: " + e.getMessage());
						ShipsLog.out.asError(e);
					}
				}
			}
		}
		return compiledPatterns;
	}

	/**
	 * A debug parameter decides on its own when present, true only for "true" in any case.
	 * Otherwise debugging is on only when submit is exactly "Debug".
	 */
	private boolean isDebuggingEnabled(HttpServletRequest request) {
		String debuggingString = request.getParameter("debug");
		boolean debugging = false;
		if (debuggingString != null) {
			debugging = Boolean.parseBoolean(debuggingString);
		} else {
			String submitValue = request.getParameter("submit");
			if (submitValue != null) {
				if (submitValue.equals("Debug")) {
					debugging = true;
				}
			}
		}
		return debugging;
	}

	/**
	 * Trims the name, turns each slash into a dot and drops one leading dot, so " /a/b/c " becomes
	 * "a.b.c". Null or empty input gives null, while a whitespace-only string gives "".
	 */
	private String removeSlash(String str) {
		String initialProcess = null;
		if ((str != null) && (!str.equals(""))) {
			initialProcess = str.trim();
			initialProcess = initialProcess.replace('/', '.');
			if ((initialProcess.length() > 0) && 
				(initialProcess.substring(0,1).equals("."))) {
				initialProcess = initialProcess.substring(1,initialProcess.length());
			}
		}
		return initialProcess;
	}
			
    /**
     * Fills the kernel session with fixed test credentials and a UNIT_TEST_SESSION runtime flag.
     * Fills the EJB values with a new TestSuiteAgent and the normalised process name.
     */
    private ProcEngEJBInitVals buildInitialValues(String initialProcess) {
    	final ProcEngEJBInitVals initVals = new ProcEngEJBInitVals();
		ProcEngEJBInitVals.KernelSessInitVals kernelVals = initVals.getKernelSessVals();
		kernelVals.username = "gtxtest";
        kernelVals.password = "gtxtest";
        kernelVals.clientRuntimeParams.put("UNIT_TEST_SESSION", "UNIT_TEST_SESSION");
		ProcEngEJBInitVals.EJBInitVals ejbVals = initVals.getEjbInitVals();
		ejbVals.agent = new TestSuiteAgent();
		ejbVals.initialProcess = initialProcess;
		return initVals;
	}

	@Override public String getServletInfo() {
		return "TestSuite Acceptor";
	}

	@Override public void destroy() {
		log("Deactivating the TestSuite Acceptor");
	}

	@Override public void doPost(final HttpServletRequest request, 
			final HttpServletResponse response) 
	throws IOException {
		doGet(request, response);
	}
}
