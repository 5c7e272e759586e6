package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.DatePrototype;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ArrayField;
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
import com.norlabex.common.bpd.base.LongField;
import com.norlabex.common.bpd.base.LongStringField;
import com.norlabex.common.bpd.base.NumberField;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.SQLType;
import com.norlabex.common.bpd.base.ShortField;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTBooleanHolderPrototype;
import com.norlabex.pk.ecmas.extensions.GTDateHolderPrototype;
import com.norlabex.pk.ecmas.extensions.GTDecimalHolderPrototype;
import com.norlabex.pk.ecmas.extensions.GTFloatHolderPrototype;
import com.norlabex.pk.ecmas.extensions.GTHolderObject;
import com.norlabex.pk.ecmas.extensions.GTIntegerHolderPrototype;
import com.norlabex.pk.ecmas.extensions.GTStringHolderPrototype;
import com.norlabex.pk.ecmas.extensions.io.GTBlobPrototype;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * DBTypeMapper is a static utility class for database applications interacting with the Ecmascript
 * DB extensions
 */
public class DBTypeMapper {

	/**
	 * Check the mappings for the column, if any and find an overriding SQLType.
	 * 
	 * @param column
	 *            Name of column
	 * @param table
	 *            Table definition
	 * @return SQL type for the given column, or null if there is no mapping
	 */
	public static SQLType getSQLTypeFromMappings(String column, DatabaseObject table) {
		// Yields null when the column is null or empty, when the table is null, when the table has
		// no mappings, or when no mapping matches the column.
		if (column != null && column.length() != 0 && table != null) {
			DBTypeMapping[] mappings = table.getMappings();
			if (mappings != null && mappings.length != 0) {
				SQLType sqlType = null;
				for (int j = 0; j < mappings.length; j++) {

					// Names match without regard to case, and the first matching mapping wins if
					// several share a name.
					if (column.equalsIgnoreCase(mappings[j].getName())) {
						sqlType = mappings[j].getSqltype();
						break;
					}
				}
				return sqlType;
			}

		}
		return null;
	}

