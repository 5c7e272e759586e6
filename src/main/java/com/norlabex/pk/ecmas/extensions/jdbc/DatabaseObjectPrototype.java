/*
 * Backs a script-side record object with one database table through JDBC, using the FESI
 * interpreter. callInstanceBuiltInMethod dispatches the script calls put, remove, update,
 * findByExample, fetchByExample, toSQL and their helpers. Each write call builds SQL text with one
 * "?" per assigned non-null field, collects a BindVar list in placeholder order, prepares it on
 * the evaluator's connection, executes it and closes it. Reads map each JDBC column to an ESValue
 * by the class of its field definition, with fallback chains for binary and character columns. The
 * primaryKeyValues snapshot, refreshed after fetch, put and update, supplies update's WHERE
 * clause, and expandoKey selects an optional expando whose statements run alongside the main ones.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ESWrapper;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.BlobField;
import com.norlabex.common.bpd.base.BooleanField;
import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.ClobField;
import com.norlabex.common.bpd.base.DBTypeMapping;
import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.DateField;
import com.norlabex.common.bpd.base.DecimalField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FloatField;
import com.norlabex.common.bpd.base.IntegerField;
import com.norlabex.common.bpd.base.LongBinaryField;
import com.norlabex.common.bpd.base.LongStringField;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.PrimaryKey;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.SQLType;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.util.OS;
import com.norlabex.common.util.StreamReader;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.logging.jdbc.DelayedLog;
import com.norlabex.common.util.logging.jdbc.IDelayedLog;
import com.norlabex.databaseMetadata.ReverseIDMapper;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.expando.IExpando;
import com.norlabex.pk.ecmas.extensions.io.GTBlobPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extension of a RecordDefinitionPrototype so that a persistent datastore can be accessed.
 */
public class DatabaseObjectPrototype extends RecordDefinitionPrototype
{

    /**
     * Shared log that discards every entry. initialiseRowLog hands it out when JDBC logging is
     * off, so the retrieval code can call add on every path without null checks.
     */
    private static final IDelayedLog NULL_DELAYED_LOG = new NullDelayedLog();

    /** Serial version UID. */
    private static final long serialVersionUID = -1311278518181853820L;

    /**
     * Read once when the class loads. When true, createFindSQL skips fields whose value is null
     * instead of adding an "IS NULL" condition for them.
     */
    private static final boolean dboByExampleIgnoreNull = SystemProperties.getInstance().getValueAsBoolean(
        "Kernel.backwardsCompatibility.dboByExampleIgnoreNull");

    /** Flag to indicate if SQL queries should be logged. */
    private static boolean shouldLogQueries = SystemProperties.getInstance().getValueAsBoolean(
        "database.jdbc.logging.query");

    /** Flag to indicate if SQL queries and values should be logged. */
    private static boolean JDBCLogging = SystemProperties.getInstance().getValueAsBoolean(
        "database.jdbc.logging");

    /** Execution time context values held for the primary key fields. */
    ESValue primaryKeyValues[] = null;

    /** Flag to indicate if all primary key values have been recorded. */
    private boolean oldPrimaryKeysSet = false;

    /** Information description about the last error encountered. */
    private String errorDesc = null;

    /** The optional expando to use for this object. */
    private String expandoKey = null;

    /**
     * Constructor
     * 
     * @param myConstructor the constructor of this prototype
     * @param prototypePrototype the prototype to inherit from
     * @param evaluator the running evaluator
     */
    public DatabaseObjectPrototype(DatabaseObjectConstructor myConstructor, ESObject prototypePrototype, Evaluator evaluator) throws EcmaScriptException
    {
        // Passes an empty argument array, so the superclass starts with no initial field values.
        super(myConstructor, prototypePrototype, evaluator, new ESValue[0]);
    }

    /**
     * Constructor
     * 
     * @param prototypePrototype the prototype to inherit from
     * @param evaluator the running evaluator
     */
    public DatabaseObjectPrototype(ESObject prototypePrototype, Evaluator evaluator)
    {
        super(prototypePrototype, evaluator);
    }

    /**
     * Outsource method to ensure that the constructor type is correct
     * 
     * @return DatabaseObjectConstructor prototypes constructor
     */
    public DatabaseObjectConstructor getDBConstructor()
    {
        // Every SQL builder here gets its table name, primary keys, timeout, expando and
        // max-records settings from this constructor. The cast throws ClassCastException if the
        // constructor is of any other type.
        return (DatabaseObjectConstructor) getConstructor();
    }

    /**
     * Returns the <code>DatabaseObject</code>.
     * 
     * @return the record definition.
     */
    protected final DatabaseObject getDatabaseObject()
    {
        // The type definition must be a DatabaseObject; it supplies the instance fields, type
        // mappings, select string and logical connection name used throughout.
        return (DatabaseObject) getTypeDefinition();
    }

    /**
     * Initialises the values currently set for the primary keys.
     * 
     * @throws EcmaScriptException
     */
    protected void setPrimaryKeyValues() throws EcmaScriptException
    {
        // Copies the current value of each primary key field into primaryKeyValues, slot i
        // matching getPrimaryKeys()[i]. createUpdateStatement builds its WHERE clause from this
        // copy rather than from the live fields, so a script can change a key field and still
        // update the row under its old key.
        PrimaryKey[] primaryKeys = getDBConstructor().getPrimaryKeys();
        // Allocated on first use and sized from the key count at that moment. undefineFields sets
        // the array back to null, so the next call allocates it again.
        if (primaryKeyValues == null)
        {
            primaryKeyValues = new ESValue[primaryKeys.length];
        }
        ESValue newValue;
        // Iterates the snapshot's length, which equals the key count read when the array was
        // allocated.
        for (int i = 0; i < primaryKeyValues.length; i++)
        {
            String pKeyString = primaryKeys[i].getName();
            // The key is looked up among the instance fields by name and its hash. A result of -1
            // means the key list names a column the record has no field for, and that is reported
            // as a script error.
            int index = findInstanceAttributeIndex(pKeyString.hashCode(), pKeyString);

            if (index == -1)
            {
                throw new EcmaScriptException("Database object could not find field [" + pKeyString + "]");
            }
            newValue = getInstanceVariableValue(index);
            // The test compares object identity, not content, so assigning a new value object with
            // equal content still counts as a change. Only a changed slot reaches the
            // frozen-object check, so a frozen object whose key slots hold the same objects passes
            // untouched.
            if (primaryKeyValues[i] == null || primaryKeyValues[i] != newValue)
            {
                if (!isExtensible())
                {
                    throw new TypeError("Cannot modify primary keys of frozen object");
                }
                primaryKeyValues[i] = newValue;
            }
        }
        // Recomputes whether every key is now present, which decides whether update may run.
        checkOldPrimaryKeySet();
    }

    /**
     * Sets oldPrimaryKeysSet to true only when every snapshot slot is non-null; with two keys
     * where the second is null it becomes false. An empty key list leaves the loop unrun and gives
     * true. A slot holding the undefined value counts as set here; createUpdateStatement rejects
     * it later.
     */
    private void checkOldPrimaryKeySet() throws TypeError
    {
        boolean newPrimaryKeysSet = true;
        // The loop condition stops at the first null slot, because the result cannot become true
        // again after that.
        for (int i = 0; newPrimaryKeysSet && i < primaryKeyValues.length; i++)
        {
            newPrimaryKeysSet = newPrimaryKeysSet && primaryKeyValues[i] != null;
        }
        // The flag is written only when its value changes, so a frozen object raises TypeError
        // only for a real change of state.
        if (oldPrimaryKeysSet != newPrimaryKeysSet)
        {
            if (!isExtensible())
            {
                throw new TypeError("Cannot modify primary keys of frozen object");
            }
            oldPrimaryKeysSet = newPrimaryKeysSet;
        }
    }

    /**
     * Implements IDelayedLog with empty bodies, so adding to it costs nothing and keeps nothing.
     */
    private static class NullDelayedLog implements IDelayedLog
    {

        public void clear()
        {
        }

        public void add(float theFloat)
        {
        }

        public void add(double theDouble)
        {
        }

        public void add(long theLong)
        {
        }

        public void add(int integ)
        {
        }

        public void add(Object obj)
        {
        }

        public String toString()
        {
            // This text is what appears where a row log is printed, such as the unconvertible-type
            // errors in getESValueForField, when JDBC logging is off.
            return "<enable JDBCLogging?>";
        }
    }

    /**
     * Utility class to return a prepared statement and required variables.
     */
    private class BoundStatement
    {
        /**
         * Prepared statement the caller executes and must close; put, remove and update close it
         * in their finally blocks.
         */
        public final PreparedStatement statement;

        /**
         * Values for the statement's "?" placeholders, in the same left-to-right order as they
         * appear in the SQL text.
         */
        public final BindVar[] bindVars;

        public BoundStatement(PreparedStatement statement, BindVar[] bindVars)
        {
            this.statement = statement;
            this.bindVars = bindVars;
        }
    }

    /*
     * Determines if the column types and the given values are identical.
     * Returns true if both are ESNull objects.
     */
    private static boolean columnTypesAndValuesIdentical(ESValue value1, ESValue value2)
    {

        // Decides whether a primary key's current value still matches its snapshot. Undefined
        // never matches, two nulls match, and null against a non-null value does not. Booleans,
        // numbers and strings are compared with equalsSameType and dates with equals. Mixed kinds,
        // such as the number 5 against the string "5", give false, so the key counts as changed.
        if (value1 == ESUndefined.theUndefined || value2 == ESUndefined.theUndefined) { return false; }
        if (value1 == ESNull.theNull && value2 == ESNull.theNull) { return true; }
        if (value1 == ESNull.theNull || value2 == ESNull.theNull) { return false; }

        // Any exception from a comparison is treated as "not identical", which at worst adds the
        // key columns to the UPDATE's SET clause.
        try
        {
            if (value1 instanceof ESBoolean && value2 instanceof ESBoolean) { return ((ESBoolean) value2).equalsSameType(value1); }
            if (value1 instanceof ESNumber && value2 instanceof ESNumber) { return ((ESNumber) value2).equalsSameType(value1); }
            if (value1 instanceof ESString && value2 instanceof ESString) { return ((ESString) value2).equalsSameType(value1); }
            if (value1 instanceof DatePrototype && value2 instanceof DatePrototype) { return ((DatePrototype) value2).equals(value1); }
       } catch (Exception e)
       {
            return false;
       }

        return false;

    }

