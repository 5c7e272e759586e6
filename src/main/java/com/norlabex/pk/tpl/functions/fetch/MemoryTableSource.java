/*
 * Data source over a MemoryTable: each fetch definition gets a
 * MemoryTablePreparedStatementForFetch sharing this source's table, context and FetchData.
 */
package com.norlabex.pk.tpl.functions.fetch;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;

public class MemoryTableSource extends AbstractTableSource {

	public MemoryTableSource(ITplContext context, FetchData data,
			MemoryTable table) {
		super(context, data, table);
	}

	public IGTPreparedStatement createPreparedStatementForFetch(
			Fetch newFetchDefinition) {
		return new MemoryTablePreparedStatementForFetch( m_table, m_context, m_fetchData, newFetchDefinition );
	}

}//	Class MemoryTableSource
