/*
 * Keeps a callable statement open while result-set objects taken from it are still registered, and
 * closes it when an unregister call leaves the set empty.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

public class StatementCloser 
{
    private CallableStatement statement;
    /**
     * A set, so registering the same object twice still needs only one unregister.
     */
    private Set<GTResultSetObject> resultSets = new HashSet<GTResultSetObject>();

    /**
     * @param cs
     */
    public StatementCloser( CallableStatement cs )
    {
        statement = cs;
    }

    public void registerResultSet( GTResultSetObject resultSet )
    {
        resultSets.add( resultSet );
    }

    public void unregisterResultSet( GTResultSetObject resultSet ) throws SQLException
    {
        resultSets.remove( resultSet );
        if( resultSets.isEmpty() )
        {
            statement.close();
        }
    }
}
