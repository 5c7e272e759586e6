package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.DatabaseObject;
import com.norlabex.common.bpd.base.PrimaryKey;
import com.norlabex.common.bpd.base.SQLType;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.logging.jdbc.DelayedLog;
import com.norlabex.common.util.logging.jdbc.IDelayedLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.GTHolderObject;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.expando.IExpando;
import com.norlabex.pk.ecmas.extensions.io.GTBlobPrototype;
import com.norlabex.pk.ecmas.extensions.io.GTInternalLob;
import com.norlabex.pk.ecmas.extensions.util.ArgumentConvert;
import com.norlabex.systemProperties.ISystemProperties;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.HashMap;

/**
 * Script constructor for one DatabaseObject definition; the definition is held by the superclass
 * and read back through getDatabaseObject, so every table name, primary key and connection lookup
 * here follows that single definition.
 */
public class DatabaseObjectConstructor extends RecordDefinitionConstructor
{    

    private static final long    serialVersionUID       = 233319239675712141L;
    /**
     * System property keys read at configure and unconfigure time, not cached, so a change takes
     * effect on the next configureExpando or unconfigureExpando call.
     */
    private static final String  PROPERTY_GENERATE_EXPANDO_TABLES = "Kernel.expando.generate.tables";
    private static final String  PROPERTY_OUTPUT_EXPANDO_SQL = "Kernel.expando.output.sql";
    private static final String  PROPERTY_SQL_STORAGE_LOCATION = "Kernel.expando.sql.storageLocation";
    /**
     * When this property is true, swallowed SQL failures in find, execute, update and removeWhere
     * are turned into script DatabaseExceptions after the interpreter has been notified.
     */
    protected static final String THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY = "kernel.backwardsCompatibility.throwAllDatabaseExceptions";
    
    /**
     * Each method name is interned with its hash precomputed, so callStaticBuiltInMethod can
     * reject a non-matching name with one int comparison before paying for equals.
     */
    private static final String findString = "find".intern();
    private static final int findHash = findString.hashCode();
    private static final String updateString = "update".intern();
    private static final int updateHash = updateString.hashCode();
    private static final String removeWhereString = "removeWhere".intern();
    private static final int removeWhereHash = removeWhereString.hashCode();
    private static final String setTimeoutString = "setTimeout".intern();
    private static final int setTimeoutHash = setTimeoutString.hashCode();
    private static final String getDataSourceNameString = "getDataSourceName".intern();
    private static final int getDataSourceNameHash = getDataSourceNameString.hashCode();
    private static final String setMaxRecordsString = "setMaxRecords".intern();
    private static final int setMaxRecordsHash = setMaxRecordsString.hashCode();
    private static final String resetMaxRecordsString = "resetMaxRecords".intern();
    private static final int resetMaxRecordsHash = resetMaxRecordsString.hashCode();
    
    /**
     * Query timeout in seconds applied to every statement this constructor creates; 0 is the JDBC
     * value for no limit, and setTimeout clamps negative input to 0.
     */
    private int dbObjectTimeoutValue = 0;
    
    // Stored in the constructor, since this can be called statically.
    private static HashMap<String, IExpando> expandos = new HashMap<String, IExpando>();
    /**
     * Per-expando-key SQL caches filled by callers through the setters at the end of the class and
     * emptied for a key whenever configureExpando runs for it, so stale SQL never outlives a
     * reconfiguration.
     */
    private static HashMap<String, String> expandoSelectSql = new HashMap<String, String>();
    private static HashMap<String, String> expandoWhereSql = new HashMap<String, String>();
    /**
     * -1 is the unset value, restored by resetMaxRecords; setMaxRecords accepts only zero or more,
     * so -1 always means no script-set value.
     */
    private int maxRecords = -1;
    
    /**
     * Plain state with getter and setter; nothing in this class reads it, so its meaning is set by
     * callers.
     */
    private int currentMaxRecords;
    private String maxRecordSource;
    
    /**
     * Read once when the class loads, so changing the query-logging property later has no effect
     * on SQL text logging here.
     */
    private static boolean shouldLogQueries = SystemProperties.getInstance().getValueAsBoolean("database.jdbc.logging.query");

    /**
     * Only reachable through initializeConstructor, which builds the matching prototype first and
     * passes it as userp.
     */
    protected DatabaseObjectConstructor(ESObject prototype, Evaluator evaluator, DatabaseObjectPrototype userp, DatabaseObject odef)
    {
        super(prototype, evaluator, userp, odef);
    }

    /**
     * Narrows the superclass type definition; safe only because initializeConstructor always
     * supplies a DatabaseObject.
     */
    private final DatabaseObject getDatabaseObject()
    {
        return (DatabaseObject)getTypeDefinition();
    }

    public int getCurrentMaxRecords()
    {
        return currentMaxRecords;
    }

    public void setCurrentMaxRecords(int currentMaxRecords)
    {
        this.currentMaxRecords = currentMaxRecords;
    }

    public String getMaxRecordSource()
    {
        return maxRecordSource;
    }

    public void setMaxRecordSource(String maxRecordSource)
    {
        this.maxRecordSource = maxRecordSource;
    }
    
    @Override
    protected RecordDefinitionPrototype createPrototype(ESValue[] args, ESObject prototypePrototype) throws EcmaScriptException
    {
        // Each prototype created through this constructor gets the object's name as its expando
        // key, the same default that getExpandoKey falls back to via getTableName.
        DatabaseObjectPrototype dbo = new DatabaseObjectPrototype(this, prototypePrototype, getEvaluator());
        dbo.setExpandoKey(this.getDatabaseObject().getName());
        return dbo;
    }

    /*
     * A method to get the date out of an ESValue that can either be a quoted
     * date. Here are examples for how to create the date in various forms:
     * 
     * var dateObject = new Date("01/01/2000"); var usdate = new
     * Date().getString('us') var isoDate = new Date().getString('iso');
     */

    public static java.sql.Date dateFromESValue(ESValue esvalue) throws EcmaScriptException
    {
        // Accepts a holder wrapping a java.util.Date, a script Date, or any value whose text
        // parses as a date; the millisecond value is all that is kept.
        long time = 0;

        if (esvalue instanceof GTHolderObject)
        {
            GTHolderObject holder = (GTHolderObject) esvalue;
            Object dateObj = holder.getValue();
            if (dateObj instanceof java.util.Date)
            {
                java.util.Date aDate = (java.util.Date) dateObj;
                time = aDate.getTime();
            }
        }
        else if (esvalue instanceof DatePrototype)
        {
            Object javaObj = esvalue.toJavaObject();
            if (javaObj instanceof java.util.Date)
            {
                java.util.Date aDate = (java.util.Date) javaObj;

                time = aDate.getTime();
            }
        }
        else
        {
            // Text is parsed with the JVM default locale's SHORT date style, so which strings are
            // accepted depends on the platform locale; text that fails to parse becomes a script
            // error naming the value.
            try
            {
                // DateFormat Style SHORT.
                java.util.Date theDate = DateFormat.getDateInstance(DateFormat.SHORT).parse(esvalue.toString());
                time = theDate.getTime();
            }
            catch (ParseException pe)
            {
                throw new EcmaScriptException("Invalid date bound to prepared statement: '" + esvalue.toString() + "'");
            }
        }

        // Time and Timestamp callers in prepareArguments reuse this millisecond value, so one
        // parser serves all three column kinds.
        return new java.sql.Date(time);

    }
    