    /**
     * Creates a <code>PreparedStatement</code> for the SQL UPDATE statement.
     * 
     * @return the executable prepared statement.
     * @throws SQLException if the primary key field has not been set, or if a data
     * access error occurs.
     */
    private BoundStatement createUpdateStatement() throws SQLException
    {
        // WHERE comes from the key snapshot and SET from the current fields. Example: table T, key
        // ID with snapshot 7, current ID 7 and NAME 'x' gives "UPDATE T SET NAME = ? WHERE ID = ?"
        // with binds ['x', 7]. The SET values are inserted in front of the WHERE values so the
        // bind order follows the placeholders.
        DatabaseObjectConstructor dboConstructor = getDBConstructor();
        PrimaryKey[] primaryKeys = dboConstructor.getPrimaryKeys();

        // Without a key there is no way to address a single row, so update is refused before any
        // SQL is built.
        if (primaryKeys.length == 0)
        {
            throw
                new SQLException("dbo.update() requires at least one primary key");
        }

        StringBuilder whereClause = new StringBuilder(64);
        DatabaseObject dbo = getDatabaseObject();
        DatabaseObject[] table =
        { dbo };

        RecordDefinition.InstanceFields instanceFields = dbo.getInstanceFields();
        int numberOfFields = instanceFields.getNumberFields();

        // The capacity uses the snapshot's length, so the snapshot must already exist; update()
        // calls setPrimaryKeyValues before reaching here.
        List<BindVar> bindVars =
            new ArrayList<BindVar>(numberOfFields + primaryKeyValues.length);

        /*
         * Process the primary key fields to build the WHERE clause.
         */
        Map<String, ESValue> primaryMap = new Hashtable<String, ESValue>();
        for (int i = 0; i < primaryKeys.length; i++)
        {
            if (i > 0)
            {
                whereClause.append(" AND ");
            }

            String columnName = primaryKeys[i].getName();
            ESValue keyValue = primaryKeyValues[i];

            // A key missing from the snapshot would leave the WHERE clause unable to identify the
            // row, so the update is refused.
            if (keyValue == null || keyValue == ESUndefined.theUndefined)
            {
                throw
                    new SQLException("Primary key field '" + columnName + "' is not set.  Could not update");
            }

            // SQL "= NULL" never matches, so a null key is tested with IS NULL. No BindVar is
            // added, which keeps the bind list aligned with the number of placeholders.
            if (keyValue == ESNull.theNull)
            {
                whereClause.append(columnName).append(" IS NULL");

            } else
            {

                whereClause.append(columnName).append(" = ?");

                bindVars.add(new BindVar(columnName, keyValue, table));
            }

            // Maps each key column to its snapshot value, so the field loop below can tell key
            // columns from ordinary ones and detect changed keys. Hashtable rejects null values,
            // and the checks above guarantee keyValue is non-null here.
            primaryMap.put(columnName, keyValue);
        }

        /*
         * Process the fields to build the SET clause.
         */
        StringBuilder primarySetClause = new StringBuilder(64);
        StringBuilder nonPrimarySetClause = new StringBuilder(128);
        List<BindVar> primaryBindVars = new ArrayList<BindVar>(primaryKeyValues.length);
        List<BindVar> nonPrimaryBindVars = new ArrayList<BindVar>(numberOfFields);
        boolean anyPrimaryKeyValuesChanged = false;
        for (int i = 0; i < numberOfFields; i++)
        {

            // Instance slot i corresponds to field definition i, which is where the column name
            // below comes from.
            ESValue columnValue = getInstanceVariableValue(i);

            // Only assigned fields are written, so an update leaves columns the script never set
            // untouched in the row.
            if (columnValue == null || columnValue == ESUndefined.theUndefined)
            { // Ignore unassigned properties

                continue;
            }

            String columnName = instanceFields.getField(i).getName();
            StringBuilder eitherSetClause;
            List<BindVar> eitherBindVars;

            // The lookup is an exact name match, so a key column is recognised only if its
            // PrimaryKey name is spelled the same as its field definition name.
            ESValue keyValue = primaryMap.get(columnName);

            if (keyValue != null)
            { // This is a primary-key field

                eitherSetClause = primarySetClause;
                eitherBindVars = primaryBindVars;
                // Any key whose current value differs from the snapshot forces the key columns
                // into the SET clause, so the row gets its new key.
                if (!columnTypesAndValuesIdentical(columnValue, keyValue))
                {
                    anyPrimaryKeyValuesChanged = true;
                }
            } else
            { // This is a normal non-primary-key field

                eitherSetClause = nonPrimarySetClause;
                eitherBindVars = nonPrimaryBindVars;
            }

            if (eitherSetClause.length() > 0)
            {
                eitherSetClause.append(", ");
            }

            // An explicit null is written as the literal NULL with no placeholder, so it adds no
            // BindVar.
            if (columnValue == ESNull.theNull)
            {
                eitherSetClause.append(columnName).append(" = NULL");

            } else
            {

                eitherSetClause.append(columnName).append(" = ?");

                eitherBindVars.add(new BindVar(columnName, columnValue, table));
            }
        }

        /*
         * Construct the statement and bind variables.
         */
        StringBuilder updateClause = new StringBuilder(nonPrimarySetClause.length()
            + whereClause.length() + 64);

        updateClause.append("UPDATE ").append(dboConstructor.getTableName()).append(" SET ");

        // Key columns go into SET only when a key changed, or when there is no other column to
        // set, so SET is not empty for a key-only table. Example: snapshot ID 7, current ID 8 and
        // NAME 'x' gives "SET ID = ?, NAME = ? WHERE ID = ?" with binds [8, 'x', 7].
        if (anyPrimaryKeyValuesChanged || nonPrimarySetClause.length() == 0)
        {
            updateClause.append(primarySetClause);
            // The key values are placed at the front, ahead of the WHERE binds added earlier,
            // matching their placeholders' position in the text.
            bindVars.addAll(0, primaryBindVars);
        }
        if (nonPrimarySetClause.length() > 0)
        {
            if (anyPrimaryKeyValuesChanged)
            {
                updateClause.append(", ").append(
                    nonPrimarySetClause);
                // The non-key values are inserted after the key SET values and before the WHERE
                // values, following the text "SET key..., nonkey... WHERE".
                bindVars.addAll(primaryBindVars.size(), nonPrimaryBindVars);
            } else
            {
                updateClause.append(nonPrimarySetClause);
                // With no key change only the non-key values precede the WHERE binds.
                bindVars.addAll(0, nonPrimaryBindVars);
            }
        }

        updateClause.append(" WHERE ").append(whereClause);

        BindVar[] updateBindVariables =
            bindVars.toArray(new BindVar[bindVars.size()]);

        // The connection is chosen by the definition's logical connection name, or "default" when
        // there is no definition.
        Connection connection =
            getGtEvaluator().getJdbcConnection(getLogicalDatabaseConnection());
        PreparedStatement updateStatement =
            connection.prepareStatement(updateClause.toString());
        ShipsLog.out.asTrace("SQL: [" + getGtEvaluator().getKernelSession().getCurrentLocation() + "] Prepared UPDATE Statement created.");

        // The bound-values rendering is built only when query logging is enabled, because the text
        // is assembled for every statement.
        if (shouldLogQueries)
        {
            ShipsLog.out.asTrace("",
                new BindLogWrapper(updateClause.toString(), updateBindVariables).toString(),
                "SQL Query:{0}");
        }

        return new BoundStatement(updateStatement, updateBindVariables);
    }

    /**
     * Creates a <code>PreparedStatement</code> for the SQL INSERT statement.
     * 
     * @return the executable prepared statement.
     * @throws SQLException if there is a data access error.
     */
    private BoundStatement createInsertStatement() throws SQLException
    {

        // Uses the single-line form of the INSERT text; the multi-line form is only for the toSQL
        // script output.
        BoundStatementString statementStr = buildInsertStatement(false);

        Connection connection =
            getGtEvaluator().getJdbcConnection(getLogicalDatabaseConnection());

        // A missing connection is raised as an SQLException so that put's handler records it in
        // errorDesc like any other database failure.
        if (connection == null)
        {
            throw
                new SQLException("Connection is null");
        }
        PreparedStatement insertStatement =
            connection.prepareStatement(statementStr.statement);

        ShipsLog.out.asTrace("SQL: [" + getGtEvaluator().getKernelSession().getCurrentLocation() + "] Prepared INSERT Statement created. ");

        if (shouldLogQueries)
        {

            ShipsLog.out.asTrace("",
                new BindLogWrapper(statementStr.statement, statementStr.bindVars).toString(),
                "SQL Query: {0}");
        }
        return new BoundStatement(insertStatement, statementStr.bindVars);
    }

    private BoundStatementString buildInsertStatement(boolean newLines) throws SQLException
    {
        // Lists only assigned fields; nulls become the literal NULL and the others "?" with a
        // BindVar. Example: A=1, B undefined, C=null gives "INSERT INTO T (A, C) VALUES (?, NULL)"
        // with one bind. When newLines is true each value sits on its own line, followed by its
        // comma and an SQL line comment naming its column.
        DatabaseObject dbo = getDatabaseObject();

        StringBuilder statement = new StringBuilder(128);
        StringBuilder values = new StringBuilder(64);
        statement.append("INSERT INTO ").append(getDBConstructor().getTableName()).append(" (");

        /*
         * Process the fields to build the column and value lists.
         */
        RecordDefinition.InstanceFields instanceFields = dbo.getInstanceFields();
        int numberFields = instanceFields.getNumberFields();
        List<BindVar> bindVars =
            new ArrayList<BindVar>(numberFields);

        DatabaseObject[] table =
        { dbo };

        if (newLines)
        {
            values.append(OS.LINE_SEPARATOR);
        }
        // followingLastField holds the comment for the previous value and is emitted after the
        // separator, so the comma comes before "--" and is not swallowed by the comment.
        String followingLastField = "";
        String separator = "";
        for (int i = 0; i < numberFields; i++)
        {

            String fieldName = instanceFields.getField(i).getName();
            ESValue value = getInstanceVariableValue(i);

            if (value == null || value == ESUndefined.theUndefined)
            { // Ignore unassigned fields

                continue;
            }

            statement.append(separator);
            values.append(separator);
            values.append(followingLastField);
            String text;
            if (value == ESNull.theNull)
            {
                text = "NULL";
            } else
            {
                text = "?";
                bindVars.add(new BindVar(fieldName, value, table));
            }
            values.append(text);
            statement.append(fieldName);
            if (newLines)
            {
                followingLastField = " -- " + fieldName + OS.LINE_SEPARATOR;
            }
            separator = ", ";
        }
        // Adds the last value's comment. Because that comment ends in a line separator, the
        // closing parenthesis lands on a new line and stays active SQL.
        values.append(followingLastField);
        BindVar[] insertBindVariables =
            bindVars.toArray(new BindVar[bindVars.size()]);

        // If no field is assigned, both the column list and the value list come out empty.
        statement.append(") VALUES (").append(values).append(")");

        return new BoundStatementString(statement.toString(), insertBindVariables);
    }

