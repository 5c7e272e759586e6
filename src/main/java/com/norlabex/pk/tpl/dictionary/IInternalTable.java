package com.norlabex.pk.tpl.dictionary;

import java.util.Map;

/**
 * Interface that all tables in the dictionary must support.  This is used
 * to allow both simple internal tables and tables aligned against records
 * to be treated the same by the Dictionary.
 * 
 *
 */
public interface IInternalTable
{
    /**
     * Both implementations upper-case the name, so lookup ignores case.
     */
    public IDictionaryItem getItem( String fieldName );
    
    public String getName();
    
    /**
     * The returned map is the table's own, keyed by upper-cased field name; changing it changes
     * the table.
     */
    public Map getMap();
}
