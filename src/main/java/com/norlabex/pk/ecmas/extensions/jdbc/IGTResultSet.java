package com.norlabex.pk.ecmas.extensions.jdbc;

import java.sql.SQLException;

/**
 * bean implementation of java.sql.ResultSet For reference: Excluded calls:
 * Deleting data Inserting data Cursor positioning Updating Not applicable
 * calls Cursor name (only for update, created by other statement) Deprecated
 * calls (ASCII?) 1.5 Deprecated: getAsciiStream(int) getUnicodeStream(int)
 * getHoldability()
 */
public interface IGTResultSet {

    /**
     * Closes the resultset
     */
    void close() throws SQLException;

    /**
     * @param columnIndex
     * @return value BigDecimal
     */
    java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException;

    /**
     * @param columnIndex
     * @return value binary InputStream
     */
    java.io.InputStream getBinaryStream(int columnIndex) throws SQLException;

    /**
     * @param columnIndex
     * @return value Blob
     */
    java.sql.Blob getBlob(int columnIndex) throws SQLException;

    /**
     * @param columnIndex
     * @return value boolean
     */
    boolean getBoolean(int columnIndex) throws SQLException;

    /**
     * @param columnIndex
     * @return value Reader
     */
    java.io.Reader getCharacterStream(int columnIndex) throws SQLException;

    /**
     * @param columnIndex
     * @return value Clob
     */
    java.sql.Clob getClob(int columnIndex) throws SQLException;

    /**
     * @param columnIndex
     * @return value Date
     */
    java.sql.Date getDate(int columnIndex) throws SQLException;

    /**
     * @param columnIndex
     * @return value double
     */
    double getDouble(int columnIndex) throws SQLException;

    /**
     * @param columnIndex
     * @return value int
     */
    int getInt(int columnIndex) throws SQLException;

    /**
     * @return java.sql.ResultSetMetaData
     */
    java.sql.ResultSetMetaData getMetaData() throws SQLException;

    /**
     * @param columnIndex
     * @return value Object
     */
    Object getObject(int columnIndex) throws SQLException;

    /**
     * @param columnIndex
     * @return value String
     */
    String getString(int columnIndex) throws SQLException;

    /**
     * @param columnIndex
     * @return value Time
     */
    java.sql.Time getTime(int columnIndex) throws SQLException;

    /**
     * @param columnIndex
     * @return value Timestamp
     */
    java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException;

    /**
     * Select next row in passed resultset
     * 
     * @return true = next row is available or false = no more rows
     */
    boolean next() throws SQLException;

    /**
     * Did last get*() return a null?
     * 
     * @return Did last get return a null?
     */
    boolean wasNull() throws SQLException;

}
