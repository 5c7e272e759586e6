/*
 * Builds and serves the name lookup for template dictionary fields: a map from upper-case table
 * names to maps of field names to dictionary items. The constructor fills SYSTEM with built-in
 * handlers and aliases one of them into a second table. It then adds the fixed default fields of
 * several tables, and finally the DISPLAY handlers. Record definitions passed to add contribute
 * further tables. Lookups through getItem and getTable check internal tables pushed at run time
 * first, so a pushed table hides a stored table of the same name until it is popped. Values
 * registered as context sensitive receive the context handed to setContext, and the object itself
 * serves as the rounding-mode provider for the values it creates.
 */
package com.norlabex.pk.tpl.dictionary;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.tpl.dictionary.display.DisplayIconisedValue;
import com.norlabex.pk.tpl.dictionary.display.DisplayStringDictionaryValue;
import com.norlabex.pk.tpl.dictionary.display.QuestionRowsValue;
import com.norlabex.pk.tpl.dictionary.system.CurrentDaynameDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.CurrentScriptNameDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.CurrentWeekdayDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.DatebaseTypeDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.DisplayNameDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.DisplayOSDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.GtUserNameDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.HourOfDayDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.IContextSensitive;
import com.norlabex.pk.tpl.dictionary.system.InTransactionDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.MyObjectIDDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.NowDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.PauseDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.RandomDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.RoundingModeDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.TimeOfDayDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.TimerValueDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.TodayDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.TransferredValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
This class holds the map from table names to internal maps of Dictionary 
fields.
*/

public class DictionaryFields implements RoundingModeProvider {        
    /**
     * Shared empty array returned by getFields when a record has neither instance nor class
     * fields, so add still creates an empty table for such a record.
     */
    private static final FieldDefinition[] NO_FIELDS = new FieldDefinition[0];
    /**
     * Read and changed through the RoundingModeProvider methods; the ROUNDING_MODE system value
     * and each record field item created by add are given this object as their provider, so they
     * all see this one setting.
     */
    private int m_roundingMode = 6;
    /**
     * Maps an upper-case table name to a Map of field name to IDictionaryItem; only the
     * constructor assigns it, and the tables are filled by the constructor, add and the private
     * helpers.
     */
    private final Map m_tables;
    
    /**
     * One built-in field of a named table; each subclass supplies the kind of value that backs it,
     * and a fresh value is made every time the field is added, so two DictionaryFields objects
     * never share these values.
     */
    private static abstract class DefaultField {
        private final String m_fieldName;
        private final String m_tableName;
        
        public DefaultField(String tableName, String fieldName) {
            m_tableName = tableName;
            m_fieldName = fieldName;
        }
        
        public void addToTableMap(Map items) {
            // The lookup uses the name as given but the insert below uses the upper-case form, so
            // an existing table is only found when the name is passed in upper case, as every
            // entry of defaultFields does.
            Map table = (Map)items.get(m_tableName);
            
            if (table == null) {
                table = new Hashtable();
                items.put(m_tableName.toUpperCase(), table);
            }
            // A field listed twice for the same table keeps only the last value, since put
            // replaces the earlier item.
            table.put(m_fieldName.toUpperCase(), new DictionaryItem(getImplementor()));
        }
        
        protected abstract DictionaryValue getImplementor();
        /**
         * Records the table name as given, without upper-casing; isSpecialTable later compares
         * against it with the same exact case.
         */
        public void addToSpecialTables(Collection specialTables) {
            if (!specialTables.contains(m_tableName)) {
                specialTables.add(m_tableName);
            }
        }
    }
    
    private static class StringDefaultField extends DefaultField {
        public StringDefaultField(String tableName, String fieldName) {
            super(tableName, fieldName);
        }

        protected DictionaryValue getImplementor() {
            return new StringDictionaryValue();
        }
    }
    
