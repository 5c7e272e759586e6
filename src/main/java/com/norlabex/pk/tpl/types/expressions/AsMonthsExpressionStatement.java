package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.types.IValue;

import java.util.Calendar;

/**
 * Yields the month of a day count since 1 Jan 1970, shifted into the range 1-12.
 */
public class AsMonthsExpressionStatement extends AsDateComponentExpressionStatement
{
    public AsMonthsExpressionStatement(DictionaryName result, IValue value)
    {
        super(result, value);
    }

    @Override
    protected String getOperationName()
    {
        return " AS MONTHS";
    }

    protected int getDateComponent() {
        return Calendar.MONTH;
    }

    /**
     * Overrides the super to account for that a Calendar's this value goes from 0-11 but the TPL value back from a date goes from 1-12
     * @see com.norlabex.pk.tpl.types.expressions.AsDateComponentExpressionStatement#getOffset()
     */
    @Override
    protected int getOffset()
    {
        // For example, a March date gives Calendar.MONTH 2, and the result is 3.
        return 1;
    }

}
