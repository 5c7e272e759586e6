package com.norlabex.pk.ecmas.extensions.jdbc;

import java.sql.SQLException;

/**
 * bean implementation of java.sql.PreparedStatement For reference: Excluded
 * calls: Deprecated calls (ASCII?) 1.5 Deprecated:
 * setAsciiStream(int,InputStream,int) Setting Date,Time values
 */
public interface IGTPreparedStatement {

    /**
     * Closes the statement
     */
    void close() throws SQLException;

    /**
     * execute query statement and return resultset
     * 
     * @return GTResultSet
     */
    IGTResultSet executeQuery() throws SQLException;

    /**
     * update
     * 
     */
    int executeUpdate() throws SQLException;

    /**
     * Sometimes maxrows are set programmatically, instead of any explicity defined
     * 
     * @return maximum number of rows for the database
     */
    int getMaxRows() throws SQLException;

}
