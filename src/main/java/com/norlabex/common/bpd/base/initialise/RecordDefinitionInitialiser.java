package com.norlabex.common.bpd.base.initialise;

import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;

/**
 * The initialiser of records. A database object that is given no select of its own gets the
 * select of its table (the object's name) and its instance fields (the columns), in field order,
 * which is the order a found row is read back in: fields ID and NAME of PART give
 * "SELECT PART.ID, PART.NAME FROM PART".
 */
public class RecordDefinitionInitialiser extends Initialiser
{
    public void initialise(TypeDefinition typeDefinition) throws InitialisationException
    {
        super.initialise(typeDefinition);
        if (typeDefinition instanceof DatabaseObject && ((DatabaseObject) typeDefinition).getSelectString() == null
                && ((DatabaseObject) typeDefinition).getInstanceFields() != null)
        {
            DatabaseObject table = (DatabaseObject) typeDefinition;
            FieldDefinition[] fields = table.getInstanceFields().getFields();
            StringBuilder columns = new StringBuilder();
            for (int i = 0; fields != null && i < fields.length; i++)
            {
                columns.append(i > 0 ? ", " : "").append(table.getName()).append('.').append(fields[i].getName());
            }
            table.setSelectString("SELECT " + columns + " FROM " + table.getName());
        }
    }
}
