/*
 * Runs a parsed FETCH statement and stores the resulting list in the dictionary. execute checks
 * that fields were given and resolves m_fetchName in the current scope to a session fetch
 * constructor. It then builds one fetch per data source that m_data yields, joins them, sorts the
 * result and positions it at its first row. Finally it stores the list under the evaluated list
 * name, either kept or stacked, and sets the list status and count. The parser's setters must run
 * first; m_data holds the fields, conditions, ordering, distinct and count flags, which both
 * execution and the toString rebuilding of the FETCH text read.
 */
package com.norlabex.pk.tpl.functions.fetch;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.tpl.parser.interfaces.IFetchStatement;
import com.norlabex.common.tpl.parser.interfaces.IParsedCondition;
import com.norlabex.common.tpl.parser.interfaces.IParsedValue;
import com.norlabex.common.tpl.parser.interfaces.IParsedWhereCondition;
import com.norlabex.common.tpl.parser.interfaces.ISortArgList;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.ecmas.Finder;
import com.norlabex.pk.tpl.functions.IHasFieldList;
import com.norlabex.pk.tpl.functions.IWhereCondition;
import com.norlabex.pk.tpl.functions.SqlWhereCondition;
import com.norlabex.pk.tpl.functions.TplSortArgList;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.NonloggingStatement;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.ICondition;

import java.sql.SQLException;
import java.util.List;

