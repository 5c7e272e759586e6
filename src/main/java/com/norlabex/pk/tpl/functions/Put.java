/*
 * Runs the PUT statement, which writes the current values of one table's dictionary items as a new
 * row. execute takes the table name from parameter 0 and asks createStatement for a statement. A
 * memory table loaded in the dictionary gets a MemoryTablePreparedStatement; any other table gets
 * an INSERT built by createSqlString and prepared through the context. The statement runs with
 * executeUpdate and is closed in finally whether or not the update succeeded, and SQLExceptions
 * become TplExceptions naming the table.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement;
import com.norlabex.pk.ecmas.extensions.jdbc.PreparedStatementWrapper;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.functions.fetch.MemoryTablePreparedStatement;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Executes the PUT function 
 * 
 *
 */
public class Put extends DatabaseCallStatement {

    public Put() {
        super("PUT");
    }

    public void execute(ITplContext context) throws TplException {
        String table = getParamAsString(context, 0);
        IGTPreparedStatement statement = null;
        
        try {
            {
                statement = createStatement(table, context);
                statement.executeUpdate();
            } 
            
        } catch (SQLException e) {
            throw createTplException("PUT of " + table + " failed with exception", e);
        } finally {
            closeStatement(statement);
        }
    }

    /**
     * Chooses the target by looking the name up among the dictionary's loaded memory tables first,
     * so a memory table with the same name as a database table takes priority.
     */
    private IGTPreparedStatement createStatement(String tableName, ITplContext context)
            throws SQLException, TplException {

        MemoryTable table = context.getDictionary().getMemoryTable(tableName);
        
        if(table != null) {
        	// We are PUTing to a memory table which is currently loaded
        	return new MemoryTablePreparedStatement(table, context);
        } else {
            PlaceholderString placeholderString = new PlaceholderString();
            createSqlString(tableName, context, placeholderString);            
            
            // The PlaceholderString carries both the SQL text and the values bound to its question
            // marks.
            PreparedStatement statement = context.getPreparedStatement(placeholderString);
    
            return PreparedStatementWrapper.wrap(statement);
        }
    }
    
    /**
     * Builds INSERT INTO t (f1,f2) VALUES (?,?) with one column and one placeholder per dictionary
     * field, in the map's iteration order. Each placeholder is bound to that field's current
     * value. Names and placeholders are added in the same loop, so column order always matches
     * bind order. For example, fields A and B of table T give INSERT INTO T (A,B) VALUES (?,?).
     */
    private void createSqlString(String tableName, ITplContext context, PlaceholderString sqlString) {
        StringBuffer namesString = new StringBuffer(32);
        
        sqlString.append("INSERT INTO ").append(tableName).append(" (");
        
        Map m = context.getDictionary().getTable(tableName);
        
        PlaceholderString valuesString = new PlaceholderString();
        
        // The separator starts empty so the first column and placeholder get no leading comma.
        String comma = "";
        Set entrySet = m.entrySet();
        for(Iterator iter = entrySet.iterator(); iter.hasNext();) {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            String fieldName = (String) mapEntry.getKey();
            
            // ROWID is left out of both the column list and the bound values.
            if(fieldName.equals("ROWID")) {
            	continue;
            }
            
            namesString.append(comma).append(fieldName);
            valuesString.append(comma + "?");
            
            IDictionaryItem item = (IDictionaryItem) mapEntry.getValue();
    
            valuesString.addPlaceholder(item.getCurrentValue(), new DictionaryName(tableName, fieldName));
            
            comma = ",";
        }
        
        sqlString.append(namesString.toString()).append(") VALUES (").append(valuesString).append(")");
    }
}
