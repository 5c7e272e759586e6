/*
 * Adds a duration to a date field, handing both values, the calendar field and a log key to
 * TimeArithmeticExpressionStatement.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.types.IValue;

/**
 * A statement of the form:
 * name = p date_field q duration_field
 */
public class AddTimeExpressionStatement extends TimeArithmeticExpressionStatement {

    public AddTimeExpressionStatement(DictionaryName result, IValue value1, IValue value2, int field, String logKey) {
        super(result, value1, value2, field, logKey);
    }

    /**
     * Keeps the right-hand amount's sign as given, e.g. 5 stays 5.
     */
    protected int getSignedOperand(int rhs) {
        return rhs;
    }
}
