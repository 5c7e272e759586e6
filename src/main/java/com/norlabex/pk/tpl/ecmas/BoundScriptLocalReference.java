/*
 * Binds a reference to one field of the SCRIPT_LOCAL record taken from the scoping context. The
 * constructor looks up that record and the monitored property named by the last component in upper
 * case. Reads and change checks then go through that property. isValid reports whether the lookup
 * found it, and callers need to check it first, because getValue and hasChanged use the property
 * directly.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESNull;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.ecmas.extensions.MonitoredProperty;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.tpl.interfaces.ITplContext;

/**
 * Represents reference to "SCRIPT_LOCAL"
 */
public class BoundScriptLocalReference extends AbstractBoundTplFieldReference {

    private ITplScopingContext m_tplScopingContext;
    private RecordDefinitionPrototype m_scriptLocalRecord;
    private MonitoredProperty m_monitoredProperty;

    public BoundScriptLocalReference(ITplContext context, String[] components, ITplScopingContext scopingContext) {
        super(context, components);
        m_tplScopingContext = scopingContext;
        try {
            // If the lookup fails, the error is only printed, the property stays null, and the
            // reference is invalid.
            m_scriptLocalRecord = (RecordDefinitionPrototype) m_tplScopingContext.getProperty("SCRIPT_LOCAL_record", "SCRIPT_LOCAL_record".hashCode());
            m_monitoredProperty = m_scriptLocalRecord.findInstanceOrStaticMonitoredProperty(getRecordFieldNameUpperCase());
        } catch (EcmaScriptException e) {
            e.printStackTrace();
        }


    }

    public IRecord findRecord(String tplXpath) {
        return m_scriptLocalRecord;
    }

    public ESValue getValue() {
        ESValue value = ESNull.theNull;
        value = m_monitoredProperty.getValue();
        // Undefined and null read as an empty string, so formatted output never shows them.
        if (value == ESUndefined.theUndefined || value == ESNull.theNull) {
            value = new ESString("");
        }
        return value;
    }

    public boolean hasChanged(int modificationNumber) {
        // Counts as changed when the property's modification number is greater than the number the
        // caller saw last.
        return m_monitoredProperty.getModificationNumber() > modificationNumber;
    }

    private String getRecordFieldNameUpperCase() {
        return getRecordFieldName().toUpperCase();
    }

    public boolean isValid() {
        return m_monitoredProperty != null;
    }
}