    private static class IntegerDefaultField extends DefaultField {
        /**
         * Zero means no starting value is set on the created value; LOOP_COUNT is the only entry
         * in defaultFields that passes a non-zero value, 1.
         */
        private int defaultValue = 0;
        public IntegerDefaultField(String tableName, String fieldName) {
            super(tableName, fieldName);
        }
        
        public IntegerDefaultField(String tableName, String fieldName, int defaultValue) {
            super(tableName, fieldName);
            this.defaultValue = defaultValue;
        }

        protected DictionaryValue getImplementor() {
            IntegerDictionaryValue itemValue = new IntegerDictionaryValue();
            
            if (defaultValue != 0)
                itemValue.setInternalValue(defaultValue);
            
            return itemValue;
        }
    }
   
    /**
     * Added by the constructor in array order to the tables they name, and the tables named here
     * become the special tables. SYSTEM already exists by then, so its entries join the system
     * handlers, while DISPLAY is created here before addDisplayFieldHandler runs, so the display
     * handlers land in the same Hashtable.
     */
    static DefaultField[] defaultFields = {
            new StringDefaultField("COMMAND", "Background"),
            new StringDefaultField("COMMAND", "Xterm"),
            new StringDefaultField("COMMAND", "Arguments"),
            new StringDefaultField("COMMAND", "Xterm_args"),
            new StringDefaultField("COMMAND", "Name"),
            new StringDefaultField("DIALOG", "Text"),
            new StringDefaultField("DIALOG", "Background"),
            new StringDefaultField("DIALOG", "Foreground"),
            new StringDefaultField("DIALOG", "Positive_text"),
            new StringDefaultField("DIALOG", "Positive_fore"),
            new StringDefaultField("DIALOG", "Positive_back"),
            new StringDefaultField("DIALOG", "Negative_text"),
            new StringDefaultField("DIALOG", "Negative_fore"),
            new StringDefaultField("DIALOG", "Negative_back"),
            new StringDefaultField("CONTROL_ATTRIBUTE", "Name"),
            new StringDefaultField("CONTROL_ATTRIBUTE", "Value"),
            new StringDefaultField("STREAM", "NAME"),
            new StringDefaultField("STREAM", "DESCRIPTOR"),
            new IntegerDefaultField("STREAM", "STATUS"),
            new StringDefaultField("STREAM", "MODE"),
            new StringDefaultField("STREAM", "NEWLINE"),
            new StringDefaultField("STREAM", "TEXT"),
            new IntegerDefaultField("FLAGS", "A_flag"),
            new IntegerDefaultField("FLAGS", "c_flag"),
            new StringDefaultField("FLAGS", "d_flag"),
            new IntegerDefaultField("FLAGS", "e_flag"),
            new IntegerDefaultField("FLAGS", "f_flag"),
            new IntegerDefaultField("FLAGS", "i_flag"),
            new IntegerDefaultField("FLAGS", "IGC_flag"),
            new IntegerDefaultField("FLAGS", "k_flag"),
            new IntegerDefaultField("FLAGS", "l_flag"),
            new IntegerDefaultField("FLAGS", "p_flag"),
            new IntegerDefaultField("FLAGS", "r_flag"),
            new IntegerDefaultField("FLAGS", "t_flag"),
            new IntegerDefaultField("FLAGS", "T_flag"),
            new StringDefaultField("FLAGS", "PARAM1"),
            new StringDefaultField("FLAGS", "PARAM2"),
            new StringDefaultField("FLAGS", "PARAM3"),
            new IntegerDefaultField("FLAGS", "V7"),
            new StringDefaultField("LOCALE", "CURRENT"),
            new StringDefaultField("LOCALE", "QUESTION"),
            new StringDefaultField("LOCALE", "WHENEVER"),
            new StringDefaultField("LOCALE", "FORM"),
            new IntegerDefaultField("SYSTEM", "QUESTION_RESULT"),
            new StringDefaultField("SYSTEM", "EXIT_VALUE"),
            new IntegerDefaultField("SYSTEM", "LIST_STATUS"),
            new StringDefaultField("SYSTEM", "SELECTED_ONLY"),
            new IntegerDefaultField("SYSTEM", "LIST_COUNT"),
            new IntegerDefaultField("SYSTEM", "LIST_INDEX"),
            new IntegerDefaultField("SYSTEM", "LOOP_COUNT", 1),
            new IntegerDefaultField("SYSTEM", "PROCESS_ID"),
            new StringDefaultField("SYSTEM", "CURRENT_LIST"),
            new IntegerDefaultField("SYSTEM", "CURRENT_QUESTION"),
            new IntegerDefaultField("SYSTEM", "TIMEOUT_PERIOD"),
            new StringDefaultField("SYSTEM", "TIMEOUT_PROCEDURE"),
            new StringDefaultField("SYSTEM", "ARITHMETIC_EXCEPTION"),
            new StringDefaultField("SYSTEM", "BROKER_ERROR"),
            new StringDefaultField("SYSTEM", "DUPLICATE_KEY_EXCEPTION"),
            new StringDefaultField("SYSTEM", "NULL_INSERT_EXCEPTION"),
            new IntegerDefaultField("SYSTEM", "DB_RETURN"),
            new StringDefaultField("SYSTEM", "TRANSFER_COMPLETED"),
            new StringDefaultField("SYSTEM", "TRANSFER_ACCEPTED"),
            new IntegerDefaultField("SYSTEM", "OBJECT_ID"),
            new StringDefaultField("SYSTEM", "SO_STATUS_EXCEPTION"),
            new StringDefaultField("DISPLAY", "Logo_Icon"),
            new StringDefaultField("DISPLAY", "Command"),
            new StringDefaultField("DISPLAY", "Command_Target"),
            new IntegerDefaultField("DISPLAY", "Timer"),
            new IntegerDefaultField("DISPLAY", "Timer_Limit"),
            new StringDefaultField("DISPLAY", "Info_Command"),
            new StringDefaultField("DISPLAY", "Ref_Command"),
            new IntegerDefaultField("DISPLAY", "Notify"),
            new StringDefaultField("DISPLAY", "ClipBoard"),
            new StringDefaultField("DISPLAY", "Type"),
            new StringDefaultField("DISPLAY", "DeviceID"),
            new StringDefaultField("DISPLAY", "Capabilities"),
            new StringDefaultField("DISPLAY", "Config"),
            new StringDefaultField("DISPLAY", "On_Exit")
    };

