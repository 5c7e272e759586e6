/*
 * Base for binary expressions of the form name = p x q. Subclasses supply the operator text and
 * the per-type arithmetic; this class holds both operands, prints the statement and builds the SQL
 * update fragment. The first operand arrives through the constructor and the second only through
 * addSecondValue, which must run before toString, evaluation or update rendering. For updates,
 * whether each operand lives in the result's table decides which parts become bound placeholders
 * and which are written as column text.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.common.tpl.parser.interfaces.IDualValueExpressionStatement;
import com.norlabex.common.tpl.parser.interfaces.IParsedValue;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryItem;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

/**
 *  <p>This class implements a generic IDualValueExpressionStatement.
 *  An Expression is a command that is of the form:
 *  name = p x q
 *
 *  where p and q are IValues and x is a binary expression</p>
 *
 */
public abstract class DualValueExpressionStatement extends ExpressionStatement
        implements IDualValueExpressionStatement
{
    protected IValue m_value1;
    /**
     * Null until addSecondValue is called.
     */
    protected IValue m_value2;

    /** The Dual Value Expression Statement must have at least one value to create him */
    public DualValueExpressionStatement(DictionaryName result, IValue value1)
    {
        super(result);
        m_value1 = value1;
    }

    public void addSecondValue(IParsedValue value2)
    {
        // The cast requires the parsed value to be an IValue; anything else throws
        // ClassCastException.
        m_value2 = (IValue) value2;
    }

    public String toString()
    {
        // For addition this prints RESULT = A + B: the name, " = ", the first value,
        // getOperationName, a space and the second value.
        StringBuffer result = new StringBuffer(134); // a guess
        result.append(m_result.toString());
        result.append(" = ");
        result.append(m_value1.toString());
        result.append(getOperationName());
        result.append(" ").append(m_value2.toString());
        return result.toString();
    }

    protected abstract String getOperationName();

    protected abstract String getOperator();

    public PlaceholderString asPlaceholderForUpdate(ITplContext context) throws TplException
    {
        // The temporary item takes its type from the result's current value, so the expression can
        // be evaluated for the update without writing into the real result item.
        Dictionary dictionary = context.getDictionary();
        DictionaryValue type = dictionary.getItem(m_result).getCurrentValue();
        DictionaryItem tmpResult = new DictionaryItem(type);
        return createPlaceholderString(context, tmpResult);
    }

    private PlaceholderString createPlaceholderString(ITplContext context, DictionaryItem tmpResult)
            throws TplException
    {
        PlaceholderString holder = new PlaceholderString();
        holder.append(m_result.getFieldName()).append(" = ");

        // The three tests and the else cover the four table combinations once each: only q foreign
        // gives "F = p op ?", both foreign evaluates the whole expression into one "F = ?", both
        // local writes "F = p op q", and only p foreign gives "F = ? op q".
        if(canAddValue2AsPlaceholder()) {
           addValue2ToPlaceholder(holder,context);
        } else if(canAddExpressionToPlaceholder()) {
           addExpressionToPlaceholder(holder, context, tmpResult);
        } else if(canAddWithoutPlaceholders()) {
            addWithoutPlaceholders(holder);
        } else {
            holder.append("?")
                    .append(getOperator())
                    .append(m_value2.getUpdateRepresentationString());
            holder.addPlaceholder(m_value1.getDictionaryValue(context), null);
        }
        return holder;
    }

    private void addWithoutPlaceholders(PlaceholderString holder) {
        holder.append(m_value1.getUpdateRepresentationString())
                .append(getOperator())
                .append(m_value2.getUpdateRepresentationString());
    }

    private void addExpressionToPlaceholder(PlaceholderString holder, ITplContext context, DictionaryItem tmpResult)
            throws TplException
    {
        holder.append("?");
        // Evaluates into the temporary item, and that result becomes the single bound value.
        perform(tmpResult, getOperation(tmpResult), context);
        holder.addPlaceholder(tmpResult.getCurrentValue(), null);
    }

    private void addValue2ToPlaceholder(PlaceholderString holder,ITplContext context) throws TplException
    {
        holder.append(m_value1.getUpdateRepresentationString())
                .append(getOperator())
                .append("?");
        holder.addPlaceholder(m_value2.getDictionaryValue(context), null);
    }

    private boolean canAddWithoutPlaceholders()
    {
        return m_value1.isSameTable(m_result) && m_value2.isSameTable(m_result);
    }

    private boolean canAddExpressionToPlaceholder()
    {
        return !m_value1.isSameTable(m_result) && !m_value2.isSameTable(m_result);
    }

    private boolean canAddValue2AsPlaceholder()
    {
        return m_value1.isSameTable(m_result) && !m_value2.isSameTable(m_result);
    }

    /**
     * Subclasses read their operands through these getters during evaluation; the string forms
     * also receive the result item.
     */
    protected DictionaryValue getLhsValue(ITplContext context) throws TplException
    {
        return m_value1.getDictionaryValue(context);
    }

    protected String getLhsAsString(IDictionaryItem result, ITplContext context) throws TplException
    {
        return getIValueAsString(m_value1, result, context);
    }

    protected DictionaryValue getRhsValue(ITplContext context) throws TplException
    {
        return m_value2.getDictionaryValue(context);
    }

    protected String getRhsAsString(IDictionaryItem result, ITplContext context) throws TplException
    {
        return getIValueAsString(m_value2, result, context);
    }
}
