/*
 * Data source that answers each fetch with a new BrokerTablePreparedStatement, built from this
 * source's table, context and fetch data.
 */
package com.norlabex.pk.tpl.functions.fetch;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;

/** 
 *  Table source whose rows are obtained through broker message requests.
 */
public class BrokerTableSource extends AbstractTableSource
{
    public BrokerTableSource(ITplContext context, FetchData fetchData, MemoryTable table)
    {
        super(context, fetchData, table);
    }
    
    /** 
     * @see com.norlabex.pk.tpl.functions.fetch.AbstractTableSource#createPreparedStatementForFetch(com.norlabex.common.bpd.base.Fetch)
     */
    public IGTPreparedStatement createPreparedStatementForFetch(Fetch fetchDefinition)
    {
        // The narrowed fetch definition is not passed on; the statement works from the fetch data
        // given at construction.
        return new BrokerTablePreparedStatement(m_table, m_context, m_fetchData);
    }
}
