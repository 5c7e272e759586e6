/*
 * Adds querying to the memory-table statement. executeQuery hands the table, context and fetch
 * definition to FetchData.doQuery and wraps the resulting rows in a TplResultSet. A TplException
 * becomes an SQLException with the same message. The super constructor still installs PutExecutor
 * for executeUpdate.
 */
package com.norlabex.pk.tpl.functions.fetch;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTResultSet;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.SQLException;
import java.util.List;

public class MemoryTablePreparedStatementForFetch extends MemoryTablePreparedStatement {

	private FetchData m_fetchData = null;
	private final Fetch m_fetchDefinition;

	public MemoryTablePreparedStatementForFetch(MemoryTable table,
			ITplContext context, FetchData data, Fetch fetchDefinition ) {
		super(table, context);
		m_fetchData = data;
		m_fetchDefinition = fetchDefinition;  
	}

    public IGTResultSet executeQuery() throws SQLException {
        List values;
        try {
            values = m_fetchData.doQuery( m_table, m_context, m_fetchDefinition );
        } catch (TplException e) {
            throw new SQLException(e.getMessage());
        }
        return new TplResultSet( values );
    }

}
