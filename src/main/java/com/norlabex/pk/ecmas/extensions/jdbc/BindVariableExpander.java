/*
 * Builds a readable SQL text from a statement and its bind values for the inherited placeholder
 * expansion, choosing a rendering per type code. Plain values become quoted literals with single
 * quotes doubled, dates become TO_DATE calls with a matching mask, type code 2 becomes 1 or 0, and
 * several codes are delegated to an IColumnValueMapper. The mapper gets a row view built from the
 * bind variables themselves, plus, when a database object with the same id is found under the
 * localised table name, a second view of that object's fields.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.SQLType;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.databaseMetadata.IColumnValueMapper;
import com.norlabex.databaseMetadata.IRowValues;
import com.norlabex.pk.ecmas.extensions.io.GTBlobPrototype;

import java.io.IOException;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Expands the statement and bind variables to a complete SQL statement a best effort.
 */
public class BindVariableExpander extends AbstractBindVariableExpander {

    /**
     * Row view over the bind values, with keys upper-cased so column lookups ignore case. The
     * locale view is found once in the constructor and remains null when dbos is null, no id is
     * bound, or no object matches.
     */
    private static class DatabaseObjectRowValues implements IRowValues {
        private Map<String, ESValue> valuesMap = new HashMap<String, ESValue>();
        private DatabaseObjectRowValues localeValues;
        private final DatabaseObjectPrototype[] dbos;
        
        /**
         * Each bind variable must have a non-null field name, since it is upper-cased; a later
         * variable with the same name replaces the earlier value.
         */
        private DatabaseObjectRowValues(String localisedTableName, 
                BindVar[] bindVariables, 
                DatabaseObjectPrototype[] dbos) throws EcmaScriptException {
            this.dbos = dbos;
            for (BindVar bindVariable : bindVariables) {
                valuesMap.put(bindVariable.getFieldName().toUpperCase(), bindVariable.getValue());
            }
            if( dbos != null ) {
                // Looks up the bound id case-insensitively; both the table name and the id must
                // match for a locale view to be made.
                String idValue = getValue("id");
                if (idValue != null) {
                    DatabaseObjectPrototype databaseObjectPrototype = getDBO(localisedTableName, idValue);
                    if (databaseObjectPrototype != null) {
                        localeValues = new DatabaseObjectRowValues(databaseObjectPrototype, dbos);
                    }
                }
            }
        }
        
        /**
         * Returns the first object whose table name matches ignoring case and whose ID property,
         * as text, equals idValue exactly.
         */
        private DatabaseObjectPrototype getDBO(String tableName, String idValue) throws EcmaScriptException {
            for (DatabaseObjectPrototype databaseObjectPrototype : dbos) {
                if (databaseObjectPrototype.getDatabaseObject().getName().equalsIgnoreCase(tableName)) {
                    // FESI property lookups take the name together with its hash code.
                    ESValue property = databaseObjectPrototype.getProperty("ID", "ID".hashCode());
                    if( idValue.equals(property.toString())) {
                        return databaseObjectPrototype;
                    }
                }
            }
            return null;
        }

        /**
         * Matches on table name only, so with several objects for one table the first one wins.
         */
        private DatabaseObjectPrototype getDBO(String tableName) {
            for (DatabaseObjectPrototype databaseObjectPrototype : dbos) {
                if (databaseObjectPrototype.getDatabaseObject().getName().equalsIgnoreCase(tableName)) {
                    return databaseObjectPrototype;
                }
            }
            return null;
        }
        
        /**
         * Builds a view from an object's own fields; no locale view is looked up for it, so
         * getLocaleValues returns null.
         */
        private DatabaseObjectRowValues(DatabaseObjectPrototype databaseObjectPrototype, DatabaseObjectPrototype[] dbos) {
            this.dbos = dbos;
            valuesMap = new HashMap<String, ESValue>();
            Set<Map.Entry<String, ESValue>> entrySet = databaseObjectPrototype.getFieldsAsMap().entrySet();
            for (Map.Entry<String, ESValue> entry : entrySet) {
                valuesMap.put(entry.getKey().toUpperCase(), entry.getValue());
            }
        }

        /**
         * Returns null both for an unknown column and for a column with no value; otherwise the
         * value's text.
         */
        public String getValue(String columnName) {
            ESValue esValue = valuesMap.get(columnName.toUpperCase());
            if( esValue == null ) {
                return null;
            }
            return esValue.toString();
        }
        
        public IRowValues getLocaleValues() {
            return localeValues;
        }
        
