package com.norlabex.pk.ecmas.extensions;

import com.norlabex.common.bpd.base.DataZone;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.jdbc.JdbcConnectionManager;

import java.sql.Connection;

import junit.framework.Assert;

import org.jmock.Mock;
import org.jmock.MockObjectTestCase;

/**
 * Defines unit tests for getting and closing JDBC connections through the
 * evaluator.  The derived classes tailor this test to model the data zone
 * that is used to populate this functionality.
 */
public abstract class GtEvaluatorGetAndCloseJDBCConnectionTestCase extends MockObjectTestCase {
	/**
	 * GtEvaluator workspace.
	 */
	protected GtEvaluator evaluator;

	/**
	 * Mock for kernel session.
	 */
	private Mock kernelSession;

	/**
	 * Mock for process that submitted this data zone.
	 */
	private Mock ecmaProcess;

	/**
	 * Process definition that is part of the data zone populator.
	 */
	private MyProcDefinition myProcess;

	/**
	 * Connection manager that is part of the data zone populator.
	 */
	private MyJdbcConnectionManager jdbcConnectionManager;
	
	/**
	 * Original logger to be restored after this test case.
	 */
	private ILog originalLogger;

	/**
	 * Value that must be used as the database connection name for all tests.
	 */
	protected static final String JDBC_CONNECTION = "Test.Test";

	/**
	 * Defines where to look up the data zone in order to determine the
	 * logical connection name.
	 */
	protected enum DataZoneLocation {
		/**
		 * Looks for data zone in process.
		 */
		Process,
		/**
		 * Looks for data zone in kernel session.
		 */
		KernelSession,
		/**
		 * Looks for data zone in both the process and kernel session.
		 */
		Both,
		/**
		 * Does not look for data zone.  Relies on process definition only.
		 */
		None
	}

	/**
	 * Defines whether a prebuilt mapping must exist in the data zone.
	 */
	protected enum DataZonePopulated {
		No,
		Yes
	}

	/**
	 * Initializes the test infrastructure.  This does not establish the
	 * evaluator workspace, which is left to the individual tests that
	 * must use a mock object.
	 * @throws Exception see superclass
	 */
	@Override
	protected void setUp() throws Exception {
		// setUp builds only the mocks. Each test calls setUpTest, which adds the per-test
		// expectations and creates the evaluator.
		super.setUp();

		// Save the original logger so it can be restored in tearDown
		originalLogger = ShipsLog.out;
				
				
		// Build a Mock kernel session and a Mock process
		kernelSession = mock(IGtEvaluatorClient.class);
		ecmaProcess = mock(IEcmascriptProcess.class);

		// Set it up so that when GtEvaluator calls
		// <code>kernelSession.getCallingEcmaProcess</code> it will find the
		// mock object (<code>ecmaProcess</code>) from above.
		kernelSession.expects(once()).method("getCallingEcmaProcess").will(
				returnValue(ecmaProcess.proxy()));

		// If anyone calls getDataZonePrototype on ecmaProcess, then return null.
		// Some (but not all) of the subclasses will expect that this call
		// succeeds and return null.  If anyone calls the method and we don't
		// have this line, then jMock will throw an error.
		ecmaProcess.stubs().method("getDataZonePrototype").will(
			returnValue(null));
	}

	@Override
	protected void tearDown() throws Exception{
		// restore the original logger
		ShipsLog.out = originalLogger;
		// The logger is restored before the superclass tear-down, so the global ShipsLog.out is
		// reset even if that step fails.
		super.tearDown();
	}

	/**
	 * Verifies basic ability to properly resolve a logical name, using the
	 * data zone resolved from the process.
	 * @throws Exception on failure
	 */
	public void testGetConnectionWithEmptyProcessConnection() throws Exception {
		// The mapping sends JDBC_CONNECTION to itself and the process name is empty, so the
		// manager must receive "Test.Test" unchanged.
		setUpTest(JDBC_CONNECTION, "" /* no logical connection in process */, DataZonePopulated.No);
		evaluator.getJdbcConnection(JDBC_CONNECTION);
	}

	/**
	 * Verifies similar capability as 
	 * {@link #testGetConnectionWithEmptyProcessConnection()}, but makes sure
	 * that a null process connection name does not cause an NPE to be thrown.
	 * @throws Exception on failure
	 */
	public void testGetConnectionWithNullProcessConnection() throws Exception {
		setUpTest(JDBC_CONNECTION, null /* no logical connection in process */, DataZonePopulated.No);
		evaluator.getJdbcConnection(JDBC_CONNECTION);
	}

	/**
	 * Verifies similar capability as 
	 * {@link #testGetConnectionWithEmptyProcessConnection()}, but explicitly
	 * defines the value to use for the process connection.
	 * @throws Exception on failure
	 */
	public void testGetConnectionUsesSpecifiedProcessConnection() throws Exception {
		// The script asks for "Test.Test" but the manager asserts "Test.OtherTest", so this passes
		// only if the request is redirected.
		setUpTest("Test.OtherTest", "Test.OtherTest", DataZonePopulated.No);
		evaluator.getJdbcConnection(JDBC_CONNECTION);
	}