    /**
     * Creates a <code>PreparedStatement</code> for the SQL DELETE statement.
     * 
     * @return the executable prepared statement.
     * @throws SQLException if the primary key field has not been set, or if a data
     * access error occurs.
     */
    private BoundStatement createRemoveStatement() throws SQLException
    {

        // Unlike update, the WHERE clause uses the key fields' current values rather than the
        // snapshot, so the delete targets the row matching the keys as they stand now. Example: ID
        // 7 gives "DELETE FROM T WHERE ID= ?" with one bind.
        DatabaseObject dbo = getDatabaseObject();

        StringBuilder sb = new StringBuilder(128);

        sb.append("DELETE FROM ").append(getDBConstructor().getTableName());

        sb.append(" WHERE ");

        PrimaryKey[] primaryKeys = getDBConstructor().getPrimaryKeys();
        List<BindVar> bindVars =
            new ArrayList<BindVar>(primaryKeys.length);

        DatabaseObject[] table =
        { dbo };

        for (int i = 0; i < primaryKeys.length; i++)
        {

            String keyName = primaryKeys[i].getName();
            int keyIndex = findInstanceAttributeIndex(keyName.hashCode(), keyName);
            ESValue value = getInstanceVariableValue(keyIndex);
            if (i > 0)
            {
                sb.append(" AND ");
            }
            // An unset key aborts the delete instead of dropping the condition, which would widen
            // the WHERE clause to more rows.
            if (value == null || value == ESUndefined.theUndefined)
            {
                throw
                    new SQLException("Primary key field '" + keyName + "' is not set.  Could not delete");
            }
            // A null key is matched with IS NULL and binds nothing, as in the update builder.
            if (value == ESNull.theNull)
            {
                sb.append(keyName).append(" IS NULL");

            } else
            {
                sb.append(keyName).append("= ?");

                bindVars.add(new BindVar(keyName, value, table));
            }
        }
        BindVar[] removeBindVariables =
            bindVars.toArray(new BindVar[bindVars.size()]);

        Connection connection =
            getGtEvaluator().getJdbcConnection(getLogicalDatabaseConnection());

        PreparedStatement removeStatement = connection.prepareStatement(sb.toString());

        ShipsLog.out.asTrace("SQL: [" + getGtEvaluator().getKernelSession().getCurrentLocation() + "] Prepared DELETE Statement created.");
        if (shouldLogQueries)
        {

            ShipsLog.out.asTrace("",
                new BindLogWrapper(sb.toString(), removeBindVariables).toString(),
                "SQL Query: {0}");
        }

        return new BoundStatement(removeStatement, removeBindVariables);
    }

    /**
     * Inserts the current object into the table referenced by the DBO, within the
     * current transaction.
     * 
     * @return ESValue number of rows affected
     */
    private ESValue put()
        throws EcmaScriptException
    {
        // Inserts the row, then the expando row if there is one, then takes the key snapshot and
        // clears the error text. Returns the JDBC row count. On an SQLException it records the
        // message, notifies the evaluator and returns -1, or throws a DatabaseException when the
        // backwards-compatibility property is on.
        PreparedStatement insertStatement = null;

        try
        {
            BoundStatement bs = createInsertStatement();
            insertStatement = bs.statement;

            // Hands over the bind list in placeholder order; the bind list and the SQL text come
            // from the same build step, so their counts agree.
            DatabaseObjectConstructor.prepareArguments(insertStatement, bs.bindVars, 0);

            // The constructor's timeout is applied to every statement this class runs; in JDBC the
            // value is in seconds and zero means no limit.
            insertStatement.setQueryTimeout(getDBConstructor().getTimeout());
            // The count returned is the main table's; the expando insert's count is not reported.
            ESValue retval = ESNumber.valueOf(insertStatement.executeUpdate());
            ShipsLog.out.asTrace("",
                retval, "SQL Result: returned " + retval + " rows.");

            IExpando expando =
                ((DatabaseObjectConstructor) getConstructor()).getExpando(expandoKey);
            if (expando != null)
            {
                // The main statement is closed before the variable is reused for the expando
                // statement; otherwise the first statement would stay open, since the finally
                // block closes only the one the variable holds.
                insertStatement.close();
                insertStatement = insertExpando(expando);
            }

            // The inserted key values become the snapshot, so a following update() addresses the
            // row just inserted.
            setPrimaryKeyValues();
            setErrorDesc(null);

            return retval;

        } catch (SQLException sqle)
        {
            setErrorDesc(sqle.getMessage());
            getGtEvaluator().onDatabaseException(sqle);
            // The property is read on each failure rather than cached, so changing it takes effect
            // without a restart.
            if (SystemProperties.getInstance().getValueAsBoolean(
                "kernel.backwardsCompatibility.throwAllDatabaseExceptions"))
            {
                String errorMessage = "Error in put on " + getTypeDefinitionAddress() + " : " + sqle.getMessage();
                throw ExceptionService.createException(
                    "DatabaseException",
                    errorMessage, getGtEvaluator(), sqle);
            }
        } finally
        {
            if (insertStatement != null)
            {
                try
                {
                    insertStatement.close();
                } catch (SQLException sqle)
                {
                    getGtEvaluator().onDatabaseException(sqle);
                }
            }
        }
        // Reached only when an SQLException was caught and not rethrown.
        return ESNumber.valueOf(-1L);

    }

    private PreparedStatement insertExpando(IExpando expando)
        throws EcmaScriptException, SQLException
    {
        PreparedStatement insertStatement;
        // The expando builds its own INSERT from this object's values; only the single-line form
        // is used for execution.
        BoundStatementString bss = expando.buildInsertStatement(this, false);
        Connection connection =
            getGtEvaluator().getJdbcConnection(getLogicalDatabaseConnection());

        if (connection == null)
        {
            throw
                new SQLException("Connection is null");
        }
        insertStatement = connection.prepareStatement(bss.statement);

        ShipsLog.out.asTrace("SQL: [" + getGtEvaluator().getKernelSession().getCurrentLocation() + "] Prepared expando INSERT Statement created.");

        if (shouldLogQueries)
        {
            ShipsLog.out.asTrace("",
                new BindLogWrapper(bss.statement, bss.bindVars).toString(),
                "SQL Query: {0}");
        }

        // Runs immediately and hands the open statement back; put's finally block closes it. The
        // expando row count is discarded.
        DatabaseObjectConstructor.prepareArguments(insertStatement, bss.bindVars, 0);
        insertStatement.setQueryTimeout(getDBConstructor().getTimeout());
        insertStatement.executeUpdate();
        return insertStatement;
    }

    /**
     * Deletes the current object from the table referenced by the DBO, within the current
     * transaction.
     * 
     * @return ESValue number of rows affected
     */
    private ESValue remove()
    {
        // Does not touch the key snapshot or oldPrimaryKeysSet, so the object keeps its last
        // snapshot after the row is deleted. Returns the row count, or -1 after a recorded failure
        // when the property does not ask for an exception.
        PreparedStatement removeStatement = null;

        try
        {
            BoundStatement bs = createRemoveStatement();
            removeStatement = bs.statement;

            DatabaseObjectConstructor.prepareArguments(removeStatement, bs.bindVars, 0);

            removeStatement.setQueryTimeout(getDBConstructor().getTimeout());
            ESValue retval = ESNumber.valueOf(removeStatement.executeUpdate());
            ShipsLog.out.asTrace("",
                retval, "SQL Result: returned " + retval + " rows.");
            setErrorDesc(null);
            return retval;

        } catch (SQLException sqle)
        {
            setErrorDesc(sqle.getMessage());
            getGtEvaluator().onDatabaseException(sqle);
            if (SystemProperties.getInstance().getValueAsBoolean(
                "kernel.backwardsCompatibility.throwAllDatabaseExceptions"))
            {
                String errorMessage = "Error in remove on " + getTypeDefinitionAddress();
                throw ExceptionService.createException(
                    "DatabaseException",
                    errorMessage, getGtEvaluator(), sqle);
            }
        } finally
        {
            if (removeStatement != null)
            {
                try
                {
                    removeStatement.close();
                } catch (SQLException sqle)
                {
                    getGtEvaluator().onDatabaseException(sqle);
                }
            }

        }
        return ESNumber.valueOf(-1L);
    }

    /**
     * Updates the current object in the DBO's table, within the current transaction.
     * 
     * @return ESValue number of rows affected
     */
    private ESValue update()
        throws EcmaScriptException
    {
        // An object built by script rather than fetched has no snapshot yet, so the current key
        // values are taken as the snapshot and the WHERE clause uses them.
        if (!oldPrimaryKeysSet)
        {
            ShipsLog.out.asTrace("SQL: [" + getGtEvaluator().getKernelSession().getCurrentLocation() + "] Creating UPDATE statement for Database object, "
                + " not previously fetched");
            setPrimaryKeyValues();
        }
        // Still false when some key is null, in which case no SQL runs and -1 is returned.
        if (oldPrimaryKeysSet)
        {
            PreparedStatement updateStatement = null;
            try
            {
                BoundStatement bs = createUpdateStatement();
                updateStatement = bs.statement;
                DatabaseObjectConstructor.prepareArguments(updateStatement, bs.bindVars, 0);
                updateStatement.setQueryTimeout(getDBConstructor().getTimeout());
                ESValue retval = ESNumber.valueOf(updateStatement.executeUpdate());
                ShipsLog.out.asTrace("",
                    retval, "SQL Result: returned " + retval + " rows.");

                IExpando expando =
                    ((DatabaseObjectConstructor) getConstructor()).getExpando(expandoKey);
                // The expando row is updated only when exactly one main row changed. The return
                // value then becomes the expando statement's row count instead of the main
                // table's.
                if (retval.toInt32() == 1 && expando != null)
                {
                    retval = updateExpando(expando);
                }

                // Refreshes the snapshot, so after a key change later updates look the row up
                // under its new key.
                setPrimaryKeyValues();
                setErrorDesc(null);

                return retval;

            } catch (SQLException sqle)
            {
                setErrorDesc(sqle.getMessage());
                getGtEvaluator().onDatabaseException(sqle);
                if (SystemProperties.getInstance().getValueAsBoolean(
                    "kernel.backwardsCompatibility.throwAllDatabaseExceptions"))
                {
                    String errorMessage = "Error in update on " + getTypeDefinitionAddress();
                    throw ExceptionService.createException(
                        "DatabaseException",
                        errorMessage, getGtEvaluator(), sqle);
                }
            } finally
            {
                if (updateStatement != null)
                {
                    try
                    {
                        updateStatement.close();
                    } catch (SQLException sqle)
                    {
                        getGtEvaluator().onDatabaseException(sqle);
                    }
                }
            }
        } else
        {
            // This path only logs; it neither sets errorDesc nor throws, so the script sees just
            // the -1 result.
            ShipsLog.out.asError("Cannot create UPDATE statement for Database object [" + getDatabaseObject().getName() + "], "
                + " primary key(s) not set");
        }

        return ESNumber.valueOf(-1L);
    }

    private ESValue updateExpando(IExpando expando)
        throws SQLException, EcmaScriptException
    {
        // The statement is closed in the finally block even when binding or execution throws; the
        // exception then goes on to update's handler.
        BoundStatementString bss = expando.createUpdateStatement(this);
        Connection connection =
            getGtEvaluator().getJdbcConnection(getLogicalDatabaseConnection());

        PreparedStatement expandoUpdateStatement = connection.prepareStatement(bss.statement);

        try
        {
            DatabaseObjectConstructor.prepareArguments(expandoUpdateStatement, bss.bindVars, 0);
            expandoUpdateStatement.setQueryTimeout(getDBConstructor().getTimeout());
            return ESNumber.valueOf(expandoUpdateStatement.executeUpdate());
        } finally
        {
            expandoUpdateStatement.close();
        }
    }