    /**
     * Streams a blob's bytes rather than binding the Blob itself; used for internal lobs and as
     * the fallback when the driver rejects setBlob.
     */
    private static void setBinaryStream(PreparedStatement preparedStatement, int resultIndex, Object esvalue, IDelayedLog rowLog) throws SQLException 
    {
        rowLog.add("setBinaryStream\n");
        if (((esvalue instanceof GTBlobPrototype) || (esvalue instanceof BlobPrototype)) && (((ESObject)esvalue).toJavaObject() instanceof Blob))
        {
            Blob blob = (Blob) ((ESObject) esvalue).toJavaObject();
            // If the blob is larger than max int, go to max int and hope for the best.
            int length = (blob.length() > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)blob.length();
            // The JDBC stream length is an int, so a blob over Integer.MAX_VALUE bytes is clamped
            // to that length.
            preparedStatement.setBinaryStream(resultIndex, blob.getBinaryStream(), length);
        }                
        else
        {
            throw new SQLException("setBinaryStream failed, object not a Blob");
        }
    }
    
    /**
     * Binds a script blob: internal lob implementations go straight to a byte stream, others try
     * the driver's setBlob first and fall back to streaming; any non-blob value is handed to
     * setObject as is.
     */
    private static void setBlob(PreparedStatement preparedStatement, int resultIndex, Object esvalue, IDelayedLog rowLog) throws SQLException 
    { 
        if (((esvalue instanceof GTBlobPrototype) || (esvalue instanceof BlobPrototype)) && (((ESObject)esvalue).toJavaObject() instanceof Blob))
        {
            ESObject esObj = (ESObject) esvalue; 
            Blob blob = (Blob) esObj.toJavaObject();
            if (blob instanceof GTInternalLob)
            {
                setBinaryStream(preparedStatement, resultIndex, esvalue, rowLog);
            }
            else
            {
                try
                {
                    rowLog.add("setBlob\n");
                    preparedStatement.setBlob(resultIndex, blob);
                }
                catch (Exception e)
                {
                    // The failure is only recorded in the row log; the stream fallback gets its
                    // own chance and its SQLException propagates if it also fails.
                    rowLog.add("setBlob failed, calling method:\n");
                    setBinaryStream(preparedStatement, resultIndex, esvalue, rowLog);
                }
            }
        }                
        else
        {
            setObject(preparedStatement, resultIndex, esvalue, rowLog);
        }
    }
    
    /**
     * Last-resort binding that passes the script value object itself to the driver and leaves
     * conversion entirely to it.
     */
    private static void setObject(PreparedStatement preparedStatement, int resultIndex, Object esvalue, IDelayedLog rowLog) throws SQLException 
    { 
        rowLog.add("setObject\n");
        preparedStatement.setObject(resultIndex, esvalue);
    }
    
    /**
     * Entry point for blob-like columns: any failure from the setBlob chain, checked or runtime,
     * ends in setObject with the original value.
     */
    private static void setForBlob(PreparedStatement preparedStatement, int resultIndex, Object esvalue, IDelayedLog rowLog) throws SQLException
    {
        try
        {
            setBlob(preparedStatement, resultIndex, esvalue, rowLog);
        }
        catch  (Exception sqle)
        {
            rowLog.add("setBinaryStream failed, calling method:\n");
            setObject(preparedStatement, resultIndex, esvalue, rowLog);
        }
    } 
    
    /**
     * Binds the value's string form through a reader; the length passed is the string's char
     * count, matching what setCharacterStream expects.
     */
    private static void setCharacterStream(PreparedStatement preparedStatement, int resultIndex, Object esvalue, IDelayedLog rowLog) throws SQLException 
    { 
        rowLog.add("setCharacterStream with value.toString()\n");
        String value = esvalue.toString();
        preparedStatement.setCharacterStream(resultIndex, new StringReader(value), value.length());
    }
    
    /**
     * Tries the driver's native setClob, then re-reads the same Clob as a character stream if the
     * driver refuses.
     */
    private static void setClob(PreparedStatement preparedStatement, int resultIndex, Clob esvalue, IDelayedLog rowLog) throws SQLException 
    { 
        rowLog.add("setClob\n");
        try
        {
            Clob clob = esvalue;
            preparedStatement.setClob(resultIndex, clob);
        }
        catch  (Exception e)
        {
            rowLog.add("setClob failed, calling method:\n");
            rowLog.add("setCharacterStream with clob data\n");
            Clob clob = esvalue;
            // If the clob is larger than max int, go to max int and hope for the best.
            int length = (clob.length() > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int)clob.length();
            // Same int clamp as for blobs, for Clobs longer than Integer.MAX_VALUE characters.
            preparedStatement.setCharacterStream(resultIndex, clob.getCharacterStream(), length);
        }                
    }
    
    /**
     * Chooses a text binding by the value's runtime type and on each failure steps to the next
     * strategy; every branch ends in setForBlob, so a value the driver cannot take as text is
     * still tried as binary and finally as a plain object.
     */
    private static void setForClob(PreparedStatement preparedStatement, int resultIndex, Object esvalue, IDelayedLog rowLog) throws SQLException
    {
        if (esvalue instanceof Clob)
        {
            Clob clob = (Clob) ((ESObject) esvalue).toJavaObject();
            try
            {
                setClob(preparedStatement, resultIndex, clob, rowLog);
            }
            catch (Exception e)
            {
                rowLog.add("setCharacterStream with clob failed, calling method:\n");
                try
                {
                    setCharacterStream(preparedStatement, resultIndex, esvalue, rowLog);
                }
                catch  (Exception e2)
                {
                    rowLog.add("setCharacterStream with value.toString() failed, calling method:\n");
                    setForBlob(preparedStatement, resultIndex, esvalue, rowLog);
                }
            }
        }
        else if (esvalue instanceof ESString)
        {
            try
            {
                setCharacterStream(preparedStatement, resultIndex, esvalue, rowLog);
            }
            catch  (Exception e)
            {
                rowLog.add("setCharacterStream with value.toString() failed, calling method:\n");
                setForBlob(preparedStatement, resultIndex, esvalue, rowLog);
            }
        } 
        else if ((esvalue) instanceof GTBlobPrototype)// Some databases return clob as blobs
        {
            try
            {
                setCharacterStream(preparedStatement, resultIndex, ((GTBlobPrototype) esvalue).toEcmaString(), rowLog);
            }
            catch  (Exception e2)
            {
                rowLog.add("setCharacterStream with value.toString() failed, calling method:\n");
                setForBlob(preparedStatement, resultIndex, esvalue, rowLog);
            }
        } 
        else
        {
            // Values that are neither Clob, script string nor blob wrapper skip the text attempts
            // and go straight to the blob chain.
            setForBlob(preparedStatement, resultIndex, esvalue, rowLog);
        }
    } 
    
