package com.norlabex.pk.tpl.functions.fetch;

import FESI.Util.IAppendable;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTResultSet;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Memory-table statement whose query rows come from a broker message instead of the database.
 */
public class BrokerTablePreparedStatement extends MemoryTablePreparedStatement
{
    public static final String SPACE = " ";
    public static final String GT_SERVES = "GT_SERVES";
    public static final String ROW_DELIMETER = "\n";
    
    private final FetchData fetchData;

    public BrokerTablePreparedStatement(MemoryTable table, ITplContext context, FetchData fetchData)
    {
        super(table, context);
        this.fetchData = fetchData;
    }

    /** 
     * @see com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement#executeQuery()
     * Retrieves the rows through a broker message instead of querying the database.
     */
    public IGTResultSet executeQuery() throws SQLException
    {
        IBrokerSession brokerSession = m_context.getEvaluator().getKernelSession().getBrokerSession();
        String resultString = "";
        List resultList = new ArrayList();
        try
        {
            String parameterString = getParameterString();
            if (brokerSession != null)
            {
                // An empty reply leaves the row list empty.
                resultString = brokerSession.brokerMessage(6, parameterString);
                // check that result isn't empty
                if (!resultString.equals("")){
                    resultList = getTableRows(resultString);
                }
            }
            else
            {
                // Without a broker session the request is only logged, and an empty result set is
                // returned.
                ShipsLog.out.asError("Could not obtain a broker session, ignoring broker request");
            }
        }
        catch (GtBrokerException e)
        {
            // Broker and template errors are rethrown as SQLException carrying only their message.
            // The original exception is not attached as the cause.
            throw new SQLException(e.getMessage());
        }
        catch (TplException e)
        {
            throw new SQLException(e.getMessage());
        }    
        return new TplResultSet(resultList);
    }

    /*
     * Takes the resulting string from the broker session and splits it into TableRows
     * @param data the string representing the data returned from the broker
     * @return a list representing the full table of the returned data
     */
    private List getTableRows(String data) throws TplException{
        List resultList = new ArrayList();
        // StringTokenizer skips empty tokens, so blank lines and a trailing newline produce no
        // rows.
        StringTokenizer tokenizer = new StringTokenizer(data, ROW_DELIMETER);
        while (tokenizer.hasMoreTokens()) {
            // Each row is sized to the number of requested fields, not to the number of values in
            // the reply.
            resultList.add(createBrokerTableRow(tokenizer.nextToken(), fetchData.m_fields.size()));
        }
        return resultList;
    }
    
    /*
     * Finds the individual fields associated with this data and returns a BrokerTableRow
     * @param data the string representing a list of the returned fields 
     * @param fields an integer indicating the number of fields expected to be returned
     * @return a BrokerTableRow constructed from the given data and the given number of fields
     * @throws TplException
     */
    
    protected BrokerTableRow createBrokerTableRow(String data, int fields)
        throws TplException {
        return new BrokerTableRow(data, fields);
    }

    /** 
     * @return the table name without its first character, followed by the requested field names,
     *         separated by spaces
     */
    public String getParameterString()
    {
        List fields = fetchData.m_fields;
        
    	IAppendable fieldsString = AppendableFactory.createAppendable(fields.size(), 100);
        // The first character of the table name is dropped. For example, table "MORDERS" with
        // fields ID and QTY gives "ORDERS ID QTY".
        fieldsString.append(m_table.getName().substring(1));
        Iterator itr = fields.iterator();
        while(itr.hasNext()){
            fieldsString.append(SPACE);
            IDictionaryName value = (IDictionaryName)itr.next();
            fieldsString.append(value.getOriginalFieldName());
        }
        return fieldsString.toString();
    }
}
