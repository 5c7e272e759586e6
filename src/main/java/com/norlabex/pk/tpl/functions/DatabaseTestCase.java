/*
 * Test base that swaps the context's evaluator for a mock. On that mock, lookupGlobal returns a
 * real GTDatabaseConnection and getJdbcConnection returns a mocked Connection. Tests call
 * setupPreparedStatement with the expected SQL and setPlaceholderValue for each bound value, run
 * the statement, then verifyMocks. setUp also replaces the shared log and sets JDBC logging off;
 * tearDown restores the log and clears the system properties and the Locator.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.common.bpd.base.DatabaseConnection;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.initialise.TestLocator;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.jdbc.GTDatabaseConnection;
import com.norlabex.pk.tpl.dictionary.ContextTestCase;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.systemProperties.SystemProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.jmock.Mock;

/**
 * This class provides a set of mocks for Database based tests
 * (JDBCConnection, Connection, PreparedStatements, GTDatabaseConnection)
 * as appropriate. Also allows (via setupPreparedStatement) the discrimination
 * between connections based upon the prepared statement.
 *
 */
public abstract class DatabaseTestCase extends ContextTestCase {

	protected Mock m_connection;
	protected Mock m_statement;
	protected Mock m_ievaluator;
	private Mock m_log;
	private ILog m_tmpLog;

	public DatabaseTestCase(String name)
	{
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		setupBase(m_context,m_evaluator);
		m_log = new Mock(ILog.class);
		// The original log is saved so tearDown can put it back; only asDebug, asTrace and asError
		// are stubbed on the mock.
		m_tmpLog = ShipsLog.out;
		ShipsLog.out = (ILog) m_log.proxy();

		m_log.stubs().method("asDebug");
		m_log.stubs().method("asTrace");
		m_log.stubs().method("asError");
		SystemProperties.setOverrideValue("database.jdbc.logging", "false");
	}

	@Override
	protected void tearDown() throws Exception {
		SystemProperties.clearInstance();
		ShipsLog.out = m_tmpLog;
		Locator.unsetInstance();
		super.tearDown();
	}

	void setupBase(ITplContext context, GtEvaluator evaluator) {
		m_connection = new Mock(Connection.class);
		m_statement = new Mock(PreparedStatement.class);
		
		// we are stubbing this because we do this all the time - we don't need to test it
		m_statement.stubs().method("close");

		Mock ievaluator = setupJdbcConnection(context, evaluator);
		
		m_ievaluator=ievaluator;
	}

	public Mock setupJdbcConnection(ITplContext context, GtEvaluator evaluator)
	{
		Mock ievaluator = new Mock(IEcmascriptInterpreter.class);
		// The test locator is installed before the connection is built and removed by
		// Locator.unsetInstance in tearDown.
		Locator.overrideInstance(new TestLocator());
		
		DatabaseConnection databaseConnectionDefinition = new DatabaseConnection();
		databaseConnectionDefinition.setName("GTDatabaseConnection");
		databaseConnectionDefinition.setLogicalUrl("GT.Runtime.DefaultDocuments.GTDatabaseConnection");
		
		GTDatabaseConnection databaseConnection = new GTDatabaseConnection(
				null, evaluator, null, databaseConnectionDefinition);
		
		ievaluator.stubs().method("lookupGlobal").will(returnValue(databaseConnection));
		ievaluator.stubs().method("getJdbcConnection").will(returnValue(m_connection.proxy()));
		context.setEvaluator((IEcmascriptInterpreter)ievaluator.proxy());
		return ievaluator;
	}

	/*
	 * Set a "once" expectation for the connection to create
	 * a statement object for the given string.
	 */
	public void setupPreparedStatement(String expected) {
		// The SQL must match exactly, and a second prepare of it would break the once expectation.
		m_connection.expects(once()).method("prepareStatement").with(eq(expected)).will(returnValue(
				m_statement.proxy()));
	}

	protected void setPlaceholderValue(String method, int index, Object param) {
		// For example setPlaceholderValue("setString", 1, "abc") expects exactly one setString(1,
		// "abc") on the statement.
		m_statement.expects(once()).method(method).with(eq(index), eq(param));
	}

	/**
	 * verify fails the test if any once expectation set above was not met.
	 */
	protected void verifyMocks() {
		m_connection.verify();
		m_ievaluator.verify();
		m_statement.verify();
	}

}
