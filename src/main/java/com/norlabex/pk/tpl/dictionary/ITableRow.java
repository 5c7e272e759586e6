/*
 * A query row that exposes column values as dictionary values, by column or by table and column,
 * and can be compared with another row on key fields.
 */
package com.norlabex.pk.tpl.dictionary;

import com.norlabex.pk.tpl.functions.fetch.IQueryRow;

import java.util.List;

public interface ITableRow extends IQueryRow
{
    public DictionaryValue getValue( String table, String column );

    public DictionaryValue getValue( String column );
    
    public int getFieldCount();
    
    public Object clone() throws CloneNotSupportedException;

    boolean compareToRowUsingFields( ITableRow table2, List keys );
}
