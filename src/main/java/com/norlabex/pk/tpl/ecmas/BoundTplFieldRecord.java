/*
 * Adapts a single dictionary item to the IRecord interface, so form code can read and write it as
 * if it were a one-field record. Index and name arguments are ignored: every write goes to the
 * item, and string input is converted using the item's underlying value type. The lookup methods
 * return 0 or null, because there is no field metadata behind the item.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESNull;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTFormControl;
import com.norlabex.pk.ecmas.extensions.IConstrainedType;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.tpl.dictionary.DictionaryType;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Iterator;

public class BoundTplFieldRecord implements IRecord {

    private final IDictionaryItem m_item;
    private final IEcmascriptInterpreter m_evaluator;

    public BoundTplFieldRecord(IDictionaryItem item, IEcmascriptInterpreter evaluator) {
        m_item = item;
        m_evaluator = evaluator;
    }

    public int findAttributeIndex(int hash, String name) {
        // Every name maps to index 0, since the record has one field.
        return 0;
    }

    public FieldDefinition getField(int index) {
        return null;
    }

    public IConstrainedType getSubtype(int index) throws EcmaScriptException {
        return null;
    }

    public ESValue getVariableValue(int index) {
        return null;
    }

    public boolean hasFields() {
        return true;
    }

    public Iterator getFieldNames() {
        return null;
    }

    /**
     * Blank input, meaning empty or only spaces, becomes ESNull. Other input is wrapped in a
     * StringDictionaryValue and converted by the item's underlying value into its own type.
     */
    public ESValue convertStringForVariable(int index, String value, String locale) {

        ESValue result = ESNull.theNull;
        if (!isBlankString(value)) {
            StringDictionaryValue dictionaryValue = new StringDictionaryValue();
            try {
                dictionaryValue.setValue(value);
                result = m_item.getUnderlyingValue().asESValue(m_evaluator, dictionaryValue);
            } catch (TplException e) {
                // If conversion fails, the error is printed and the result stays ESNull.
                e.printStackTrace();
            }
        }
        return result;
    }

    private boolean isBlankString(String value) {
        // Only the space character counts, so tabs or other whitespace make a string non-blank,
        // and the value must not be null.
        return value.equals("") || containsOnlySpaces(value);
    }

    private boolean containsOnlySpaces(String str) {
        int strLength = str.length();
        for (int i = 0; i < strLength; i++) {
            if (str.charAt(i) != ' ') {
                return false;
            }
        }
        return true;
    }

    public boolean isDateField(int index) {
        // The index is ignored, and the answer depends only on whether the item's underlying type
        // is DATE_TYPE.
        return m_item.getUnderlyingType() == DictionaryType.DATE_TYPE;
    }

    /*
     * Not implemented; always throws.
     */
    public IRecord duplicate() throws EcmaScriptException {
        throw new EcmaScriptException("Duplicate not implemented for " + this.getClass().getName());
    }

    public void setVariableValue(int index, ESValue value, Boolean isValid, GTFormControl control) throws EcmaScriptException {
        // The validity flag and the control are ignored, and the value goes straight to the item.
        setVariableValue(index, value);
    }

    public void setVariableValue(int index, ESValue value) throws EcmaScriptException {
        try {
            m_item.setValue(value);
        } catch (TplException e) {
            // Dictionary errors are rethrown as EcmaScriptException so that script callers see
            // them.
            throw new EcmaScriptException("Assigning variable", e);
        }
    }

    public void setVariableValueByName(String fieldName, ESValue value) throws EcmaScriptException {
        // The field name is ignored, and -1 is passed because the index is not used either.
        setVariableValue(-1, value);
    }

}
