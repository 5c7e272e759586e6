/*
 * Binds a qualified name to a fetch (a list result) held in the template dictionary, using the
 * name's component at index 1 as the fetch name. Every call looks the fetch up again, so the
 * reference follows a fetch that is replaced in the dictionary. A missing fetch reads as a new
 * empty list, always counts as changed, and gives no record.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESNull;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Format;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.extensions.IBoundFieldReference;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.interfaces.ITplContext;

public class BoundTplFetchReference implements IBoundFieldReference {

    private String m_fetchName;
    private ITplContext m_context;
    private QualifiedName m_name;

    public BoundTplFetchReference(ITplContext context, QualifiedName name) {
        m_context = context;
        m_name = name;
        m_fetchName = name.getComponent(1);
    }

    public boolean hasChanged(int modificationNumber) {
        ESValue esValue = this.getInternalValue();
        // Without a fetch there is no modification number to compare, so a change is always
        // reported.
        if (esValue == null || esValue == ESNull.theNull) {
            return true;
        } else {
            // Assumes the fetch in the dictionary is a RecordDefinitionPrototype, so its
            // modification number can be read.
            RecordDefinitionPrototype value = (RecordDefinitionPrototype) esValue;
            return value.getModificationNumber() > modificationNumber;
        }
    }

    public String getComponentName() {
        return m_name.toString();
    }

    public String getFormattedValue(Format format, IFormatContext formatContext, String formLocale) {
        // Format and locale are ignored, and the fetch or the empty list supplies its own string
        // form.
        return getValue().toString();
    }

    public IRecord findRecord(String tplXpath) {
        ESValue value = this.getInternalValue();
        if (value == ESNull.theNull) {
            return null;
        }
        return (IRecord) value;
    }

    public String getRecordFieldName() {
        return m_fetchName;
    }

    /**
     * @return the fetch from the dictionary, or ESNull if there is none
     */
    private ESValue getInternalValue() {
        FetchPrototype fetch = m_context.getDictionary().getFetch(m_fetchName);
        if(fetch == null) {
            return ESNull.theNull;
        } else {
            return fetch;
        }
    }

    public ESValue getValue() {
        ESValue fetch = getInternalValue();
        if(fetch==ESNull.theNull) {
            return createEmptyList();
        }
        return fetch;
    }

    protected ESValue createEmptyList() {
        try {
            return m_context.getEvaluator().newGTList();
        } catch (EcmaScriptException e) {
            e.printStackTrace();
        }
        return null;
    }


    public boolean isValid() {
        // Always valid, because the fetch is looked up only when it is used.
        return true;
    }

    /**
     * Changing the values on a fetch changes the data model.
     */
    public boolean isDataModifier() {
        return true;
    }
}
