package com.norlabex.common.bpd.base.initialise;

import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.RequiredField;
import com.norlabex.common.bpd.base.TypeDefinition;

/**
 * The initialiser of fetches: builds the select clause from the field selections. Each field
 * selection names a database object (its table) and lists the required fields (its columns), so a
 * fetch selecting ID and NAME of TABLE1 reads "SELECT TABLE1.ID, TABLE1.NAME FROM TABLE1". The
 * columns come in selection order, which is the order FetchPrototype reads them back in.
 */
public class FetchInitialiser extends ObjectDefinitionInitialiser
{
    public void initialise(TypeDefinition typeDefinition) throws InitialisationException
    {
        super.initialise(typeDefinition);
        Fetch fetch = (Fetch) typeDefinition;
        StringBuilder columns = new StringBuilder();
        StringBuilder tables = new StringBuilder();
        addColumnsAndTables(fetch, columns, tables);
        fetch.setColumns(columns.toString());
        fetch.setTables(tables.toString());
        fetch.setSelectString(assembleSelectString(fetch, columns.toString(), tables.toString()));
    }

    /**
     * Appends "TABLE.COLUMN" for each required field and each table once, comma separated.
     *
     * @throws InitialisationException when a field selection names no table
     */
    public static void addColumnsAndTables(Fetch fetch, StringBuilder columns, StringBuilder tables) throws InitialisationException
    {
        for (int i = 0; i < fetch.getNumberFieldSelections(); i++)
        {
            FieldSelection selection = fetch.getFieldSelection(i);
            RecordDefinition table = selection.getRecordDefinition();
            if (table == null && selection.getName() != null)
            {
                // A selection read from a definition document names its database object, and each
                // required field is found by name among the object's fields.
                TypeDefinition found = Locator.getInstance().findScopedType(fetch, selection.getName());
                if (found instanceof DatabaseObject)
                {
                    selection.setObject((DatabaseObject) found);
                    table = (DatabaseObject) found;
                    for (int j = 0; j < selection.getNumberRequiredFields(); j++)
                    {
                        RequiredField field = selection.getRequiredField(j);
                        field.setFieldIndex(Locator.findInstanceAttributeIndex(table, field.getName()));
                    }
                }
            }
            String tableName = table != null ? table.getName() : selection.getName();
            if (tableName == null || tableName.length() == 0)
            {
                throw new InitialisationException("Field selection " + i + " of fetch [" + Locator.getTypeDefinitionAddress(fetch) + "] names no table");
            }
            if (!(", " + tables + ", ").contains(", " + tableName + ", "))
            {
                if (tables.length() > 0)
                {
                    tables.append(", ");
                }
                tables.append(tableName);
            }
            for (int j = 0; j < selection.getNumberRequiredFields(); j++)
            {
                RequiredField field = selection.getRequiredField(j);
                if (columns.length() > 0)
                {
                    columns.append(", ");
                }
                columns.append(tableName).append('.').append(field.getName());
            }
        }
    }

    public static String assembleSelectString(Fetch fetch, String columns, String tables)
    {
        return "SELECT " + columns + " FROM " + tables;
    }
}
