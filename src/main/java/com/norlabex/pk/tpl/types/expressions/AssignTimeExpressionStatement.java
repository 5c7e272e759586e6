/*
 * Reads one Calendar field, chosen at construction, from a date value and stores it as an integer;
 * it cannot be used in update fragments.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

import java.util.Calendar;
import java.util.Date;

/**
 * Assigns one calendar field of a date value to the result.
 */
public class AssignTimeExpressionStatement extends SingleValueExpressionStatement {

    /**
     * A Calendar field constant such as Calendar.HOUR_OF_DAY, passed straight to Calendar.get.
     */
    private int m_field;

    public AssignTimeExpressionStatement(DictionaryName result, IValue value, int field) {
        super(result, value);
        m_field = field;

    }

    protected String getOperationName() {
        return null;
    }

    protected void perform(IDictionaryItem result, Operation operation, ITplContext context) throws TplException {
        Calendar cal = Calendar.getInstance();
        Date date = getValue(context).asDate();
        cal.setTime(date);
        // Stores the raw Calendar field in the default time zone, so Calendar.MONTH gives 0 for
        // January.
        result.setValue(cal.get(m_field));
    }

    @Override
    public PlaceholderString asPlaceholderForUpdate(ITplContext context) throws TplException {
        throw new TplException("asPlaceholderForUpdate not supported.");
    }

}
