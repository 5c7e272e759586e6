/*
 * Base for references that bind a dotted name, split into components, to a template context, while
 * subclasses supply the value, change tracking and validity. getFormattedValue takes the subclass
 * value and renders dates with SimpleDateFormat, other values through ESFormatter when a Format is
 * given, and everything else with toString. The component array gives both the full name, rejoined
 * with dots, and the last component, used as the record field name.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.DatePrototype;
import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.Format;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IBoundFieldReference;
import com.norlabex.pk.ecmas.extensions.format.ESFormatter;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.systemProperties.SystemProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class AbstractBoundTplFieldReference implements IBoundFieldReference {

    protected ITplContext m_context;
    protected String[] m_components;

    public AbstractBoundTplFieldReference(ITplContext context, String[] components) {
        m_context = context;
        m_components = components;
    }

    public String getComponentName() {
        // Rejoins the components with dots, e.g. {"A","B","C"} gives "A.B.C"; the array must hold
        // at least one component.
        StringBuffer reassembledName = new StringBuffer(100);
        reassembledName.append(m_components[0]);
        for (int i = 1; i < m_components.length; i++) {
            reassembledName.append(".").append(m_components[i]);
        }
        return reassembledName.toString();
    }

    public String getFormattedValue(Format format, IFormatContext formatContext, String formLocale) {
        ESValue value = getValue();
        // Dates are tested before the format, so a date value never reaches ESFormatter even when
        // a format is given.
        if (value instanceof DatePrototype) {
            return formatDateValue(format, value);
        }

        if (format != null) {
            return ESFormatter.format(value, format, (GtEvaluator) m_context.getEvaluator(), formatContext);
        }

        return value.toString();
    }

    private String formatDateValue(Format format, ESValue value) {
        // The "kernel.tpl.dateformat" system property is the default pattern, replaced only by a
        // format with a non-empty parameter.
        String formatString = SystemProperties.getInstance().getValue("kernel.tpl.dateformat");
        if (formatIsValid(format)) {
            formatString = format.getFormatParameter();
        }
        SimpleDateFormat formatter = new SimpleDateFormat(formatString);
        return formatter.format((Date) value.toJavaObject());
    }

    private boolean formatIsValid(Format format) {
        // A format whose parameter is empty counts as absent, so the default pattern applies.
        return format != null && format.getFormatParameter().length() > 0;
    }

    public String getRecordFieldName() {
        // The last component, e.g. "C" for {"A","B","C"}.
        return m_components[m_components.length - 1];
    }

    public boolean isDataModifier() {
        return false;
    }

}