    /**
     * Pairs a DISPLAY field name with the two numbers handed to its DisplayStringDictionaryValue;
     * add registers it through addDisplayFieldHandler, so the value is also made context
     * sensitive.
     */
    private static class DisplayStringField {
        private final String fieldName;
        private final int command;
        private final int attribute;

        DisplayStringField(String fieldName, int command, int attribute) {
            this.fieldName = fieldName;
            this.command = command;
            this.attribute = attribute;
        }

        void add(DictionaryFields fields) {
            fields.addDisplayFieldHandler(this.fieldName,
                new DisplayStringDictionaryValue(this.command, this.attribute));
        }
    }

    /**
     * Each entry becomes an upper-cased DISPLAY field; the constructor adds these after the
     * default DISPLAY fields, and none of these names repeats a default one, so nothing is
     * replaced.
     */
    static final DisplayStringField[] displayStringFields = {
        new DisplayStringField("Brief_Background", 213, 7),
        new DisplayStringField("Brief_Foreground", 212, 8),
        new DisplayStringField("Question_Background", 213, 3),
        new DisplayStringField("Question_Foreground", 212, 4),
        new DisplayStringField("Answer_Background", 213, 1),
        new DisplayStringField("Answer_Foreground", 212, 2),
        new DisplayStringField("LOGO_Background", 213, 13),
        new DisplayStringField("LOGO_Foreground", 212, 14),
        new DisplayStringField("INFO_Background", 213, 9),
        new DisplayStringField("INFO_Foreground", 212, 10),
        new DisplayStringField("HISTORY_Background", 213, 5),
        new DisplayStringField("HISTORY_Foreground", 212, 6),
        new DisplayStringField("Display_title", 214, 11)
    };