    /**
     * Method to handle the built in functionality of this function.
     * 
     * @param evaluator that is running script (ie interpreter object)
     * @param thisObject to act upon
     * @param functionName being executed
     * @param hash of function name currently being executed
     * @param arguments supplied to function (if any)
     * @return ESValue object
     * @throws EcmaScriptException
     */
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject thisObject, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
    {

        // Each branch checks the precomputed hash first as a cheap filter and then the exact name,
        // so a hash collision cannot call the wrong method. Unmatched names go to the superclass,
        // and branches that set no value return null.
        ESValue retval = ESNull.theNull;
        if (hash == DatabaseObject.esIMputHash
            && functionName.equals("put"))
        {
            retval = put();
        } else if (hash == DatabaseObject.esIMremoveHash
            && functionName.equals("remove"))
        {
            retval = remove();
        } else if (hash == DatabaseObject.esIMupdateHash
            && functionName.equals("update"))
        {
            retval = update();
        } else if (hash == DatabaseObject.esIMerrorDescriptionHash
            && functionName.equals("errorDescription"))
        {
            // Returns null when the last database call succeeded, since put, update, remove and
            // the fetches clear or set the text on every run.
            String errorDesc = getErrorDesc();
            if (errorDesc == null)
            {
                retval = ESNull.theNull;
            } else
            {
                retval = new ESString(errorDesc);
            }

        } else if (hash == RecordDefinition.esIMundefineFieldsHash
            && functionName.equals("undefineFields"))
        {
            // Clears the fields through the superclass, then drops the snapshot and the flag, so
            // the next update rebuilds its WHERE from the current values. The superclass result is
            // discarded and the call returns null.
            super.callInstanceBuiltInMethod(evaluator, thisObject, functionName, hash, arguments);
            primaryKeyValues = null;
            oldPrimaryKeysSet = false;
        } else if (hash == DatabaseObject.esIMfindByExampleHash
            && functionName.equals("findByExample"))
        {
            retval = findByExample();
        } else if (hash == DatabaseObject.esIMfetchByExampleHash
            && functionName.equals("fetchByExample"))
        {
            // fetchByExample takes an optional order-by string at index 0 and an optional where
            // string at index 1.
            retval = fetchByExample(arguments);
        }
        else if (hash == DatabaseObject.esIMtoSQLHash
            && functionName.equals("toSQL"))
        {
            // toSQL expects a list of objects at index 0 and the multi-line flag at index 1.
            retval = putAsSql(argumentAsArray(arguments), getNewLines(arguments));
        }
        else if (hash == DatabaseObject.esIMtoBatchSQLHash
            && functionName.equals("toBatchSQL"))
        {
            // The multi-line flag is read from index 1 here too, so scripts must pass a
            // placeholder first argument to enable it.
            retval = getBatchSql(getNewLines(arguments));
        }
        else if (hash == DatabaseObject.esIMtoBatchParamsHash
            && functionName.equals("toBatchParams"))
        {
            retval = getBatchParams();
        }
        else if (hash == DatabaseObject.esIMgetInterchangeExporterHash
            && functionName.equals("getInterchangeExporter"))
        {
            // The object acts as its own exporter, so scripts receive the same object back.
            retval = this;
        }
        else if (hash == DatabaseObject.esIMfromExpandoHash
            && functionName.equals("fromExpando"))
        {
            retval = fromExpando(arguments);
        }
        else if (hash == DatabaseObject.esIMtoExpandoHash
            && functionName.equals("toExpando"))
        {
            retval = toExpando(arguments);
        }
        else if (hash == DatabaseObject.esIMsetExpandoKeyHash
            && functionName.equals("setExpandoKey"))
        {
            // Accepts only a single string argument; anything else leaves the key unchanged.
            // Returning this lets script calls be chained.
            if (arguments.length == 1 && arguments[0] instanceof ESString)
            {
                setExpandoKey(arguments[0].toString());
            }
            retval = this;
        }

        else
        {
            retval = super.callInstanceBuiltInMethod(
                evaluator, thisObject, functionName, hash, arguments);
        }
        return retval;
    }
    /**
     * The expando key comes from argument 1 when given, otherwise from the object's own key.
     * Without a matching expando or an object at argument 0, the object itself is returned.
     */
    private ESValue toExpando(ESValue[] arguments)
        throws EcmaScriptException
    {
        String expandoKey = getExpandoKey(arguments);
        
        IExpando expando = ((DatabaseObjectConstructor) getConstructor()).getExpando(expandoKey);
        ESValue retval;
        if (expando != null && arguments.length > 0 && arguments[0] instanceof ESObject)
        {
            retval = expando.toExpando((ESObject) arguments[0], this);
        }
        else
        {
            retval = this;
        }
        return retval;
    }

    /**
     * The fallback returns argument 0 unchanged, so this call expects at least one argument.
     */
    private ESValue fromExpando(ESValue[] arguments)
        throws EcmaScriptException
    {
        String expandoKey = getExpandoKey(arguments);
        
        IExpando expando = ((DatabaseObjectConstructor) getConstructor()).getExpando(expandoKey);
        ESValue retval;
        if (expando != null && arguments.length > 0 && arguments[0] instanceof ESObject)
        {
            retval = expando.fromExpando(this,(ESObject) arguments[0]);
        }
        else
        {
            retval = arguments[0];
        }
        return retval;
    }

    /**
     * A non-null second argument overrides the stored key for this call only; its text form is
     * used and expandoKey is not changed.
     */
    private String getExpandoKey(ESValue[] arguments)
    {
        String expandoKey = getExpandoKey();
        if (arguments.length > 1 && arguments[1] != null)
        {
            expandoKey = arguments[1].toString();
        }
        return expandoKey;
    }

    private boolean getNewLines(ESValue[] arguments)
        throws EcmaScriptException
    {
        // The flag is the ECMAScript truth value of argument 1; with one argument or none it is
        // false.
        return arguments.length > 1 && arguments[1].booleanValue();
    }

    /**
     * @param arguments An array containing a list definition at index 0, if index 0 is not a list definition then this
     * method will return an empty array.
     * 
     * @return a java DatabaseObject[] array from the first element of the arguments array.
     */
    private DatabaseObjectPrototype[] argumentAsArray(ESValue[] arguments)
    {
        // Walks the list from the end, so the array comes out in reverse list order, and items
        // that are not database objects are dropped. Example: [a, "x", b] gives [b, a].
        if (arguments.length > 0 && arguments[0] instanceof ListDefinitionPrototype)
        {
            ArrayList<DatabaseObjectPrototype> arrayList = new ArrayList<DatabaseObjectPrototype>();
            ListDefinitionPrototype dboList = (ListDefinitionPrototype) arguments[0];
            for (int i = dboList.size() - 1; i >= 0; i--)
            {
                ESValue item = dboList.getItem(i);
                if (item instanceof DatabaseObjectPrototype)
                {
                    arrayList.add((DatabaseObjectPrototype)item);
                }
            }
            return arrayList.toArray(new DatabaseObjectPrototype[arrayList.size()]);
        }
        return new DatabaseObjectPrototype[0];
    }

    /**
     * @param newLines whether to put each value on its own line
     * @return ESValue string sql source
     */
    private ESValue getBatchSql(boolean newLines)
    {
        // Builds a template INSERT over every field, assigned or not, with placeholders named by
        // field index. Example: fields A and B give "INSERT INTO T (A, B) VALUES ([$_0], [$_1])".
        // getBatchParams produces the values in the same index order.
        DatabaseObject dbo = getDatabaseObject();

        StringBuilder statement = new StringBuilder(128);
        StringBuilder values = new StringBuilder(64);
        statement.append("INSERT INTO ").append(getDBConstructor().getTableName()).append(" (");

        /*
         * Process the fields to build the column and placeholder lists.
         */
        RecordDefinition.InstanceFields instanceFields = dbo.getInstanceFields();
        int numberFields = instanceFields.getNumberFields();

        if (newLines)
        {
            values.append(OS.LINE_SEPARATOR);
        }
        String followingLastField = "";
        String separator = "";
        for (int i = 0; i < numberFields; i++)
        {

            String fieldName = instanceFields.getField(i).getName();

            statement.append(separator);
            values.append(separator);
            values.append(followingLastField);
            // The index i ties this placeholder to position i of the toBatchParams list.
            values.append("[$_" + i + "]");
            statement.append(fieldName);
            if (newLines)
            {
                followingLastField = " -- " + fieldName + OS.LINE_SEPARATOR;
            }
            separator = ", ";
        }
        values.append(followingLastField);
        statement.append(") VALUES (").append(values).append(")");

        return ESString.valueOf(statement.toString());
    }

    /**
     * @return ESValue list of actual data
     * @throws EcmaScriptException
     */
    private ESValue getBatchParams()
        throws EcmaScriptException
    {
        // Produces one entry per field in field order, so entry i fills placeholder [$_i] from
        // toBatchSQL. Null and unset fields both become an empty string; all of them share one
        // ESString object.
        ListDefinitionPrototype list = (ListDefinitionPrototype) getGtEvaluator().newGTList();
        DatabaseObject dbo = getDatabaseObject();
        RecordDefinition.InstanceFields instanceFields = dbo.getInstanceFields();
        int numberFields = instanceFields.getNumberFields();
        ESValue empty = new ESString("");

        for (int i = 0; i < numberFields; i++)
        {
            ESValue value = getInstanceVariableValue(i);
            if (value == null || value == ESNull.theNull
                || value == ESUndefined.theUndefined)
            { // Unassigned and null fields are written as an empty string

                list.add(empty);
                continue;
            }
            list.add(value);
        }

        return list;

    }