	/**
	 * Find the column in the table
	 * 
	 * @param columnName
	 *            Name of column to find
	 * @param table
	 *            Table to search
	 * @return index of column in table or -1 if column is not found in table
	 */
	private static int findColumnInTable(String columnName, DatabaseObject table) {

		// This match is case-sensitive, unlike the mapping lookup in getSQLTypeFromMappings.
		FieldDefinition[] columns = table.getInstanceFields().getFields();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getName().equals(columnName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the table that the column is in. If tableName is not null, do
	 * search on table name instead of column name.
	 * 
	 * @param columnName
	 *            Name of column
	 * @param tableName
	 *            When specified, use to search by name
	 * @param tables
	 *            Array of tables to search
	 * @return table the table containing the column
	 */
	private static DatabaseObject getTable(String columnName, String tableName, DatabaseObject[] tables) {
		DatabaseObject table = null;
		// A lone table is returned without checking that it holds the column, so the caller's own
		// column lookup raises the error.
		if (tables.length == 1) {
			table = tables[0];
		} else if (tableName != null) {
			// A table name that matches no table leaves the result null, even if another table
			// holds the column.
			for (int i = 0; i < tables.length; i++) {
				if (tables[i].getName().equals(tableName)) {
					table = tables[i];
					break;
				}
			}
		} else {
			// When several tables hold the same column name, the first one in array order is used.
			for (int i = 0; i < tables.length; i++) {
				if (findColumnInTable(columnName, tables[i]) > -1) {
					table = tables[i];
					break;
				}
			}
		}
		return table;
	}

	/**
	 * Each call builds a new SQLType, so a caller may change the result without affecting anyone
	 * else.
	 */
	private static SQLType makeSQLType(int sqlType) {
		SQLType type = new SQLType();
		type.setType(sqlType);
		return type;
	}

	/**
	 * Converts the instance field parameter into a SQLType. If the field is a
	 * legacy field definition, it needs to be converted differently.
	 * 
	 * @param fieldDefinition
	 *            Field definition.
	 * @param instanceField
	 *            JavaScript instance field.
	 * @param isLegacy
	 *            True to use the legacy type conversion.
	 * @return SQLType for sql statement.
	 */
	static SQLType getSQLType(FieldDefinition fieldDefinition, ESValue instanceField, boolean isLegacy)
			throws SQLException {

		SQLType colType = null;

		if (isLegacy) {
			colType = getLegacySQLTypeFromFieldDefinition(fieldDefinition);

		} else {
			colType = getSQLTypeFromFieldDefinition(fieldDefinition);
		}

		// Look into the instance if the field type is missing or if the field
		// is an "any" field
		if (colType == null || colType.getType() == 12) {
			colType = getSQLTypeFromInstance(instanceField);
		}
		if (colType == null) {
			throw new SQLException("Unable to determine SQLType for fieldDef [" + fieldDefinition.getName()
					+ "] value [" + instanceField + "]");
		}

		return colType;
	}

	/**
	 * Legacy conversion. Short, long and number fields all collapse to 6, long binary and blob use
	 * 18 and 1, and ArrayField, DecimalField and ClobField are not tested, so they reach 12 unless
	 * they extend a listed class.
	 */
	static SQLType getLegacySQLTypeFromFieldDefinition(FieldDefinition fieldDefinition) {
		SQLType sqltype = null;
		if (fieldDefinition == null) {
			return null;
		} else if (fieldDefinition instanceof CharacterField) {
			sqltype = makeSQLType(3);
		} else if (fieldDefinition instanceof StringField) {
			sqltype = makeSQLType(19);
		} else if (fieldDefinition instanceof LongStringField) {
			sqltype = makeSQLType(10);
		} else if (fieldDefinition instanceof BooleanField) {
			sqltype = makeSQLType(2);
		} else if (fieldDefinition instanceof DateField) {
			sqltype = makeSQLType(16);
		} else if (fieldDefinition instanceof FloatField) {
			sqltype = makeSQLType(6);
		} else if (fieldDefinition instanceof ShortField) {
			sqltype = makeSQLType(6);
		} else if (fieldDefinition instanceof IntegerField) {
			sqltype = makeSQLType(8);
		} else if (fieldDefinition instanceof LongField) {
			sqltype = makeSQLType(6);
		} else if (fieldDefinition instanceof NumberField) {
			sqltype = makeSQLType(6);
		} else if (fieldDefinition instanceof LongBinaryField) {
			sqltype = makeSQLType(18);
		} else if (fieldDefinition instanceof BlobField) {
			sqltype = makeSQLType(1);
		}

		if (sqltype == null) {
			sqltype = makeSQLType(12);
		}

		return sqltype;

	}

	/**
	 * Converts the field definition parameter into a SQLType.
	 * 
	 * @param fieldDefinition
	 *            IField definition
	 * @return SQLType for sql statement.
	 */
	static SQLType getSQLTypeFromFieldDefinition(FieldDefinition fieldDefinition) {

		SQLType sqltype = null;
		// A null definition yields null, which getSQLType then resolves from the script value.
		if (fieldDefinition == null) {
			return null;
		} else if (fieldDefinition instanceof ArrayField) {
			sqltype = makeSQLType(12);
		} else if (fieldDefinition instanceof CharacterField) {
			sqltype = makeSQLType(3);
		} else if (fieldDefinition instanceof StringField) {
			sqltype = makeSQLType(19);
		} else if (fieldDefinition instanceof LongStringField) {
			sqltype = makeSQLType(10);
		} else if (fieldDefinition instanceof BooleanField) {
			sqltype = makeSQLType(2);
		} else if (fieldDefinition instanceof DateField) {
			sqltype = makeSQLType(16);
		} else if (fieldDefinition instanceof DecimalField) {
			sqltype = makeSQLType(5);
		} else if (fieldDefinition instanceof FloatField) {
			sqltype = makeSQLType(6);
		} else if (fieldDefinition instanceof ShortField) {
			sqltype = makeSQLType(14);
		} else if (fieldDefinition instanceof IntegerField) {
			sqltype = makeSQLType(8);
		} else if (fieldDefinition instanceof LongField) {
			sqltype = makeSQLType(0);
		} else if (fieldDefinition instanceof NumberField) {
			sqltype = makeSQLType(11);
		} else if (fieldDefinition instanceof LongBinaryField) {
			sqltype = makeSQLType(9);
		} else if (fieldDefinition instanceof BlobField) {
			sqltype = makeSQLType(21);
		} else if (fieldDefinition instanceof ClobField) {
			sqltype = makeSQLType(22);
		}
		if (sqltype == null) {
			sqltype = makeSQLType(12);
		}

		return sqltype;

	}

	/**
	 * Convert fully qualified column name into a SQLType by locating column in
	 * table.
	 * 
	 * @param column
	 *            DB column name
	 * @param instanceField
	 *            JavaScript value
	 * @param tables
	 *            Array of the tables from the select string
	 * @return SQLType of column
	 * @throws SQLException
	 */
	static SQLType getSQLType(String column, ESValue instanceField, DatabaseObject[] tables) throws SQLException {

		// Missing input gives null rather than an exception.
		if (column == null || "".equals(column) || tables == null || tables.length < 1) {
			return null;
		}
		String tableName = null;
		DatabaseObject table = null;
		// Only the first dot splits the name. "TABLE1.NAME" gives table "TABLE1" and column
		// "NAME". "NAME" gives index -1, so substring(0) keeps the whole name and the table is
		// found by column.
		int index = column.indexOf('.');
		if (index != -1) {
			tableName = column.substring(0, index);
		}
		String columnName = column.substring(index + 1);

		table = getTable(columnName, tableName, tables);

		if (table == null) {
			throw new SQLException("Error: Invalid column name of \"" + column + "\" used in SQL statement.\n"
					+ "No matching column found in table \"" + tableName + "\"");
		}
		int columnIndex = findColumnInTable(columnName, table);
		FieldDefinition fieldDef = null;
		if (columnIndex > -1) {
			fieldDef = table.getInstanceFields().getField(columnIndex);
		} else {
			throw new SQLException("Error: Invalid column name of \"" + column + "\" used in SQL statement.\n"
					+ "No matching column found in table \"" + table.getName() + "\"");
		}

		/*
		 * First see if we have an override type.
		 */
		SQLType colType = DBTypeMapper.getSQLTypeFromMappings(fieldDef.getName(), table);
		boolean isLegacy = colType != null;

		// A mapping with code 12 does not override, so the type then comes from the definition or
		// the value.
		if (colType != null && colType.getType() == 12) {
			colType = null;
		}

		/*
		 * If there is no mapping, get the type from the field definition.
		 */
		if (colType == null) {
			colType = DBTypeMapper.getSQLType(fieldDef, instanceField, isLegacy);
		}

		return colType;
	}

	/**
	 * Converts the instance field parameter into a SQLType.
	 * 
	 * @param instanceField
	 *            JavaScript instance field.
	 * @return SQLType for sql statement.
	 */
	private static SQLType getSQLTypeFromInstance(ESValue instanceField) throws SQLException {
		// Null values throw here, and any type code not listed reaches the exception after the
		// switch.
		switch (instanceField.getTypeOf()) {
		case 4: // number
			return makeSQLType(11);
		case 5: // string
			return makeSQLType(19);
		case 3: // boolean
			return makeSQLType(2);
		case 2: // null
			throw new SQLException("Error occured during statement argument preparation: arguments cannot be null.");
		case 6: // object
			/*
			 * Additional objects need to be checked here, and appropriately
			 * assigned sql types (eg Dates, etc.)
			 */
			ESObject obj = (ESObject) instanceField;
			// Objects other than dates and blobs get 12, which getFieldDefinitionFromSQLType turns
			// into an ObjectField.
			if (obj instanceof DatePrototype) {
				return makeSQLType(16);
			} else if (obj instanceof GTBlobPrototype) {
				return makeSQLType(21);
			} else {
				return makeSQLType(12);
			}

		}
		throw new SQLException("Cannot determine SQLType for instance field " + instanceField + "\n"
				+ "Most likely a DB object's field has been assigned an undefined variable.");
	}

	/**
	 * Converts a Java type to a JS SQL type
	 * 
	 * @param javaType
	 *            Java type (from SQL types) to convert to SQL type
	 * @return code for javaType if known; otherwise, 12
	 */
	public static int getSQLType(int javaType) {
		// This is mostly the inverse of getJavaSQLType. Types.NULL gives 23, which getJavaSQLType
		// rejects, and the literal 20 maps to itself in both directions.
		switch (javaType) {
		case Types.NCHAR:
			return 28;
		case Types.NVARCHAR:
			return 27;
		case Types.BIT:
			return 2;
		case Types.TINYINT:
			return 17;
		case Types.BIGINT:
			return 0;
		case Types.LONGVARBINARY:
			return 9;
		case Types.VARBINARY:
			return 18;
		case Types.BINARY:
			return 1;
		case Types.LONGVARCHAR:
			return 10;
		case Types.NULL:
			return 23;
		case Types.CHAR:
			return 3;
		case Types.NUMERIC:
			return 11;
		case Types.DECIMAL:
			return 5;
		case Types.INTEGER:
			return 8;
		case Types.SMALLINT:
			return 14;
		case Types.FLOAT:
			return 7;
		case Types.REAL:
			return 13;
		case Types.DOUBLE:
			return 6;
		case Types.VARCHAR:
			return 19;
		case 20:
			return 20;
		case Types.DATE:
			return 4;
		case Types.TIME:
			return 15;
		case Types.TIMESTAMP:
			return 16;
		case Types.OTHER:
			return 12;
		case Types.BLOB:
			return 21;
		case Types.CLOB:
			return 22;
		default:
			// special types
			return 12;
		}
	}

	/**
	 * Convert SQL types to Java types
	 * 
	 * @param sqlType
	 *            SQL type
	 * @return Java sql type
	 * @throws EcmaScriptException
	 *             if not a standard sql type
	 */
	public static int getJavaSQLType(int sqlType) throws EcmaScriptException {
		// Codes 23 and 26 have no case and throw. Codes 20, 24 and 25 are returned unchanged.
		switch (sqlType) {
		case 0:
			return Types.BIGINT;
		case 1:
			return Types.BINARY;
		case 2:
			return Types.BIT;
		case 3:
			return Types.CHAR;
		case 4:
			return Types.DATE;
		case 5:
			return Types.DECIMAL;
		case 6:
			return Types.DOUBLE;
		case 7:
			return Types.FLOAT;
		case 8:
			return Types.INTEGER;
		case 9:
			return Types.LONGVARBINARY;
		case 10:
			return Types.LONGVARCHAR;
		case 11:
			return Types.NUMERIC;
		case 12:
			return Types.OTHER;
		case 13:
			return Types.REAL;
		case 14:
			return Types.SMALLINT;
		case 15:
			return Types.TIME;
		case 16:
			return Types.TIMESTAMP;
		case 17:
			return Types.TINYINT;
		case 18:
			return Types.VARBINARY;
		case 19:
			return Types.VARCHAR;
		case 20:
			return 20;
		case 21:
			return Types.BLOB;
		case 22:
			return Types.CLOB;
		case 24:
			return 24;
		case 25:
			return 25;
		case 27:
			return Types.NVARCHAR;
		case 28:
			return Types.NCHAR;
		}
		throw new EcmaScriptException("Found a non standard SQLType");
	}

	/**
	 * This makes assumptions about the field definition being used base on the
	 * SQLType. If the correct field definition is not returned, the field
	 * definition with have to be explicitly specified.
	 * 
	 * @param sqlType
	 *            SQLType used to determine the returned field definition
	 * 
	 * @return ObjectField, LongStringField, StringField, CharacterField,
	 *         BooleanField, FloatField, IntegerField, DecimalField,
	 *         NumberField, DateField
	 */
	public static FieldDefinition getFieldDefinitionFromSQLType(SQLType sqlType) {
		FieldDefinition field = null;
		// Code 0 gives a DecimalField rather than an IntegerField, matching getHolderForType,
		// which groups 0 with 5. Code 11 gives a NumberField, although its holder is the integer
		// one.
		switch (sqlType.getType()) {
		// Strings
		case 19:
		case 27:
			field = new StringField();
			break;
		case 3:
		case 28:
			field = new CharacterField();
			break;
		case 10:
			field = new LongStringField();
			break;

		// Booleans
		case 2:
			field = new BooleanField();
			break;

		// Dates
		case 4:
		case 15:
		case 16:
			field = new DateField();
			break;

		// Floats
		case 6:
		case 7:
		case 13:
			field = new FloatField();
			break;
		// Integers
		case 8:
		case 14:
		case 17:
			field = new IntegerField();
			break;
		case 0:
		case 5:
			field = new DecimalField();
			break;
		case 11:
			field = new NumberField();
			break;
		// Other
		default:
			field = new ObjectField();
			break;
		}

		return field;
	}

	/**
	 * This makes assumptions about the field definition being used base on the
	 * Ecmascript object type. If the correct field definition is not returned,
	 * the field definition with have to be explicitly specified.
	 * 
	 * @param value
	 *            Value used to get the SQLType and return the field definition
	 * 
	 * @return the field definition for the SQLType of the value
	 */
	public static FieldDefinition getFieldDefinitonFromInstance(ESValue value) throws EcmaScriptException {
		SQLType sqlType = null;
		try {
			sqlType = getSQLTypeFromInstance(value);
		} catch (SQLException sqle) {
			// The wrapper has an empty message, so the text travels in the cause.
			throw new EcmaScriptException("", sqle);
		}
		return getFieldDefinitionFromSQLType(sqlType);
	}

	/**
	 * Convert a SQL Types column type (short) to a class (must be a standard
	 * JDBC type).
	 * 
	 * @param jdbcType
	 *            valid type value as in SQL types
	 * @return class associated with jdbc type; or null if no class found
	 */
	public static Class getClassForJavaSQLType(int jdbcType) {
		Class retClass = null;
		// Unlisted codes return null. NUMERIC and the small integer types map to int, while FLOAT
		// and REAL map to double.
		switch (jdbcType) {
		case Types.NULL:
			retClass = Object.class;
			break;
		case Types.OTHER:
			retClass = Object.class;
			break;
		case Types.BIGINT:
			retClass = BigInteger.class;
			break;
		case Types.BINARY:
			retClass = Object.class;
			break;
		case Types.BLOB:
			retClass = Object.class;
			break;
		case Types.BIT:
			retClass = Boolean.TYPE;
			break;
		case Types.CHAR:
			retClass = String.class;
			break;
		case Types.CLOB:
			retClass = Object.class;
			break;
		case Types.DATE:
			retClass = Date.class;
			break;
		case 20:
			retClass = ResultSet.class;
			break;
		case Types.DECIMAL:
			retClass = BigDecimal.class;
			break;
		case Types.FLOAT:
			retClass = Double.TYPE;
			break;
		case Types.INTEGER:
			retClass = Integer.TYPE;
			break;
		case Types.NUMERIC:
			retClass = Integer.TYPE;
			break;
		case Types.SMALLINT:
			retClass = Integer.TYPE;
			break;
		case Types.TINYINT:
			retClass = Integer.TYPE;
			break;
		case Types.DOUBLE:
			retClass = Double.TYPE;
			break;
		case Types.REAL:
			retClass = Double.TYPE;
			break;
		case Types.TIMESTAMP:
			retClass = Timestamp.class;
			break;
		case Types.TIME:
			retClass = Time.class;
			break;
		case Types.VARBINARY:
			retClass = Object.class;
			break;
		case Types.VARCHAR:
			retClass = String.class;
			break;
		case Types.LONGVARCHAR:
			retClass = String.class;
			break;
		case Types.LONGVARBINARY:
			retClass = Object.class;
			break;
		case Types.NCHAR: // fall through
		case Types.NVARCHAR:
			retClass = String.class;
			break;
		}
		return retClass;
	}

	/*
	 * Convert an object instance to a java shell class equivalent
	 */
	public static Class getClassForJavaInstance(Object obj) {
		Class retClass = null;
		// Long maps to int like the smaller integer types. Other Number subclasses, such as
		// BigDecimal and BigInteger, map to double.
		if (obj instanceof Number) {
			if (obj instanceof Double || obj instanceof Float) {
				retClass = Double.TYPE;
			} else if (obj instanceof Integer || obj instanceof Byte || obj instanceof Short || obj instanceof Long) {
				retClass = Integer.TYPE;
			} else {
				retClass = Double.TYPE;
			}
		} else {
			retClass = obj.getClass();
		}
		return retClass;
	}

	/**
	 * Creates a holder object for the given SQLType code.
	 * 
	 * @param sqlType
	 *            SQLType code
	 * @param interpreter
	 *            interpreter the holder is created for
	 * @return the holder, or null if the type has no holder
	 * @throws EcmaScriptException
	 */
	public static GTHolderObject getHolderForType(int sqlType, IEcmascriptInterpreter interpreter)
			throws EcmaScriptException {
		GTHolderObject retHolder = null;
		// Codes without a case, such as 1, 9, 12, 21 and 22, give null. The interpreter must be an
		// Evaluator, or the cast throws ClassCastException.
		switch (sqlType) {
		case 0: // fall through
		case 5:
			retHolder = new GTDecimalHolderPrototype((Evaluator) interpreter, null);
			break;
		case 2:
			retHolder = new GTBooleanHolderPrototype((Evaluator) interpreter, null);
			break;
		case 3: // fall through
		case 10: // fall through
		case 19: // fall through
		case 27: // fall through
		case 28:
			retHolder = new GTStringHolderPrototype((Evaluator) interpreter, null);
			break;
		case 4: // fall through
		case 15: // fall through
		case 16:
			retHolder = new GTDateHolderPrototype((Evaluator) interpreter, null);
			break;
		case 6: // fall through
		case 7: // fall through
		case 13:
			retHolder = new GTFloatHolderPrototype((Evaluator) interpreter, null);
			break;
		case 8: // fall through
		case 11: // fall through
		case 14: // fall through
		case 17:
			retHolder = new GTIntegerHolderPrototype((Evaluator) interpreter, null);
			break;
		case 20:
			retHolder = new GTResultSetHolderPrototype((Evaluator) interpreter, null);
			break;
		}
		return retHolder;
	}

	/**
	 * When the object has mappings, index must address this field's mapping in the same order.
	 * That mapping's type is used as is, even when it is 12.
	 */
	static SQLType getSqlType(FieldDefinition fieldDef, DatabaseObject databaseObject, int index) {
		SQLType retval = null;
		DBTypeMapping[] mappings = databaseObject.getMappings();
		if (mappings == null || mappings.length <= 0) {
			retval = getSQLTypeFromFieldDefinition(fieldDef);
		} else {
			retval = mappings[index].getSqltype();
		}
		return retval;
	}
}