    /**
     * Tables pushed at run time, keyed by upper-case name; getItem and getTable consult it before
     * m_tables.
     */
    private final InternalTableMap m_internalTableMap = new InternalTableMap();
    /**
     * Values that setContext updates, in registration order; each must implement
     * IContextSensitive, because setContext casts every entry to it.
     */
    private final Collection m_contextSensitiveDictionaryValues = new Vector();
    /**
     * Names of the tables holding the default fields, kept in the case written in defaultFields.
     */
    private final HashSet m_specialTables = new HashSet();

    /**
     * The order of steps matters: the SYSTEM handlers must exist before addAlias reads
     * CURRENT_SCRIPTNAME, and the default DISPLAY table is made before the display handlers are
     * added to it.
     */
    public DictionaryFields() {
        m_tables = new Hashtable();
        // System field names are stored exactly as written, since addSystemFieldHandler does not
        // upper-case them, so each name passed here is already upper case.
        addSystemFieldHandler("TODAY", new TodayDictionaryValue());
        addSystemFieldHandler("TIME_OF_DAY", new TimeOfDayDictionaryValue());
        // Given this object so that the ROUNDING_MODE field reads and writes the same rounding
        // mode that record fields use.
        addSystemFieldHandler("ROUNDING_MODE", new RoundingModeDictionaryValue(this));
        addSystemFieldHandler("NOW", new NowDictionaryValue());
        addSystemFieldHandler("HOUR_OF_DAY", new HourOfDayDictionaryValue());
        addSystemFieldHandler("CURRENT_WEEKDAY", new CurrentWeekdayDictionaryValue());
        addSystemFieldHandler("CURRENT_DAYNAME", new CurrentDaynameDictionaryValue());
        addSystemFieldHandler("PAUSE", new PauseDictionaryValue());
        addSystemFieldHandler("TIMER_VALUE", new TimerValueDictionaryValue());
        addSystemFieldHandler("RANDOM", new RandomDictionaryValue());
        addSystemFieldHandler("TRANSFERRED", new TransferredValue());

        // These are placeholders for the fields, they must be filled in at run time.
        addSystemFieldHandler("FIELD_VALUE", new StringWarningDictionaryValue("FIELD_VALUE"));
        addSystemFieldHandler("FIELD_DATETIME", new DateWarningDictionaryValue("FIELD_DATETIME"));

        // database type
        addSystemFieldHandler("DATABASE_TYPE", new DatebaseTypeDictionaryValue());

        //context sensitive System fields
        addContextSensitiveSystemFieldHandler("GT_USERNAME", new GtUserNameDictionaryValue());
        // Installed in SYSTEM and also listed for setContext, so the installed field is the very
        // object that receives the context.
        addContextSensitiveSystemFieldHandler("DISPLAY_NAME", new DisplayNameDictionaryValue());
        addContextSensitiveSystemFieldHandler("DISPLAY_OS", new DisplayOSDictionaryValue());
        addContextSensitiveSystemFieldHandler("IN_TRANSACTION", new InTransactionDictionaryValue());
        addContextSensitiveSystemFieldHandler("MY_OBJECT_ID", new MyObjectIDDictionaryValue());
        addContextSensitiveSystemFieldHandler("CURRENT_SCRIPTNAME",
                new CurrentScriptNameDictionaryValue());
        // Makes SNAP_SCRIPT.SCRIPTCODE refer to the same item object as SYSTEM.CURRENT_SCRIPTNAME,
        // so reads and writes through either name act on one item; it must come after that system
        // field is added, or there would be no item to share.
        addAlias(new DictionaryName("SYSTEM", "CURRENT_SCRIPTNAME"), new DictionaryName(
                "SNAP_SCRIPT", "SCRIPTCODE"));

        // A default field whose upper-cased name matched an existing system handler would replace
        // it; none of the listed SYSTEM default names do.
        for (int i = 0; i < defaultFields.length; ++i) {
            defaultFields[i].addToTableMap(m_tables);
            defaultFields[i].addToSpecialTables(m_specialTables);
        }

        for (int i = 0; i < displayStringFields.length; ++i) {
            displayStringFields[i].add(this);
        }
        // These two handlers also join the context-sensitive list through addDisplayFieldHandler.
        addDisplayFieldHandler("Question_Rows", new QuestionRowsValue());
        addDisplayFieldHandler("Iconised", new DisplayIconisedValue());
    }

