package com.norlabex.pk.ecmas.extensions.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * An object implementing this will perform the <code>executeSQL</code> or
 * <code>executeSQLArray</code> method.
 */
public interface ISqlExecutor  {
	/**
	 * Executes database operation.
	 * @param cn the connection to the database, not null.
	 * @param sql the SQL to be executed
	 * @throws SQLException if it's an SQL type error.
	 */
	void execute(Connection cn, String sql) throws SQLException;
}
