package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Turns a day count since 1 Jan 1970 into a local date and returns one Calendar field of it as an
 * integer.
 */
public abstract class AsDateComponentExpressionStatement extends SingleValueExpressionStatement {

    private static final long MILLIS_IN_DAY = 24L * 60L * 60L * 1000L;
    private static long s_offsetOfEpochFromGMT;
    private static TimeZone s_defaultTimeZone = null;

    public AsDateComponentExpressionStatement(DictionaryName result, IValue value) {
        super(result, value);
    }

    public void evaluateForIntegerResult(IDictionaryItem result, ITplContext context) throws TplException {
        Date date = convertToDate(getValue(context));

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getOffset lets subclasses shift Calendar's numbering onto the values the script uses.
        result.setValue(calendar.get(getDateComponent())+getOffset());
    }

    protected int getOffset() {
        return 0;
    }

    /**
     * Convert the Days field to a date
     *
     * The number of days since 01-Jan-1970.
     */
    private Date convertToDate(DictionaryValue value) throws TplException {
    	int daysSince1970=value.asInteger();

        // The int is promoted to long before multiplying, so large day counts do not wrap. For
        // example, at GMT+1 day 1 is 86400000 - 3600000 = 82800000, which is local midnight on 2
        // Jan 1970.
        return new Date((daysSince1970 * MILLIS_IN_DAY)+getOffsetOfEpochFromGMT());
    }

    /**
     * Returns the offset of the Epoch from GMT for the current default time zone
     */
    private static long getOffsetOfEpochFromGMT() {
        // The offset of the Epoch from GMT will vary if the default time zone changes
        if (TimeZone.getDefault() != s_defaultTimeZone) {
            // This is cached per TimeZone instance. The offset is recomputed only when getDefault
            // returns a different object.
            s_defaultTimeZone = TimeZone.getDefault();

            // Synchronize to keep the access of Cal thread safe
            synchronized (s_defaultTimeZone) {
                // Calculate the number of milliseconds ahead of GMT that the default timeline is
                Calendar theEpoch = Calendar.getInstance();
                // clear() zeroes the time fields, so the result is exactly local midnight.
                theEpoch.clear();
                theEpoch.set(Calendar.YEAR, 1970);
                theEpoch.set(Calendar.MONTH, Calendar.JANUARY);
                theEpoch.set(Calendar.DAY_OF_MONTH, 1);
                // This is local midnight on 1 Jan 1970 in epoch millis. It is negative east of
                // GMT, for example -3600000 at GMT+1.
                s_offsetOfEpochFromGMT = theEpoch.getTimeInMillis();

            }
        }
        return s_offsetOfEpochFromGMT;
    }

    protected abstract int getDateComponent();
}