    /**
     * For long text columns: character stream first, then setString for script strings, then the
     * full setForClob chain; only script strings reach here from prepareArguments.
     */
    private static void setForLongVarChar(PreparedStatement preparedStatement, int resultIndex, Object esvalue, IDelayedLog rowLog) throws SQLException
    {
        try
        {
            setCharacterStream(preparedStatement, resultIndex, esvalue, rowLog);
        }
        catch  (Exception sqle)
        {
            rowLog.add("setCharacterStream failed, calling method:\n");
            // setString is only tried for script strings; anything else goes straight to the clob
            // chain.
            if (esvalue instanceof ESString)
            {
                rowLog.add("setString with value.toString()");
                try
                {
                    preparedStatement.setString(resultIndex, esvalue.toString());
                }
                catch (Exception e)
                {
                    rowLog.add("setString with value.toString() failed, calling method:\n");
                    setForClob(preparedStatement, resultIndex, esvalue, rowLog);
                }
            }
            else
            {
                setForClob(preparedStatement, resultIndex, esvalue, rowLog);
            }
        }
    }
    
    /**
     * For the catch-all column kind: script numbers are bound as doubles, everything else takes
     * the clob-then-blob chain.
     */
    private static void setForOther(PreparedStatement preparedStatement, int resultIndex, Object esvalue, IDelayedLog rowLog) throws SQLException
    {
        rowLog.add("setForOther\n");
        if (esvalue instanceof ESNumber)
        {
            rowLog.add("setDouble\n");
            preparedStatement.setDouble(resultIndex, ((ESNumber)esvalue).doubleValue());
        }
        else
        {
            setForClob(preparedStatement, resultIndex, esvalue, rowLog);
        }
    } 

    /**
     * Prepares the argument of the prepared statement using java types. Uses
     * the sqlType to align the java method used versus the type of the
     * argument.
     * 
     * @param preparedStatement
     * @param bindVariables
     * @param startIndex
     */
    static void prepareArguments(PreparedStatement preparedStatement, BindVar[] bindVariables, int startIndex) throws SQLException
    {
        // A null array counts as zero arguments, so the loop below runs no iterations.
        int numberArguments = bindVariables == null ? 0 : bindVariables.length;
        if (numberArguments > 0)
        {
            ShipsLog.out.asDebug("Prepared " + numberArguments + " arguments");
        }
        // we delay the logging in case the conversion fails
        IDelayedLog delayedLog = new DelayedLog();
        // Binding starts at bindVariables[startIndex] while JDBC parameters always start at 1; for
        // example with startIndex 2 and five variables, entries 2, 3 and 4 fill parameters 1, 2
        // and 3.
        try
        {
            int i = startIndex;
            int resultIndex = 1;
            while (i < numberArguments)
            {
                ESValue esvalue = bindVariables[i].getValue();
                delayedLog.add("column[");
                delayedLog.add(resultIndex);
                delayedLog.add("]: value = \"");
                delayedLog.add(esvalue);
                delayedLog.add("\"\n");
                // Script null and undefined both become SQL NULL, typed through DBTypeMapper so
                // the driver receives the column's java.sql.Types code.
                if (bindVariables[i] != null && esvalue != ESNull.theNull && esvalue != ESUndefined.theUndefined)
                {
                    // The switch keys on the code from the bind variable's own type, and
                    // SQLType.getStringEnumForType puts its readable name into the row log; a code
                    // not listed falls to default and fails the whole bind.
                    int sqlType = bindVariables[i].getType().getType();
                    delayedLog.add("SQLType = \"");
                    delayedLog.add(SQLType.getStringEnumForType(sqlType));
                    delayedLog.add("\" called method:\n");
                    
                    java.sql.Date theDate;
                    // Cases sharing a group also share a setter; numeric groups parse the value's
                    // string form, so script numbers and numeric strings are treated alike.
                    switch (sqlType)
                    {
                        // Bound with setString of the value's text, with no conversion.
                        case 3:
                        case 19:
                        case 27:
                        case 28:
                            delayedLog.add("setString\n");
                            preparedStatement.setString(resultIndex, esvalue.toString());
                            break;
                        // Blob-chain binding whose failure is rewrapped with the offending value;
                        // the new SQLException is then caught by the outer catch-all below and
                        // wrapped again with its stack trace.
                        case 1:
                        case 18:    
                        case 21: 
                            try
                            {
                                setForBlob(preparedStatement, resultIndex, (Object) esvalue, delayedLog);
                            }
                            catch (SQLException sqle)
                            {
                                throw new SQLException("Invalid blob bound to prepared statement: '" + esvalue
                                        + "'\n" + sqle.toString());
                            }
                            break;
                        // Same blob chain as above but without the extra message wrapping.
                        case 9:
                            setForBlob(preparedStatement, resultIndex, (Object) esvalue, delayedLog);
                            break;
                        // Clob-chain binding; a failure gets the offending value in its message
                        // before the outer wrapping.
                        case 22:
                            try
                            {
                                setForClob(preparedStatement, resultIndex, (Object) esvalue, delayedLog);
                            }
                            catch (SQLException sqle)
                            {
                                throw new SQLException("Invalid clob bound to prepared statement: '" + esvalue
                                        + "'\n" + sqle.toString());
                            }
                            break;
                        // Only script strings are accepted here; any other value type is rejected
                        // even if it has a sensible string form.
                        case 10:
                            if (esvalue instanceof ESString)
                            {
                                setForLongVarChar(preparedStatement, resultIndex, (Object) esvalue, delayedLog);
                            }
                            else
                            {
                                throw new SQLException("Invalid string bound to prepared statement: '" + esvalue
                                        + "'\n");
                            }
                            break;
                        // Boolean.valueOf is true only for the text true in any letter case, so
                        // for example the string yes or the number 1 bind as false.
                        case 2:
                            delayedLog.add("setBoolean\n");
                            preparedStatement.setBoolean(resultIndex, Boolean.valueOf(esvalue.toString()).booleanValue());
                            break;
                        // new Long parses integer text only; text such as 1.5 throws
                        // NumberFormatException, which the first catch turns into the number-cast
                        // error.
                        case 0:
                            delayedLog.add("setLong\n");
                            preparedStatement.setLong(resultIndex, new Long(esvalue.toString()).longValue());
                            break;
                        // The text is wrapped in a script string so FESI's ToUint16 conversion
                        // applies before setShort.
                        case 14:
                        case 17:
                            delayedLog.add("setShort\n");
                            preparedStatement.setShort(resultIndex, new ESString(
                                    esvalue.toString()).toUInt16());
                            break;
                        // FESI's ToInt32 conversion of the text, which wraps large values modulo
                        // 2^32 instead of failing.
                        case 8:
                            delayedLog.add("setInt\n");
                            preparedStatement.setInt(resultIndex, new ESString(
                                    esvalue.toString()).toInt32());
                            break;
                        // BigDecimal keeps the exact decimal text, so no binary rounding happens
                        // for these columns.
                        case 5:
                        case 11:
                            delayedLog.add("setBigDecimal\n");
                            preparedStatement.setBigDecimal(resultIndex, new BigDecimal(esvalue.toString()));
                            break;
                        // Float parsing; values beyond float range become infinity rather than
                        // throwing.
                        case 7:
                        case 13:
                            delayedLog.add("setFloat\n");
                            preparedStatement.setFloat(resultIndex, Float.parseFloat(esvalue.toString()));
                            break;
                        case 6:
                            delayedLog.add("setDouble\n");
                            preparedStatement.setDouble(resultIndex, Double.parseDouble(esvalue.toString()));
                            break;
                        // The three date-time cases share dateFromESValue; Time and Timestamp are
                        // built from its millisecond value.
                        case 4:
                            delayedLog.add("setDate\n");
                            theDate = dateFromESValue(esvalue);
                            preparedStatement.setDate(resultIndex, theDate);
                            break;
                        case 15:
                            delayedLog.add("setTime\n");
                            theDate = dateFromESValue(esvalue);
                            preparedStatement.setTime(resultIndex, new java.sql.Time(theDate.getTime()));
                            break;
                        case 16:
                            delayedLog.add("setTimestamp\n");
                            theDate = dateFromESValue(esvalue);
                            preparedStatement.setTimestamp(resultIndex, new java.sql.Timestamp(theDate.getTime()));
                            break;
                        // Numbers bind as doubles, everything else tries text and then binary; any
                        // failure is rewrapped with the value.
                        case 12:
                            try
                            {
                                setForOther(preparedStatement, resultIndex, (Object) esvalue, delayedLog);
                            }
                            catch (SQLException sqle)
                            {
                                throw new SQLException("Invalid blob bound to prepared statement: '" + esvalue + "'\n"
                                        + sqle.toString());
                            }
                            break;
                        
                        // Reached for any code not listed above; the thrown SQLException is itself
                        // rewrapped by the catch-all below.
                        default:
                            throw new SQLException("Found a non standard SQLType: " + bindVariables[i].getType().getType());
                    }
                    delayedLog.add("\n");
                }
                else
                {
                    // setNull still needs a JDBC type, derived from the same declared type code
                    // used for non-null values.
                    delayedLog.add("called method:\nsetNull\n");
                    preparedStatement.setNull(resultIndex, DBTypeMapper.getJavaSQLType(bindVariables[i].getType().getType()));
                }
                i++;
                resultIndex++;
            }
        }
        catch (java.lang.NumberFormatException nfe)
        {
            // The delayed row log, showing each column's value, type and setters tried, is only
            // written when binding fails, so successful binds cost no log output.
            ShipsLog.out.asError(delayedLog.toString());
            throw new SQLException("Unable to cast data to correct number type for DB column:\n" + nfe.toString());
        }
        catch (Exception e)
        {
            // Every other failure, including the SQLExceptions thrown inside the switch, is logged
            // with the row log and rethrown as an SQLException carrying the full printed stack
            // trace.
            ShipsLog.out.asError(delayedLog.toString());

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            String stackTrace = new String(baos.toByteArray());

            throw new SQLException("Unable to cast data to correct type for DB column:\n\t " + stackTrace);
        }
    }

