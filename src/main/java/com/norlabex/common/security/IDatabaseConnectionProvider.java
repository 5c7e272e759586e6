package com.norlabex.common.security;

import java.sql.Connection;

/**
 * Hands out JDBC connections by logical name.
 */
public interface IDatabaseConnectionProvider
{
  Connection getJdbcConnection(String connectionName);
}
