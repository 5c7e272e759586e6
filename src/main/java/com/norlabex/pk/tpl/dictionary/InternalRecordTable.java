package com.norlabex.pk.tpl.dictionary;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;

import java.util.HashMap;
import java.util.Map;

/**
 * This is an internal table that is aligned against a Record.  It appears
 * as a table from the outside, but all of the underlying table values
 * actually come from fields in an ECMAScript Record.
 * 
 *
 */
public class InternalRecordTable implements IInternalTable
{
    /** Map mapping fields to their dictionary item. */
    private Map m_items = new HashMap();
    
    /** The name of this table. */
    private String m_tableName;
    
    /**
     * The table takes the record definition's name and holds one DictionaryItem per instance
     * field. A definition without instance fields gives an empty table.
     */
    public InternalRecordTable( RecordDefinitionPrototype record, Dictionary dictionary )
    {
        RecordDefinition definition = (RecordDefinition) record.getTypeDefinition();
        m_tableName = definition.getName();
        
        RecordDefinition.InstanceFields instanceFields = definition.getInstanceFields();
        if( instanceFields != null )
        {
            FieldDefinition[] fields = instanceFields.getFields();
            for( int i = 0; i < fields.length; ++i )
            {
                // i must be the field's position in getFields(), since the item reads and writes
                // the record at that index.
                insertFieldIntoRecord( dictionary, record, fields[i], i );
            }
        }
    }

    private void insertFieldIntoRecord( Dictionary dictionary, RecordDefinitionPrototype record, FieldDefinition fieldDefinition, int i )
    {
        IDictionaryItem item = new DictionaryItem( fieldDefinition, dictionary );
        // Keys are upper-cased. Field names that differ only in case share a key, and the later
        // field's item replaces the earlier one.
        m_items.put( fieldDefinition.getName().toUpperCase(), item );
        item.align( record, i );
    }
    
    /**
     * @see IInternalTable.getItem
     */
    public IDictionaryItem getItem( String fieldName )
    {
        return (IDictionaryItem) m_items.get( fieldName.toUpperCase() );
    }

    /**
     * @see IInternalTable.getName
     */
    public String getName()
    {
        return m_tableName;
    }
    
    /**
     * @see IInternalTable.getMap
     */
    public Map getMap()
    {
        return m_items;
    }
}
