package com.norlabex.pk.ecmas.extensions.expando;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.CharacterField;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.SQLType;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.logging.jdbc.IDelayedLog;
import com.norlabex.databaseMetadata.util.IdMap;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.BindLogWrapper;
import com.norlabex.pk.ecmas.extensions.jdbc.BindVar;
import com.norlabex.pk.ecmas.extensions.jdbc.BoundStatementString;
import com.norlabex.pk.ecmas.extensions.jdbc.DatabaseObjectPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.IGTResultSet;
import com.norlabex.pk.ecmas.extensions.jdbc.ISqlExecutor;
import com.norlabex.pk.ecmas.extensions.jdbc.SqlExecutor;
import com.norlabex.schemaConvertor.generator.Generator;
import com.norlabex.schemaConvertor.generator.IGenerator;
import com.norlabex.schemaConvertor.parser.ParseException;
import com.norlabex.schemaConvertor.sqlType.SqlType;
import com.norlabex.schemaConvertor.statements.AlterTableAddDefault;
import com.norlabex.schemaConvertor.statements.AlterTableDropColumn;
import com.norlabex.schemaConvertor.statements.AlterTableDropColumnPostModification;
import com.norlabex.schemaConvertor.statements.Column;
import com.norlabex.schemaConvertor.statements.ColumnList;
import com.norlabex.schemaConvertor.statements.CreateTable;
import com.norlabex.schemaConvertor.statements.DropStatement;
import com.norlabex.schemaConvertor.statements.ForeignKeyConstraint;
import com.norlabex.schemaConvertor.statements.ForeignKeyReference;
import com.norlabex.schemaConvertor.statements.IStatement;
import com.norlabex.schemaConvertor.statements.InsertStatement;
import com.norlabex.schemaConvertor.statements.InvalidStatementException;
import com.norlabex.schemaConvertor.statements.Options;
import com.norlabex.schemaConvertor.statements.PrimaryKeyConstraint;
import com.norlabex.schemaConvertor.statements.SelectStatement;
import com.norlabex.schemaConvertor.statements.SimpleExpression;
import com.norlabex.schemaConvertor.statements.SingleLineComment;
import com.norlabex.schemaConvertor.statements.Size;
import com.norlabex.schemaConvertor.statements.StatementConstructor;
import com.norlabex.schemaConvertor.statements.UpdateStatement;
import com.norlabex.schemaConvertor.statements.WhereClause;
import com.norlabex.schemaConvertor.translator.ITranslator;
import com.norlabex.schemaConvertor.util.TestFilter;
import com.norlabex.systemProperties.SystemProperties;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GTExpandoPrototype implements IExpando {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final String COLUMN_NAME_ID = "ID";
    private static final String COLUMN_NAME_ENV_ID = "ENV_ID";
    private static final String COLUMN_NAME_RELEASE_ID = "RELEASE_ID";
    private static final String COLUMN_TYPE_INTEGER = "INTEGER";
    private static final String COLUMN_VALUE_PLACEHOLDER = "?";

    private static final String METADATA_TAG_COLUMN_NAME = "COLUMN_NAME";
    private static final String METADATA_TAG_TYPE_NAME = "DATA_TYPE";
    private static final String METADATA_TAG_COLUMN_SIZE = "COLUMN_SIZE";
    private static final String METADATA_TAG_DECIMAL_DIGITS = "DECIMAL_DIGITS";
    private static final String GENERATOR_SCHEMA_CONVERTOR = "schemaConvertor";

    public static final String SYSTEM_PROPERTY_DATABASE_TYPE = "kernel.expando.database.type";
    public static final String SYSTEM_PROPERTY_DATABASE_SCHEMA = "kernel.expando.database.schemamap";
    private static final String SYSTEM_PROPERTY_KERNEL_EXPANDO_SQLEXECUTOR = "kernel.expando.sqlexecutor";

    /**
     * The fields which are part of this ExpandoPrototype, keyed by column name.
     */
    private final Map<String, IExpandoField> fields = new LinkedHashMap<String, IExpandoField>();
    /**
     * Filled by configure(). Until then it is empty, and update statements have no key conditions.
     */
    private Set<String> primaryKey = new HashSet<String>();
    public String name;

    private boolean shouldPopulateExpandoTable;

    /**
     * The name of the table which this object represents.
     */
    public void setTableName(String nm) {
        name = nm;
    }

    @Override
    public String getTableName() {
        return name;
    }

    /**
     * The list of fields which are part of the primary key.
     */
    @Override
    public Set<String> getPrimaryKey() {
        return primaryKey;
    }

    /**
     * A type name that SQLType cannot map returns -1 and is rejected here, before any field is
     * stored.
     */
    private static SQLType createSQLType(String type, int size, int scale) throws EcmaScriptException {
        SQLType sqlType = new SQLType();

        int typeConstant = SQLType.convertEnumForType(type);
        if(typeConstant == -1) {
            throw new EcmaScriptException(type+" cannot be mapped to a valid field type");
        }

        sqlType.setType(typeConstant);

        sqlType.setSize(size);
        sqlType.setScale(scale);

        return sqlType;
    }

    private static SQLType createSQLType(String type, int size) throws EcmaScriptException {
        return createSQLType(type, size, 0);
    }

    /**
     * Upper-cases the field name and inserts an underscore before each upper-case letter that
     * follows a lower-case one, except at the last character. For example, "firstName" gives
     * "FIRST_NAME", and with append_ it gives "FIRST_NAME_". "abcD" gives "ABCD". If the spaced
     * result would exceed 30 characters including the trailing underscore, the unspaced form is
     * used instead.
     */
    private String generateColumnName(String fieldName, boolean append_) {
        char dbColumnNameArray[] = fieldName.toCharArray();
        StringBuilder columnName = new StringBuilder();
        StringBuilder columnNameNoSpacing = new StringBuilder();

        for(int i = 0; i < dbColumnNameArray.length; i++) {
            // Add underscores to the column name for each upercase letter that follows a lowercase letter,
            // as long as the uppercase letter is not the last character.
            if((i > 0) && i < dbColumnNameArray.length - 1 && Character.isUpperCase(dbColumnNameArray[i]) &&
                    Character.isLowerCase(dbColumnNameArray[i - 1])) {

                columnName.append("_"); // Append underscore
            }

            columnName.append(Character.toUpperCase(dbColumnNameArray[i]));
            columnNameNoSpacing.append(Character.toUpperCase(dbColumnNameArray[i]));
        }

        if((columnName.length() > 29 && append_) || (columnName.length() > 30 && !append_)) {
            // The trailing underscore below is still appended to the unspaced form.
            columnName = columnNameNoSpacing;
        }

        if(append_) {
            columnName.append('_');
        }

        return columnName.toString();
    }

    /**
     * Add a new field to be persisted.
     *
     * @param name the field name
     * @param type one of the standard procparams types
     * @param length the size of the field
     */
    public void addField(String name, String type, int length, boolean append) throws EcmaScriptException {
        SQLType sqlType = createSQLType(type, length);

        IGenerator generator = getGenerator();
        SqlType dbType = generator.getSqlType(type);

        // Fields are keyed by generated column name, so a second field mapping to the same column
        // replaces the first. LinkedHashMap keeps the position of the original entry.
        fields.put(generateColumnName(name, append), new ExpandoField(name, generateColumnName(name,
                append), sqlType, dbType));
    }

    public void addField(String name, String type, int length) throws EcmaScriptException {
        addField(name, type, length, true);
    }

    public void addField(String name, String type, boolean append) throws EcmaScriptException {
        addField(name, type, 0, append);
    }

    public void addField(String name, String type) throws EcmaScriptException {
        addField(name, type, true);
    }

    public void addDecimalField(String name, int size, int scale) throws EcmaScriptException {
        String columName = generateColumnName(name, true);
        String typeString = SQLType.getStringEnumForType(5);
        SQLType sqlType = createSQLType(typeString, size, scale);

        SqlType dbType = getGenerator().getSqlType(typeString);
        fields.put(columName, new ExpandoField(name, columName, sqlType, dbType));
    }

    /**
     * Adds four integer columns holding the entity's identity, followed by a non-persisted entity
     * field. For example, name "owner" gives OWNER_ID, OWNER_ENV_ID, OWNER_TYPE_ID and
     * OWNER_TYPE_ENV_ID. The ExpandoEntityField is excluded from getPersistableFields(), so it
     * never becomes a column itself.
     */
    public void addEntity(String name, String entityClass, String getter, String setter, boolean append)
            throws EcmaScriptException {
        String idColumnName = name + "_" + COLUMN_NAME_ID;
        String envColumnName = name + "_" + COLUMN_NAME_ENV_ID;
        String typeColumnName = name + "_TYPE_ID";
        String typeEnvColumnName = name + "_TYPE_ENV_ID";

        // Add the ID fields first.
        addField(idColumnName, COLUMN_TYPE_INTEGER, 9, false);
        addField(envColumnName, COLUMN_TYPE_INTEGER, 9, false);
        addField(typeColumnName, COLUMN_TYPE_INTEGER, 9, false);
        addField(typeEnvColumnName, COLUMN_TYPE_INTEGER, 9, false);

        // Now add the actual field.
        ExpandoEntityField eef = new ExpandoEntityField(name, generateColumnName(name, append),
                entityClass, getter, setter);
        fields.put(generateColumnName(name, append), eef);
    }

    public void addEntity(String name, String entityClass, String getter, String setter) throws EcmaScriptException {
        addEntity(name, entityClass, getter, setter, true);
    }

    /**
     * A new generator is built on every call. Separators are disabled so the output holds a single
     * statement.
     */
    private static IGenerator getGenerator(String type) {
        Options options = new Options();
        options.setSeparatorEnabled(false);

        return Generator.getGenerator(type, new TestFilter(), new IdMap(), options);
    }

    /**
     * The database type is read from the system property on each call, so a change to it affects
     * later statements.
     */
    private static IGenerator getGenerator() {
        String type = SystemProperties.getInstance().getValue(SYSTEM_PROPERTY_DATABASE_TYPE);
        return getGenerator(type);
    }

    private static Set establishPrimaryKey(DatabaseMetaData dbMetaData, String databaseSchema,
                                           String relatedTableName) throws SQLException {
        Set result = new HashSet();
        String catalog = null; // Default catalog.
        Connection conn = dbMetaData.getConnection();

        if(conn != null) {
            catalog = conn.getCatalog();
        }
        
        // Find which columns from related table are part of the primary key.
        ResultSet rs = dbMetaData.getColumns(catalog, databaseSchema.toUpperCase(), relatedTableName, null);
        
        try {
            while(rs.next()) {
                String columnName = rs.getString(METADATA_TAG_COLUMN_NAME);
                if(columnName.equalsIgnoreCase(COLUMN_NAME_ID)) { // if column is ID (primary key)
                    result.add(COLUMN_NAME_ID); // Add to primary key set.
                } else if(columnName.equalsIgnoreCase(COLUMN_NAME_ENV_ID)) {
                    result.add(COLUMN_NAME_ENV_ID); // Add to primary key set.
                } else if(columnName.equalsIgnoreCase(COLUMN_NAME_RELEASE_ID)) {
                    result.add(COLUMN_NAME_RELEASE_ID); // Add to primary key set.
                }
            }
        } finally {
            rs.close();
        }
        
        return result;
    }

    /**
     * The name is converted to the case the database stores identifiers in, so the metadata lookup
     * finds the table. The unconverted name is still used in generated statements.
     */
    private String caseConvert(DatabaseMetaData dbMetaData, String objectName) throws SQLException {
        if(dbMetaData.storesUpperCaseIdentifiers()) {
            return objectName.toUpperCase();
        } else if(dbMetaData.storesLowerCaseIdentifiers()) {
            return objectName.toLowerCase();
        } else {
            return objectName;
        }
    }

    /**
     * Takes the java.sql.Types code reported in the metadata's DATA_TYPE column and the scale in
     * its DECIMAL_DIGITS column.
     */
    SqlType mapMetadataTypeNameToSchemaConvertorType(int metaDataType, int scale) {
        IGenerator generator = getGenerator();
        return generator.getSqlType(metaDataType, scale);
    }

    SqlType mapProcessLayerTypeToSchemaConvetorType(SQLType type) {
        IGenerator generator = getGenerator();
        return generator.getSqlType(SQLType.getStringEnumForType(type.getType()));
    }

    // Returns true if the collection contains proper ID field columns.
    private static boolean containsKeyField(Collection<String> columns) {
        boolean result = false;
        for(String columnName : columns) {
            if(columnName.equalsIgnoreCase(COLUMN_NAME_ID) || columnName.equalsIgnoreCase(COLUMN_NAME_ENV_ID) ||
                    columnName.equalsIgnoreCase(COLUMN_NAME_RELEASE_ID)) {
                
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * The directory is prefixed without adding a separator, so it must end with one. For example,
     * "out/", "NOTES" and "create" give "out/NOTES_create.sql".
     */
    private static FileWriter openFile(String directory, String name, String suffix, boolean append,
        boolean writeDate) throws IOException, SQLException {
        FileWriter fileWriter = new FileWriter(directory + name + "_" + suffix + ".sql", append);

        // The header comment records the table, the script kind and the current time, and uses the
        // schemaConvertor generator like the rest of the file.
        if(writeDate) {
            SingleLineComment comment = new SingleLineComment();
            StringBuilder sb = new StringBuilder();
            sb.append("   ");
            sb.append("configureExpando : ");
            sb.append(name);
            sb.append(" : ");
            sb.append(suffix);
            sb.append(" : ");
            sb.append(new Date());
            comment.setText(sb.toString());

            fileWriter.write(LINE_SEPARATOR);
            fileWriter.write(getOutput(getGenerator(GENERATOR_SCHEMA_CONVERTOR), comment));
            fileWriter.write(LINE_SEPARATOR);
        }

        return fileWriter;
    }

    private static void closeFile(FileWriter fw) throws IOException {
        fw.flush();
        fw.close();
    }

    /**
     * Called to create or modify the Expando extension table. If a table does not already exist
     * - a table is created.
     * - foreign keys are created for the primary key.
     *
     * If a table already exists it is checked for modifications to existing columns and new columns are added.
     *
     * Component primary key columns can not be added/removed.
     * 
     * @param dbConn A connection to the database which the Expando table exists (or should exist) within.
     * @param relatedTableName The table name of the table which the Expando is extending. This is required to
     *                         establish a relationship between the Expando table and the related table.
     * @throws EcmaScriptException If the Expando is not configured correctly or key columns would change.
     */
    @Override
    public void configure(boolean generateTables, boolean generateFiles, String path, Connection dbConn,
            String systemName, String relatedTableName, String expandoLogicalName) throws EcmaScriptException,
            IOException, SQLException {

        if(name == null) {
            throw new EcmaScriptException("The Expando name must be set");
        }

        Map<String, String> schemaMap = SystemProperties.getInstance()
                .getPropertyMap(SYSTEM_PROPERTY_DATABASE_SCHEMA);
        // Falls back to the "default" entry when the system name has no mapping of its own.
        String databaseSchema = schemaMap.get(systemName);
        if(databaseSchema == null) {
            databaseSchema = schemaMap.get("default");
        }

        if(databaseSchema == null) {
            throw new EcmaScriptException("Expando schema mapping name '" + systemName + "' was not provided, " +
                    "check property '" + SYSTEM_PROPERTY_DATABASE_SCHEMA + "'");
        }

        ShipsLog.out.asDebug("Mapping logical name '" + systemName + "' to schema '" + databaseSchema + "'");

        DatabaseMetaData dbMetaData = dbConn.getMetaData(); // Database meta-data.

        // Establish which columns from the related table are in the primary key.
        primaryKey = establishPrimaryKey(dbMetaData, databaseSchema, caseConvert(dbMetaData, relatedTableName));

        // Temporarily hold the remaining user fields.
        Map<String, IExpandoField> nonKeyFields = new LinkedHashMap<String, IExpandoField>(fields);
        fields.clear();

        // A primary key field is a required field. So I am creating it with the expando fields. Creating
        // has no affects here, but allows for it to retrieve the column type and size later.
        if(primaryKey.contains(COLUMN_NAME_ID)) {
            addField(COLUMN_NAME_ID, COLUMN_TYPE_INTEGER, 9, false);
        }

        if(primaryKey.contains(COLUMN_NAME_ENV_ID)) {
            addField(COLUMN_NAME_ENV_ID, COLUMN_TYPE_INTEGER, 9, false);
        }

        if(primaryKey.contains(COLUMN_NAME_RELEASE_ID)) {
            addField(COLUMN_NAME_RELEASE_ID, COLUMN_TYPE_INTEGER, 9, false);
        }

        // Any user field that would collide with a key column name is discarded in favour of the
        // generated key field.
        nonKeyFields.remove(COLUMN_NAME_ID);
        nonKeyFields.remove(COLUMN_NAME_ENV_ID);
        nonKeyFields.remove(COLUMN_NAME_RELEASE_ID);

        // Now add back non-ID fields.
        fields.putAll(nonKeyFields);

        Map<String, IExpandoField> addedColumns = new LinkedHashMap<String, IExpandoField>(getPersistableFields());
        List<String> droppedColumns = new ArrayList<String>();
        String tableName = caseConvert(dbMetaData, name);

        // Go through the columns in the table.
        //
        // If the columns is no longer part of the IExpandoPrototype, remove it - to support dropped fields.
        // If the data type for a column has changed - drop the column so it is added again.
        // Remove the column from the 'new' list of columns since the exists.
        //
        ResultSet rs = dbMetaData.getColumns(null, databaseSchema.toUpperCase(), tableName, null);

        try {
            while(rs.next()) {

                String columnName = rs.getString(METADATA_TAG_COLUMN_NAME);
                SqlType tableFieldType = mapMetadataTypeNameToSchemaConvertorType(rs.getInt(METADATA_TAG_TYPE_NAME), rs.getInt(METADATA_TAG_DECIMAL_DIGITS));
                int tableFieldSize = rs.getInt(METADATA_TAG_COLUMN_SIZE);

                // Metadata column names are upper-cased before lookup. This works because
                // generateColumnName() always produces upper-case keys.
                IExpandoField expandoField = fields.get(columnName.toUpperCase());

                // The column is no longer defined by the expando - drop it.
                if(expandoField == null || expandoField.getDBType() == null) {
                    droppedColumns.add(columnName);
                    continue;
                }

                SqlType expandoFieldType = expandoField.getDBType();
                int expandoFieldSize = expandoField.getType().getSize();


                // A column is kept only when its type matches. Size is compared only for STRING,
                // so a changed size on any other type goes unnoticed. A matching column is removed
                // from addedColumns, which leaves only columns that still have to be created.
                if((tableFieldType == expandoFieldType)
                        && (tableFieldType != SqlType.STRING || tableFieldSize == expandoFieldSize)) {

                    addedColumns.remove(columnName.toUpperCase());
                } else { // If type or size has changed for the field - drop it to be added again later.
                    droppedColumns.add(columnName);
                }
            }

            // No existing column matched a persistable field, so the table is treated as new and
            // created. With no persistable fields at all, 0 equals 0 and this branch is also
            // taken.
            if(addedColumns.size() == getPersistableFields().size()) {
                // If the added list is equal to the user fields - then none of the columns existed.

                FileWriter fw = null;

                try {
                    if(generateFiles) {
                        // Mark the files that they should be overwritten if they have not been overwritten yet.
                        fw = openFile(path, tableName, "create", false, true);
                        FileWriter fw2 = openFile(path, tableName, "modify", false, false);
                        closeFile(fw2);
                    }

                    executeCreateTable(generateTables, fw, dbConn, relatedTableName, expandoLogicalName);
                } finally {
                    if(fw != null) {
                        closeFile(fw);
                    }
                }
            } else {
                // This check runs before any file is opened or statement issued, so a key change
                // leaves both the table and the scripts untouched.
                if(containsKeyField(addedColumns.keySet()) || containsKeyField(droppedColumns)) {
                    throw new EcmaScriptException("Adding or removing key columns is not supported.");
                }

                FileWriter fw = null;

                try {
                    if(generateFiles) {
                        fw = openFile(path, tableName, "modify", true, true);
                    }

                    // First execute the drops to allow columns to be re-added.
                    if(droppedColumns.size() != 0) {
                        executeDroppedColumns(generateTables, fw, dbConn, droppedColumns);
                    }

                    // Now add the actual new columns.
                    if(addedColumns.size() != 0) {
                        executeAddColumns(generateTables, fw, dbConn, addedColumns);
                    }
                } finally {
                    if(fw != null) {
                        closeFile(fw);
                    }
                }
            }

        } finally {
            rs.close();
        }

    }

    @Override
    public void unconfigure(boolean generateTables, boolean generateFiles, String path, Connection dbConn)
            throws IOException, SQLException {
        DatabaseMetaData dbMetaData = dbConn.getMetaData(); // Database meta-data.
        String tableName = caseConvert(dbMetaData, name);
        
        FileWriter fw = null;
        
        try {
            if(generateFiles) {
                fw = openFile(path, tableName, "drop", false, true);
            }
            
            executeDropTable(generateTables, fw, dbConn);
        } finally {
            if(fw != null) {
                closeFile(fw);
            }
        }
    }

    /**
     * Retrieves an SQL statement from a statement object using a generator.
     */
    private static String getOutput(IGenerator generator, IStatement statement) throws SQLException {
        String output = null;
        
        // Create string buffer for writting SQL
        StringWriter sql = new StringWriter();

        // Write statement with print writer to StringWriter.
        try {
            // Statement errors are logged and rethrown as SQLException, so callers only handle SQL
            // failures.
            statement.output(new PrintWriter(sql), generator, new ITranslator[0]);
        } catch (InvalidStatementException ise) {
            ShipsLog.out.asError(ise);

            throw new SQLException(ise);
        }

        output = sql.toString();

        ShipsLog.out.asTrace("GTExpando Converted SQL: " + sql);
        return output;
    }
    
    private static ISqlExecutor getSqlExecutor() throws SQLException {
        String className = SystemProperties.getValue(SYSTEM_PROPERTY_KERNEL_EXPANDO_SQLEXECUTOR);
        
        // The named class needs a public no-argument constructor. A class that loads but is not an
        // ISqlExecutor falls through to the default executor. A new instance is created for every
        // statement.
        if(className != null) {
            try {
                Class clazz = Class.forName(className);

                Object obj = clazz.newInstance();
                
                if(obj instanceof ISqlExecutor) {
                    return (ISqlExecutor) obj;
                }
            } catch(Exception e) {
                throw new SQLException("System property \"" + SYSTEM_PROPERTY_KERNEL_EXPANDO_SQLEXECUTOR + "\" is set to [" + 
                        className + "] which does not appear to be valid", e);
            }
        }

        // This is the default SqlExecutor.
        return new SqlExecutor();
    }

    /**
     * Statements sent to the database use the generator for the configured database type. Script
     * files always use the schemaConvertor generator, so file syntax does not depend on the live
     * database. Empty output is skipped in both cases.
     */
    private static void executeOutput(boolean generateTables, FileWriter fw, Connection dbConn,
                                      IGenerator generator, IStatement statement) throws IOException, SQLException {
        if(generateTables) {
            String output = getOutput(generator, statement);
            
            if(!output.equals("")) {
                
                getSqlExecutor().execute(dbConn, getOutput(generator, statement));
            }
        }

        if(fw != null) {
            String output = getOutput(getGenerator(GENERATOR_SCHEMA_CONVERTOR), statement);
            if(!output.equals("")) {
                fw.write(output);
                // Each statement in a script ends with ';' followed by a blank line.
                fw.write(";");
                fw.write(LINE_SEPARATOR);
                fw.write(LINE_SEPARATOR);
            }
        }
    }

    /**
     * Issues INSERT INTO the expando table (key columns) SELECT the same key columns FROM the
     * related table, giving one expando row per related row. Both column lists come from the same
     * ordered iteration, so they line up.
     */
    private void executePopulate(boolean generateTables, FileWriter fw, Connection dbConn,
                                 String relatedTableName) throws IOException, SQLException {

        // Output select statement
        SelectStatement selectStatement = new SelectStatement();
        selectStatement.setTableName(relatedTableName);

        ColumnList columnList = new ColumnList();

        // add the foreign key columns
        for(Map.Entry<String, IExpandoField> entry : getPersistableFields().entrySet()) {
            IExpandoField field = entry.getValue();
            String dbColumnName = field.getDBColumnName();
            if(primaryKey.contains(dbColumnName)) {
                columnList.addColumnName(dbColumnName);
            }
        }

        selectStatement.setColumnList(columnList);

        // Output insert statement with a select statement
        InsertStatement insertStatement = new InsertStatement();
        insertStatement.setTableName(name);
        insertStatement.setSelectStatement(selectStatement);

        for(Map.Entry<String, IExpandoField> entry : getPersistableFields().entrySet()) {
            IExpandoField field = entry.getValue();
            String dbColumnName = field.getDBColumnName();
            if(primaryKey.contains(dbColumnName)) {
                insertStatement.addColumnName(entry.getValue().getDBColumnName());
            }
        }

        executeOutput(generateTables, fw, dbConn, getGenerator(), insertStatement);
    }

    private void executeCreateTable(boolean generateTables, FileWriter fw, Connection dbConn, String relatedTableName,
            String expandoKey) throws EcmaScriptException, IOException, SQLException {
        
        CreateTable createTable = new CreateTable();
        createTable.setTableName(name);

        PrimaryKeyConstraint primaryConstraint = new PrimaryKeyConstraint();
        ForeignKeyReference reference = new ForeignKeyReference();
        ForeignKeyConstraint constraint = new ForeignKeyConstraint();

        // Add primary key fields.
        if(primaryKey.contains(COLUMN_NAME_ID)) {
            primaryConstraint.addColumnName(COLUMN_NAME_ID);
            reference.addColumnName(COLUMN_NAME_ID);
            constraint.addColumnName(COLUMN_NAME_ID);
        }
        
        if(primaryKey.contains(COLUMN_NAME_ENV_ID)) {
            primaryConstraint.addColumnName(COLUMN_NAME_ENV_ID);
            reference.addColumnName(COLUMN_NAME_ENV_ID);
            constraint.addColumnName(COLUMN_NAME_ENV_ID);
        }

        if(primaryKey.contains(COLUMN_NAME_RELEASE_ID)) {
            primaryConstraint.addColumnName(COLUMN_NAME_RELEASE_ID);
            reference.addColumnName(COLUMN_NAME_RELEASE_ID);
            constraint.addColumnName(COLUMN_NAME_RELEASE_ID);
        }

        // primary key - foreign key constraints
        // add the foreign key columns
        reference.setTableName(relatedTableName);
        constraint.setReference(reference);
        constraint.setOnCascadeDelete();
        // For example, an expandoKey of "Notes" names the constraint EXP_FK_Notes.
        constraint.setName("EXP_FK_" + expandoKey);

        try {
            createTable.addConstraint(primaryConstraint, new Options());
            createTable.addConstraint(constraint, new Options());
        } catch (ParseException pe) {
            ShipsLog.out.asError(pe);

            throw new EcmaScriptException("Failed to add key constraints when creating expando table " + "'" + name
                    + "'", pe);
        }

        // Add the actual user Expando fields.
        for(Map.Entry<String, IExpandoField> entry : getPersistableFields().entrySet()) {
            SQLType type = entry.getValue().getType();
            Column column = new Column();
            column.setName(entry.getValue().getDBColumnName());
            column.setType(entry.getValue().getDBType());

            // Key columns are declared NOT NULL. Other columns keep the generator's default
            // nullability.
            if(primaryKey.contains(entry.getValue().getDBColumnName())) {
                column.setAllowsNull(false);
            }

            // A size of 0 means no explicit size is given, so the type's default applies.
            if(type.getSize() != 0) {
                column.setSize(new Size(type.getSize(), type.getScale()));
            }

            try {
                createTable.addColumn(column);
            } catch (ParseException pe) {
                ShipsLog.out.asError(pe);

                throw new EcmaScriptException("Failed to add column '" + column.getName() + "' when creating expando "
                                + "table '" + name + "'", pe);
            }
        }

        executeOutput(generateTables, fw, dbConn, getGenerator(), createTable);

        // Population only happens directly after the table is created, never when an existing
        // table is modified.
        if(shouldPopulateExpandoTable()) {
            executePopulate(generateTables, fw, dbConn, relatedTableName);
        }
    }

    private void executeDropTable(boolean generateTables, FileWriter fw, Connection dbConn) throws IOException {
        DropStatement dropStatement = new DropStatement();
        dropStatement.setTableName(name);

        // Dropping is best effort. SQL errors, such as the table not existing, are swallowed, so
        // unconfigure() succeeds even when there is nothing to drop.
        try {
            executeOutput(generateTables, fw, dbConn, getGenerator(), dropStatement);
        } catch (SQLException sqle) {
            // All errors from dropping the table are ignored.
        }
    }

    private void executeAddColumns(boolean generateTables, FileWriter fw, Connection dbConn,
                                   Map<String, IExpandoField> addedColumns) throws EcmaScriptException, IOException,
            SQLException {
        // Add the user Expando fields which have newly been added.
        for(Map.Entry<String, IExpandoField> entry : addedColumns.entrySet()) {
            SQLType type = entry.getValue().getType();

            AlterTableAddDefault alterTable = new AlterTableAddDefault();
            alterTable.setTableName(name);

            Column column = new Column();
            column.setName(entry.getValue().getDBColumnName());
            column.setType(mapProcessLayerTypeToSchemaConvetorType(type));

            if(type.getSize() != 0) {
                column.setSize(new Size(type.getSize(), type.getScale()));
            }

            try {
                alterTable.addColumn(column);
            } catch (ParseException pe) {
                ShipsLog.out.asError(pe);

                throw new EcmaScriptException("Failed to add column '" + column.getName() + "' when adding columns "
                        + "to expando table '" + name + "'", pe);
            }

            executeOutput(generateTables, fw, dbConn, getGenerator(), alterTable);
        }
    }

    private void executeDroppedColumns(boolean generateTables, FileWriter fw, Connection dbConn,
        List<String> droppedColumns) throws IOException, SQLException {
        for(String columnName : droppedColumns) {
            AlterTableDropColumn alterTableDropColumn = new AlterTableDropColumn();
            alterTableDropColumn.setTableName(name);
            alterTableDropColumn.setColumnName(columnName);
            executeOutput(generateTables, fw, dbConn, getGenerator(), alterTableDropColumn);

            //post modification
            AlterTableDropColumnPostModification postModification = new AlterTableDropColumnPostModification();
            postModification.setTableName(name);
            executeOutput(generateTables, fw, dbConn, getGenerator(), postModification);
        }
    }

    /**
     * Adds the table name and the column names from this ExpandoPrototype to a select sql statement
     * that is being generated.
     *
     * @param columns The column list of the sql statement being generated. This is appended to
     *                within this method.
     * @param tables The table list of the sql statement being generated. This is appended to
     *               within this method.
     */
    @Override
    public void addColumnsAndTables(Appendable columns, Appendable tables) throws IOException {
        // Each entry is prefixed with a comma, so the caller's column and table lists must already
        // hold at least one entry. Columns follow getPersistableFields() order, which populate()
        // relies on when reading by position.
        tables.append(',').append(name);

        for(String fieldName : getPersistableFields().keySet()) {
            IExpandoField expandoField = fields.get(fieldName);

            // append the field name on the expando
            columns.append(',');
            columns.append(name).append('.').append(expandoField.getDBColumnName());
        }
    }

    /**
     * Populate this expando prototype from a SQL result set.
     *
     * @param dop The data object protoype which has begun populating from the database row. This can be used to
     *            load fields such as id, env, release and type without needing to load this information directly
     *            from the result set.
     * @param startingColumn The column position to begin retrieving the expando information from.
     * @param rs The SQL results set being loaded.
     * @returns The index of the last column used.
     */
    @Override
    public int populate(DatabaseObjectPrototype dop, int startingColumn, IGTResultSet rs, IDelayedLog loggingWrapper)
            throws SQLException, EcmaScriptException {
        // startingColumn is the last column already consumed, and the index is incremented before
        // each read. For example, starting at 5 with three fields reads columns 6, 7 and 8 and
        // returns 8.
        int i = startingColumn;

        for(String fieldName : getPersistableFields().keySet()) {
            IExpandoField expandoField = fields.get(fieldName);

            FieldDefinition fd;
            // Type 3 is read as a character column, because this class stores booleans as 'Y'/'N'.
            if(expandoField.getType().getType() == 3) {
                // boolean values are stored as 'Y'/'N' strings.
                fd = new CharacterField();
            } else {
                fd = expandoField.getFieldDefinition();
            }

            i++;

            ESValue prop = dop.getESValueForField(rs, i, fd, -1, loggingWrapper);
            // Key fields are persistable too, so ID, ENV_ID and RELEASE_ID are also put onto dop
            // under those names.
            dop.putProperty(expandoField.getFieldName(), prop, expandoField.getFieldName().hashCode());
        }

        return i;
    }

    /**
     * Set all fields from an Expando onto a JavaScript object.
     * 
     * @param expando The Expando holding the field values.
     * @param javaScriptObject The JS object to have all fields set.
     * @return The JS object.
     * @throws EcmaScriptException Failure to find a property on the Expando.
     */
    @Override
    public ESValue fromExpando(ESObject expando, ESObject javaScriptObject) throws EcmaScriptException {
        ESObject obj = javaScriptObject;

        // Only an ObjectDefinitionPrototype receives values. Any other object is returned
        // unchanged.
        if(obj instanceof ObjectDefinitionPrototype) {
            ObjectDefinitionPrototype dop = (ObjectDefinitionPrototype) obj;

            // Set the fields in the JS object.
            for(Map.Entry<String, IExpandoField> entry : getFields().entrySet()) {
                IExpandoField expandoField = entry.getValue();

                if(expandoField instanceof ExpandoEntityField) {
                    continue;
                }

                ESValue prop = convertFromDatabaseType(expando, expandoField);
                dop.putProperty(expandoField.getFieldName(), prop, expandoField.getFieldName().hashCode());
            }
        }

        return obj;
    }

    /**
     * Converts a property value from the expando to a value suited for the javascript context. Usually this is a value from a database field.
     */
    private static ESValue convertFromDatabaseType(ESObject expando, IExpandoField dataField) throws EcmaScriptException {
        ESValue value = expando.getProperty(dataField.getFieldName(), dataField.getFieldName().hashCode());

        if(dataField.getType() == null) {
            return value;

        } else if(dataField.getType().getType() == 3) {
            // booleans are stored in the database as 'Y' and 'N'.
            boolean boolValue = value.toString().equals("Y");

            value = ESBoolean.makeBoolean(boolValue);
        }

        return value;
    }

    /**
     * Set all fields from a JavaScript object into an Expando.
     * 
     * @param jsObj The JS object holding the field values.
     * @param expando The Expando to have all fields set.
     * @return The Expando.
     * @throws EcmaScriptException Failure to find a property on the JS object.
     */
    @Override
    public ESValue toExpando(ESObject jsObj, ESObject expando) throws EcmaScriptException {
        ESObject obj = expando;

        // Set the fields for the expando.
        for(Map.Entry<String, IExpandoField> entry : getFields().entrySet()) {
            IExpandoField expandoField = entry.getValue();

            if(expandoField instanceof ExpandoEntityField) {
                continue;
            }

            ESValue prop = convertToDatabaseType(jsObj, expandoField);
            obj.putProperty(expandoField.getFieldName(), prop, expandoField.getFieldName().hashCode());
        }

        return obj;
    }

    /**
     * Converts a property value from the javascript context to a value suited for a database. Usually this is a value for a database field.
     */
    private static ESValue convertToDatabaseType(ESObject jsObj, IExpandoField dataField) throws EcmaScriptException {
        ESValue prop = jsObj.getProperty(dataField.getFieldName(), dataField.getFieldName().hashCode());
        
        // Any boolean JS value is converted to "Y"/"N", whatever the declared field type.
        if(prop.isBooleanValue()) {
            // booleans are stored in the database as 'Y' and 'N'.
            boolean boolValue = prop.booleanValue();
            
            if(boolValue) {
                prop = new ESString("Y");
            } else {
                prop = new ESString("N");
            }
        }

        return prop;
    }

    /**
     * Build an insert sql statement from an expando.
     *
     */
    @Override
    public BoundStatementString buildInsertStatement(ESObject expando, boolean report) throws EcmaScriptException,
            SQLException {
        InsertStatement insertStatement = new InsertStatement();
        insertStatement.setTableName(getTableName());

        List<BindVar> bindVars = new ArrayList<BindVar>(fields.size());

        for(Map.Entry<String, IExpandoField> entry : getPersistableFields().entrySet()) {
            IExpandoField dataField = entry.getValue();

            ESValue prop = expando.getProperty(dataField.getFieldName(), dataField.getFieldName().hashCode());

            // Only set the field if it is set.
            if(prop == null || prop == ESUndefined.theUndefined) {
                continue;
            }

            insertStatement.addColumnName(dataField.getDBColumnName());

            if(prop == ESNull.theNull) {
                insertStatement.addNullValue();
            } else {
                insertStatement.addLiteralValue(COLUMN_VALUE_PLACEHOLDER);

                // A boolean field is bound as a character field under the field definition's name,
                // matching the 'Y'/'N' value produced by toExpando().
                if(dataField.getType().getType() == 3) {
                    CharacterField charField = new CharacterField();
                    charField.setName(dataField.getFieldDefinition().getName());
                    bindVars.add(new BindVar(charField, prop));
                } else {
                    bindVars.add(new BindVar(dataField.getFieldDefinition(), prop));
                }
            }
        }

        String insertSql = getOutput(getGenerator(), insertStatement);
        BindVar[] bindVariables = bindVars.toArray(new BindVar[bindVars.size()]);
        ShipsLog.out.asTrace("", new BindLogWrapper(insertSql, bindVariables),
                "SQL: [Prepared INSERT Statement created [{0}]]");

        return new BoundStatementString(insertSql, bindVariables);
    }

    @Override
    public BoundStatementString createUpdateStatement(ESObject expando) throws SQLException, EcmaScriptException {
        UpdateStatement updateStatement = new StatementConstructor(new Options()).newUpdateStatement();
        updateStatement.setTableName(getTableName());

        int numberFields = fields.size();
        List<BindVar> bindVars = new ArrayList<BindVar>(numberFields + 1);

        // unlike the data object SQL statement we will allways compare all keys.
        WhereClause where = new WhereClause();

        // get the key values from the data object.
        Object[] values = primaryKey.toArray();

        // Every primary key column goes into the WHERE clause, and the same loop appends its bind
        // variable, so the WHERE placeholders and key bind variables stay in the same order. A key
        // holding null becomes an IS NULL test with no bind variable. A key that is missing or
        // undefined is rejected, because the row could not be identified.
        for(int i = 0; i < values.length; i++) {
            String key = (String) values[i];
            ESValue prop = expando.getProperty(key, key.hashCode());

            if(prop == null || prop == ESUndefined.theUndefined) {
                throw new SQLException("Primary key field '" + key + "' is not set.  Could not update");
            }

            if(prop == ESNull.theNull) {
                SimpleExpression conditions = new SimpleExpression();
                conditions.addColumnName(key);
                conditions.setNull();

                where.addExpression(conditions);
            } else {
                SimpleExpression conditions = new SimpleExpression();
                conditions.addColumnName(key);
                conditions.addLiteralValue(COLUMN_VALUE_PLACEHOLDER);
                where.addExpression(conditions);

                // The expando property and the field are both looked up by the bare column name
                // such as "ID". configure() registers the key fields under exactly these names.
                bindVars.add(new BindVar(fields.get(key).getFieldDefinition(), prop));
            }
        }

        updateStatement.setWhereClause(where);

        // The SET bind variables are placed before the WHERE bind variables.
        int count = 0;
        // Key columns are persistable fields too, so when they are set on the expando they also
        // appear in the SET list.
        for(Map.Entry<String, IExpandoField> entry : getPersistableFields().entrySet()) {

            IExpandoField dataField = entry.getValue();

            ESValue prop = expando.getProperty(dataField.getFieldName(), dataField.getFieldName().hashCode());

            // Only set the field if it is set.
            if(prop == null || prop == ESUndefined.theUndefined) {
                continue;
            }

            if(prop == ESNull.theNull) {
                updateStatement.addColumnName(dataField.getDBColumnName());
                updateStatement.addNullValue();
            } else {
                updateStatement.addColumnName(dataField.getDBColumnName());
                updateStatement.addLiteralValue(COLUMN_VALUE_PLACEHOLDER);
                if(dataField.getType().getType() == 3) {
                    // SET placeholders come before the WHERE placeholders in the generated SQL, so
                    // each SET value is inserted at position count, ahead of the key values added
                    // earlier. With keys ID and ENV_ID and set fields A and B, the bind order
                    // becomes [A, B, ID, ENV_ID].
                    bindVars.add(count++, new BindVar(new CharacterField(), prop));
                } else {
                    bindVars.add(count++, new BindVar(dataField.getFieldDefinition(), prop));
                }
            }
        }

        String updateSql = getOutput(getGenerator(), updateStatement);
        BindVar[] bindVariables = bindVars.toArray(new BindVar[bindVars.size()]);
        ShipsLog.out.asTrace("", new BindLogWrapper(updateSql, bindVariables),
                "SQL: [Prepared UPDATE Statement created [{0}]]");

        return new BoundStatementString(updateSql, bindVariables);
    }

    /**
     * Returns a new map of user fields, excluding the key entries by their exact upper-case names.
     * Changes to it do not affect this prototype.
     */
    @Override
    public Map<String, IExpandoField> getFields() {
        Map<String, IExpandoField> userDefinedFields = new LinkedHashMap<String, IExpandoField>();

        for(Map.Entry<String, IExpandoField> entry : fields.entrySet()) {
            if(entry.getKey().equals(COLUMN_NAME_ID) || entry.getKey().equals(COLUMN_NAME_RELEASE_ID) ||
                    entry.getKey().equals(COLUMN_NAME_ENV_ID)) {
                continue;
            }
            userDefinedFields.put(entry.getKey(), entry.getValue());
        }

        return userDefinedFields;
    }

    /**
     * Returns a new map without entity fields. Key fields are included, so this is the full set of
     * real table columns in their stored order.
     */
    public Map<String, IExpandoField> getPersistableFields() {
        Map<String, IExpandoField> fields = new LinkedHashMap<String, IExpandoField>();

        for(Map.Entry<String, IExpandoField> entry : this.fields.entrySet()) {
            if(entry.getValue() instanceof ExpandoEntityField) {
                continue;
            }

            fields.put(entry.getKey(), entry.getValue());
        }

        return fields;
    }

    @Override
    public void setShouldPopulateExpandoTable(boolean populateExpandoTable) {
        this.shouldPopulateExpandoTable = populateExpandoTable;
    }

    @Override
    public boolean shouldPopulateExpandoTable() {
        return shouldPopulateExpandoTable;
    }
}