    /**
     * Both tables are looked up by the names exactly as given, so they must be upper case to
     * match; the source table must exist, or reading the field fails on a null map.
     */
    private void addAlias(IDictionaryName field, IDictionaryName alias) {
        Map fields = (Map)m_tables.get(field.getTableName());
        IDictionaryItem item = (IDictionaryItem)fields.get(field.getFieldName());
        Map aliasTable = (Map)m_tables.get(alias.getTableName());
        if (aliasTable == null) {
            aliasTable = new Hashtable();
            m_tables.put(alias.getTableName(), aliasTable);
        }
        aliasTable.put(alias.getFieldName(), item);
    }

    /**
     * Adds a handler for a field of the DISPLAY table. 
     * 
     * @param displayField the field name to register.
     * @param value the handler to add.
     */
    void addDisplayFieldHandler(String displayField, DictionaryValue value) {
        // Field names are upper-cased, but the table is always DISPLAY; an existing field of the
        // same name is replaced.
        Map table = (Map)m_tables.get("DISPLAY");

        // Only reached when no DISPLAY table exists yet; inside the constructor the default fields
        // have already created it.
        if (table == null) {
            table = new HashMap();
            m_tables.put("DISPLAY", table);
        }
        table.put(displayField.toUpperCase(), new DictionaryItem(value));
        // Every display handler is put in the context-sensitive list, so it must implement
        // IContextSensitive or setContext fails with a ClassCastException.
        m_contextSensitiveDictionaryValues.add(value);
    }

    /**
     * Adds a context-sensitive system dictionary value. 
     * 
     * @param fieldName the field to handle
     * @param value the dictionary value to install as a handler
     */
    private void addContextSensitiveSystemFieldHandler(String fieldName, DictionaryValue value) {
        m_contextSensitiveDictionaryValues.add(value);
        addSystemFieldHandler(fieldName, value);
    }

    /**
     * The field name is stored exactly as given, so callers pass upper-case names for lookups with
     * upper-case field names to find them.
     */
    private void addSystemFieldHandler(String fieldName, DictionaryValue dictionaryValue) {
        Map table = (Map)m_tables.get("SYSTEM");

        if (table == null) {
            table = new Hashtable();
            m_tables.put("SYSTEM", table);
        }
        // Replaces any existing SYSTEM field of the same name.
        table.put(fieldName, new DictionaryItem(dictionaryValue));
    }

    /**
     * Adds entries for a DBObject to the map.
     *
     * @param dbObject The DBObject to add.
     */
    public void add(RecordDefinition dbObject) {
        // Record names and field names are both upper-cased, so a record whose name matches an
        // existing table, including a built-in one such as SYSTEM, merges its fields into that
        // table and replaces fields of the same name.
        String tableName = dbObject.getName();
        FieldDefinition[] fields = getFields(dbObject);
        
        String upperTableName = tableName.toUpperCase();
        // The cast relies on the stored table being a Hashtable, which holds for tables created by
        // the constructor, addAlias and this method.
        Hashtable fieldTable = (Hashtable)m_tables.get(upperTableName);

        if (fieldTable == null) {
            fieldTable = new Hashtable();
            m_tables.put(upperTableName, fieldTable);
        }

        for (int i = 0; i < fields.length; i++) {
            // Each field gets a new item whose value is built from its definition, with this
            // object as rounding-mode provider.
            IDictionaryItem item = new DictionaryItem(fields[i], this);
            fieldTable.put(fields[i].getName().toUpperCase(), item);
        }
    }

