/*
 * Builds, for transaction tests, a context whose evaluator hands out a mocked JDBC connection and
 * whose kernel session supplies a mocked user transaction. setUp registers two JDBC sources, maps
 * a DatabaseConnection type definition to the default source's logical name through a stubbed
 * locator, and installs the evaluator on the context. tearDown restores the earlier locator and
 * closes the manager's JDBC connections. setReturnNull can later swap in an evaluator whose global
 * lookups yield null.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.DatabaseConnection;
import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.JdbcSource;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.jdbc.JdbcConnectionManager;
import com.norlabex.pk.nav.KernelSession;

import java.sql.Connection;

import javax.ejb.SessionContext;
import javax.transaction.UserTransaction;

import org.jmock.Mock;

/*****************************************************************************
 * TransactionTestCase
 * <P>
 * Provides initialisation required to run a test case with a proper transaction object.
 */
public abstract class TransactionTestCase extends CallStatementTestCase {
	protected Mock m_connObj;
	private JdbcConnectionManager m_connectionManager;
	protected DatabaseConnection m_databaseConnection;
	private ILocator m_tmpLocator;
	protected Mock m_mockConnection;
	public TransactionTestCase(String name) {
		super(name);
	}
	/*
	 * @see CallStatementTestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
		String dbConnectionName = "GT.Runtime.DefaultDocuments.GTDatabaseConnection";
		JdbcSource defaultSource = new JdbcSource();
		defaultSource.setLogicalDatabaseConnection(dbConnectionName);
		JdbcSource[] sources = {
			defaultSource,
			new JdbcSource()};
		// Only the first source carries the logical connection name, and the locator stub below
		// resolves the DatabaseConnection to that same name.
		JdbcConnectionManager.initialise(sources);
		// Create a concrete type definition to which a locator can refer.
		m_databaseConnection = new DatabaseConnection();
		m_databaseConnection.setName("GTDatabaseConnection");
		KernelSession kernelSession = new KernelSession() {
			private static final long serialVersionUID = 1L;

			@Override
			public IEcmascriptProcess getCallingEcmaProcess() {
				return null;
			}
		};
		// The stubs keep the connection open with auto-commit on and let setAutoCommit be called
		// any number of times.
		m_mockConnection = mock(Connection.class);
		m_mockConnection.stubs().method("isClosed").will(returnValue(false));
		m_mockConnection.stubs().method("getAutoCommit").will(returnValue(true));
		m_mockConnection.stubs().method("setAutoCommit");
		m_connectionManager = new JdbcConnectionManager(kernelSession);
		// Every logical name gets the same mock connection, and the default connection type is
		// m_databaseConnection.
		m_evaluator = new GtEvaluator(m_connectionManager, kernelSession) {
			private static final long serialVersionUID = 1L;

			@Override
			protected TypeDefinition getDefaultDatabaseConnectionTypeDefinition() {
				return m_databaseConnection;
			}
			@Override
			public Connection getJdbcConnection(String logicalName) {
				return (Connection) m_mockConnection.proxy();
			}
		};
		Mock locator = mock(ILocator.class);
		locator
			.stubs()
			.method("getTypeDefinitionAddress")
			.with(same(m_databaseConnection))
			.will(returnValue(dbConnectionName));
		// overrideInstance returns the locator it replaced, which is saved so tearDown can put it
		// back.
		m_tmpLocator = Locator.overrideInstance((ILocator) locator.proxy());
		Mock userTransaction = mock(UserTransaction.class);
		// getStatus is stubbed to return a fixed status code for every call.
		userTransaction.stubs().method("getStatus").will(returnValue(new Integer(6)));
		Mock sessionContext = mock(SessionContext.class);
		sessionContext.stubs().method("getUserTransaction").will(returnValue(userTransaction.proxy()));
		kernelSession.setSessionContext((SessionContext) sessionContext.proxy());
		// The session context is set on the kernel session before the session is handed to the
		// evaluator, which then goes on the context.
		m_evaluator.setKernelSession(kernelSession);
		m_context.setEvaluator(m_evaluator);
	}
	/*
	 * @see CallStatementTestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		Locator.overrideInstance(m_tmpLocator);
		m_connectionManager.closeAllJdbcConnections();
		super.tearDown();
	}
	protected void verifyCallDone() {
	}
	@Override
	protected void verifyIgnore() {
	}
	/*********************************************************************************************
	 * Replaces the evaluator with one whose global lookups return null.
	 */
	protected void setReturnNull(boolean returnNull) {
		// When false, the evaluator from setUp is kept. The replacement uses the no-argument
		// GtEvaluator constructor, so none of the connection or type-definition overrides from
		// setUp apply to it.
		if (returnNull) {
			m_evaluator = new GtEvaluator() {
				private static final long serialVersionUID = 1L;

				@Override
				public ESValue lookupGlobal(String propertyName, int hash) {
					return null;
				}
			};
			m_context.setEvaluator(m_evaluator);
		}
	}
}
