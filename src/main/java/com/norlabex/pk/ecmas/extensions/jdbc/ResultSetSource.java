/*
 * Supplies JDBC result sets one at a time, advancing with getMoreResults, and releases them
 * through close.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetSource 
{
    ResultSet getResultSet() throws SQLException;

    boolean getMoreResults() throws SQLException;

    void close() throws SQLException;
}