    /**
     * Helper method to ensure the where clause is following the where rules
     * 
     * @param whereClause
     * @return
     */
    private static String ensureWhere(String whereClause)
    {
        // The check trims and upper-cases only for the test; the returned clause keeps the
        // caller's spacing and case. For example id = ? becomes WHERE id = ?, while where id = ?
        // is returned as given.
        if (whereClause.trim().toUpperCase().indexOf("WHERE ") != 0)
        {
            return "WHERE " + whereClause;
        }
        return whereClause;
    }

    /**
     * Tries to find a record based on find args like foo like blah or foo = bar
     * or nothing at all to find items flor a form with many rows up to limit
     * 
     * @param args
     * @return
     * @throws EcmaScriptException
     */
    private ESValue find(ESValue[] args) throws EcmaScriptException
    {
        // The connection comes from the evaluator, so it is neither opened nor closed here; only
        // the statement and result set are owned and closed by this method.
        Connection jdbcConnection = getConnection();
        if (jdbcConnection == null)
        {
            throw new EcmaScriptException("Cannot use find , no database connection present");
        }
        ESValue retval = ESNull.theNull;
        // args[0] is the where clause text; args from index 1 on feed the placeholder expander as
        // bind values.
        if (args != null && args.length > 0)
        {
            if (args[0] instanceof ESString)
            {
                String whereClause = ((ESString) args[0]).toString();
                // An empty clause is left empty, so the select string runs with no WHERE and
                // matches the first row returned by the database.
                if (whereClause.length() > 0)
                {
                    whereClause = ensureWhere(whereClause);
                }

                PreparedStatement findStatement = null;
                ResultSet resultSet = null;
                try
                {
                    // Start index 1 skips the where clause so only the trailing arguments are
                    // offered as values for placeholders.
                    GTSQLPlaceHoldExpander gtsql = DBUtil.getSQLExpander(args, 1);

                    // Placeholders are resolved against the script's current this object when it
                    // is an ecmascript object, otherwise against the session's calling process.
                    Object obj = ((GtEvaluator)getGtEvaluator()).getThisObject();
                    IEcmascriptObject thisObject;
                    if (obj instanceof IEcmascriptObject)
                    {
                        thisObject = (IEcmascriptObject)obj;
                    }
                    else
                    {
                        thisObject = ((GtEvaluator)getGtEvaluator()).getKernelSession().getCallingEcmaProcess();                    
                    }
                    // The expander rewrites the full select-plus-where text into driver SQL and
                    // collects typed bind variables; a false result aborts before any statement is
                    // prepared.
                    if (!gtsql.processString(getDatabaseObject().getSelectString() + " " + whereClause, thisObject, getGtEvaluator()))
                    {
                        throw new EcmaScriptException("Cannot execute find, error occured during arguments processing");
                    }

                    ShipsLog.out.asTrace("SQL: ["+getGtEvaluator().getKernelSession().getCurrentLocation()+"] created \"find\" statement.");
                    if (shouldLogQueries)
                    {
                        ShipsLog.out.asTrace("SQL Query: " + new BindLogWrapper(gtsql.expandedString, gtsql.getBindValues()));
                    }

                    // The prepared statement text and the bind list both come from the same
                    // expander call, which keeps parameter positions aligned.
                    findStatement = jdbcConnection.prepareStatement(gtsql.expandedString);
                    prepareArguments(findStatement, gtsql.getBindValues(), 0);
                    // Set after binding but before execution; 0 leaves the query unbounded.
                    findStatement.setQueryTimeout(this.dbObjectTimeoutValue);
                    resultSet = findStatement.executeQuery();

                    // pass on any warnings of the result set
                    IEcmascriptInterpreter interp = (IEcmascriptInterpreter) getEvaluator();
                    // Warnings go to the interpreter before the row is read, so they are reported
                    // even when no row matches.
                    interp.onDatabaseWarning(resultSet.getWarnings());

                    // Only the first row is read; any further matching rows are ignored and closed
                    // with the result set.
                    if (resultSet.next())
                    {
                        ShipsLog.out.asDebug("SQL : find successfully found an object");
                        // A new script record is built through this constructor and filled from
                        // the current result row.
                        ESObject esObject = doConstruct(this, null);
                        
                        DatabaseObjectPrototype databaseObject = (DatabaseObjectPrototype) esObject;
                        databaseObject.setValuesFromResults(resultSet);
                        retval = esObject;
                    }
                    else
                    {
                        ShipsLog.out.asDebug("SQL : find failed to find anything");
                        retval = ESNull.theNull;
                    }
                }
                catch (SQLException e)
                {
                    // Without an interpreter the failure is always thrown; with one it is reported
                    // and then thrown only when the compatibility property is set, else find
                    // returns null.
                    if (!(getEvaluator() instanceof IEcmascriptInterpreter))
                    {
                        throw new EcmaScriptException("SQL exception ", e);
                    }
                    else
                    {
                        IEcmascriptInterpreter interp = (IEcmascriptInterpreter) getEvaluator();
                        interp.onDatabaseException(e);
                        if (SystemProperties.getInstance().getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY))
                        {
                            String errorMessage = "Could not execute find on " + getTypeDefinitionAddress();
                            throw ExceptionService.createException("DatabaseException", errorMessage, (GtEvaluator) getEvaluator(), e);
                        }
                    }
                }
                finally
                {
                    // The result set is closed before its statement; both close helpers accept
                    // null, which covers failures before either was created.
                    this.close(resultSet);                    
                    this.close(findStatement);
                }
            }
            else
            {
                throw new EcmaScriptException("First argument to DatabaseObject.find must be a string");
            }
        }
        else
        {
            throw new EcmaScriptException("Too few arguments to DatabaseObject.find");
        }
        // Logs the returned record or null, not a row count.
        ShipsLog.out.asTrace("SQL Result: returned "+retval+" rows.");
        return retval;
    }

    /**
     * Execute un-prepared sql.
     */
    ESValue execute(String sql) throws EcmaScriptException
    {
        // Runs SQL text as given with no placeholder expansion or bind variables, so any values
        // must already be in the string.
        ShipsLog.out.asTrace("SQL: ["+getGtEvaluator().getKernelSession().getCurrentLocation()+"] Executing Sql");

        if (shouldLogQueries)
        {
            ShipsLog.out.asTrace("SQL Query: "+sql);
        }

        // Uses the same logical connection and timeout as the prepared paths.
        Connection connection = getConnection();
        if (connection == null)
        {
            throw new EcmaScriptException("Connection to database not established!");
        }
        
        ESValue retval = ESNull.theNull;
        Statement stmt = null;
        try
        {
           stmt = connection.createStatement();
           stmt.setQueryTimeout(dbObjectTimeoutValue);
           // executeUpdate returns the driver's update count, which is passed back to the script
           // as a number; statements that return rows are not handled here.
           int val =  stmt.executeUpdate(sql);
           retval = ESNumber.valueOf(val);
        }
        catch (SQLException e)
        {
            // Error handling mirrors find: with an interpreter and without the compatibility
            // property, the script receives null instead of an error.
            if (!(getEvaluator() instanceof IEcmascriptInterpreter))
            {
                throw new EcmaScriptException("SQL exception: ", e);
            }
            else
            {
                IEcmascriptInterpreter interp = (IEcmascriptInterpreter) getEvaluator();
                interp.onDatabaseException(e);
                if (SystemProperties.getInstance().getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY))
                {
                    String errorMessage = "Could not execute sql in " + getTypeDefinitionAddress();
                    throw ExceptionService.createException("DatabaseException", errorMessage, (GtEvaluator) getEvaluator(), e);
                }
            }
        }
        finally
        {
            this.close(stmt);
        }
        // The statement is closed before this trace runs, including when the failure was
        // swallowed.
        ShipsLog.out.asTrace("SQL Result: returned "+retval+" rows.");
        return retval;
    }

    /**
     * Update db object from set where expression. Returns number of rows
     * updated which should be 1
     */
    private ESValue update(ESValue[] args) throws EcmaScriptException
    {
        // args[0] is the SET clause, args[1] the optional where clause, and args from index 2 on
        // the bind values.
        Connection connection = getConnection();
        if (connection == null)
        {
            throw new EcmaScriptException("Connection to database not established!");
        }
        
        ESValue retval = ESNull.theNull;
        // An empty argument array is rejected; update with no where clause changes every row of
        // the table.
        if (args.length > 0)
        {
            String whereClause = "";

            // Null or undefined where clauses are treated as absent rather than as text.
            if (args.length > 1 && args[1] != ESNull.theNull && args[1] != ESUndefined.theUndefined)
            {
                whereClause = " " + ensureWhere(args[1].toString());
            }

            // Same this-object resolution as find, so placeholders in SET and WHERE see the same
            // script scope.
            Object obj = ((GtEvaluator)getGtEvaluator()).getThisObject();
            IEcmascriptObject thisObject;
            if (obj instanceof IEcmascriptObject)
            {
                thisObject = (IEcmascriptObject)obj;
            }
            else
            {
                thisObject = ((GtEvaluator)getGtEvaluator()).getKernelSession().getCallingEcmaProcess();                    
            }
            
            // Example: update('status = ?', 'id = ?', 'done', 7) on table T yields UPDATE T SET
            // status = ? WHERE id = ?, with done and 7 as the bind values from index 2.
            String sql = "UPDATE " + this.getTableName() + " SET " + args[0].toString() + whereClause;
            GTSQLPlaceHoldExpander expander = DBUtil.getSQLExpander(args, 2);
            // -1 is returned when expansion fails or the SQL failure is swallowed, which lets
            // scripts tell an error apart from 0 rows updated.
            int val = -1;
            if (expander.processString(sql, thisObject, getGtEvaluator()))
            {
                PreparedStatement ps = null;
                try
                {
                    ps = connection.prepareStatement(expander.expandedString);
                    prepareArguments(ps, expander.getBindValues(), 0);
                    ShipsLog.out.asTrace("SQL: ["+getGtEvaluator().getKernelSession().getCurrentLocation()+"]");
                    if (shouldLogQueries)
                    {
                        ShipsLog.out.asTrace("", new BindLogWrapper(expander.expandedString, expander.getBindValues()).toString(), "SQL Query: {0}");
                    }
                    // A driver that cannot set a timeout only produces warnings here; the update
                    // still runs without it.
                    try
                    {
                        ps.setQueryTimeout(this.dbObjectTimeoutValue);
                    }
                    catch  (SQLException sqle)
                    {
                        ShipsLog.out.asWarning("Exception setting timeout on database driver.");
                        ShipsLog.out.asWarning(sqle.getMessage());
                    }
                    val = ps.executeUpdate();
                }
                catch (SQLException sqle)
                {
                    // Unlike find, the failure is passed to the evaluator without checking its
                    // type, and the compatibility property decides whether it becomes a script
                    // exception.
                    this.getGtEvaluator().onDatabaseException(sqle);
                    if (SystemProperties.getInstance().getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY))
                    {
                        String errorMessage = "Could not execute update on " + getTypeDefinitionAddress();
                        throw ExceptionService.createException("DatabaseException", errorMessage, (GtEvaluator) getEvaluator(), sqle);
                    }
                }
                finally
                {
                    this.close(ps);
                }
            }
            else
            {
                ShipsLog.out.asError("SQL: Fail to create execute prepared statement [" + sql + "]");
            }
            // The count, or -1, is wrapped as a script number.
            retval = ESNumber.valueOf(val);
        }
        else
        {
            throw new EcmaScriptException("Too few arguments to update method");
        }
        return retval;
    }

    /**
     * Removes the rows matching the where clause. It is much more error prone
     * than it may first appear, for example selection where foo > 25 could
     * potentially delete all rows.
     */
    private ESValue removeWhere(ESValue[] args) throws EcmaScriptException
    {
        // args[0] is the where clause, args from index 1 are bind values; the result is the
        // deleted row count or -1.
        Connection connection = getConnection();
        if (connection == null)
        {
            throw new EcmaScriptException("Connection to database not established!");
        }
        
        ESValue retval = ESNull.theNull;
        // At least one argument is required, so removeWhere cannot be called without a clause, but
        // a clause such as 1 = 1 still deletes every row.
        if (args.length >= 1)
        {
            
            
            Object obj = ((GtEvaluator)getGtEvaluator()).getThisObject();
            IEcmascriptObject thisObject;
            if (obj instanceof IEcmascriptObject)
            {
                thisObject = (IEcmascriptObject)obj;
            }
            else
            {
                thisObject = ((GtEvaluator)getGtEvaluator()).getKernelSession().getCallingEcmaProcess();                    
            }
            
            // ensureWhere prefixes WHERE only when missing, so callers may pass the clause with or
            // without it.
            String whereClause = ensureWhere(args[0].toString());
            String sql = "DELETE FROM " + this.getTableName() + " " + whereClause;
            // Start index 1 matches the argument layout, keeping the clause out of the bind
            // values.
            GTSQLPlaceHoldExpander expander = DBUtil.getSQLExpander(args, 1);
            int val = -1;
            if (expander.processString(sql, thisObject, getGtEvaluator()))
            {
                PreparedStatement ps = null;
                try
                {
                    ps = connection.prepareStatement(expander.expandedString);
                    prepareArguments(ps, expander.getBindValues(), 0);
                    ShipsLog.out.asTrace("SQL: ["+getGtEvaluator().getKernelSession().getCurrentLocation()+"]");
                    if (shouldLogQueries)
                    {
                        ShipsLog.out.asTrace("", new BindLogWrapper(expander.expandedString, expander.getBindValues()).toString(), "SQL Query: {0}");
                    }
                    // Unlike update, a timeout failure here is not caught separately and goes
                    // through the general SQL error handling.
                    ps.setQueryTimeout(this.dbObjectTimeoutValue);
                    val =  ps.executeUpdate();
                }
                catch (SQLException sqle)
                {
                    // Reported to the evaluator; rethrown as a script DatabaseException only when
                    // the compatibility property is set, else -1 is returned.
                    this.getGtEvaluator().onDatabaseException(sqle);
                    if (SystemProperties.getInstance().getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY))
                    {
                        String errorMessage = "Could not execute removeWhere on " + getTypeDefinitionAddress();
                        throw ExceptionService.createException("DatabaseException", errorMessage, (GtEvaluator) getEvaluator(), sqle);
                    }
                }
                finally
                {
                    this.close(ps);
                }
                ShipsLog.out.asTrace("", retval, "SQL Result: returned "+val+" rows.");
            }
            else
            {
                ShipsLog.out.asError("SQL: Fail to create execute prepared statement ["+sql+"]");
            }
            // val keeps -1 when expansion fails or the failure is swallowed, so scripts get -1
            // rather than null.
            retval = ESNumber.valueOf(val);
        }
        else
        {
            throw new EcmaScriptException("Wrong number of arguments for removeWhere method");
        }
        return retval;
    }
    
    /**
     * Frees the ResultSet and all objects represented by it.
     * 
     * @param rs
     */
    private void close(ResultSet rs)
    {
        // Close failures are reported to the interpreter instead of thrown, so a cleanup error in
        // a finally block never replaces the error or result of the main statement.
        if (rs != null)
        {
            try
            {
                rs.close();
            }
            catch  (SQLException sqle)
            {
                IEcmascriptInterpreter interp = (IEcmascriptInterpreter) getEvaluator();
                // Does this need to be broadcast to everyone? Most of the time it is arguable
                // as to whether we actually care. The single area that it might matter is
                // if the connection is lost after close, but before commit. In this case
                // the data from the transaction that include the select and close may be lost.
                interp.onDatabaseException(sqle);
            }
        }
    }
    
    /**
     * Frees the Statement represented by stmt.
     * 
     * @param stmt
     */
    private void close(Statement stmt)
    {
        // Same rule as the result-set close: null is allowed and failures are reported, not
        // thrown.
        if (stmt != null)
        {
            try
            {
                stmt.close();
            }
            catch  (SQLException sqle)
            {
                IEcmascriptInterpreter interp = (IEcmascriptInterpreter) getEvaluator();
                // Does this need to be broadcast to everyone? Most of the time it is arguable
                // as to whether we actually care. The single area that it might matter is
                // if the connection is lost after close, but before commit. In this case
                // the data from the transaction that include the select and close may be lost.
                interp.onDatabaseException(sqle);
            }
        }
    }


    
    /**
     * Reads the first argument as an int32 timeout in seconds; a value that cannot be converted is
     * logged and the previous timeout is kept.
     */
    private void setTimeout(ESValue[] args)
    {
        try
        {
            dbObjectTimeoutValue = args[0].toInt32();
            // Negative values become 0, the JDBC value for no limit; for example setTimeout(-5)
            // disables the timeout instead of failing at execution.
            if (dbObjectTimeoutValue < 0)
            {
                dbObjectTimeoutValue = 0;
            }
        }
        catch (EcmaScriptException e)
        {
            ShipsLog.out.asError("Error with timeout value");
            e.printStackTrace();
        }
    }
    
    /**
     * Gets the timeout property in seconds
     * @return
     */
    public int getTimeout()
    {
        // Seconds, as last set by the script, 0 when never set or clamped.
        return dbObjectTimeoutValue;
    }
    
    /**
     * Falls back to the logical name default when no definition is attached, and returns whatever
     * the evaluator maps that name to, possibly null, which the callers check.
     */
    private Connection getConnection()
    {
        String logicalDatabaseConnection = "default";
        if (getDatabaseObject() != null)
        {
            logicalDatabaseConnection = this.getDatabaseObject().getLogicalDatabaseConnection();
        }

       return getGtEvaluator().getJdbcConnection(logicalDatabaseConnection);
    }
    
    /**
     * Resolves the same logical connection name as getConnection but returns the evaluator's name
     * for it; configureExpando passes this as the schema mapping name.
     */
    private String getDataSourceName()
    {
        String logicalConnection = getDatabaseObject() == null?
                "default" : getDatabaseObject().getLogicalDatabaseConnection();
        return getGtEvaluator().getJdbcConnectionName(logicalConnection);
    }

    /**
     * The callStaticMethod is consistent with other type definitions. Do not
     * need to check indexes for update
     */
    @Override
    public ESValue callStaticBuiltInMethod(Evaluator evaluator, ESObject thisObject, String methodName, int methodNameHash, ESValue[] args)
      throws EcmaScriptException, NoSuchMethodException
    {
        // Names handled here are matched by hash and then equals; everything else goes to the
        // superclass, so these names shadow any superclass method of the same name.
        ESValue retval = ESNull.theNull;
        // update, find and removeWhere return their own results; setTimeout leaves the default
        // null as the return value.
        if (methodNameHash == updateHash && methodName.equals(updateString))
        {
            retval = update(args);
        }
        else if (methodNameHash == findHash && methodName.equals(findString))
        {
            retval = find(args);
        }
        else if (methodNameHash == removeWhereHash && methodName.equals(removeWhereString))
        {
            retval = removeWhere(args);
        }     
        else if ((methodNameHash == setTimeoutHash) && methodName.equals(setTimeoutString))
        {
             // The timeout set here applies to this constructor instance only, not to other
             // database types.
             setTimeout(args);
        }  
        else if (methodNameHash == getDataSourceNameHash && methodName.equals(getDataSourceNameString))
        {
            retval = new ESString(getDataSourceName());
        }
        else if (methodNameHash == DatabaseObject.esCMconfigureExpandoHash && methodName.equals("configureExpando"))
        {
            // configureExpando either returns true or throws, so scripts never see false from it.
            retval = ESBoolean.makeBoolean(configureExpando(args));
        }
        else if (methodNameHash == DatabaseObject.esCMunconfigureExpandoHash && methodName.equals("unconfigureExpando"))
        {
            unconfigureExpando(args);
            retval = ESUndefined.theUndefined;
        }
        else if (methodNameHash == DatabaseObject.esCMaddFieldsFromExpandoHash && methodName.equals("addFieldsFromExpando"))
        {
            retval = addFieldsFromExpando(args);
        }
        else if (methodNameHash == setMaxRecordsHash && methodName.equals(setMaxRecordsString))
        {
            setMaxRecords(args);
            retval = ESUndefined.theUndefined;
        }
        else if (methodNameHash == resetMaxRecordsHash && methodName.equals(resetMaxRecordsString))
        {
            resetMaxRecords();
            retval = ESUndefined.theUndefined;
        }
        else
        {
            // Unmatched names are delegated with the original hash and arguments unchanged.
            retval = super.callStaticBuiltInMethod(evaluator, thisObject, methodName, methodNameHash, args);
        }
        return retval;
    }

    /**
     * Exactly one integer argument of zero or more is accepted; each violated rule throws a
     * separate script error.
     */
    private void setMaxRecords(ESValue[] args) throws EcmaScriptException
    {
        if (args.length != 1)
        {
            throw new EcmaScriptException("Max records argument is missing");
        }

        // The integer check comes first, so a value like 2.5 is rejected before any int32
        // conversion could truncate it.
        if (!args[0].isIntegerValue())
        {
            throw new EcmaScriptException("Max records argument must be a number");
        }

        int newMaxRecords = args[0].toInt32();
        // Zero is allowed; only negatives are rejected.
        if (newMaxRecords < 0)
        {
            throw new EcmaScriptException("Max records must be a positive number or zero");
        }

        maxRecords = newMaxRecords;
    }

    /**
     * Restores the unset marker -1 that getMaxRecords reports.
     */
    private void resetMaxRecords()
    {
        maxRecords = -1;
    }

    /**
     * args[0] should be an object definition and args[1] an optional expando key; the definition
     * gains the expando's fields only when one is registered under that key.
     */
    private ESValue addFieldsFromExpando(ESValue[] args)
    {
        // The key is resolved before the type check, defaulting to the table name when args[1] is
        // not a script string.
        String expandoKey = getExpandoKey(args, 1);
        if (args.length >= 1 && args[0] instanceof ObjectDefinitionPrototype)
        {
            ObjectDefinitionPrototype odp = (ObjectDefinitionPrototype) args[0];
            IExpando expando = getExpando(expandoKey);
            if (expando != null)
            {
                odp.addFieldsFromExpando(expando);
                return odp;
            }
        }
        // When args[0] is not an object definition or no expando is registered, the first argument
        // is returned unchanged.
        return args[0];
    }

    /**
     * -1 when unset, otherwise the last value given to setMaxRecords.
     */
    public int getMaxRecords()
    {
        return maxRecords;
    }
    
    /**
     * Guarantees a trailing slash so callers can append file names directly; for example /var/sql
     * becomes /var/sql/.
     */
    private static String getBaseDirectory()
    {
        String baseDirectory = SystemProperties.getInstance().getValue(PROPERTY_SQL_STORAGE_LOCATION);
        if (!baseDirectory.endsWith("/"))
        {
            baseDirectory += "/";
        }
        return baseDirectory;
    }
    
    /**
     * Accepts the expando, an optional key string and an optional boolean; registers the expando
     * in the shared map only after its configure call succeeds, so a failed configuration leaves
     * no entry.
     */
    private boolean configureExpando(ESValue[] args) throws EcmaScriptException
    {
        // One to three arguments; the first must wrap an IExpando Java object.
        ArgumentConvert.checkNumberOfArguments(args, 1, 3);
        if (!(args[0].toJavaObject() instanceof IExpando))
        {
            throw new EcmaScriptException("First parameter must be an expando instance.");
        }

        try
        {
            // Caches are cleared before configuration is tried, so even a failed reconfiguration
            // drops the old SQL for this key and the fetch select-clause cache.
            String expandoKey = getExpandoKey(args, 1);
            // Reset the cache of selectSql if the expando was previously configured. This is in case
            // the configuration changed.
            expandoSelectSql.remove(expandoKey);
            expandoWhereSql.remove(expandoKey);
            FetchConstructor.clearSelectClauseCache();
            String baseDirectory = getBaseDirectory();
            String tableName = getTableName();
            // Both switches are read from system properties on every call; they decide whether the
            // expando creates tables and whether it writes its SQL under the base directory.
            boolean writeToFileSystem = SystemProperties.getInstance().getValueAsBoolean(PROPERTY_OUTPUT_EXPANDO_SQL);
            boolean createTables = SystemProperties.getInstance().getValueAsBoolean(PROPERTY_GENERATE_EXPANDO_TABLES);
            if (createTables)
            {
                ShipsLog.out.asDebug("Generating expando table for " + tableName);
            } 
            else
            {
                ShipsLog.out.asDebug("Not generating expando table for " + tableName);
            }
            if (writeToFileSystem)
            {
                File base = new File(baseDirectory);
                if (!base.mkdirs())
                {
                    // TODO - need to log an error if unable to create this.
                }
                ShipsLog.out.asDebug("Writing expando SQL for "+ tableName + " to " + baseDirectory);
            }
            // Whether the table is populated is decided from the arguments and set on the expando
            // before configure, which receives the connection, schema mapping name, table name and
            // key.
            IExpando expando = (IExpando) args[0].toJavaObject();
            boolean populateExpandoTable = shouldPopulateExpandoTable(args);
            expando.setShouldPopulateExpandoTable(populateExpandoTable);
            Connection connection = getConnection();
            String schemaMappingName = getDataSourceName();
            expando.configure(createTables, writeToFileSystem, baseDirectory, connection, schemaMappingName, tableName, expandoKey);
            // A later call with the same key replaces the earlier expando in the JVM-wide map.
            expandos.put(expandoKey, expando);
            return true;
        } catch (IOException e)
        {
            ShipsLog.out.asError(e);
            throw new EcmaScriptException("Could not configure expando table for " + getIdentifiableName(), e);
        } catch (SQLException e)
        {
            ShipsLog.out.asError(e);
            throw new EcmaScriptException("Could not configure expando table for " + getIdentifiableName(), e);
        }
    }

    /**
     * Takes an optional key; when none is registered under it a warning is logged and nothing else
     * happens.
     */
    private void unconfigureExpando(ESValue[] args) throws EcmaScriptException
    {
        ArgumentConvert.checkNumberOfArguments(args, 0, 1);
        String expandoKey = getExpandoKey(args, 0);
        IExpando expando = expandos.get(expandoKey);
        if (expando == null)
        {
            ShipsLog.out.asWarning("Could not unconfigure expando table for " + getIdentifiableName());
            return;
        }
        
        String baseDirectory = getBaseDirectory();
        String tableName = getTableName();
        ISystemProperties systemPropertiesInstance = SystemProperties.getInstance();
        // The same generate-tables property that creates tables at configure time decides whether
        // they are dropped here.
        boolean dropTables = systemPropertiesInstance.getValueAsBoolean(PROPERTY_GENERATE_EXPANDO_TABLES);
        boolean writeToFileSystem = systemPropertiesInstance.getValueAsBoolean(PROPERTY_OUTPUT_EXPANDO_SQL);
        if (dropTables)
        {
            ShipsLog.out.asDebug("Dropping expando table for " + tableName);
        } 
        else
        {
            ShipsLog.out.asDebug("Not dropping expando table for " + tableName);
        }
        
        Connection connection = getConnection();
        try
        {
            expando.unconfigure(dropTables, writeToFileSystem, baseDirectory, connection);
        } catch (IOException e)
        {
            ShipsLog.out.asError(e);
            throw new EcmaScriptException("Could not unconfigure expando table for " + getIdentifiableName(), e);
        } catch (SQLException e)
        {
            ShipsLog.out.asError(e);
            throw new EcmaScriptException("Could not unconfigure expando table for " + getIdentifiableName(), e);
        }
        // The entry is removed only after unconfigure succeeds; on IOException or SQLException the
        // expando stays registered and the error is rethrown.
        expandos.remove(expandoKey);
    }

    /**
     * The boolean sits after the optional key, so its position depends on the argument count; the
     * default is true.
     */
    private static boolean shouldPopulateExpandoTable(ESValue[] args) throws EcmaScriptException
    {
        boolean populateExpandoTable = true;
        if (args.length == 2 && args[1] != null && args[1].isBooleanValue())
        {
            populateExpandoTable = args[1].booleanValue();
        }
        // Examples: (expando, false) gives false; (expando, 'k', false) gives false; (expando,
        // 'k') keeps true because args[1] is not a boolean.
        if (args.length == 3 && args[2] != null && args[2].isBooleanValue())
        {
            populateExpandoTable = args[2].booleanValue();
        }
        return populateExpandoTable;
    }

    /**
     * Returns the string at the given position when one is there, otherwise the table name, which
     * is the same key used by the no-argument getExpando and hasExpando.
     */
    private String getExpandoKey(ESValue[] args, int expectedKeyPosition)
    {
        if (args.length > expectedKeyPosition && args[expectedKeyPosition] != null && (args[expectedKeyPosition] instanceof ESString))
        {
            return args[expectedKeyPosition].toString();
        }
        return getTableName();
    }

    public static TypeDefinitionConstructor initializeConstructor(DatabaseObject objdef, Evaluator evaluator) throws EcmaScriptException
    {
        // The prototype is built on the evaluator's object prototype and the constructor on its
        // function prototype, so script instances and the constructor inherit the standard
        // behaviour.
        ObjectPrototype op = (ObjectPrototype) evaluator.getObjectPrototype();
        FunctionPrototype fp = (FunctionPrototype) evaluator.getFunctionPrototype();
        DatabaseObjectPrototype userp = new DatabaseObjectPrototype(op, evaluator);
        DatabaseObjectConstructor constructor = new DatabaseObjectConstructor(fp, evaluator, userp, objdef);
        // The shared prototype gets the object's name as its expando key, matching the default key
        // used when configuring.
        userp.setExpandoKey(objdef.getName());
        return constructor;
    }

    /**
     * The table name is the definition's name, so the default expando key and the table used in
     * SQL are always the same string.
     */
    public String getTableName()
    {
        return this.getDatabaseObject().getName();
    }
    
    public PrimaryKey[] getPrimaryKeys()
    {
        return this.getDatabaseObject().getPrimaryKeys();
    }
    
    /**
     * Looks up the expando under the default key, the definition's name; returns null when none is
     * registered.
     */
    public IExpando getExpando()
    {
        return expandos.get(this.getDatabaseObject().getName());
    }
    
    public IExpando getExpando(String expandoKey)
    {
        return expandos.get(expandoKey);
    }
    
    /**
     * True only for an expando registered under the definition's name, not under any custom key.
     */
    public boolean hasExpando()
    {
        return expandos.get(this.getDatabaseObject().getName()) != null;
    }

    public boolean hasExpando(String expandoKey)
    {
        return expandos.get(expandoKey) != null;
    }
    
    /**
     * Appends the expando's column and table SQL to the two buffers; an IOException from either
     * Appendable is turned into a script error naming the logical URL.
     */
    public void addExpandoColumnsAndTables(Appendable columns, Appendable tables, String expandoKey) throws EcmaScriptException
    {
        try
        {
            // A null key means the default expando for this definition; either lookup may return
            // null when nothing is registered.
            if (expandoKey == null)
            {
                getExpando().addColumnsAndTables(columns, tables);
            }
            else
            {
                getExpando(expandoKey).addColumnsAndTables(columns, tables);
            }
            return;
        } catch (IOException e)
        {
            throw new EcmaScriptException("Could not add column and table definitions to select for " + getDatabaseObject().getLogicalUrl(), e);
        }
    }

    /**
     * Returns null when nothing is cached or when configureExpando has cleared the key since it
     * was stored.
     */
    public String getExpandoSelectSql(String expandoKey)
    {
        return expandoSelectSql.get(expandoKey);
    }

    /**
     * Cached across all constructors; configureExpando clears the entry for its key, and
     * reconfiguration is the only clearing here.
     */
    public void setExpandoSelectSql(String expandoKey, String selectSql)
    {
        expandoSelectSql.put(expandoKey, selectSql);
    }

    public String getExpandoWhereSql(String expandoKey)
    {
         return expandoWhereSql.get(expandoKey);
    }

    public void setExpandoWhereSql(String expandoKey, String whereSql)
    {
        expandoWhereSql.put(expandoKey, whereSql);
    }
}
