/*
 * Converts a value to or from a time of day. Integer and number results are seconds since
 * midnight, parsed from strings with DateTime.timeToSeconds or read from a date's hour, minute and
 * second. String results are formatted with m_timeFormat. Date results replace only the time of
 * the result's existing date. Numeric inputs count seconds since midnight, and
 * setCalendarFromSeconds writes them into a Calendar.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryType;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;
import com.norlabex.pk.tpl.util.DateTime;
import com.norlabex.systemProperties.SystemProperties;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A statement of the form:
 * name = AS TIME <datum>
 */
public class AsTimeExpressionStatement extends SingleValueExpressionStatement {

    /**
     * Built once per instance from the kernel.tpl.timeformat system property, falling back to
     * HH:mm:ss when that property is missing or empty.
     */
    private DateFormat m_timeFormat = newSimpleDateFormat();

    public AsTimeExpressionStatement(DictionaryName result, IValue value) {
        super(result, value);
    }
    
    private DateFormat newSimpleDateFormat() {
        String formatString = SystemProperties.getValue("kernel.tpl.timeformat");
        
        if (formatString == null || formatString.length() == 0) {
            formatString = "HH:mm:ss";
        }

        return new SimpleDateFormat(formatString);
    }

    public void evaluateForIntegerResult(IDictionaryItem result, ITplContext context) throws TplException {

        DictionaryValue value = getValue(context);
        DictionaryType type = value.getType();

        // A null string or date becomes 0; any type other than string or date is stored unchanged.
        if (type==DictionaryType.STRING_TYPE) {
            if(value.isNull()) {
                result.setValue(0.0);
            } else {
                String stringValue = getValueAsString(result, context);
                result.setValue(DateTime.timeToSeconds(stringValue));
            }
        } else if (type==DictionaryType.DATE_TYPE) {
            if (value.isNull()) {
                result.setValue(0.0);
            } else {
                Date date = value.asDate();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                // Seconds since midnight in the default time zone, e.g. 13:05:30 gives 46800 + 300
                // + 30 = 47130.
                result.setValue(calendar.get(Calendar.HOUR_OF_DAY)*3600 + calendar.get(Calendar.MINUTE)*60 + calendar.get(Calendar.SECOND));
            }
        } else {
            result.setValue(m_value,context);
        }
    }

    public void evaluateForNumberResult(IDictionaryItem result, ITplContext context) throws TplException {
        // Number results follow the same rules as integer results.
        evaluateForIntegerResult(result, context);
    }

    public void evaluateForStringResult(IDictionaryItem result, ITplContext context) throws TplException
    {

        DictionaryValue value = getValue(context);
        DictionaryType type = value.getType();
        // String input passes through as text, without parsing or reformatting.
        if (type==DictionaryType.STRING_TYPE) {
            String stringValue = getValueAsString(result, context);
            result.setValue(stringValue);
        } else if (type==DictionaryType.DATE_TYPE) {
            if (value.isNull()) {
                // A null date gives a single space, not an empty string.
                result.setValue(" ");
            } else {
                result.setValue(m_timeFormat.format(value.asDate()));
            }
        } else {
            
            int seconds = value.asInteger();
            
            // Only 0 to 86400 seconds are converted; anything else throws TplException.
            if(seconds > 86400 || seconds < 0) {
                // should this be run as an exception, or should it just be modded out?
                // for now, throw the exception
                throw new TplException("Time of " + seconds + " seconds cannot be converted to a time of day"); 
            } 
            
            // Only hour, minute and second are set on a calendar for the current moment, so
            // m_timeFormat sees just the time part, e.g. 3725 formats as 01:02:05 with the default
            // pattern.
            Calendar calendar = Calendar.getInstance();
            setCalendarFromSeconds(calendar, seconds);
            result.setValue(m_timeFormat.format(calendar.getTime()));
        }
    }

    public void evaluateForDateResult(IDictionaryItem result, ITplContext context) throws TplException {
        DictionaryValue value = getValue(context);
        if(value.isNull()) {
            result.setAsNull();
        } else {
            Calendar calendar = Calendar.getInstance();
            // Starts from the result's current date, so the day part is kept and only the time of
            // day is replaced.
            calendar.setTime(result.getValueAsDate());
            DictionaryType type = value.getType();
            if(type==DictionaryType.STRING_TYPE) {
                String stringValue = getValueAsString(result, context);
                int seconds = DateTime.timeToSeconds(stringValue);
                setCalendarFromSeconds(calendar, seconds);
            } else if (type==DictionaryType.DATE_TYPE) {
                Calendar source = Calendar.getInstance();
                source.setTime(value.asDate());
                // Copies just hour, minute and second from the source date; milliseconds stay as
                // they were in the result.
                calendar.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
                calendar.set(Calendar.SECOND, source.get(Calendar.SECOND));
            } else {
                int seconds = value.asInteger();
                setCalendarFromSeconds(calendar, seconds);
            }
            result.setValue(calendar.getTime());
        }
    }

    protected void setCalendarFromSeconds(Calendar calendar, int seconds) {
        // Splits seconds into fields, e.g. 3725 gives hour 1, minute 62 % 60 = 2 and second 5; a
        // lenient Calendar, the default, rolls hour 24 into the next day.
        calendar.set(Calendar.HOUR_OF_DAY, seconds/3600);
        calendar.set(Calendar.MINUTE, seconds/60%60);
        calendar.set(Calendar.SECOND, seconds%60);
    }

    protected String getOperationName() {
        return " AS TIME";
    }

    /**
     * Always throws, so this expression cannot be turned into an update fragment.
     */
    public PlaceholderString asPlaceholderForUpdate(ITplContext tplContext) throws TplException {
        throw new TplException("asPlaceholderForUpdate not supported.");
    }

}
