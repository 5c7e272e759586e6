/*
 * Deletes the rows that match a simple where condition from the condition's first table. If the
 * dictionary holds a memory table by that name, the delete runs against it through a memory-table
 * statement. Otherwise DELETE SQL text is built with placeholders and prepared through the
 * context. Both paths are run through the same executeUpdate call, and the affected row count is
 * stored in SYSTEM.DB_RETURN. The statement is closed in finally whether the update succeeds or
 * throws.
 */
package com.norlabex.pk.tpl.types;

import com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement;
import com.norlabex.pk.ecmas.extensions.jdbc.PreparedStatementWrapper;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.functions.SimpleWhereCondition;
import com.norlabex.pk.tpl.functions.fetch.MemoryTablePreparedStatement;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

import java.sql.SQLException;

/**
 * Implements the REMOVE statement
 */
public class RemoveStatement extends NonloggingStatement
{
	private final SimpleWhereCondition m_condition;

	/**
	 * Creates a RemoveStatement using the supplied condition
	 * @param condition -- the WhereCondition to be used
	 */
	public RemoveStatement(SimpleWhereCondition condition)
	{
		m_condition = condition;
	}

	public void execute(ITplContext context) throws TplException
	{

		String table = m_condition.getFirstTable();

		IGTPreparedStatement statement = null;
		try
		{
			MemoryTable memTable = context.getDictionary().getMemoryTable(table);
			if (memTable != null)
			{
				statement = new MemoryTablePreparedStatement(memTable, context, m_condition);
			}
			else
			{
				PlaceholderString buffer = createPlaceholderString(context);
				statement = PreparedStatementWrapper.wrap(context.getPreparedStatement(buffer));
			}

			// The row count goes to SYSTEM.DB_RETURN so the script can read how many rows were
			// removed.
			int result = statement.executeUpdate();
			IDictionaryItem dbReturnItem = context.getDictionary().getItem("SYSTEM", "DB_RETURN");
			dbReturnItem.setValue(result);
		}
		catch (SQLException e)
		{
			// SQL errors are wrapped with the table name; closing still runs in finally.
			throw createTplException("REMOVE failed with exception when accessing " + table, e);
		}
		finally
		{
			closeStatement(statement, "REMOVE"); //$NON-NLS-1$
		}
	}

	/**
	 * Builds, for example, DELETE FROM ORDERS WHERE followed by the condition's fetch text and its
	 * placeholders; only the first table of the condition is used.
	 */
	private PlaceholderString createPlaceholderString(ITplContext context) throws TplException
	{
		PlaceholderString buffer = new PlaceholderString();
		buffer.append("DELETE FROM ").append(m_condition.getFirstTable());
		buffer.append(" WHERE ");
		buffer.concatenate(m_condition.toFetchCondition(context));
		return buffer;
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("REMOVE WHERE "); //$NON-NLS-1$
		buffer.append(m_condition.toString());
		return (buffer.toString());
	}

}
