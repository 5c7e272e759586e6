/*
 * Holds a parsed UPDATE: a list of assignment expressions plus an optional where condition,
 * applied either to an in-memory table or to a database table. doUpdate walks the memory table's
 * rows, tests each one against the condition and runs every expression on the rows that match.
 * getPreparedStatement instead returns a MemoryTablePreparedStatement when the dictionary has a
 * memory table of that name, or an SQL UPDATE built by createPlaceholderString. The table name
 * comes from the first expression's result, so getTableName and the methods that call it need at
 * least one expression added through setExpr. toString and getAsStringWithContext render the
 * statement as text.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTPreparedStatement;
import com.norlabex.pk.ecmas.extensions.jdbc.PreparedStatementWrapper;
import com.norlabex.pk.tpl.dictionary.DictionaryItem;
import com.norlabex.pk.tpl.dictionary.ITableRow;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.functions.fetch.MemoryTablePreparedStatement;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;
import com.norlabex.pk.tpl.types.expressions.ExpressionStatement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateData
{
    
    /**
     * Assignment expressions in the order setExpr added them; this order sets both the SET clause
     * order and the order of execution on each row.
     */
    private final List expressions = new ArrayList();
    
    /**
     * Optional; when null, every row matches and no WHERE clause is written.
     */
    public IWhereCondition m_condition;

    public int doUpdate(MemoryTable table, ITplContext ctx) throws TplException
    {
        SimpleWhereCondition condition = null;
        if(m_condition != null) {
            // The condition is converted once, before the loop, rather than once per row.
            condition = m_condition.asSimpleWhereCondition(ctx);
        }
        int updatedRows = 0;
        List values = table.getValues();
        for (int i = 0; i < values.size(); i++)
        {
            ITableRow row = (ITableRow) values.get(i);
            if(condition == null || condition.evaluate(row, ctx)) {
                executeExpressions(table, ctx, row);
                // Counts only the rows that matched, e.g. 5 rows of which 2 pass the condition
                // return 2.
                updatedRows++;
            }
        }
        // Runs once after the loop, whether or not any row matched.
        table.unalign(ctx);
        return updatedRows;
    }

    private void executeExpressions(MemoryTable table, ITplContext ctx, ITableRow row) throws TplException
    {
        Iterator expIter = expressions.iterator();
        while(expIter.hasNext()) {
            ExpressionStatement expr = (ExpressionStatement)expIter.next();
            IDictionaryName name = expr.getResult();
            // The expression's target field is mapped to a column index, and the expression gets
            // its result slot as a DictionaryItem built around the row's value at that column.
            int columnIndex = table.getColumnIndex(name.getFieldName());
            DictionaryItem item = new DictionaryItem(row.getValue(columnIndex));
            expr.executeExternalResult(ctx, item);
        }
    }
    
    public void setExpr(ExpressionStatement expr) {
        expressions.add(expr);
    }
    
    PlaceholderString createPlaceholderString(ITplContext ctx) throws TplException
    {
        PlaceholderString buffer = new PlaceholderString();
        Iterator exprs = expressions.iterator();
        buffer.append("UPDATE ").append(getTableName()).append(" SET ");
        while(exprs.hasNext()) {
            com.norlabex.pk.tpl.types.expressions.ExpressionStatement expr = 
                (com.norlabex.pk.tpl.types.expressions.ExpressionStatement)exprs.next();
            buffer.concatenate(expr.asPlaceholderForUpdate(ctx));
            // The separator goes only between expressions, so n expressions give n-1 commas.
            if(exprs.hasNext()) {
                buffer.append(", ");
            }
        }
        if(m_condition != null) {
            buffer.append(" WHERE ");
            buffer.concatenate(m_condition.toFetchCondition(ctx));
        }
        return buffer;
    }

    IGTPreparedStatement getPreparedStatement(ITplContext ctx) throws TplException, SQLException
    {
    	IGTPreparedStatement statement;
        // A memory table of the same name takes precedence over building SQL.
        MemoryTable memoryTable = ctx.getDictionary().getMemoryTable(getTableName());
        if(memoryTable != null) {
            statement = new MemoryTablePreparedStatement(memoryTable, ctx, this);
        } else {
        	PlaceholderString buffer = createPlaceholderString(ctx);
        	statement = PreparedStatementWrapper.wrap(ctx.getPreparedStatement(buffer));
        }
        return statement;
    }


    /**
     * @return the table of the first expression's result
     */
    public String getTableName()
    {
        // ArrayList.get(0) throws IndexOutOfBoundsException when no expression has been added.
        ExpressionStatement expressionStatement = (ExpressionStatement)expressions.get(0);
        return expressionStatement.getResult().getTableName();
    }

    /** 
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buffer = new StringBuffer(32);
        addUpdateString(buffer);
        addConditionString(buffer);
        return buffer.toString();
    }

    private void addUpdateString(StringBuffer buffer)
    {
        Iterator expIter = expressions.iterator();
        buffer.append("UPDATE ");
        while(expIter.hasNext()) {
            ExpressionStatement expr = (ExpressionStatement)expIter.next();
            buffer.append(expr.toString());
            if(expIter.hasNext()) {
                buffer.append(", ");
            }
        }
    }

    private void addConditionString(StringBuffer buffer)
    {
        if(m_condition != null) {
            buffer.append(" WHERE ").append(m_condition.toString());
        }
    }
    
    /**
     * Differs from the one-argument variant only for a SqlWhereCondition, which is rendered with
     * the context.
     */
    private void addConditionString(StringBuffer buffer, ITplContext context)
    {
        if(m_condition != null) {
            buffer.append(" WHERE ");
            if(m_condition instanceof SqlWhereCondition) {
                buffer.append(((SqlWhereCondition)m_condition).getAsStringWithContext(context));
            } else {
                buffer.append(m_condition.toString());
            }
        }
    }

    public String getAsStringWithContext(ITplContext context)
    {
        StringBuffer buffer = new StringBuffer(32);
        addUpdateString(buffer);
        addConditionString(buffer, context);
        return buffer.toString();
    }
}
