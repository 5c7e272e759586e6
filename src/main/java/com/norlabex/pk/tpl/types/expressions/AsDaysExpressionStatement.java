/*
 * Reads the day of the month, 1 to 31, from an integer day count that the parent turns into a
 * date; e.g. day 31 since 1970 gives 1.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.types.IValue;

import java.util.Calendar;

public class AsDaysExpressionStatement extends AsDateComponentExpressionStatement
{
    public AsDaysExpressionStatement(DictionaryName result, IValue value)
    {
        super(result, value);
    }

    protected int getDateComponent() {
        return Calendar.DAY_OF_MONTH;
    }

    @Override
    protected String getOperationName() {
        return " AS DAYS";
    }
}
