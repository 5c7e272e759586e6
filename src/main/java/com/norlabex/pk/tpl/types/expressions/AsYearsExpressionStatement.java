/*
 * Reads the calendar year from an integer day count since 1 Jan 1970, which the parent converts to
 * a date; e.g. 365 gives 1971.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.types.IValue;

import java.util.Calendar;

public class AsYearsExpressionStatement extends AsDateComponentExpressionStatement
{
    public AsYearsExpressionStatement(DictionaryName result, IValue value)
    {
        super(result, value);
    }

    @Override
    protected String getOperationName()
    {
        return " AS YEARS";
    }

    protected int getDateComponent() {
        return Calendar.YEAR;
    }

}
