package com.norlabex.pk.ecmas.extensions.jdbc;

/**
 * Columns to sort by, and the direction to sort
 */
public class SortArg 
{
    /**
     * Stays null when the two-argument constructor is used.
     */
    public String m_tableName = null;
    public String m_fieldName;
    public boolean m_descending = false;

    public SortArg( String fieldName, boolean descending )
    {
        m_fieldName = fieldName;
        m_descending = descending;
    }

    public SortArg( String tableName, String fieldName, boolean descending )
    {
        this( fieldName, descending );
        m_tableName = tableName;
    }

    /**
     * Renders as "table.field ASC" or "table.field DESC", e.g. "orders.id DESC"; without a table
     * name as "field ASC" or "field DESC".
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder( 32 );
        if ( m_tableName != null )
        {
            buffer.append( m_tableName ).append( '.' );
        }
        buffer.append( m_fieldName );
        buffer.append( ' ' ).append( m_descending ? "DESC" : "ASC" );
        return buffer.toString();
    }
}