        /**
         * Gives a fresh view of the first object for the named table, or null if none is loaded.
         */
        public IRowValues rowValuesForTable(String tablename) {
            DatabaseObjectPrototype databaseObjectPrototype = getDBO(tablename);
            if( databaseObjectPrototype != null ) {
                return new DatabaseObjectRowValues(databaseObjectPrototype, dbos);
            }
            return null;
        }
        
    }

    /**
     * Per-instance formatters; hh with aa gives 12-hour time and AM/PM, matching the masks passed
     * to TO_DATE.
     */
    private final DateFormat timestampFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    private final IColumnValueMapper mapper;
    private final String tableName;
    private IRowValues values;

    public BindVariableExpander(String statement, BindVar[] bindVariables, IColumnValueMapper mapper, String tableName, DatabaseObjectPrototype[] dbos) throws EcmaScriptException {
        this(statement, bindVariables, mapper, tableName, dbos, null);
    }

    /**
     * When no localised table name is given, the table name plus "_LOC" is used, so "ORDERS" is
     * looked up as "ORDERS_LOC".
     */
    public BindVariableExpander(String statement, BindVar[] bindVariables, IColumnValueMapper mapper, String tableName, DatabaseObjectPrototype[] dbos, String localisedTableName)
            throws EcmaScriptException {
        super(statement, bindVariables);
        this.mapper = mapper;
        this.tableName = tableName;
        this.values = new DatabaseObjectRowValues( (localisedTableName != null) ? localisedTableName : tableName + "_LOC", bindVariables, dbos);
    }

    @Override
    protected void formatObject(Appendable result, BindVar bindVar) throws IOException, SQLException {
        ESValue value = bindVar.getValue();
        SQLType sqlType = bindVar.getType();
        // Here the type must be present, since its code picks the rendering.
        switch (sqlType.getType()) {
        case 2:
            // The text is parsed with Boolean.valueOf, so only "true" in any case gives 1; any
            // other text, such as "yes" or "1", gives 0.
            result.append(Boolean.valueOf(value.toString()) ? "1" : "0");
            break;
        case 0:
        case 5:
        case 6:
        case 7:
        case 8:
        case 11:
        case 13:
            // The bound value itself is not used; the mapper produces the text from the table
            // name, the column name and the row view.
            result.append(mapper.remapValue(tableName, bindVar.getFieldName(), values));
            break;
        case 15:
        case 16:
            // Produces TO_DATE('<formatted timestamp>','MM/DD/YYYY HH:MI:SS AM').
            appendDate(result, value, timestampFormat, "MM/DD/YYYY HH:MI:SS AM");
            break;
        case 4:
            appendDate(result, value, dateFormat, "MM/DD/YYYY");
            break;
        case 1:
        case 9:
        case 10:
        case 21:
        case 22:
            appendClob(result, value);
            break;
        default:
            appendAsString(result, value);
            break;
        }
    }

    /**
     * Quotes the text and doubles embedded single quotes, so it's becomes 'it''s'.
     */
    private Appendable appendAsString(Appendable result, ESValue value) throws IOException{
        return result.append("'").append(value.toString().replaceAll("'", "''")).append("'");
    }

    /**
     * Strings and unknown values are quoted directly; a GTBlob is first converted to its text. If
     * that conversion fails, the error is logged and nothing is written for the placeholder.
     */
    private void appendClob(Appendable result, ESValue value) throws IOException {
        if (value instanceof ESString) {
            appendAsString(result, value);
        } else if (value instanceof GTBlobPrototype) {
            GTBlobPrototype blob = (GTBlobPrototype) value;
            try {
                appendAsString(result, blob.toEcmaString());
            } catch (EcmaScriptException e) {
                ShipsLog.out.asError("Could not convert Clob to string");
                ShipsLog.out.asError(e);
            }
        } else {
            appendAsString(result, value);
        }
    }

    /**
     * If the value cannot be turned into a Date, the error is logged and nothing is written, so
     * the placeholder disappears from the text.
     */
    private void appendDate(Appendable result, ESValue value, DateFormat format, String oracleDescription) throws IOException {
        try {
            Date d = DatabaseObjectConstructor.dateFromESValue(value);
            String dateString;
            synchronized (format) {
                dateString = format.format(d);
            }
            result.append("TO_DATE('").append(dateString).append("','").append(oracleDescription).append("')");
        } catch (EcmaScriptException e) {
            ShipsLog.out.asError("Could not convert date to string");
            ShipsLog.out.asError(e);
        }
    }
}
