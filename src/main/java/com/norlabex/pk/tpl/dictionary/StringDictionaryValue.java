package com.norlabex.pk.tpl.dictionary;

import FESI.Data.ESString;
import FESI.Data.ESValue;

import com.norlabex.common.util.StringUtils;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String-backed dictionary value. Every read and write of the stored text goes through
 * getInternalValue and setInternalValue, so a subclass can hook each access.
 */
public class StringDictionaryValue extends DictionaryValue{

        /**
         * The null state is the empty string, not null. See setValueToNull.
         */
        private String m_value = "";
        public static final DictionaryType TYPE = DictionaryType.STRING_TYPE;
        private static final Pattern LEADING_NUMBER = Pattern.compile("-?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
        
        @Override
        public String asString() {
                return getInternalValue();
        }

        public double asNumber() {
            return emulateStrtod(asString());
        }

        public double asNumber(ESValue number) {
            return emulateStrtod(number.toString());
        }

        /**
         * <ul>
         * <li>ignores all trailing characters after the leading number
         * <li>sets value to 0 if parseable number is not found in the beginning.
         * NOTE: does not ignore possible minus sign, so -0 is possible
         * </ul>
         * 
         * @param value here its a string
         * @return result
         */
        // FIXME we could figure out a simpler way of emulating that strtod
        private double emulateStrtod(String value)
        {
                // Stays 0 for any input that cannot be parsed, because NumberFormatException is
                // swallowed below.
                double result = 0;
                try
                {
                        // Parses only the leading number: an optional minus, digits with an optional
                        // '.', and an optional exponent. "12.5kg" gives 12.5. "x12" gives 0 because
                        // no number starts the text. "1-2" gives 1.
                        Matcher m = LEADING_NUMBER.matcher(value);
                        if(m.lookingAt())
                                result = Double.parseDouble(m.group());
                }
                catch(NumberFormatException e)
                {
                }
                return result;
        }

        public void setValueAsString(String value) throws TplException {
                setInternalValue(value);
        }

        public void setValueAsNumber(double value) throws TplException {
                // Double.toString writes 3 as "3.0" and 1e7 as "1.0E7". emulateStrtod accepts the
                // 'E', so reading the number back gives the same value.
                setValueAsString(Double.toString(value));
        }

        public int asInteger() {
                // The cast truncates toward zero, so "3.9" gives 3 and "-3.9" gives -3. Values
                // outside the int range clamp to Integer.MIN_VALUE or MAX_VALUE.
                return (int)asNumber();
        }

        protected void setValueAsDate(Date value) throws TplException {
                setValueAsString(dateToStringInTPLFormat(value));
        }

        public Date asDate() {
                if(getInternalValue().equals("")) // empty string gives the zero date
                {
                // GregorianCalendar months are 0-based, so this is 1 January of year 1 at midnight
                // in the default time zone.
                GregorianCalendar cal = new GregorianCalendar(1,0,1,0,0,0);
                return cal.getTime();
                }

                try
                {
                        // A parse failure returns null instead of throwing.
                        return parseStringAsDate(getInternalValue());
                }
                catch (TplException e)
                {
                        // FIXME is it really a good idea to ignore all errors?
                        return null;
                }

        }

        /**
         * Same rules as asDate(), applied to the script value's string form.
         */
        public Date asDate(ESValue value) throws TplException {
                String aString = value.toString();
                if(aString.equals("")) // empty string gives the zero date
                {
                GregorianCalendar cal = new GregorianCalendar(1,0,1,0,0,0);
                return cal.getTime();
                }
                try
                {
                        return parseStringAsDate(aString);
                }
                catch (TplException e)
                {
                        // FIXME is it really a good idea to ignore all errors?
                        return null;
                }
        }

        
        protected void setValueAsValue(IDictionaryValue value) throws TplException{
                // Copies the other value's string form, whatever type that value is.
                setValue(value.asString());
        }
        

        public ESValue asESValue(IEcmascriptInterpreter interpreter, IDictionaryValue dictionaryValue) throws TplException {
                // Converts the dictionaryValue argument, not this instance.
                return new ESString(dictionaryValue.asString());
        }

        @Override
        public Object asObject() {
                return getInternalValue();
        }

        @Override
        public DictionaryType getType() {
                return TYPE;
        }

        @Override
        public int compare(DictionaryValue lhs, DictionaryValue rhs) throws TplException {
                /*
                 * The trailing spaces are stripped from each string before comparing.
                 */
                String lhsValue = StringUtils.stripTrailingSpaces(lhs.asString());
                // Only trailing spaces are ignored, so "ab " equals "ab" but " ab" does not. The
                // comparison is case-sensitive.
                String rhsValue = StringUtils.stripTrailingSpaces(rhs.asString());
                
                return lhsValue.compareTo(rhsValue);
        }

        @Override
        public void addToPreparedStatement(PreparedStatement statement,
                                                                           IDictionaryValue rhsItem, int index) throws SQLException, TplException {
                String string = rhsItem.asString();
                statement.setString(index, string);
        }

        @Override
        protected DictionaryValue getCloneValue() throws TplException {
                StringDictionaryValue clonedValue = new StringDictionaryValue();
                // The clone is always a plain StringDictionaryValue, even when this is a subclass.
                clonedValue.setValue(getInternalValue());
                
                return clonedValue;
        }
        
        @Override
        public boolean isMatch(DictionaryValue lhsValue, DictionaryValue rhsValue) throws TplException {
                String reg = rhsValue.asString();
                // An empty pattern would match every string, so it is treated as no match.
                if (reg.length() == 0)
                    return false;
                String value = lhsValue.asString();
                // The right-hand value is compiled as a regex on every call. find() matches
                // anywhere in the string, not the whole string. Bad syntax throws the unchecked
                // PatternSyntaxException.
                return Pattern.compile(reg).matcher(value).find();
        }

        /**
         * Internal methods through which the value is stored and read.
         * 
         * Subclasses can override these methods and log whenever
         * the value is used.
         *
         * @param value
         */
        protected void setInternalValue(String value) {
                m_value = value;
        }
        
        protected String getInternalValue() {
                return m_value;
        }

        @Override
        protected void setValueToNull() {
            // Writes the field directly and bypasses setInternalValue, so subclass hooks do not
            // see a reset to null.
            m_value = "";
        }

}