    /**
     * @param dboArray contains all the data to create one sql statement for
     * @return ESValue string sqlMapped statement
     * @throws EcmaScriptException
     */
    private ESValue putAsSql(DatabaseObjectPrototype[] dboArray, boolean newLines)
        throws EcmaScriptException
    {

        // Stays undefined if an SQLException occurs; the message is then kept in errorDesc and the
        // script receives undefined.
        ESValue result = ESUndefined.theUndefined;
        BoundStatementString expandoStatementStr = null;
        StringBuilder tmpResult = null;

        try
        {
            BoundStatementString statementStr = buildInsertStatement(newLines);

            IExpando expando =
                ((DatabaseObjectConstructor) getConstructor()).getExpando(expandoKey);
            if (expando != null)
            {
                expandoStatementStr = expando.buildInsertStatement(this, newLines);
            }

            Connection connection =
                getGtEvaluator().getJdbcConnection(getLogicalDatabaseConnection());

            if (connection == null)
            {
                throw
                    new SQLException("Connection is null");
            }
            // The mapper is kept in the transaction cache under "SQL_REMAPPER", so every toSQL
            // call in one transaction shares a single instance.
            ReverseIDMapper mapper =
                (ReverseIDMapper) getGtEvaluator().retrieveFromTransactionCache("SQL_REMAPPER");

            // Reuse the mapper cached for this transaction, creating one if needed
            if (mapper == null)
            {
                mapper = new ReverseIDMapper();
                getGtEvaluator().addToTransactionCache("SQL_REMAPPER", mapper);
            }

            // The connection is set again on each call, because the cached mapper outlives the
            // call that created it.
            mapper.setConnection(connection);

            String tableName = getDBConstructor().getTableName();
            // The INSERT text ends with ";" and is expanded together with its bind values and the
            // dboArray from toSQL's first argument.
            tmpResult = new StringBuilder(new BindVariableExpander(statementStr.statement + ";",
                statementStr.bindVars, mapper, tableName,
                dboArray, mapper.getLocalisedTableName(tableName)).toString());

            // The expando INSERT follows on a new line and is expanded with the main table's
            // names, not the expando's.
            if (expandoStatementStr != null)
            {
                tmpResult.append("\n");
                tmpResult.append(new BindVariableExpander(expandoStatementStr.statement + ";",
                    expandoStatementStr.bindVars, mapper, tableName,
                    dboArray, mapper.getLocalisedTableName(tableName)).toString());
            }
            result = new ESString(tmpResult.toString());
        } catch (SQLException sqle)
        {
            setErrorDesc(sqle.getMessage());
            getGtEvaluator().onDatabaseException(sqle);
        }
        return result;
    }

    /**
     * Returns the SQL type for the given column based on either the available type
     * mappings, or the JDBC driver information.
     * 
     * @param resultSet the result set coming from the database.
     * @param resultIndex the JDBC index of the column to convert.
     * @param fieldIndex the GT Mapping index of the column to convert.
     * @return the SQL type.
     * @throws SQLException if a data access error occurs.
     */
    private final int getColumnSQLType(IGTResultSet resultSet, int resultIndex, int fieldIndex) throws SQLException
    {
        // A configured type mapping, indexed by field position, takes precedence. Otherwise the
        // driver's column metadata for the JDBC column index is converted by DBTypeMapper. A
        // RuntimeException there is logged with the definition name and rethrown.
        DBTypeMapping[] mappings = getDatabaseObject().getMappings();
        int sqlType = -1;
        if (mappings != null && fieldIndex >= 0 && fieldIndex < mappings.length)
        {
            sqlType = mappings[fieldIndex].getSqltype().getType();
        } else
        {
            try
            {
                sqlType = DBTypeMapper.getSQLType(resultSet.getMetaData().getColumnType(resultIndex));
            } catch (RuntimeException e)
            {
                ShipsLog.out.asDebug(
                    "DatabaseObject missing sqltype information: " + getTypeDefinition().getName());
                throw e;
            }
        }
        return sqlType;
    }

    /**
     * Reads the whole column through a stream into an InMemoryBlob and wraps it as a script blob.
     * wasNull is checked after the getter, because in JDBC it reports on the column read last.
     */
    private ESValue getBinaryStream(IGTResultSet resultSet, int resultIndex, IDelayedLog log) throws SQLException
    {
        DBLog(log, "attempting to retrieve using getBinaryStream\n");
        try
        {
            InputStream stream = resultSet.getBinaryStream(resultIndex);
            if (stream == null || resultSet.wasNull())
            {
                return ESNull.theNull;
            }
            Blob blob = new InMemoryBlob(stream);
            return getGtEvaluator().newBlob(blob);
        } catch (EcmaScriptException ese)
        {
            DBLog(log, "getBinaryStream failed\n");
            throw
                new SQLException(ese.toString());
        }
    }

    /**
     * Any failure of getBlob, including a runtime exception, falls back to reading the column as a
     * binary stream.
     */
    private ESValue getBlob(IGTResultSet resultSet, int resultIndex, IDelayedLog log) throws SQLException
    {
        ESValue retVal = null;
        try
        {
            DBLog(log, "attempting to retrieve using getBlob\n");
            Blob blob = resultSet.getBlob(resultIndex);
            if (blob == null || resultSet.wasNull())
            {
                retVal = ESNull.theNull;
            } else
            {
                retVal = getGtEvaluator().newBlob(blob);
            }
        } catch (Exception e)
        {
            DBLog(log, "getBlob failed\n");
            retVal = getBinaryStream(resultSet, resultIndex, log);
        }
        return retVal;
    }

    /**
     * Converts whatever the driver returns: null becomes null, ESValues pass through, streams are
     * read into a string, and anything else becomes its text.
     */
    private ESValue getObject(IGTResultSet resultSet, int resultIndex, IDelayedLog log) throws SQLException
    {
        Object obj;
        ESValue retVal = null;
        try
        {
            DBLog(log, "attempting to retrieve using getObject\n");
            obj = resultSet.getObject(resultIndex);
            if (obj == null || resultSet.wasNull())
            {
                retVal = ESNull.theNull;
            } else if (obj instanceof ESValue)
            {
                retVal = (ESValue) obj;
            } else if (obj instanceof InputStream)
            {
                DBLog(log, "attempting to retrieve using stream reader\n");
                try
                {
                    // The stream is read whole into one string; if reading fails, the stream
                    // object's own text is used instead.
                    retVal = new ESString(StreamReader.readString((InputStream) obj));
                } catch (IOException ioe)
                {
                    DBLog(log, "An IO exception occurred while trying to use stream reader, returning as ESString\n");
                    retVal = new ESString(obj.toString());
                }
            } else
            {
                DBLog(log, "getObject failed to give ESValue or InputStream, returning as ESString\n");
                retVal = new ESString(obj.toString());
            }
        } catch (SQLException sqle)
        {
            DBLog(log, "getObject failed\n");
            // Prints the stack trace and rethrows, so the failure still reaches the caller's
            // conversion error handling.
            sqle.printStackTrace();
            throw
                sqle;
        }
        return retVal;
    }

    /**
     * Binary retrieval chain: getBlob falls back to getBinaryStream inside getBlob, and a failure
     * of both falls back here to getObject.
     */
    private ESValue retrieveForBlob(IGTResultSet resultSet, int resultIndex, IDelayedLog log) throws SQLException
    {
        ESValue retVal = null;
        try
        {
            retVal = getBlob(resultSet, resultIndex, log);
        } catch (Exception e)
        {
            DBLog(log, "getBinaryStream failed, calling method:\n");
            retVal = getObject(resultSet, resultIndex, log);
        }
        return retVal;
    }

    /**
     * Reads the column's character stream into one string. An IOException while reading is turned
     * into an SQLException naming the JDBC column index.
     */
    private ESValue getCharacterStream(IGTResultSet resultSet, int resultIndex, IDelayedLog log) throws SQLException
    {
        try
        {
            DBLog(log, "getClob failed, attempting getCharacterStream\n");
            Reader stream = resultSet.getCharacterStream(resultIndex);
            if (stream == null || resultSet.wasNull())
            {
                return ESNull.theNull;
            }

            return new ESString(StreamReader.readString(stream));
        } catch (IOException ioe)
        {
            DBLog(log, "getCharacterStream failed\n");
            ioe.printStackTrace();
            throw
                new SQLException("IO Exception whilst reading in a long character field for column [" + resultIndex + "]:\n" + ioe.toString());
        }
    }

    /**
     * Reads the clob's character stream into text and returns it as a script blob built by
     * GTBlobPrototype.fromString, not as an ESString.
     */
    private ESValue getClob(IGTResultSet resultSet, int resultIndex, IDelayedLog log) throws SQLException, EcmaScriptException
    {
        ESValue retVal = null;
        DBLog(log, "attempting to retrieve using getClob\n");
        Clob clob = resultSet.getClob(resultIndex);
        if (clob == null || resultSet.wasNull())
        {
            return ESNull.theNull;
        }

        Reader stream = clob.getCharacterStream();

        // Repeats the null check, because the clob can still yield no reader.
        if (stream == null || resultSet.wasNull())
        {
            return ESNull.theNull;
        }

        String clobString;
        try
        {
            clobString = StreamReader.readString(stream);
        } catch (IOException e)
        {
            DBLog(log, "getClob failed\n");
            e.printStackTrace();
            throw
                new SQLException("IO Exception whilst reading in a clob field for column [" + resultIndex + "]:\n" + e.toString());
        }

        retVal = GTBlobPrototype.fromString((Evaluator) getGtEvaluator(), clobString);
        return retVal;
    }

    /**
     * Character-large-object chain: getClob, then getCharacterStream, then the binary chain.
     * Example: a driver that rejects both getClob and getCharacterStream on a column still returns
     * a value through getBlob, getBinaryStream or getObject.
     */
    private ESValue retrieveForClob(IGTResultSet resultSet, int resultIndex, IDelayedLog log) throws SQLException
    {
        ESValue retVal = null;

        try
        {
            retVal = getClob(resultSet, resultIndex, log);
        } catch (Exception sqle)
        {
            DBLog(log, "getClob failed\n");
            try
            {
                retVal = getCharacterStream(resultSet, resultIndex, log);
            } catch (Exception sql2)
            {
                DBLog(log, "getCharacterStream failed\n");
                retVal = retrieveForBlob(resultSet, resultIndex, log);
            }
        }
        return retVal;
    }

    /**
     * Same fallbacks as retrieveForClob but starting with the character stream. A value read this
     * way arrives as an ESString, while the getClob step yields a blob value.
     */
    private ESValue retrieveForLongStringField(IGTResultSet resultSet, int resultIndex, IDelayedLog log) throws SQLException
    {
        ESValue retVal = null;
        try
        {
            retVal = getCharacterStream(resultSet, resultIndex, log);
        } catch (Exception sqle)
        {
            DBLog(log, "getCharacterStream failed\n");
            try
            {
                retVal = getClob(resultSet, resultIndex, log);
            } catch (Exception sqle2)
            {
                retVal = retrieveForBlob(resultSet, resultIndex, log);
            }
        }
        return retVal;

    }

    /**
     * Columns of the "other" category are read through the binary chain.
     */
    private ESValue retrieveForOther(IGTResultSet resultSet, int resultIndex, IDelayedLog log) throws SQLException
    {
        return retrieveForBlob(resultSet, resultIndex, log);
    }

    /**
     * getDouble returns 0 for SQL NULL, so wasNull is what separates a stored 0 from a null
     * column.
     */
    private ESValue retrieveForFloat(IGTResultSet resultSet, int resultIndex, IDelayedLog log) throws SQLException
    {
        DBLog(log, "attempting to retrieve using getDouble\n");
        double val = resultSet.getDouble(resultIndex);
        if (resultSet.wasNull())
        {
            return ESNull.theNull;
        }
        return ESNumber.valueOf(val);
    }

    /**
     * Both overloads only append to the row log; with the discard-all log they do nothing.
     */
    private void DBLog(IDelayedLog log, String logMessage)
    {
        log.add(logMessage);
    }

