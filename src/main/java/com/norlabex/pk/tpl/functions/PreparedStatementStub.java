package com.norlabex.pk.tpl.functions;

import junit.framework.Assert;

import org.jmock.Mock;
import org.jmock.core.Invocation;
import org.jmock.core.Stub;

/**
 * Simple stub implementation of the Statement stub.
 * Makes sure that the SQL passed in to the statement
 * is as expected and returns the PreparedStatement mock.
 *
 */

public class PreparedStatementStub implements Stub {

	private String m_sql = null;
	/**
	 * The same mock's proxy is returned on every call, so repeated prepares share one mock.
	 */
	Mock m_mockPStatement;

	/**
	 * Constructor
	 * @param mockPStatement PreparedStatement mock to return
	 */
	public PreparedStatementStub(Mock mockPStatement) {
		m_mockPStatement = mockPStatement;
	}
    /**
     * Constructor, takes the expected SQL string
     * @param mockPStatement PreparedStatement mock to return
     * @param sql the expected SQL to check against
     */

	public PreparedStatementStub(Mock mockPStatement, String sql) {
		this(mockPStatement);
		m_sql = sql;
	}

	/**
	 * @see org.jmock.core.Stub#invoke(Invocation)
	 */
	public Object invoke(Invocation invocation) throws Throwable {
		//the SQL is only checked when an expected one was given
		if (m_sql != null) {
			// Only the first argument is compared; any other arguments are not checked.
			Assert.assertEquals(
				"passed sql not what was expected",
				m_sql,
				invocation.parameterValues.get(0));
		}
		return m_mockPStatement.proxy();
	}

	/**
	 * @see org.jmock.core.Stub#describeTo(StringBuffer)
	 */
	public StringBuffer describeTo(StringBuffer buffer) {
		// Adds nothing to the buffer and returns null.
		return null;
	}

}