public class FetchStatement extends NonloggingStatement implements
        IFetchStatement, IHasFieldList {

    private IValue m_name = null;

    private boolean m_keep = false;

    private String m_fetchName;
    
    private final FetchData m_data = new FetchData();

	public void execute(ITplContext context) throws TplException {
        // An empty field list is rejected before any scope lookup or database work.
        if (m_data.m_fields.isEmpty())
            throw new TplException("Must specify at least one table in fetch.");

        try {
            FetchConstructor fetchConstructor = getConstructor(context);
            // A definition that does not resolve to a constructor is reported with the current
            // scope and procedure names, so the failing lookup can be located.
            if (fetchConstructor == null)
                throw new TplException("Could not find fetch " + m_fetchName
                        + " in scope "
                        + context.getCurrentTplScopingContext().getIdentifiableName()
                        + ":" + context.getCurrentProcedureName());
            FetchPrototype fetchPrototype = executeFetch(context, fetchConstructor);
            addFetchToDictionary(context, fetchPrototype);
        } catch (SQLException re) {
			// The SQL error's message and cause are kept in the TplException.
			throw createTplException(re.getMessage(), re);
		} catch (TplException tple) {
            // TplExceptions raised inside the try are passed on as they are, not wrapped again.
            throw tple;
        } catch (EcmaScriptException ee) {
            throw createTplException(ee);
        }
	}

    private FetchPrototype executeFetch(ITplContext context,
            FetchConstructor fetchConstructor) throws SQLException, EcmaScriptException {
        DataSources dataSources = m_data.getDataSources(context, fetchConstructor);
        List fetches = dataSources.getListOfFetches(fetchConstructor, context);
        FetchPrototype fetchPrototype = joinFetches(context, fetches, fetchConstructor);
        // Sorting happens after the join, so the order-by applies to the combined rows.
        executeOrderBy(fetchPrototype);
        return fetchPrototype;
    }

    protected void executeOrderBy(FetchPrototype theFetch) {
        theFetch.sort(m_data.m_orderString.getArgs());
        // Only a non-empty list gets its current item set to row 0; an empty result is left with
        // no current item.
        if (theFetch.size() > 0)
        	theFetch.setCurrentItem(0);
    }

    private FetchPrototype joinFetches(ITplContext context, List fetches,
            FetchConstructor fetchConstructor) throws EcmaScriptException {
        // The joiner receives the evaluator's implementation type along with the constructor and
        // the per-source fetches.
        FetchJoiner joiner = new FetchJoiner(fetchConstructor, fetches, context.getEvaluator().getImplementationType());
        return joiner.joinFetches();
    }

    protected void addFetchToDictionary(ITplContext context,
            FetchPrototype fetchPrototype) throws TplException {
        Dictionary dictionary = context.getDictionary();
        // m_keep, shown as "AND KEEP" in the statement text, selects keepFetch instead of
        // stackFetch.
        if (m_keep)
            dictionary.keepFetch(getName(context), fetchPrototype);
        else
            dictionary.stackFetch(getName(context), fetchPrototype);
        // Status and count are written only after the list is stored under its name, because the
        // count is set from that name.
        setStatusCodes(context, fetchPrototype);
    }

    private void setStatusCodes(ITplContext context, FetchPrototype fetchPrototype) throws TplException {
        // For example, a joined fetch of 3 rows gives status 1, and an empty one gives 0.
        int status = 1;
        if (fetchPrototype.size() == 0)
            status = 0;
        Dictionary dictionary = context.getDictionary();
        dictionary.setListStatus(status);
        dictionary.setListCount(getName(context));
    }

    private FetchConstructor getConstructor(ITplContext context)
            throws EcmaScriptException {
        IEcmascriptInterpreter evaluator = context.getEvaluator();
        Fetch fetchDefinition = 
        	(Fetch) Finder.getTypeInCurrentScope(context, m_fetchName);
        return (FetchConstructor) evaluator.lookupSessionType(fetchDefinition);
    }
    
    public String toString() {
    	StringBuffer ret = new StringBuffer( 64 );
    	addFetchString( ret );
        addConditionString(ret);
        addJoinConditionString(ret);
        ret.append(createOrderByString());
    	return ret.toString();
    }

	private void addFetchString(StringBuffer ret) {
		ret.append( "FETCH ")
            .append(m_data.m_distinct ? "DISTINCT " : "" )
            .append( "AS ").append( m_name.toString() ).append(' ');
        ret.append( m_keep ? "AND KEEP " : "");
        ret.append(m_data.sqlStringFromFields());
	}

    private void addConditionString(StringBuffer ret) {
        if (m_data.m_condition != null) ret.append(" WHERE ").append(m_data.m_condition.toString());
    }

    private void addJoinConditionString(StringBuffer ret) {
        if (m_data.m_joinCondition != null) ret.append(" JOIN WHERE ").append(m_data.m_joinCondition.toString());
    }

    /**
     * Used only by getAsStringWithContext, so that an SQL where condition can be rendered with the
     * runtime context.
     */
    private void addConditionString(StringBuffer ret, ITplContext context) {
        if (m_data.m_condition != null) {
            ret.append(" WHERE ");
            if (m_data.m_condition instanceof SqlWhereCondition) {
                SqlWhereCondition sqlWhereCondition = (SqlWhereCondition) m_data.m_condition;
                ret.append(sqlWhereCondition.getAsStringWithContext(context));
            } else {
                ret.append(m_data.m_condition.toString());
            }
        }
    }

    public String getAsStringWithContext(ITplContext context) {
        // Without an SqlWhereCondition, context-aware rendering would produce the same text as
        // toString, so that text is reused.
        if (m_data.m_condition == null || !(m_data.m_condition instanceof SqlWhereCondition))
            return toString();
        StringBuffer ret = new StringBuffer(64);
        addFetchString(ret);
        addConditionString(ret, context);
        addJoinConditionString(ret);
        ret.append(createOrderByString());
        return ret.toString();
    }

	private String createOrderByString() {
		// An empty sort list adds nothing; otherwise the sort text follows a single space.
		return m_data.m_orderString.size() == 0 ? "" : " " + m_data.m_orderString.toString();
	}

	public void setListName(IParsedValue name) {
		// The parser must pass an IValue implementation, or this cast throws a ClassCastException.
		m_name = (IValue) name;
	}

	public void setKeep(boolean keep) {
		m_keep = keep;
	}
	
	public void setCondition(IParsedWhereCondition condition){
		m_data.m_condition = (IWhereCondition) condition;
	}
	
	public void addField(Dictionary dictionary, String fieldname){
		// The name is split on a literal dot, so "ORDERS.ID" yields table ORDERS and field ID.
		// Parts after a second dot are ignored, and a name with no dot has no second element, so
		// indexing it throws.
		String[] tablefield = fieldname.split("\\.");
    	m_data.addField(dictionary, tablefield[0], tablefield[1] );
	}
	
	public void addOrderByString(String field, boolean descending)
	{
		m_data.m_orderString.addArg(field, descending);
	}

	public void setOrderString(ISortArgList sortArgList)
	{
		// Replaces the whole sort list, including any arguments already added through
		// addOrderByString.
		m_data.m_orderString = (TplSortArgList)sortArgList;
	}

    public void setFetchName(String fetchName) {
		m_fetchName = fetchName;
	}

    /**
     * Evaluates the list name on every call; a TplException is printed and rethrown.
     */
    private String getName(ITplContext context) throws TplException {
		try {
			return m_name.getDictionaryValue(context).asString();
		} catch (TplException e) {
			e.printStackTrace();
			throw e;
		}
	}

    public void setJoinCondition(IParsedCondition condition) {
		// The joiner condition must be an ICondition, and the where condition in setCondition an
		// IWhereCondition.
		m_data.m_joinCondition = (ICondition) condition;
    }

    /**
     * Sets the distinct for this Fetch.
     *
     */
	public void setDistinct(boolean distinct) {
        m_data.m_distinct = distinct;
	}

    /**
     * Sets the count for this Fetch.
     *
     */
	public void setCount(boolean count) {
        m_data.m_count = count;
	}

    public String getFetchName() {
        return m_fetchName;
    }

}