    /**
     * @param dbObject
     * @return Fields from a RecordDefinition.
     */
    private FieldDefinition[] getFields(RecordDefinition dbObject) {
        // Instance fields take precedence over class fields; for example a record with null
        // instance fields but non-null class fields yields its class fields, and with neither the
        // shared empty array is returned.
        FieldDefinition[] fields = NO_FIELDS;
        RecordDefinition.InstanceFields instanceFields = dbObject.getInstanceFields();
        
        if (instanceFields != null)
            fields = instanceFields.getFields();
        else {
            RecordDefinition.ClassFields classFields = dbObject.getClassFields();
            
            if (classFields != null)
                fields = classFields.getFields();
        }
        
        return fields;
    }

    /**
     * @param name the dictionary reference
     * @return the item from the table with the field name
     */
    public IDictionaryItem getItem(IDictionaryName name) {
        // Stays null when the table or the field is missing.
        IDictionaryItem item = null;
        // Neither name is upper-cased here, unlike getTable, so callers must pass upper-case table
        // and field names to match the stored keys. A pushed internal table with that name is used
        // instead of the stored one, even if it lacks the field.
        IInternalTable table = (IInternalTable)m_internalTableMap.get(name.getTableName());

        if (table != null) {
            item = table.getItem(name.getFieldName());
        } else {
            Map fields = (Map)m_tables.get(name.getTableName());

            if (fields != null) {
                item = (IDictionaryItem)fields.get(name.getFieldName());
            }
        }
        return item;
    }

    /**
     * @param tableName
     * @return Map the table requested (store or internal)
     */
    public Map getTable(String tableName) {
        // The name is upper-cased before both lookups; an internal table's map is returned in
        // place of a stored table, and null when neither exists.
        Map table = null;
        String upperCaseTableName = tableName.toUpperCase();
        IInternalTable internalTable = (IInternalTable)m_internalTableMap.get(upperCaseTableName);

        if (internalTable != null) {
            table = internalTable.getMap();
        } else {
            table = (Map)m_tables.get(upperCaseTableName);
        }
        return table;
    }

    /**
     * @return the current rounding mode.
     */
    public int getRoundingMode() {
        return m_roundingMode;
    }

    /**
     * Sets the current rounding mode.
     * 
     * @param mode the new mode to set on the implementor.
     *
     * @see com.norlabex.pk.tpl.dictionary.RoundingModeProvider#setRoundingMode(int)
     */
    public void setRoundingMode(int mode) {
        m_roundingMode = mode;
    }

    /**
     * @param table 
     */
    public void pushInternalTable(IInternalTable table) {
        // A second push under the same name replaces the first rather than stacking on it.
        m_internalTableMap.put(table.getName().toUpperCase(), table);
    }

    /**
     * @param tableName
     */
    public void popInternalTable(String tableName) {
        // Removes the name completely, so a table replaced by a later push is not restored, and
        // the stored table of that name, if any, becomes visible again.
        m_internalTableMap.remove(tableName.toUpperCase());
    }

    /**
     * Sets context for all items.
     * @param context the context to set on all items.
     * @throws TplException if there is a problem setting the context.
     */
    public void setContext(ITplContext context) throws TplException {
        // Values are updated in registration order; if one throws, the remaining values keep their
        // previous context.
        for (Iterator iterator = m_contextSensitiveDictionaryValues.iterator();
                iterator.hasNext();) {
            IContextSensitive value = (IContextSensitive)iterator.next();
            value.setContext(context);
        }
    }

    /**
     * @param tableName
     * @return true if the table is one of the tables holding the built-in default fields
     */
    public boolean isSpecialTable(String tableName) {
        // Case-sensitive: the set holds names as written in defaultFields, so for example SYSTEM
        // matches but system does not.
        return m_specialTables.contains(tableName);
    }
}
