/*
 * Evaluates p / q for integer, number and decimal results, reading operands through
 * DualValueExpressionStatement.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

/* A statement of the form:
 * name = p x q
 */
public class DivideExpressionStatement extends DualValueExpressionStatement
        implements IExpressionEvaluator{
    public DivideExpressionStatement(DictionaryName result, IValue value1)
    {
        super(result, value1);
    }

    /**
     * " /" is the text that toString uses; getOperator's spaced " / " goes into update fragments.
     */
    protected String getOperationName()
    {
        return " /";
    }

    @Override
    protected String getOperator() {
        return " / ";
    }

    public void evaluateForIntegerResult(IDictionaryItem result, ITplContext context) throws TplException
    {
        // Integer division truncates toward zero, e.g. 7 / 2 gives 3 and -7 / 2 gives -3; a zero
        // divisor throws ArithmeticException.
        result.setValue(getLhsValue(context).asInteger() / getRhsValue(context).asInteger());
    }

    public void evaluateForNumberResult(IDictionaryItem result, ITplContext context) throws TplException {
        // Divides the asNumber forms of both operands rather than their integer forms.
        result.setValue(getLhsValue(context).asNumber() / getRhsValue(context).asNumber());
    }
    
    @Override
    public void evaluateForDecimalResult(IDictionaryItem result, ITplContext context) throws TplException
    {
        result.setValue(getLhsValue(context).asDecimal().divide(
                getRhsValue(context).asDecimal(), 4));
        
    }
}
