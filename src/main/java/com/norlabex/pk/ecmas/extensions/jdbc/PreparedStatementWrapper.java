/*
 * Adapts a JDBC PreparedStatement to the IGTPreparedStatement interface, forwarding each call to
 * the wrapped statement and wrapping query results in ResultSetWrapper.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class PreparedStatementWrapper implements IGTPreparedStatement 
{
    private final PreparedStatement statement;

    public static IGTPreparedStatement wrap( PreparedStatement statement )
    {
        // A null statement gives a null wrapper, so callers must check the result rather than
        // expect an object.
        if( null == statement )
        {
            return null;
        }
        return new PreparedStatementWrapper( statement );
    }

    /**
     * @param statement
     */
    private PreparedStatementWrapper( PreparedStatement statement )
    {
        this.statement = statement;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Statement#close()
     */
    public void close() throws SQLException
    {
        // Closes the underlying statement; the wrapper keeps its reference afterwards.
        statement.close();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.PreparedStatement#executeQuery()
     */
    public IGTResultSet executeQuery() throws SQLException
    {
        // Every call creates a new wrapper around the freshly returned result set.
        return new ResultSetWrapper( statement.executeQuery() );
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.PreparedStatement#executeUpdate()
     */
    public int executeUpdate() throws SQLException
    {
        return statement.executeUpdate();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Statement#getMaxRows()
     */
    public int getMaxRows() throws SQLException
    {
        return statement.getMaxRows();
    }
}
