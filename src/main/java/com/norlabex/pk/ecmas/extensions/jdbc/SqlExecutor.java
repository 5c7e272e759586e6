/*
 * Runs one SQL string on a caller's connection through a throwaway Statement, logging the SQL at
 * debug level first.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import com.norlabex.common.util.logging.ShipsLog;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlExecutor implements ISqlExecutor 
{
    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.pk.ecmas.extensions.jdbc.ISqlExecutor#execute(java.sql.Connection,
     *      String)
     */
    public void execute( Connection connection, String sql ) throws SQLException
    {
        ShipsLog.out.asDebug( "", sql, "Expando: SqlExecutor: {0}" );
        Statement statement = connection.createStatement();
        try
        {
            statement.execute( sql );
        }
        catch( Exception e )
        {
            // Any failure, checked or not, is logged with the SQL and rethrown as SQLException
            // with the original as its cause.
            ShipsLog.out.asError( "", sql, "Failed to execute statement, Expando: SqlExecutor: {0}" );
            ShipsLog.out.asError( e );
            throw new SQLException( e );
        }
        finally
        {
            // Closes the statement on both paths; the connection stays open for the caller.
            statement.close();
        }
    }
}
