/*
 * Callbacks that hand out and close JDBC connections by name or by instance, and that read and set
 * a named connection's transaction flag.
 */
package com.norlabex.pk.jdbc;

import java.sql.Connection;

/**
 * Callbacks for getting JDBC connections.
 *
 */
public interface IConnectionManager {
	Connection getJdbcConnection(String connectionName);

	void closeJdbcConnection(String name);

	void closeJdbcConnection(Connection con);

	void closeAllJdbcConnections();

	boolean isInTransaction(String name);

	void setTransaction(String name, boolean inTransaction);
}
