/*
 * Runs REMOVE_CURRENT, which deletes the current row of the table named by parameter 0, identified
 * by that table's ROWID dictionary item. If the dictionary holds a loaded memory table of that
 * name, the row is removed from it using the ROWID's DictionaryValue. Otherwise a parameterised
 * DELETE is prepared on the context's JDBC connection, bound to the ROWID as a plain object, and
 * executed. Both paths look up ROWID through getDictionaryRowID, so an unknown table fails with a
 * TplException before anything is removed.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Executes the REMOVE_CURRENT function.
 * 
 * 
 */
public class RemoveCurrent extends DatabaseCallStatement {
	private static final String STATEMENT_NAME = "REMOVE_CURRENT";
	
	private static final String ROW_ID_FIELD = "ROWID";
	
	public RemoveCurrent() {
		super(STATEMENT_NAME);
	}
	
	public void execute(ITplContext context) throws TplException {
        // Get the table reference
        String tableName = getParamAsString(context, 0);
        
        Dictionary dictionary = context.getDictionary();
        
        MemoryTable table = dictionary.getMemoryTable(tableName);
        
        if(table != null) {
        	removeCurrentFromMemoryTable(tableName, dictionary, table);
        } else {
        	removeCurrentFromDatabaseTable(context, tableName);
        }
        
	}

	/**
	 * The ROWID is read before the statement is prepared, so a missing ROWID item stops the call
	 * without touching the connection. SQL failures are rethrown as TplExceptions, and the
	 * statement is closed in finally.
	 */
	private void removeCurrentFromDatabaseTable(ITplContext context,
			String tableName) throws TplException {
		Object rowID = getRowID(tableName, context);

		Connection connection = context.getJdbcConnection();
		
		PreparedStatement removeStatement = null;
		
		try {
			String removeSQL = createRemoveSQL(tableName);

			removeStatement = connection.prepareStatement(removeSQL);

			removeStatement.setObject(1, rowID);

			removeStatement.executeUpdate();

		} catch (SQLException e) {
			String exceptionText = 
				"An exception was thrown while removing the current row for table '" +
				tableName + "'";
			
			throw createTplException(exceptionText, e);
		} finally {
			closeStatement(removeStatement);
		}
	}

	/**
	 * The memory table receives the DictionaryValue itself, whereas the database path binds the
	 * item's value as a plain object.
	 */
	private void removeCurrentFromMemoryTable(String tableName,
			Dictionary dictionary, MemoryTable table) throws TplException {
		DictionaryValue valueRowID = getDictionaryRowID(tableName, dictionary).getCurrentValue();
		
		table.removeCurrent(valueRowID);
	}

	private Object getRowID(String tableName, ITplContext context)
			throws TplException {
		Dictionary dictionary = context.getDictionary();

		IDictionaryItem item = getDictionaryRowID(tableName, dictionary);
		
		return item.getValueAsObject();		
	}

	/**
	 * Shared lookup of the table's ROWID item, used by both removal paths. A table with no ROWID
	 * item becomes a TplException naming the table.
	 */
	private IDictionaryItem getDictionaryRowID(String tableName,
			Dictionary dictionary) throws TplException {
		IDictionaryItem item = dictionary.getItem(tableName, ROW_ID_FIELD);
		
		if(item == null) {
			throw new TplException("Error: Called remove current with invalid table reference '" 
					+ tableName + "'");
		}
		
		return item;
	}
	
	/**
	 * For table ORDERS this yields DELETE FROM ORDERS WHERE ORDERS.ROWID = ?. The table name is
	 * concatenated as given; only the row id is bound.
	 */
	private String createRemoveSQL(String tableName) {
		return 
			"DELETE FROM " + tableName + " WHERE " + tableName + '.'
			+ ROW_ID_FIELD + " = ?";
	}
}
