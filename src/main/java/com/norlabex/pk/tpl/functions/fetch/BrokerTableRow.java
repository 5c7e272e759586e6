/*
 * One row of a broker reply. The comma-separated text is split into string values for the expected
 * number of fields, and one extra slot after them holds a plain Object, so the row has fields + 1
 * columns.
 */
package com.norlabex.pk.tpl.functions.fetch;

import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.ObjectDictionaryValue;
import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.pk.tpl.types.TplException;

public class BrokerTableRow implements IQueryRow
{
    public static final String FIELD_DELIMETER = ",";
    public DictionaryValue[] values;

    public BrokerTableRow(String data, int fields) throws TplException
    {
        values = new DictionaryValue[fields + 1];
        String[] splitData = data.split(FIELD_DELIMETER);
        // Missing trailing values become empty strings, and values beyond the field count are
        // ignored. For example, "a,b" with fields 3 gives "a", "b", "" and then the object at
        // index 3.
        for (int i = 0; i < fields; i++)
        {
            DictionaryValue value = new StringDictionaryValue();
            value.setValueAsString("");
            if (splitData.length > i){
            value.setValueAsString(splitData[i]);
            }
            values[i] = value;
        }
        DictionaryValue value = new ObjectDictionaryValue();
        value.setValue(new Object());
        values[fields] = value;
    }
    
    /** 
     * @see com.norlabex.pk.tpl.functions.fetch.IQueryRow#getValue(int)
     */
    public DictionaryValue getValue(int columnIndex)
    {
        return values[columnIndex];
    }
}
