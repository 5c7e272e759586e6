/*
 * Walks every field selection in the Fetch definition behind a FetchPrototype and, for each
 * required field of each selection, looks up the dictionary item by the selection's table name and
 * the field name. The item, both names and the caller's data object are handed to action, which
 * subclasses implement. Calls run in selection order, then in field order within a selection.
 */
package com.norlabex.pk.tpl.dictionary;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.bpd.base.RequiredField;
import com.norlabex.common.bpd.base.util.FieldSelectionUtil;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.types.TplException;

public abstract class FieldSelectionVisitor 
{
    public void visit( Dictionary dictionary, FetchPrototype fetch, Object data ) throws TplException 
    {
        Fetch fetchDefinition = (Fetch) fetch.getTypeDefinition();
        FieldSelection[] fieldSelections = fetchDefinition.getFieldSelections();
        
        for( int selection = 0; selection < fieldSelections.length; selection++ ) 
        {
            FieldSelection fieldSelection = fieldSelections[selection];
            
            RequiredField[] fields = fieldSelection.getRequiredFields();
            for( int field = 0; field < fields.length; field++ )
            {
                String fieldName = fields[field].getName();
                // The table name depends only on the selection, so every field in one selection is
                // looked up under the same table.
                String tableName = FieldSelectionUtil.getTableName(fieldSelection);
                IDictionaryItem item = dictionary.getItem( tableName, fieldName );
                action( item, tableName, fieldName, data );
            }
        }
    }

    /**
     * Receives whatever dictionary.getItem returned, and the same data object that was given to
     * visit.
     */
    public abstract void action( IDictionaryItem item, String parentTable, String field, Object data );
}
