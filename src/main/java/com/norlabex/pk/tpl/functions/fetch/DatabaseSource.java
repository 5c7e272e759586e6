/*
 * Data source for database tables. It runs one prepared query, given as a placeholder string, and
 * covers the fetch's field selections for the table names it was given. createFetchPrototype
 * narrows the fetch definition with createNewFetch, prepares the statement through the context and
 * lets the passed FetchConstructor build the prototype. It returns the prototype only if it
 * reports success. The statement is closed in the finally block, whether the build succeeded or
 * threw.
 */
package com.norlabex.pk.tpl.functions.fetch;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.bpd.base.util.FieldSelectionUtil;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement;
import com.norlabex.pk.ecmas.extensions.jdbc.PreparedStatementWrapper;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;

public class DatabaseSource implements IDataSource
{

    /**
     * Table names whose field selections are kept; each selection's table name is checked with
     * contains.
     */
    private final Collection m_tableNames;
    private final PlaceholderString m_placeHolderString;

    public DatabaseSource(PlaceholderString placeHolderString, Collection tableNames)
    {
        m_placeHolderString = placeHolderString;
        m_tableNames = tableNames;
    }
    
    /** 
     * @see com.norlabex.pk.tpl.functions.fetch.IDataSource#createFetchPrototype(com.norlabex.common.bpd.base.Fetch, com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor, com.norlabex.pk.tpl.interfaces.ITplContext)
     */
    public FetchPrototype createFetchPrototype(Fetch fetchDefinition, FetchConstructor fetchConstructor, ITplContext context)
        throws SQLException, TplException
    {
        PreparedStatement statement = null;
        try {
            
            Fetch newFetchDefinition = createNewFetch(fetchDefinition);
            
            statement = context.getPreparedStatement(m_placeHolderString);
            FetchPrototype result = constructFetchPrototype(fetchConstructor, PreparedStatementWrapper.wrap(statement), newFetchDefinition);
    		// A prototype reporting failure becomes a TplException carrying its error description
    		// and status, in the form "Fetch failed: desc(status)".
    		if(result.success()) {
                return result;
    		}
    		throw new TplException("Fetch failed: "+result.getErrorDesc()+ "("+result.getErrorStatus()+")");
        } finally {
            // Closed on success as well, once the prototype has been built from it; null only if
            // preparing the statement failed.
            if(statement != null) {
                statement.close();
            }
        }
    }

    /**
     * Protected so that subclasses can change how the prototype is built from the statement and
     * the narrowed definition.
     */
    protected FetchPrototype constructFetchPrototype(
        FetchConstructor fetchConstructor,
        IGTPreparedStatement statement,
        Fetch newFetchDefinition)
        throws TplException {
        return (FetchPrototype) fetchConstructor.doTplConstruct(
        statement, newFetchDefinition);
    }

    /**
     * Copies the fetch definition, keeping only the field selections of this source's tables.
     */
    protected Fetch createNewFetch(Fetch fetchDefinition)
    {
        Fetch newFetchDefinition = new Fetch();
        newFetchDefinition.copyFrom(fetchDefinition);
        FieldSelection[] newFieldSelections = createNewFieldSelections(fetchDefinition.getFieldSelections());
        newFetchDefinition.setFieldSelections(newFieldSelections);
        return newFetchDefinition;
    }

    /**
     * The result holds exactly the matching selections, in their original order, with no null
     * slots.
     */
    private FieldSelection[] createNewFieldSelections(FieldSelection[] fieldSelections)
    {
        // Sized for the case where every selection matches, then trimmed to the count found. For
        // example, 4 selections with 2 matching give newIndex 2 and a two-element result.
        FieldSelection[] newFieldSelections = new FieldSelection[fieldSelections.length];
        int newIndex = 0;
        for(int i=0; i<fieldSelections.length; i++) {
            if(m_tableNames.contains(FieldSelectionUtil.getTableName(fieldSelections[i]))) {
                newFieldSelections[newIndex++] = fieldSelections[i];
            }
        }
        FieldSelection[] result = new FieldSelection[newIndex];
        System.arraycopy(newFieldSelections, 0, result, 0, newIndex);
        return result;
    }

}
