/*
 * Runs SET_VALUE, where parameter 0 names a dictionary field as table.field and parameter 1 is the
 * string value stored into it.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Set a dictionary item to a value.
 */
public class SetValue extends CallStatement {
    public SetValue() {
        super("SET_VALUE");
    }

    public void execute(ITplContext context) throws TplException {
        Dictionary dictionary = context.getDictionary();

        String tableField = getParamAsString(context, 0);
        String value = getParamAsString(context, 1);
        
        setDictionaryField(dictionary, tableField, value);
    }

    private void setDictionaryField(Dictionary dictionary, String tableField, String value) throws TplException {   
        // Only the first dot splits the name, so T.A.B gives table T and field A.B. A name with no
        // dot is reported as a missing field.
        int dotIndex = tableField.indexOf('.');
        if(dotIndex < 0) {
            throw new TplException("Field does not exist: " + tableField);
        }
        
        String table = tableField.substring(0, dotIndex);
        String field = tableField.substring(dotIndex + 1);
        
        IDictionaryItem item = dictionary.getItem(table, field);

        // An unknown table or field also fails with a TplException; no item is created.
        if(item == null) {
            throw new TplException("Field does not exist: " + tableField);
        }
        item.setValue(value);
    }
}
