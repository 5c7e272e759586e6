/*
 * Presents a CallableStatement as a ResultSetSource, so its result sets can be read one after
 * another through getResultSet and getMoreResults.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Wrapper around a Callable Statement with nested result sets
 */
public class CallableStatementResultSetSource implements ResultSetSource {
    /**
     * Marked transient, so it is skipped if this object is serialized.
     */
    private transient CallableStatement callableStatement = null;
    
    public CallableStatementResultSetSource(CallableStatement callableStatement) {
       this.callableStatement  = callableStatement;
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return callableStatement.getResultSet();
    }
    
    @Override
    public boolean getMoreResults() throws SQLException {
        // In JDBC this moves to the next result, closes the current ResultSet and returns true
        // only if the next result is a ResultSet.
        return callableStatement.getMoreResults();
    }
    
    @Override
    public void close() throws SQLException {
        callableStatement.close();
    }
    
}
