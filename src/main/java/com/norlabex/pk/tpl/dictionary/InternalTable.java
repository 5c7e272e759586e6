package com.norlabex.pk.tpl.dictionary;

import java.util.HashMap;
import java.util.Map;

/**
 * This is an implementation of an internal table for the dictionary.
 * 
 *
 */
public class InternalTable implements IInternalTable
{
    private Map m_fields = new HashMap();
    
    /** The name of this table. */
    private String m_name;

    /**
     * Constructs a new InternalTable with the given name.
     * 
     * @param tableName the name of this new table.
     */
    public InternalTable( String tableName )
    {
        m_name = tableName;
    }
    
    public void addField( String fieldName, IDictionaryItem item )
    {
        // The name is upper-cased so lookups ignore case. Adding the same name again replaces the
        // earlier item.
        m_fields.put( fieldName.toUpperCase(), item );
    }

    /**
     * @see IInternalTable.getItem
     */
    public IDictionaryItem getItem( String fieldName )
    {
        // Returns null for a field that was never added.
        return (IDictionaryItem) m_fields.get( fieldName.toUpperCase() );
    }
    
    /**
     * @see IInternalTable.getName
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * @see IInternalTable.getMap
     */
    public Map getMap()
    {
        return m_fields;
    }
}