	/**
	 * Verifies similar capability as 
	 * {@link #testGetConnectionWithEmptyProcessConnection()}, but specifies
	 * a resolved name.
	 * @throws Exception on failure
	 */
	public void testGetConnectionWithResolvedDataSourceName() throws Exception {
		// Default behavior is to resolve the incoming name
		String logicalConnection = "ciboodleDS";
		// An empty process connection name, as in the first test.
		String processConnection = "";
		DataZonePopulated mode = DataZonePopulated.No;

		// Set up the test in the normal manner
		setUpTest(logicalConnection, processConnection, mode);

		// Get rid of expectations for ecmaProcess because they were really
		// for the setup methods and not the test methods
		kernelSession.reset();
		// Reset removes all expectations, including the once() on getCallingEcmaProcess. A
		// resolved lookup must therefore touch neither mock and must hand "ciboodleDS" to the
		// manager as is.
		ecmaProcess.reset();

		// Run
		evaluator.getJdbcConnection(logicalConnection, true);
	}

	/**
	 * Verifies similar capability as 
	 * {@link #testGetConnectionWithEmptyProcessConnection()}, but closes the
	 * connection, not gets it.
	 * @throws Exception on failure
	 */
	public void testCloseConnectionWithEmptyProcessConnection() throws Exception {
		setUpTest(JDBC_CONNECTION, "" /* no logical connection in process */, DataZonePopulated.No);
		evaluator.closeJdbcConnection(JDBC_CONNECTION);
	}

	/**
	 * Verifies similar capability as 
	 * {@link #testCloseConnectionWithEmptyProcessConnection()}, but makes
	 * sure that a null process connection name does not cause an NPE to be
	 * thrown.
	 * @throws Exception on failure
	 */
	public void testCloseConnectionWithNullProcessConnection() throws Exception {
		setUpTest(JDBC_CONNECTION, null /* no logical connection in process */, DataZonePopulated.No);
		evaluator.closeJdbcConnection(JDBC_CONNECTION);
	}

	/**
	 * Verifies similar capability as 
	 * {@link #testCloseConnectionWithEmptyProcessConnection()}, but
	 * explicitly sets the value to use for the process connection.
	 * @throws Exception on failure
	 */
	public void testCloseConnectionUsesSpecifiedProcessConnection() throws Exception {
		setUpTest("Test.OtherTest", "Test.OtherTest", DataZonePopulated.No);
		evaluator.closeJdbcConnection(JDBC_CONNECTION);
	}

	/**
	 * Verifies alternate capability where the logical name has not been
	 * resolved, so it is picked up from data zone.
	 * @throws Exception on failure
	 */
	public void testGetConnectionFromEmptyDataZone() throws Exception {
		// With DataZonePopulated.Yes, setUpTest adds no mapping, so the data zone starts empty.
		// The manager still expects "Test.Test".
		setUpTest("Test.Test", null /* no logConn */, DataZonePopulated.Yes);
		evaluator.getJdbcConnection(JDBC_CONNECTION);
	}

	/**
	 * Verifies alternate capability where the logical name has not been
	 * resolved, so it is picked up from the data zone and used in closing the
	 * connection.
	 * @throws Exception on failure
	 */
	public void testCloseConnectionFromEmptyDataZone() throws Exception {
		setUpTest("Test.Test", null /* no logConn */, DataZonePopulated.Yes);
		evaluator.closeJdbcConnection(JDBC_CONNECTION);
	}

	/**
	 * Returns where the data zone is located.
	 * <p/>
	 * Defines where the data zone should be found.  If it is in the process,
	 * then <code>kernelSession.getDataZonePrototype</code> should not be called.
	 * However, if it is in the kernel session, then
	 * <code>kernelSession.getDataZonePrototype</code> should be expected.
	 * Also, if it is none, then this is to inform <code>setUpTest</code>
	 * that it should call <code>kernelSession.getDataZonePrototype</code>
	 * with an expectation of returning <code>null</code>.
	 * @return where to look for the data zone
	 */
	protected abstract DataZoneLocation getDataZoneLocation();

