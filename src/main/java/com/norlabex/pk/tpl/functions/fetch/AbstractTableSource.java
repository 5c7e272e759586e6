/*
 * Base for data sources that serve one named memory table as part of a fetch. createFetchPrototype
 * narrows the caller's fetch definition to the field selection whose table name equals this
 * table's name. It then builds a new FetchConstructor for that narrowed definition and hands it a
 * prepared statement from the subclass hook createPreparedStatementForFetch. Subclasses decide
 * where the rows come from; the base keeps the context, fetch data and table they need.
 */
package com.norlabex.pk.tpl.functions.fetch;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.bpd.base.util.FieldSelectionUtil;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public abstract class AbstractTableSource implements IDataSource {
    /**
     * Taken from the table at construction and matched against the table name of each field
     * selection.
     */
    private final String m_name;

    protected ITplContext m_context;
    protected final MemoryTable m_table;
    protected final FetchData m_fetchData;

    public AbstractTableSource(ITplContext context, FetchData fetchData, MemoryTable table) {
        m_context = context;
        m_fetchData = fetchData;
        m_table = table;
        m_name = table.getName();
    }

    public abstract IGTPreparedStatement createPreparedStatementForFetch(Fetch fetchDefinition);
    
    /**
     * @see IDataSource#createFetchPrototype(com.norlabex.common.bpd.base.Fetch, com.norlabex.pk.ecmas.extensions.jdbc.FetchConstructor, com.norlabex.pk.tpl.interfaces.ITplContext)
     */
    public FetchPrototype createFetchPrototype(
        Fetch fetchDefinition,
        FetchConstructor fetchConstructor,
        ITplContext context)
        throws EcmaScriptException {
        try {
            Fetch newFetchDefinition = createSubFetchDefinition(fetchDefinition);

            // A fresh constructor bound to the narrowed definition builds the prototype, with the
            // evaluator's implementation type taken from the stored context.
            FetchConstructor newCons =
                new FetchConstructor(
                    null,
                    m_context.getEvaluator().getImplementationType(),
                    null,
                    newFetchDefinition);

            // The subclass hook receives the narrowed definition, not the caller's original one.
            IGTPreparedStatement statement = createPreparedStatementForFetch(newFetchDefinition);

            return
                (FetchPrototype) newCons.doTplConstruct(
                    statement, newFetchDefinition);
        } catch (TplException e) {
            // On TplException the stack trace is printed and the error is passed on to the
            // caller.
            e.printStackTrace();
            throw e;
        }
    }

    private Fetch createSubFetchDefinition(Fetch fetchDefinition) {
        FieldSelection fieldSelection = getFieldSelection(fetchDefinition);

        Fetch newFetchDefinition = new Fetch();
        newFetchDefinition.copyFrom(fetchDefinition);
        newFetchDefinition.setFieldSelections(
            new FieldSelection[] { fieldSelection });
        return newFetchDefinition;
    }

    private FieldSelection getFieldSelection(Fetch fetchDefinition) {
        FieldSelection fieldSelection = null;
        FieldSelection[] fieldSelections = fetchDefinition.getFieldSelections();
        // Every selection is checked, so if several match, the last one wins; if none match, the
        // result is null and the new fetch gets a one-element array holding null.
        for (int i = 0; i < fieldSelections.length; i++) {
            if (FieldSelectionUtil
                .getTableName(fieldSelections[i])
                .equals(m_name)) 
            {
                fieldSelection = fieldSelections[i];
            }
        }
        return fieldSelection;
    }
}
