package com.norlabex.pk.tpl.dictionary;

import com.norlabex.common.util.logging.ShipsLog;

/**
 * StringDictionary value version that can be used in places where one needs to start using a 
 * SYSTEM Dictionary value that doesn't have a supported implementation yet.
 * Every get or set of the value is logged.
 */
public class StringWarningDictionaryValue extends StringDictionaryValue
{
        // The field this value represents (primarily a general name more than anything else)
        private String m_field;
        
        /**
         * The field name is used only in log messages, as "SYSTEM.<field>".
         */
        public StringWarningDictionaryValue(String field) {
                m_field = field;
        }
        
        /* (non-Javadoc)
         * @see com.norlabex.pk.tpl.dictionary.StringDictionaryValue#setInternalValue(java.lang.String)
         */
        @Override
        protected void setInternalValue(String value) {
                // Logs every write, including writes made through setValueAsNumber and
                // setValueAsDate.
                logUsage("Setting");
                
                super.setInternalValue(value);
        }
        
        @Override
        protected String getInternalValue() {
                // Logs every read. A single call can log more than once: asDate on a non-empty
                // value reads twice.
                logUsage("Getting");
                
                return super.getInternalValue();
        }

        private void logUsage(final String use) {
                ShipsLog.out.asInfo(use + " value of unsupported SYSTEM value: SYSTEM." + m_field);
        }
}