    /**
     * The pieces are added separately, so no combined string is built when logging is disabled.
     */
    private void DBLog(String part1, String part2, String part3, IDelayedLog log)
    {
        log.add(part1);
        log.add(part2);
        log.add(part3);
    }

    /**
     * Returns an ESValue for the column value from the given SQL result set at
     * index.
     * 
     * @param resultSet - the JDBC result set.
     * @param resultIndex - the index of the column to convert.
     * @param fieldDefinition - the field definition to use as a 'map'.
     * @param fieldIndex - the GT Mapping index of the column to convert.
     * @param log - the log collecting the retrieval steps.
     * @exception SQLException - thrown if any error in converting data.
     */
    public final ESValue getESValueForField(IGTResultSet resultSet, int resultIndex,
        FieldDefinition fieldDefinition, int fieldIndex, IDelayedLog log)
        throws SQLException
    {

        // Picks the JDBC getter from the class of the field definition, trying the classes in the
        // order written. A field of no listed class leaves retVal null, which is turned into the
        // script null at the end.
        ESValue retVal = null;
        if (fieldDefinition instanceof CharacterField
            || fieldDefinition instanceof StringField)
        {
            DBLog(log, "attempting to retrieve using getString\n");
            // getString gives null for SQL NULL; wasNull is checked so the result is the script
            // null rather than an ESString.
            String str = resultSet.getString(resultIndex);
            if (resultSet.wasNull())
            {
                retVal = ESNull.theNull;
            } else
            {
                retVal = new ESString(str);
            }
        } else if (fieldDefinition instanceof BooleanField)
        {
            DBLog(log, "attempting to retrieve using getBoolean \n");
            boolean value = resultSet.getBoolean(resultIndex);
            if (resultSet.wasNull())
            {
                retVal = ESNull.theNull;
            } else
            {
                retVal = ESBoolean.makeBoolean(value);
            }
        } else if (fieldDefinition instanceof LongStringField)
        {
            retVal = retrieveForLongStringField(resultSet, resultIndex, log);
        } else if (fieldDefinition instanceof DateField)
        {
            // The type codes below are SQLType values, not java.sql.Types values
            int sqlType = getColumnSQLType(resultSet, resultIndex, fieldIndex);
            // Three type codes each select their own getter (getTime, getDate, getTimestamp) and
            // become a script date through newDate. Any other code logs an error with the row log
            // and yields null.
            switch (sqlType)
            {
                case 15:
                    {
                        DBLog(log, "attempting to retrieve using getTime\n");
                        Time time = resultSet.getTime(resultIndex);
                        if (time == null || resultSet.wasNull())
                        {
                            retVal = ESNull.theNull;
                        } else
                        {
                            retVal = getGtEvaluator().newDate(time);
                        }
                        break;
                    }
                case 4:
                    {
                        DBLog(log, "attempting to retrieve using getDate\n");
                        Date date = resultSet.getDate(resultIndex);
                        if (date == null || resultSet.wasNull())
                        {
                            retVal = ESNull.theNull;
                        } else
                        {
                            retVal = getGtEvaluator().newDate(date);
                        }
                        break;
                    }
                case 16:
                    {
                        DBLog(log, "attempting to retrieve using getTimeStamp\n");
                        Timestamp timestamp = resultSet.getTimestamp(resultIndex);
                        if (timestamp == null || resultSet.wasNull())
                        {
                            retVal = ESNull.theNull;
                        } else
                        {
                            retVal = getGtEvaluator().newDate(timestamp);
                        }
                        break;
                    }
                default:
                    ShipsLog.out.asError(
                        "Unable to convert Database type '"
                            + SQLType.getStringEnumForType(sqlType) + "' to GT-X Date type.\n"
                            + "\t Column [" + fieldIndex + "] SQL Type '" + SQLType.getStringEnumForType(sqlType) + "'(" + sqlType + "). Returning NULL.\n");

                    // Dumps the steps tried for this row; with logging off this prints the
                    // NullDelayedLog hint text.
                    ShipsLog.out.asError(log.toString() + "\n");
                    break;
            }
        } else if (fieldDefinition instanceof DecimalField)
        {
            DBLog(log, "attempting to retrieve using getBigDecimal\n");
            // Decimal columns keep their full precision as a script decimal instead of passing
            // through double.
            BigDecimal bigDecimal = resultSet.getBigDecimal(resultIndex);
            if (bigDecimal == null || resultSet.wasNull())
            {
                retVal = ESNull.theNull;
            } else
            {
                retVal = getGtEvaluator().newDecimal(bigDecimal);
            }
        } else if (
            fieldDefinition instanceof FloatField
                || fieldDefinition instanceof NumberField)
        {
            retVal = retrieveForFloat(resultSet, resultIndex, log);
        } else if (fieldDefinition instanceof IntegerField)
        {
            DBLog(log, "attempting to retrieve using getInt\n");
            // getInt gives 0 for SQL NULL, hence the wasNull test. The early return skips the
            // final "retrieved value" log entry.
            int val = resultSet.getInt(resultIndex);
            if (resultSet.wasNull())
            {
                return ESNull.theNull;
            }
            retVal = ESNumber.valueOf(val);
        } else if (fieldDefinition instanceof ObjectField)
        {
            // The type codes below are SQLType values, not java.sql.Types values
            int sqlType = getColumnSQLType(resultSet, resultIndex, fieldIndex);
            DBLog("processing object field for column of type '", SQLType.getStringEnumForType(sqlType), "'\n", log);
            // Object fields are routed by type code: one group of codes to the binary chain, one
            // to getDouble, and single codes to the long-string chain, the binary chain, the clob
            // chain, a constant null and the row-id wrapper. Unknown codes log an error and yield
            // null.
            switch (sqlType)
            {
                case 1:
                case 9:
                case 18:
                case 21:
                    retVal = retrieveForBlob(resultSet, resultIndex, log);
                    break;
                case 6:
                case 7:
                case 13:
                    retVal = retrieveForFloat(resultSet, resultIndex, log);
                    break;
                case 10:
                    retVal = retrieveForLongStringField(resultSet, resultIndex, log);
                    break;
                case 12:
                    retVal = retrieveForOther(resultSet, resultIndex, log);
                    break;
                case 22:
                    retVal = retrieveForClob(resultSet, resultIndex, log);
                    break;
                case 23:
                    // This code yields null without reading the column at all.
                    retVal = ESNull.theNull;
                    break;
                case 26:
                    retVal = retrieveForRowId(resultSet, resultIndex);
                    break;
                default:
                    ShipsLog.out.asError(
                    "Unable to convert Database type to GT-X Object type. Column [" + fieldIndex + "] "
                    + "SQL Type '" + SQLType.getStringEnumForType(sqlType) + "'(" + sqlType + "). Returning NULL.\n");
                    ShipsLog.out.asError(log.toString() + "\n");
                    break;
            }
        } else if (fieldDefinition instanceof BlobField)
        {
            retVal = retrieveForBlob(resultSet, resultIndex, log);
        } else if (fieldDefinition instanceof LongBinaryField)
        {
            retVal = retrieveForBlob(resultSet, resultIndex, log);
        } else if (fieldDefinition instanceof ClobField)
        {
            retVal = retrieveForClob(resultSet, resultIndex, log);
        }
        // Unmatched field classes and switch defaults arrive here as Java null and become the
        // script null.
        if (retVal == null)
        {
            retVal = ESNull.theNull;
        }
        DBLog("retrieved value \"", retVal.toString(), "\"", log);
        return retVal;
    }

    @SuppressWarnings("deprecation")
    private ESValue retrieveForRowId(IGTResultSet resultSet, int resultIndex) throws SQLException
    {
        // The driver's object is wrapped as-is in an ESWrapper, so scripts handle it as a Java
        // object; SQL NULL becomes the script null.
        Object rowIdObject = resultSet.getObject(resultIndex);
        if (rowIdObject == null || resultSet.wasNull())
        {
            return ESNull.theNull;
        }
        else
        {
            return new ESWrapper(rowIdObject, getEvaluator());
        }
    }

    /**
     * Creates the log used to record how the values of a row were retrieved.
     * 
     * @return a collecting log if JDBC logging is enabled, otherwise a log that discards everything
     */
    public IDelayedLog initialiseRowLog()
    {
        // Each call returns a new collecting log when JDBC logging is on, so each row's trace
        // stays separate; otherwise the shared discard-all log is returned.
        if (JDBCLogging)
        {
            return new DelayedLog();
        }
        return NULL_DELAYED_LOG;
    }

    /**
     * Stores a single value into this DatabaseObject from the current selected row,
     * within a given JDBC result set.
     * 
     * @param resultSet the JDBC result set.
     * @param resultIndex the JDBC type index of the column to convert, starts at 1.
     * @param fieldIndex the GT Mapping index of the column to convert, starts at 0.
     * @param log of database values getESValueForField action
     * @exception SQLException - thrown if any error in converting data.
     * @exception EcmaScriptException
     */
    void setValueFromResult(IGTResultSet resultSet, int resultIndex, int fieldIndex, IDelayedLog log)
        throws SQLException, EcmaScriptException
    {
        // Converts one column into the field at fieldIndex. On failure it prints either the row
        // log or a stack trace, then throws an SQLException naming the field, with the original as
        // its cause. Unlike setValuesFromResults it does not refresh the key snapshot.
        RecordDefinition recordDefinition = getRecordDefinition();
        RecordDefinition.InstanceFields instanceFields = recordDefinition.getInstanceFields();
        FieldDefinition fieldDefinition = instanceFields.getField(fieldIndex);
        ESValue value;
        try
        {
            value = getESValueForField(resultSet, resultIndex, fieldDefinition, fieldIndex, log);
        } catch (Exception sqle)
        {
            if (JDBCLogging)
            {
                ShipsLog.out.asError(log.toString());
            } else
            {
                sqle.printStackTrace();
                ShipsLog.out.asError("A DB error has occurred, please turn on JDBCLogging for more information.");
            }
            SQLException exception = new SQLException(sqle + " while setting result for " + fieldDefinition.getName());
            exception.initCause(sqle);
            throw exception;
        }
        setInstanceVariableValue(fieldIndex, value);
    }

    /**
     * Creates and stores a set of values into this DatabaseObject from the current
     * selected row, within a given JDBC result set.
     * 
     * @param resultSet the JDBC result set.
     * @exception SQLException - thrown if any error in converting data.
     * @exception EcmaScriptException
     */
    void setValuesFromResults(ResultSet resultSet) throws SQLException, EcmaScriptException
    {
        // Wraps a plain JDBC ResultSet so the IGTResultSet path below can read it.
        setValuesFromResults(new ResultSetWrapper(resultSet));
    }