	/**
	 * Initializes the evaluator workspace with the information needed for
	 * testing.
	 * @param expectedLogicalConnectionName the logical connection name that
	 * is expected by the connection manager
	 * @param processConnectionName the string to return with the
	 * <code>getLogicalDatabaseConnection</code> method of the process
	 * definition
	 * @param dataZonePopulated indicates whether the logical name is
	 * pre-built into the data zone (simulates system generator result)
	 */
	protected void setUpTest(String expectedLogicalConnectionName,
			String processConnectionName, DataZonePopulated dataZonePopulated) {

		// Get the location of the data zone in order to set expectations
		// correctly
		DataZoneLocation dzLocation = getDataZoneLocation();

		// Build
		DataZone dataZone = new DataZone();
		// The wrapper gets a null evaluator and a null prototype; here it serves only to hold
		// logical name mappings.
		GTDataZonePrototype dataZoneWrapper =
			new GTDataZonePrototype(null /* evaluator */, null /* fp */, dataZone);
		// No maps JDBC_CONNECTION to the expected name; Yes leaves the wrapper without a mapping.
		if (dataZonePopulated == DataZonePopulated.No) {
			dataZoneWrapper.setLogicalName(JDBC_CONNECTION, expectedLogicalConnectionName);
		}

		// Null and empty process connection names are passed through unchanged, so tests can cover
		// both cases.
		myProcess = new MyProcDefinition(processConnectionName);

		// Set up the process definition.  We must do this every time,
		// because it might return <code>null</code> (regardless of where
		// the data zone is found).
		ecmaProcess.expects(once()).method("getProcessDefinition").will(
			returnValue(myProcess));

		// Build the connection manager to return what is expected by the tests
		jdbcConnectionManager = new MyJdbcConnectionManager(expectedLogicalConnectionName);

		// Build real evaluator workspace with non-mock connection manager
		evaluator = new GtEvaluator(
			jdbcConnectionManager,
			(IGtEvaluatorClient) kernelSession.proxy());

		// Set up the expectation on
		// <code>getDataZonePrototype</code>.  This may be in
		// either the process or kernel session, depending on the test.
		if (dzLocation == DataZoneLocation.Process ||
				dzLocation == DataZoneLocation.Both) {

			// Process or Both: the data zone must come from the process at least once, and the
			// kernel session must never be asked for it.
			ecmaProcess.expects(atLeastOnce()).method(
				"getDataZonePrototype").will(returnValue(dataZoneWrapper));

			kernelSession.expects(never()).method("getDataZonePrototype");
		} else if (dzLocation == DataZoneLocation.KernelSession) {

			// KernelSession: the data zone must be fetched from the kernel session at least once.
			kernelSession.expects(atLeastOnce()).method(
				"getDataZonePrototype").will(returnValue(dataZoneWrapper));
		} else {
			// None: the kernel session is asked and returns null, leaving only the process
			// definition to resolve the name.
			kernelSession.expects(atLeastOnce()).method(
				"getDataZonePrototype").will(returnValue(null));
		}
	}

	/**
	 * Process definition returned by the kernel session and process mock
	 * objects.
	 */
	private static class MyProcDefinition extends ProcessDefinition {

		private static final long serialVersionUID = -5575859726726209689L;
		/**
		 * Value to be returned by 
		 * {@link #getLogicalDatabaseConnection() getLogicalDatabaseConnection}.
		 */
		private final String ldc;

		/**
		 * Initializes the process definition.
		 * @param logicalDBConnection what to return from <code>getLogicalDatabaseConnection</code>
		 */
		public MyProcDefinition(String logicalDBConnection) {
			ldc = logicalDBConnection;
		}

		/**
		 * Returns the specified logical database connection.
		 * @return logical database connection
		 */
		@Override
		public String getLogicalDatabaseConnection() {
			return ldc;
		}
	}

	/**
	 * Connection manager used in this test case.
	 */
	private static class MyJdbcConnectionManager extends JdbcConnectionManager {

		private static final long serialVersionUID = 1355765982546865579L;
		private String expectation;

		/**
		 * Initializes the connection manager.
		 * @param expectation what <code>getJdbcConnection</code> expects
		 */
		public MyJdbcConnectionManager(String expectation) {
			// Built with null; neither overridden method below calls into the superclass.
			super(null);
			this.expectation = expectation;
		}

		/**
		 * Substitute for the <code>getJdbcConnection</code> method that
		 * verifies the name sent to it equals the expectation.  If the
		 * verification fails, then it throws an
		 * <code>AssertionFailedError</code>.
		 * @param logicalDatabaseConnection expectation
		 */
		@Override
		public Connection getJdbcConnection(String logicalDatabaseConnection) {
			// A mismatched name fails the test from inside the evaluator call. The returned
			// connection is always null because only the name is checked.
			Assert.assertEquals(expectation, logicalDatabaseConnection);
			return null;
		}

		/**
		 * Substitute for the <code>closeJdbcConnection</code> method that
		 * verifies the name sent to it equals the expectation.  If the
		 * verification fails, then it throws an
		 * <code>AssertionFailedError</code>.
		 * @param logicalDatabaseConnectionName expectation
		 */
		@Override
		public void closeJdbcConnection(String logicalDatabaseConnectionName) {
			Assert.assertEquals(expectation, logicalDatabaseConnectionName);
		}
	}
}
