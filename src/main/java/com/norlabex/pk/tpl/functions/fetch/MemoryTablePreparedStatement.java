/*
 * Makes a MemoryTable usable as a prepared statement. The constructor picks one SQLExecutor:
 * PutExecutor inserts a row from the dictionary, UpdateExecutor applies UpdateData, and
 * RemoveWhereExecutor deletes matching rows. executeUpdate delegates to that executor and returns
 * its count. The executors are inner classes reading the enclosing m_table and m_context. This
 * class itself supports no queries; close does nothing and getMaxRows reports 0.
 */
package com.norlabex.pk.tpl.functions.fetch;

import com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTResultSet;
import com.norlabex.pk.tpl.dictionary.DictionaryItem;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.functions.SimpleWhereCondition;
import com.norlabex.pk.tpl.functions.UpdateData;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

public class MemoryTablePreparedStatement implements IGTPreparedStatement {

	MemoryTable m_table;
	ITplContext m_context;

	public MemoryTablePreparedStatement(MemoryTable table, ITplContext context) {
		m_table = table;
		m_context = context;
		// Field initializers, including the null given to m_SQLExecutor at its declaration, run
		// before this body, so this assignment stands.
		m_SQLExecutor = new PutExecutor();
	}
    
    private SQLExecutor m_SQLExecutor = null;

    public IGTResultSet executeQuery() throws SQLException {
        // Querying needs fetch data and is provided by MemoryTablePreparedStatementForFetch.
        throw new UnsupportedOperationException();
    }

	public MemoryTablePreparedStatement(MemoryTable memoryTable, ITplContext context, UpdateData updateData) {
		m_context = context;
		m_table = memoryTable;
		m_SQLExecutor = new UpdateExecutor( updateData );
	}

	public MemoryTablePreparedStatement(MemoryTable memoryTable, ITplContext context, SimpleWhereCondition whereCondition) {
		m_context = context;
		m_table = memoryTable;
		m_SQLExecutor = new RemoveWhereExecutor( whereCondition );
	}

	public int executeUpdate() throws SQLException {
		return m_SQLExecutor.executeQuery();
	}

    public void close() throws SQLException {
    }

    public int getMaxRows() throws SQLException {
        return 0;
    }

	/**
	 * Builds one row from the dictionary fields of the table with the same name. ROWID flows the
	 * other way: the new row's ROWID is copied into the dictionary. The row is added only if every
	 * field succeeds, and 1 is returned only then; otherwise an SQLException is thrown.
	 */
	public class PutExecutor implements SQLExecutor {

		public int executeQuery() throws SQLException {
			// The dictionary table sharing the memory table's name supplies the field names, one
			// per map key, and the values of the new row.
			Map dictTable = m_context.getDictionary().getTable( m_table.getName() );
			Iterator fields = dictTable.keySet().iterator();
			MemoryTable.MemoryTableRow row = m_table.createRow();
			try {
				while (fields.hasNext()) {
					String fieldName = (String) fields.next();
					setFieldFromDictionary(dictTable, fieldName, row);
				}
				m_table.addRow(row);
			} catch (TplException e) {
                // This should have worked
				e.logNotExpected();
				throw new SQLException(e.getMessage());
			}
		    return 1;
		}

		private void setFieldFromDictionary(Map dictTable, String fieldName, MemoryTable.MemoryTableRow row) 
            throws TplException {
			DictionaryItem item = (DictionaryItem) dictTable.get( fieldName );
			// Special handling for ROWID Column
			if (!fieldName.equals("ROWID") ) {
                row.setValue(fieldName, item.getCurrentValue());
            } else {
                DictionaryValue rowId = row.getValue(fieldName);
                item.setValue(rowId.asObject());
            }

		}
		
	}

	public class UpdateExecutor implements SQLExecutor {
		
		private final UpdateData m_updateData;

		public UpdateExecutor( UpdateData updateData ){
			m_updateData = updateData;
		}
		
		public int executeQuery() throws SQLException {
			try {
				// doUpdate's return value is passed on as the count of affected rows; a
				// TplException becomes an SQLException with the same message.
				return m_updateData.doUpdate( m_table, m_context );
			} catch (TplException e) {
				throw new SQLException(e.getMessage());
			}
		}

	}
	
	public class RemoveWhereExecutor implements SQLExecutor {
		private final SimpleWhereCondition m_whereCondition;

		public RemoveWhereExecutor(SimpleWhereCondition whereCondition){
			m_whereCondition = whereCondition;		
		}
		
		public int executeQuery() throws SQLException {
			// removeWhere's result is returned directly as the update count.
			return m_table.removeWhere( m_whereCondition, m_context );
		}
	}

	/**
	 * Strategy behind executeUpdate; each implementation returns the number of rows affected.
	 */
	public interface SQLExecutor {
		int executeQuery() throws SQLException;
	}
}//	MemoryTablePreparedStatement