    void setValuesFromResults(IGTResultSet resultSet) throws SQLException, EcmaScriptException
    {   
        // Assumes the result columns follow field order: JDBC column i (starting at 1) fills field
        // i-1. Example: fields ID and NAME read columns 1 and 2. After all fields are set the key
        // snapshot is taken, so a later update targets this row.
        RecordDefinition recordDefinition = getRecordDefinition();

        RecordDefinition.InstanceFields instanceFields = recordDefinition.getInstanceFields();
        
        int numberFields = instanceFields.getNumberFields();

        FieldDefinition[] fields = instanceFields.getFields();

        IDelayedLog delayedLog = initialiseRowLog();

        for (int i = 1; i <= numberFields; i++)
        {
            ESValue value;
            try
            {
                value = getESValueForField(resultSet, i, fields[i - 1], i - 1, delayedLog);
            } catch (SQLException sqle)
            {
                if (JDBCLogging)
                {
                    ShipsLog.out.asError(delayedLog.toString());
                } else
                {
                    ShipsLog.out.asError("A DB error has occurred, please turn on JDBCLogging for more information");
                }
                // The rethrown exception names the field whose column failed; this variant does
                // not attach the original exception as cause.
                throw
                    new SQLException(sqle + " while setting result for " + fields[i - 1].getName());
            }
            setInstanceVariableValue(i - 1, value);
            // A newline in the row log separates one column's retrieval steps from the next.
            DBLog(delayedLog, "\n");
        }
        setPrimaryKeyValues();
    }

    protected Connection getConnection()
    {
        return getGtEvaluator().getJdbcConnection(getLogicalDatabaseConnection());
    }

    /**
     * Builds "SELECT T.A,T.B FROM T" over the object's field names; the constructor then adds the
     * expando's columns and tables for this key.
     */
    private String buildExpandoSelect(DatabaseObjectConstructor databaseObjectConstructor)
        throws EcmaScriptException
    {
        String tableName = databaseObjectConstructor.getTableName();
        StringBuilder columns = new StringBuilder();
        StringBuilder tables = new StringBuilder();
        tables.append(tableName);
        for (Iterator iterator = getFieldNames(); iterator.hasNext();)
        {
            String columnName = (String) iterator.next();
            columns.append(tableName);
            columns.append(".");
            columns.append(columnName);
            if (iterator.hasNext())
            {
                columns.append(",");
            }
        }

        databaseObjectConstructor.addExpandoColumnsAndTables(columns, tables, expandoKey);
        return ("SELECT " + columns.toString() + " FROM " + tables.toString());
    }

    /**
     * Joins the main table to the expando table on every primary key column. Example: key ID gives
     * "T.ID=E.ID", and further keys are joined with AND. It is called only after hasExpando
     * confirmed an expando exists for the key.
     */
    private String buildExpandoWhere(DatabaseObjectConstructor databaseObjectConstructor)
    {
        StringBuffer whereClause = new StringBuffer();
        String tableName = databaseObjectConstructor.getTableName();
        String expandoTableName =
            databaseObjectConstructor.getExpando(expandoKey).getTableName();
        PrimaryKey[] primaryKeys = getDBConstructor().getPrimaryKeys();
        for (int i = 0; i < primaryKeys.length; i++)
        {
            String keyColumnName = primaryKeys[i].getName();

            if (whereClause.length() > 0)
            {
                whereClause.append(" AND ");
            }
            whereClause.append(tableName);
            whereClause.append(".");
            whereClause.append(keyColumnName);
            whereClause.append("=");
            whereClause.append(expandoTableName);
            whereClause.append(".");
            whereClause.append(keyColumnName);
        }
        return whereClause.toString();
    }

    /**
     * @param bindValues list of global bind variables to construct
     * @param orderByStr to apply to constructed select statement
     * @param whereStr to add to the full constructed select statement (may be null)
     * @return the SELECT statement matching the values set on this object
     * @throws EcmaScriptException
     */
    private String createFindSQL(List<BindVar> bindValues, String orderByStr, String whereStr)
            throws EcmaScriptException
    {

        // Conditions are joined with AND in this order: the expando join, the caller's where text,
        // then one condition per assigned field. Example: NAME='x' gives "<select> WHERE T.NAME =
        // ?", with the column qualified by the definition's name. A null bindValues puts each
        // value's text into the SQL instead of a placeholder.
        DatabaseObject databaseObject = getDatabaseObject();

        StringBuilder findString = new StringBuilder(128);
        StringBuilder whereClause = new StringBuilder(64);
        String selectString = databaseObject.getSelectString();
        DatabaseObjectConstructor databaseObjectConstructor = getDBConstructor();
        if (databaseObjectConstructor.hasExpando(expandoKey))
        {
            String expandoWhere = null;
            selectString = databaseObjectConstructor.getExpandoSelectSql(expandoKey);
            // The expando select and where text are built together and cached on the constructor
            // per key, so a cached select implies a cached where.
            if (selectString == null)
            {
                selectString = buildExpandoSelect(databaseObjectConstructor);
                databaseObjectConstructor.setExpandoSelectSql(expandoKey, selectString);
                expandoWhere = buildExpandoWhere(databaseObjectConstructor);
                databaseObjectConstructor.setExpandoWhereSql(expandoKey, expandoWhere);
            }
            else
            {
                expandoWhere = databaseObjectConstructor.getExpandoWhereSql(expandoKey);
            }

            whereClause.append(expandoWhere);
        }
        if (whereStr != null)
        {
            if (whereClause.length() > 0)
            {
                whereClause.append(" AND ");
            }
            whereClause.append(whereStr);
        }

        findString.append(selectString);
        FieldDefinition[] fieldDefs = databaseObject.getInstanceFields().getFields();
        String name = null;
        ESValue value = null;
        for (int i = 0; i < fieldDefs.length; i++)
        {
            name = fieldDefs[i].getName();
            value = getProperty(name, name.hashCode());
            // With the backwards-compatibility property on, null fields are dropped from the match
            // instead of being required to be null.
            if (dboByExampleIgnoreNull && value == ESNull.theNull)
            {
                continue;
            }

            // Unset fields add no condition, so an object with nothing assigned matches every row.
            if (value == null || value == ESUndefined.theUndefined)
            { // Ignore unassigned fields

                continue;
            }
            if (whereClause.length() > 0)
            {
                whereClause.append(" AND ");
            }
            whereClause.append(databaseObject.getName() + "." + name);
            if (value == ESNull.theNull)
            {
                whereClause.append(" IS NULL");
            }
            else if (null != bindValues)
            {
                whereClause.append(" = ?");
                // The BindVar carries the field definition and index, so binding can use the
                // field's type.
                bindValues.add(new BindVar(fieldDefs[i], value, getDatabaseObject(), i));
            }
            else
            {
                whereClause.append(" = ").append(value.toString());
            }
        }
        if (whereClause.length() > 0)
        {
            findString.append(" WHERE ").append(whereClause);
        }
        if (orderByStr != null)
        {
            findString.append(" ORDER BY ").append(orderByStr);
        }
        return findString.toString();
    }

    /**
     * Fetch a single DatabaseObject that matches the values of this object.  It is
     * assumed that the DatabaseObject matches one row in the database.
     * 
     * @return number of rows found for example
     * @throws EcmaScriptException
     */
    private ESNumber findByExample() throws EcmaScriptException
    {

        // Returns the number of matching rows, but only the first row is loaded into this object.
        // Example: three matches return 3 with this object holding the first one. Returns -1 on
        // failure unless the property asks for a DatabaseException.
        int noRows = 0;

        Connection jdbcConnection = getConnection();
        // A missing connection is reported through errorDesc and the -1 result instead of an
        // exception, unless the property asks for one.
        if (jdbcConnection == null)
        {
            String message = "Cannot use findByExample, no database connection present";
            setErrorDesc(message);
            if (SystemProperties.getInstance().getValueAsBoolean(
                "kernel.backwardsCompatibility.throwAllDatabaseExceptions"))
            {
                String errorMessage = "Error in findByExample " + getTypeDefinitionAddress() + ". " + message;
                throw ExceptionService.createException(
                    "DatabaseException",
                errorMessage, getGtEvaluator(), null);
            }
            return ESNumber.valueOf(-1L);
        }
        PreparedStatement findStatement = null;
        ResultSet resultSet = null;

        try
        {
            List<BindVar> bindValues = new ArrayList<BindVar>();
            String findSQL = createFindSQL(bindValues,null,null);

            ShipsLog.out.asTrace("SQL: [" + getGtEvaluator().getKernelSession().getCurrentLocation() + "] "
             + " creating \"findByExample\" statement.");
            if (shouldLogQueries)
            {
                ShipsLog.out.asTrace("SQL Query: "
                    + new BindLogWrapper(findSQL, bindValues.toArray(new BindVar[bindValues.size()])));
            }
            
            findStatement = jdbcConnection.prepareStatement(findSQL);
            DatabaseObjectConstructor.prepareArguments(
                findStatement,bindValues.toArray(new BindVar[bindValues.size()]), 0);

            resultSet = findStatement.executeQuery();
            IEcmascriptInterpreter interp = getGtEvaluator();
            // Warnings attached to the result set are passed to the evaluator before any row is
            // read.
            interp.onDatabaseWarning(resultSet.getWarnings());
            if (resultSet.next())
            {
                ShipsLog.out.asDebug("SQL : findByExample successfully found an object");
                noRows++;
                // Loads the first row and refreshes the key snapshot. The expando then reads its
                // columns from the same row, positioned after the main fields.
                setValuesFromResults(new ResultSetWrapper(resultSet));
                IExpando expando = getDBConstructor().getExpando(expandoKey);
                if (expando != null)
                {
                    expando.populate(this, getAllInstanceFields().size(), new ResultSetWrapper(resultSet), initialiseRowLog());
                }

                // The remaining rows are only counted, not loaded.
                while (resultSet.next())
                { // Count any further matching rows

                    noRows++;
                }
            } else
            {
                ShipsLog.out.asDebug("SQL : findByExample failed to find anything");
            }
            // Nulled after closing so the finally block does not close it a second time.
            resultSet.close();
            resultSet = null;
            ShipsLog.out.asTrace("SQL Result: returned " + noRows + " rows.");
            return ESNumber.valueOf(noRows);

        } catch (SQLException e)
        {
            handleSQLException(e);
            if (SystemProperties.getInstance().getValueAsBoolean(
                "kernel.backwardsCompatibility.throwAllDatabaseExceptions"))
            {
                String errorMessage = "Error in find by example " + getTypeDefinitionAddress();
                throw ExceptionService.createException(
                    "DatabaseException",
                errorMessage, getGtEvaluator(), e);
            }
            return ESNumber.valueOf(-1L);
        } finally
        {
            try
            {
                if (resultSet != null)
                {
                    resultSet.close();
                    resultSet = null;
                }
            } catch (SQLException e)
            {
                handleSQLException(e);
                return ESNumber.valueOf(-1L);
            }
            try
            {
                if (findStatement != null)
                {
                    findStatement.close();
                    findStatement = null;
                }
            } catch (SQLException sqle)
            {
                handleSQLException(sqle);
            }
        }
    }

