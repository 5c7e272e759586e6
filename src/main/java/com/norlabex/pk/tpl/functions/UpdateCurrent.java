/*
 * Implements the UPDATE_CURRENT statement, which writes the dictionary's current field values back
 * to one row of a table. execute reads the table name from the first parameter. If the dictionary
 * holds a memory table of that name, that table updates its own current row. Otherwise an SQL
 * UPDATE with placeholders is built over the dictionary fields of that table, keyed by the current
 * ROWID, and run through the context's prepared statement. setupPlaceholderString and
 * addFieldToBuffer append text and placeholder values in matching order, so each "?" lines up with
 * the value added alongside it.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.FieldIterator;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class UpdateCurrent extends DatabaseCallStatement
{
    
    public UpdateCurrent()
    {
        super("UPDATE_CURRENT");
    }

    /** 
     * @see com.norlabex.pk.tpl.interfaces.ITplStatement#execute(com.norlabex.pk.tpl.interfaces.ITplContext)
     */
    public void execute(ITplContext context) throws TplException
    {
        String tableName = getParamAsString(context, 0);
        MemoryTable table = context.getDictionary().getMemoryTable(tableName);
        // A memory table takes precedence over a database table of the same name; SQL is issued
        // only when this lookup returns null.
        if(table != null) {
            table.updateCurrentRow(context);
        } else { // assume table name refers to a database table
            PlaceholderString buffer = new PlaceholderString();
            setupPlaceholderString(tableName, buffer, context.getDictionary());
            PreparedStatement statement = null;
            try {
                statement = context.getPreparedStatement(buffer);
                statement.executeUpdate();
            }
            catch (SQLException e) {
                // SQL failures are rethrown as TplException naming the table; the finally block
                // still runs, passing null to closeStatement if preparing the statement threw.
                throw createTplException("UPDATE_CURRENT of "+tableName+" failed with exception", e);
            }
            finally {
                closeStatement(statement);
            }
        }
    }

    /**
     * Builds an UPDATE statement setting every field of the table, restricted to the current ROWID.
     */
    private void setupPlaceholderString(String tableName, PlaceholderString buffer, Dictionary dictionary)
            throws TplException {
        buffer.append("UPDATE ").append(tableName).append(" SET ");
        Map table = dictionary.getTable(tableName);
	Iterator fields = new FieldIterator(table.keySet().iterator());
        // The first field is appended before the loop so that ", " only goes between fields;
        // next() is called here unconditionally, so the table is expected to yield at least one
        // field.
        addFieldToBuffer(tableName, buffer, table, fields);
        while(fields.hasNext()) {
            buffer.append(", ");
            addFieldToBuffer(tableName, buffer, table, fields);
        }
        // The ROWID value is added last to match the final "?". For fields A and B from the
        // iterator, this gives "UPDATE T SET A = ?, B = ? WHERE ROWID = ?" with three values in
        // that order.
        buffer.append(" WHERE ROWID = ?");
        buffer.addPlaceholder(dictionary.getItem(tableName, "ROWID").getCurrentValue(), 
        		new DictionaryName(tableName, "ROWID"));
    }

    private void addFieldToBuffer(String tableName, PlaceholderString buffer, Map table, Iterator fields) {
        String fieldName = (String) fields.next();
        buffer.append(fieldName).append(" = ?");
        IDictionaryItem item = (IDictionaryItem) table.get(fieldName); 
        buffer.addPlaceholder(item.getCurrentValue(), 
        		new DictionaryName(tableName, fieldName));
    }
}
