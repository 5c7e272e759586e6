/*
 * Equality condition: evaluation defers to DictionaryValue.isEqual, the operator renders as " = ",
 * and " is " is supplied as the null operator. A comparison to null holds exactly when the left
 * side is null.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Class to compare equality of two values (or one value to null).
 */
public class EqualityCondition extends SemblanceCondition
{
    public EqualityCondition(DictionaryName lhs, IValue rhs)
    {
        super(lhs, rhs);
    }

    @Override
    protected boolean evaluate(DictionaryValue lhsValue,
                               DictionaryValue rhsValue) throws TplException
    {
        return lhsValue.isEqual(rhsValue);
    }

    @Override
    public String getOperator()
    {
        return " = ";
    }

    @Override
    protected String getNullOperator()
    {
        return " is ";
    }

    /**
     * So a comparison of a field with null comes out true only when that field is null, and false
     * otherwise.
     */
    @Override
    public boolean comparisonToNull(boolean lhsIsNull)
    {
        return lhsIsNull;
    }
}