    /**
     * Fetch an array of DatabaseObjects that match the values of this object. Any unset
     * columns in the object are ignored.
     * 
     * @param arguments passed from execution context.
     * @return List of resulting DatabaseObjects or null on error
     * @throws EcmaScriptException
     */
    private ESValue fetchByExample(ESValue[] arguments) throws EcmaScriptException
    {
        // Returns a list with one new object per row, or null on failure. Argument 0 may give an
        // order-by string; argument 1 may give an extra where string, used only when exactly two
        // arguments are passed.
        Connection jdbcConnection = getConnection();
        if (jdbcConnection == null)
        {
            String message = "Cannot use fetchByExample, no database connection present";
            setErrorDesc(message);
            if (SystemProperties.getInstance().getValueAsBoolean(
                "kernel.backwardsCompatibility.throwAllDatabaseExceptions"))
            {
                String errorMessage = "Error in fetchByExample " + getTypeDefinitionAddress() + ". " + message;
                throw ExceptionService.createException(
                    "DatabaseException",
                errorMessage, getGtEvaluator(), null);
            }
            return ESNull.theNull;
        }
        ListDefinitionPrototype list =
            (ListDefinitionPrototype) getGtEvaluator().newGTList();

        PreparedStatement findStatement = null;
        ResultSet resultSet = null;
        String orderByStr = null;
        // Check to see if an order by string has been passed through
        if (arguments != null
            && arguments.length > 0
            && arguments[0] != null
            && arguments[0] != ESUndefined.theUndefined
            && arguments[0] != ESNull.theNull)
        {
            ESValue orderByArgument = arguments[0];
            if (orderByArgument instanceof ESString)
            {
                orderByStr = orderByArgument.toString();
                // To handle where the string passed is blank
                if (orderByStr.trim().equals(""))
                {
                    orderByStr = null;
                }
            } else
            {
                // A non-string order-by argument ends the call with null, or with a
                // DatabaseException when the property is set.
                if (SystemProperties.getInstance().getValueAsBoolean(
                    "kernel.backwardsCompatibility.throwAllDatabaseExceptions"))
                {
                    String errorMessage = "Non-string passed as order by argument to fetchByExample";
                    throw ExceptionService.createException(
                        "DatabaseException",
                        errorMessage, getGtEvaluator(), null);
                }
                return ESNull.theNull;
            }
        }
        try
        {
            List<BindVar> bindValues = new ArrayList<BindVar>();
            String findSQL = createFindSQL(bindValues, orderByStr, extractWhereString(arguments));

            ShipsLog.out.asTrace("SQL: [" + getGtEvaluator().getKernelSession().getCurrentLocation() + "]"
            + " creating \"fetchByExample\" statement.");
            if (shouldLogQueries)
            {
                ShipsLog.out.asTrace("SQL Query: "
                    + new BindLogWrapper(findSQL, bindValues.toArray(new BindVar[bindValues.size()])));
            }

            findStatement = jdbcConnection.prepareStatement(findSQL);
            // Only a positive limit is applied; in JDBC a maxRows of 0 means no limit.
            int determinedMaxRows = determineMaxRecords(getDBConstructor());
            if (determinedMaxRows > 0)
            {
                findStatement.setMaxRows(determinedMaxRows);
            }

            DatabaseObjectConstructor.prepareArguments(
                findStatement,bindValues.toArray(new BindVar[bindValues.size()]), 0);

            resultSet = findStatement.executeQuery();
            IEcmascriptInterpreter interp = getGtEvaluator();
            interp.onDatabaseWarning(resultSet.getWarnings());
            DatabaseObjectPrototype dbo;
            int numberOfFields = getAllInstanceFields().size();
            while (resultSet.next())
            {
                // The container created will be type of the
                // DatabaseObjectConstructor of the instantiating object
                TypeDefinitionConstructor constructor = getConstructor();
                // Each row gets a new object from the same constructor, with its own values and
                // key snapshot, ready for update or remove.
                dbo = (DatabaseObjectPrototype) constructor.doConstruct(constructor, null);
                dbo.setValuesFromResults(new ResultSetWrapper(resultSet));
                IExpando expando = getDBConstructor().getExpando(expandoKey);
                if (expando != null)
                {
                    expando.populate(dbo, numberOfFields, new ResultSetWrapper(resultSet), initialiseRowLog());
                }
                list.add(dbo);
            }
            int size = list.size();
            ShipsLog.out.asTrace("SQL Result: returned " + size + " rows.");
            // A row count equal to the limit means the limit may have cut off further rows, so a
            // warning names where the limit came from.
            if (size > 0 && size == determinedMaxRows)
            {
                ShipsLog.out.asWarning("MR004", "DBO[" + getTypeDefinition().getLogicalUrl() + "] returned " + size + " rows which is equals to "
                    + ((DatabaseObjectConstructor) getConstructor()).getMaxRecordSource() + " configuration");
            }
            resultSet.close();
            resultSet = null;
            return list;
        } catch (SQLException e)
        {
            handleSQLException(e);
            if (SystemProperties.getInstance().getValueAsBoolean(
                "kernel.backwardsCompatibility.throwAllDatabaseExceptions"))
            {
                String errorMessage = "Error in fetch by example " + getTypeDefinitionAddress();
                throw ExceptionService.createException(
                    "DatabaseException",
                errorMessage, getGtEvaluator(), e);
            }
            return ESNull.theNull;
        } finally

        {
            try
            {
                if (resultSet != null)
                {
                    resultSet.close();
                    resultSet = null;
                }
            } catch (SQLException sqle)
            {
                handleSQLException(sqle);
            }
            try
            {
                if (findStatement != null)
                {
                    findStatement.close();
                    findStatement = null;
                }
            } catch (SQLException sqle)
            {
                handleSQLException(sqle);
            }
        }
    }

    /**
     * Any value from 0 upward counts as configured; negative values mean "not set" and let the
     * next source decide.
     */
    private boolean isValidMaxRecords(int value)
    {
        return (value > -1);
    }

    /**
     * @param constructor which contains a maxRecord value which is used to determine the maximum
     * numbers of record to fetch.
     * @return int representing the maximum number of records to return, taken from the constructor,
     * the max records properties file or the global setting, in that order.
     */
    private int determineMaxRecords(DatabaseObjectConstructor constructor)
    {
        // Precedence: the constructor's own value, then the per-definition entry in the properties
        // file, then the global setting, which is returned unchecked. Example: constructor -1 and
        // file 200 give 200; constructor 50 gives 50 whatever the file says.
        String logicalUrl = getTypeDefinition().getLogicalUrl();
        int maxRecords = constructor.getMaxRecords();
        if (isValidMaxRecords(maxRecords))
        {
            logFetchMaxRecords(constructor, logicalUrl, maxRecords,
                "setMaxRecords procedure");
            return maxRecords;
        }
        int determinedMaxRecords = MaxRecordsProperties.getSpecificMaxRecords(logicalUrl);
        if (isValidMaxRecords(determinedMaxRecords))
        {
            logFetchMaxRecords(constructor, logicalUrl, determinedMaxRecords,
                "max records properties file");
            return determinedMaxRecords;
        }
        int value = MaxRecordsProperties.getGlobalMaxRecords();
        logFetchMaxRecords(constructor, logicalUrl, value, "Kernel.fetch.global.maxRecords");
        return value;
    }

    /**
     * @param constructor helping to keep track of current max record and its source
     * @param logicalUrl of the database object resource
     * @param value of the max record allowed
     * @param source from where the value is originated from
     */
    private void logFetchMaxRecords(DatabaseObjectConstructor constructor,
        String logicalUrl,
        int value,
        String source)
    {
        // The current limit and its source are stored on the constructor, which every object it
        // creates shares, so the trace line is written only when the limit or its source changes,
        // not on every fetch.
        if (constructor.getCurrentMaxRecords() != value
            || !source.equals(constructor.getMaxRecordSource()))
        {
            constructor.setCurrentMaxRecords(value);
            constructor.setMaxRecordSource(source);
            printFetchLog(logicalUrl, value, source);
        }
    }

    /**
     * @param logicalUrl of the database object resource
     * @param value of the max record allowed
     * @param source from where the value is originated from
     */
    private void printFetchLog(String logicalUrl, int value, String source)
    {
        ShipsLog.out.asTrace("MR003",
            "DBO[" + logicalUrl
                + "] will only retrieve a maximum of " + value
                + " records as set from " + source);
    }

    /**
     * Extracts the string contents of any where clause that may have been
     * defined within the function arguments.
     * 
     * @param arguments with the where string at index 1, if present
     * @return String of where string content, or null if none
     */
    private String extractWhereString(ESValue[] arguments)
    {

        // Only an exact two-argument call with a string at index 1 supplies a where clause; any
        // other shape yields none.
        if (arguments != null && arguments.length == 2)
        {
            if (arguments[1] instanceof ESString)
            {
                return arguments[1].toString();
            }
        }
        return null;
    }

    /**
     * Handles the SQLExceptions
     * @param sqle to handle
     */
    private void handleSQLException(SQLException sqle)
    {
        // Records the message for errorDescription and lets the evaluator react to the exception.
        setErrorDesc(sqle.getMessage());
        IEcmascriptInterpreter interp = getGtEvaluator();
        interp.onDatabaseException(sqle);
    }

    /**
     * Grabs the logicalDatabaseConnection property value.
     * 
     * @return name of the logical connection, or default if there is no database object
     */
    private String getLogicalDatabaseConnection()
    {
        // Falls back to the connection named "default" when there is no type definition.
        String logicalDatabaseConnection = "default";
        if (getDatabaseObject() != null)
        {
            logicalDatabaseConnection = getDatabaseObject().getLogicalDatabaseConnection();
        }
        return logicalDatabaseConnection;
    }

    /**
     * Returns a description of the last error encountered.
     * 
     * @return description or null if no error.
     */
    public String getErrorDesc()
    {
        // A frozen object cannot keep its own state, so its error text lives on the evaluator.
        // Reads and writes follow the same rule, so the text is always read from where it was
        // stored.
        if (isExtensible())
        {
            return errorDesc;
        } else
        {
            return getGtEvaluator().getSQLError();
        }
    }

    /**
     * Sets the description of the last error encountered.
     * 
     * @param errorDesc to set for this instruction
     */
    public void setErrorDesc(String errorDesc)
    {
        // Mirrors getErrorDesc; null clears the text after a successful operation.
        if (isExtensible())
        {
            this.errorDesc = errorDesc;
        } else
        {
            getGtEvaluator().setSQLError(errorDesc);
        }
    }

    /**
     * @return String expandoKey
     */
    public String getExpandoKey()
    {
        return this.expandoKey;
    }

    /**
     * Sets the optional expando object to retrieve extended data for this object.
     * 
     * @param expandoKey to set for this object
     */
    public void setExpandoKey(String expandoKey)
    {
        // Every expando lookup, SQL cache entry and insert or update pass uses this key; null is
        // passed on to the constructor's lookups unchanged.
        this.expandoKey = expandoKey;
    }
}// End of DatabaseObjectPrototype
