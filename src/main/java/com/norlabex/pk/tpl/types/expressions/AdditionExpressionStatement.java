/*
 * Evaluates p + q for whichever result type the caller selects through IExpressionEvaluator:
 * numeric sums, decimal addition, string concatenation, or a date moved by whole days. Operands
 * come from DualValueExpressionStatement's getters, so the second value must already be set.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Calendar;

/* A statement of the form:
 * name = p x q
 */
public class AdditionExpressionStatement extends DualValueExpressionStatement
        implements IExpressionEvaluator
{
    public AdditionExpressionStatement(DictionaryName result, IValue value1)
    {
        super(result, value1);
    }

    /**
     * Sums via asNumber like the number case, not via asInteger, so the operands are not truncated
     * before adding.
     */
    public void evaluateForIntegerResult(IDictionaryItem result, ITplContext context) throws TplException
    {
        result.setValue(getLhsValue(context).asNumber() + getRhsValue(context).asNumber());
    }

    public void evaluateForNumberResult(IDictionaryItem result, ITplContext context) throws TplException
    {
        result.setValue(getLhsValue(context).asNumber() + getRhsValue(context).asNumber());
    }
    public void evaluateForDecimalResult(IDictionaryItem result, ITplContext context) throws TplException
    {
        result.setValue(getLhsValue(context).asDecimal().add(
                getRhsValue(context).asDecimal()));
    }

    /**
     * Joins the two strings with no separator, e.g. "AB" and "12" give "AB12".
     */
    public void evaluateForStringResult(IDictionaryItem result, ITplContext context) throws TplException
    {
        String lhs = getLhsAsString(result, context);
        String rhs = getRhsAsString(result, context);
        result.setValue(lhs + rhs);
    }

    /**
     * The right operand counts whole days, and Calendar.add rolls over months and years, e.g. 31
     * Jan plus 1 gives 1 Feb; a negative count moves the date back.
     */
    public void evaluateForDateResult(IDictionaryItem result, ITplContext context) throws TplException
    {
        Calendar c = Calendar.getInstance();
        c.setTime(getLhsValue(context).asDate());
        c.add(Calendar.DAY_OF_MONTH, getRhsValue(context).asInteger());
        result.setValue(c.getTime());
    }

    protected String getOperationName()
    {
        return " +";
    }

    protected String getOperator()
    {
        return " + ";
    }
}
