/*
 * Result set over a list of IQueryRow objects built in memory. next moves a cursor through the
 * list, and the typed getters read the current row's DictionaryValue and convert it. Column
 * indexes are 1-based, as in JDBC, and shifted to 0-based for the row. A failed conversion is
 * printed and rethrown as an SQLException with no message. Several getters, such as getBoolean,
 * getTime and getBlob, return fixed values without reading the row.
 */
package com.norlabex.pk.tpl.functions.fetch;

import com.norlabex.pk.ecmas.extensions.jdbc.IGTResultSet;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.types.TplException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.List;

public class TplResultSet implements IGTResultSet {
	
	/**
	 * Starts before the first row, so the first next() moves to row 0; a getter called before
	 * next() would ask the list for index -1.
	 */
	private int m_index = -1;
	private final List m_values;
	
	public TplResultSet( List theValues){
		m_values = theValues;
	}
	
	public boolean next() throws SQLException {
		// With 2 rows, next() moves to 0 and 1 returning true, then to 2 returning false; later
		// calls keep increasing the index and keep returning false.
		m_index++;
		if( m_index < m_values.size() )
			return true;
		else
			return false;
	}

    public String getString(int columnIndex) throws SQLException {
    	try {
            DictionaryValue value = getValueFromRow(columnIndex);
            return value.asString();
		} catch (TplException e) {
			e.printStackTrace();
			throw new SQLException();
		}
    }

    public Object getObject(int columnIndex) throws SQLException {
    	try {
            DictionaryValue value = getValueFromRow(columnIndex);
            return value.asObject();

		} catch (TplException e) {
			e.printStackTrace();
			throw new SQLException();
		}
    }
    
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    	try {
            DictionaryValue value = getValueFromRow(columnIndex);
            return value.asDecimal();
		} catch (TplException e) {
			e.printStackTrace();
			throw new SQLException();
		}
    }

    public int getInt(int columnIndex) throws SQLException {
    	try {
            DictionaryValue value = getValueFromRow(columnIndex);
            return value.asInteger();
		} catch (TplException e) {
			e.printStackTrace();
			throw new SQLException();
		}
    }

    private DictionaryValue getValueFromRow(int columnIndex) {
        IQueryRow tableRow = getTableRow(m_index);
        // Column 1 maps to value 0 of the row.
        return tableRow.getValue( columnIndex-1 );
    }

	private IQueryRow getTableRow(int i) {
		return (IQueryRow) m_values.get(i);
    }

    public void close() throws SQLException {
    }

    public boolean wasNull() throws SQLException {
        // Always false; a null date shows instead through getDate and getTimestamp returning null.
        return false;
    }

	public double getDouble(int columnIndex) throws SQLException {
    	try {
            DictionaryValue value = getValueFromRow(columnIndex);
            return value.asNumber();
		} catch (TplException e) {
			e.printStackTrace();
			throw new SQLException();
		}
	}

    public boolean getBoolean(int columnIndex) throws SQLException {
        // Returns false without reading the row.
        return false;
    }

    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        return null;
    }

    public Reader getCharacterStream(int columnIndex) throws SQLException {
        return null;
    }

    public Blob getBlob(int i) throws SQLException {
        return null;
    }

    public Clob getClob(int i) throws SQLException {
        return null;
    }

    public Date getDate(int columnIndex) throws SQLException {
    	try {
            DictionaryValue value = getValueFromRow(columnIndex);
			// A null value maps to a null Date instead of being converted.
			if (value.isNull()) return null;
			return new Date( value.asDate().getTime() );
		} catch (TplException e) {
			e.printStackTrace();
			throw new SQLException();
		}
    }

    public ResultSetMetaData getMetaData() throws SQLException {
        return null;
    }

    public Time getTime(int columnIndex) throws SQLException {
        return null;
    }

    /**
     * As with the other getters, a TplException here is printed and an SQLException is thrown.
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        // Reading the row throws no TplException, so only the date conversion below sits inside
        // the try.
        DictionaryValue value = getValueFromRow(columnIndex);
    	java.util.Date date = null;
        Timestamp result = null;
    	try {
            date = value.asDate();
            // A null date from asDate leaves the result null.
            if( date != null )
            	result = new Timestamp( date.getTime() );
		} catch (TplException e) {
			e.printStackTrace();
			throw new SQLException();
		}
		return result;
    }

}
