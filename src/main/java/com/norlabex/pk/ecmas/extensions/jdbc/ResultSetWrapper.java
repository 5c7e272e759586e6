/*
 * Puts a JDBC ResultSet behind the IGTResultSet interface by passing each call straight to the
 * wrapped set. Cursor position, the wasNull state and closing are those of the JDBC object itself.
 * Column indexes are 1-based as in JDBC. The caller must call next() before reading the first row,
 * and wasNull describes only the getter called just before it.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A JDBC result set seen through {@link IGTResultSet}.
 */
public class ResultSetWrapper implements IGTResultSet {

	/**
	 * Shared, not copied: closing the wrapper closes this set, and closing the set elsewhere
	 * affects the wrapper.
	 */
	private final ResultSet resultSet;

	public ResultSetWrapper(ResultSet resultSet) {
		this.resultSet = resultSet;
	}

	public void close() throws SQLException {
		resultSet.close();
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return resultSet.getBigDecimal(columnIndex);
	}

	public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
		return resultSet.getBinaryStream(columnIndex);
	}

	public java.sql.Blob getBlob(int columnIndex) throws SQLException {
		return resultSet.getBlob(columnIndex);
	}

	/**
	 * For SQL NULL, JDBC gives false here and 0 from getInt and getDouble, so only wasNull tells
	 * NULL apart.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		return resultSet.getBoolean(columnIndex);
	}

	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
		return resultSet.getCharacterStream(columnIndex);
	}

	public java.sql.Clob getClob(int columnIndex) throws SQLException {
		return resultSet.getClob(columnIndex);
	}

	public java.sql.Date getDate(int columnIndex) throws SQLException {
		return resultSet.getDate(columnIndex);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return resultSet.getDouble(columnIndex);
	}

	public int getInt(int columnIndex) throws SQLException {
		return resultSet.getInt(columnIndex);
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		return resultSet.getMetaData();
	}

	public Object getObject(int columnIndex) throws SQLException {
		return resultSet.getObject(columnIndex);
	}

	public String getString(int columnIndex) throws SQLException {
		return resultSet.getString(columnIndex);
	}

	public java.sql.Time getTime(int columnIndex) throws SQLException {
		return resultSet.getTime(columnIndex);
	}

	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
		return resultSet.getTimestamp(columnIndex);
	}

	/**
	 * Returns false once the cursor moves past the last row; an empty result gives false on the
	 * first call.
	 */
	public boolean next() throws SQLException {
		return resultSet.next();
	}

	public boolean wasNull() throws SQLException {
		return resultSet.wasNull();
	}
}
