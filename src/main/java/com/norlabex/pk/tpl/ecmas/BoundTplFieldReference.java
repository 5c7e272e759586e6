/*
 * Binds a dotted reference to a dictionary item, serves the item's value as a script value, and
 * leaves change tracking to the item. The lookup runs only for names with more than two
 * components. Shorter names stay invalid with no item, so callers need to check isValid before the
 * other methods. A found item gets a change monitor that reads the evaluator's current
 * modification number.
 */
package com.norlabex.pk.tpl.ecmas;

import FESI.Data.ESValue;

import com.norlabex.common.bpd.base.StringField;
import com.norlabex.pk.ecmas.extensions.IRecord;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryNameContext;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.dictionary.IModificationNumberProvider;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Binds a dotted field reference to a dictionary item. The leading component is
 * stripped before the remaining components are looked up in the dictionary.
 */
public class BoundTplFieldReference extends AbstractBoundTplFieldReference {

    private IDictionaryItem m_item;
    private boolean m_isValid = false;

    public BoundTplFieldReference(ITplContext context, String[] components) {
        super(context, components);
        // For example, {"A","B","C"} looks up {"B","C"}, while {"A","B"} is never looked up.
        if (components.length > 2) {
            m_isValid = createItem(context, components);
        }
    }

    private boolean createItem(ITplContext context, String[] components) {
        String[] parsedNameComponents = stripLeadingTerm(components);
        boolean valid = false;
        try {
            // The name is resolved with an empty name-context string.
            m_item = context.getDictionary().getItem(new DictionaryName(parsedNameComponents, new DictionaryNameContext("")));
            if (m_item != null) {
                valid = true;
                // Through the monitor, the item reads the evaluator's modification number at the
                // moment it asks, not a copy taken here.
                m_item.setChangeMonitor(new IModificationNumberProvider() {
                    public int getModificationNumber() {
                        return getCurrentModificationNumber();
                    }
                });
            }
        } catch (TplException e) {
            // Lookup errors are printed and leave the reference invalid.
            e.printStackTrace();
        }
        return valid;
    }

    private String[] stripLeadingTerm(String[] components) {
        String[] parsedNameComponents;
        parsedNameComponents = new String[components.length - 1];
        System.arraycopy(components, 1, parsedNameComponents, 0, parsedNameComponents.length);
        return parsedNameComponents;
    }

    // IBoundFieldReference
    public boolean hasChanged(int modificationNumber) {
        return m_item.hasChanged(modificationNumber);
    }

    public IRecord findRecord(String tplXpath) {
        // Creates a new wrapper on each call, but it shares the item, so writes through the record
        // change the dictionary.
        return new BoundTplFieldRecord(m_item, this.m_context.getEvaluator());
    }

    public ESValue getValue() {
        try {
        	// The value is read as if for a string-typed field.
        	return m_item.getValueAsESValueIgnoreNull(m_context.getEvaluator(), new StringField());
        } catch (TplException e) {
            e.printStackTrace();
            // On failure the error is printed and null is returned.
            return null;
        }
    }

    public boolean isValid() {
        return m_isValid;
    }

    protected int getCurrentModificationNumber() {
        return m_context.getEvaluator().getModificationNumber();
    }
}
