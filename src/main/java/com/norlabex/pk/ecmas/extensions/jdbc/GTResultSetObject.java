package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTResultSet;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.SystemProperties;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * This object corresponds to a <code>java.sql.ResultSet</code> object.
 */
public class GTResultSetObject extends GTBuiltInPrototype {
	private static final long serialVersionUID = -3177745067225962769L;

	/**
	 * The property to get the backwards compatibility features from.
	 */
	protected static final String THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY = "kernel.backwardsCompatibility.throwAllDatabaseExceptions";

	/**
	 * The associated ECMAScript interpreter object.
	 */
	private IEcmascriptInterpreter interpreter;

	/**
	 * The associated result set object.
	 */
	private transient ResultSet resultSet;

	/**
	 * Flag to signify that this result set object is contained within a multi result set object. <code>true</code>
	 * indicates that we are part of a multi result set object and should not close it anymore.
	 */
	private boolean isMultiResultSet;
	
	/**
	 * Optional closer this result set registers with; if set, it is notified on close instead of closing the
	 * statement directly.
	 */
	private StatementCloser closer = null;

	/**
	 * Creates a new <code>GTResultSetObject</code> for the given <code>java.sql.ResultSet</code> object.
	 * 
	 * @param theInterpreter the ECMAScript interpreter to call to
	 * @param theResultSet   the result set to use for wrapping
	 */
	public GTResultSetObject(IEcmascriptInterpreter theInterpreter, ResultSet theResultSet) {
		this(theInterpreter, theResultSet, false);
	}

	/**
	 * Builds the wrapper without a closer, so a standalone result set closes its own statement.
	 */
	public GTResultSetObject(IEcmascriptInterpreter theInterpreter, ResultSet theResultSet, boolean multi) {
		this(theInterpreter, theResultSet, multi, null);
	}
	
	/**
	 * Builds a wrapper that is never part of a multi result set and that reports to the given
	 * closer when it is closed.
	 */
	public GTResultSetObject(IEcmascriptInterpreter theInterpreter, ResultSet theResultSet, StatementCloser closer) {
		this(theInterpreter, theResultSet, false, closer);
	}

	/**
	 * Extended constructor.
	 * 
	 * @param theInterpreter       the ECMAScript interpreter to call to
	 * @param theResultSet         the result set to use for wrapping
	 * @param isContainedInMultiRs <code>true</code> if this is part of a multi result set, <code>false</code> otherwise
	 * @param closer               the closer to register with, may be <code>null</code>
	 */
	public GTResultSetObject(IEcmascriptInterpreter theInterpreter, ResultSet theResultSet,
			boolean isContainedInMultiRs, StatementCloser closer) {
		// The interpreter must also be a FESI Evaluator. Any other implementation fails here with
		// a ClassCastException.
		super(null, (Evaluator) theInterpreter);
		this.interpreter = theInterpreter;
		this.resultSet = theResultSet;
		this.isMultiResultSet = isContainedInMultiRs;
		this.closer = closer;
		
		// Registration happens in the constructor, so the closer knows about every wrapper built
		// with it before any script can use the wrapper.
		if(this.closer != null) {
			this.closer.registerResultSet(this);
		}
	}

	private static final String esClassname = "GTResultSet".intern();
	private static final int esClassnameHash = esClassname.hashCode();

	@Override
	public String getESClassName() {
		return esClassname;
	}

	public static boolean matchesTypename(String typeName, int typeNameHash) {
		boolean retval = false;
		// The hash is checked first to skip the string comparison in most cases, and equals
		// confirms the match so that a colliding hash is not accepted. A null typeName gives
		// false.
		if (typeNameHash == esClassnameHash && esClassname.equals(typeName)) {
			retval = true;
		}
		return retval;
	}

	@Override
	public ValueDescription getDescription(String theName) {
		// The description takes the ECMAScript class name as its type and this object's string
		// form as its value.
		return new ValueDescription(theName, esClassname, toString());
	}

	@Override
	public Object toJavaObject() {
		// Returns the wrapped JDBC result set itself, which is null if none was supplied. Closing
		// it from Java bypasses the statement and closer handling in close.
		return resultSet;
	}

	/**
	 * Throw an exception if the resultSet is null.
	 * 
	 * @param methodName the name of the method that was called
	 * @throws EcmaScriptException if the result set is null
	 */
	private void ensureResultSet(String methodName) throws EcmaScriptException {
		// This check ignores the backwards-compatibility property and always throws. The field is
		// transient, so after Java deserialization it is null and every column or cursor method
		// ends here.
		if (resultSet == null) {
			throw new EcmaScriptException("Error: Cannot call method \"" + methodName + "\", result set was null.");
		}
	}

	/**
	 * ECMAScript method wasNull.
	 * 
	 * @return a boolean that is <code>true</code> if the last column read had an SQL NULL value, <code>false</code>
	 *         otherwise
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESBoolean wasNull() throws EcmaScriptException {
		this.ensureResultSet("wasNull()");
		ESBoolean retval = null;

		try {
			retval = ESBoolean.makeBoolean(resultSet.wasNull());
		} catch (SQLException e) {
			// The interpreter is always notified first. The exception is rethrown as a
			// DatabaseException only when the backwards-compatibility property is true, and the
			// property is read again on every failure. Otherwise the method goes on with its
			// default value.
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.wasNull() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		// When the exception is swallowed this returns a Java null rather than an ESBoolean. The
		// same holds for first, last, next, previous and getRow.
		return retval;
	}

	/**
	 * ECMAScript method first.
	 * 
	 * @return a boolean that is <code>true</code> if the pointer could be set to the first row, <code>false</code>
	 *         otherwise
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESBoolean first() throws EcmaScriptException {
		this.ensureResultSet("first()");
		ESBoolean retval = null;

		try {
			// first, last and previous need a scrollable result set. On a forward-only result set
			// JDBC throws SQLException, which then follows the backwards-compatibility rule above.
			retval = ESBoolean.makeBoolean(resultSet.first());
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.first() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return retval;
	}

	/**
	 * ECMAScript method last.
	 * 
	 * @return a boolean that is <code>true</code> if the pointer could be set to the last row, <code>false</code>
	 *         otherwise
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESBoolean last() throws EcmaScriptException {
		this.ensureResultSet("last()");
		ESBoolean retval = null;

		try {
			retval = ESBoolean.makeBoolean(resultSet.last());
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.last() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return retval;
	}

	/**
	 * ECMAScript method next.
	 * 
	 * @return a boolean that is <code>true</code> if the pointer could advance to the next row, <code>false</code>
	 *         otherwise
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESBoolean next() throws EcmaScriptException {
		this.ensureResultSet("next()");
		ESBoolean retval = null;

		try {
			retval = ESBoolean.makeBoolean(resultSet.next());
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.next() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return retval;
	}

	/**
	 * ECMAScript method previous.
	 * 
	 * @return a boolean that is <code>true</code> if the pointer could advance to the previous row, <code>false</code>
	 *         otherwise
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESBoolean previous() throws EcmaScriptException {
		this.ensureResultSet("previous()");
		ESBoolean retval = null;

		try {
			retval = ESBoolean.makeBoolean(resultSet.previous());
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.previous() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return retval;
	}

	/**
	 * ECMAScript method getRow.
	 * 
	 * @return a number corresponding to the current index.
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESNumber getRow() throws EcmaScriptException {
		this.ensureResultSet("getRow()");
		ESNumber retval = null;

		try {
			// JDBC returns 0 when there is no current row, for example before the first next() or
			// after the last row.
			retval = ESNumber.valueOf(resultSet.getRow());
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getRow() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return retval;
	}

	/**
	 * ECMAScript method close. Closes the associated result set object and the corresponding statement, if the result
	 * set object is not contained within a multi result set.
	 */
	private void close() {
		if (this.resultSet != null) {
			try {
				// The statement has to be fetched before the result set is closed, because JDBC
				// rejects most calls, getStatement included, on a closed result set.
				Statement statement = resultSet.getStatement();

				resultSet.close();

				// Close the statement too, if we are not contained within a multi result set
				if (!this.isMultiResultSet) {
					if (this.closer == null) {
						if(statement != null) {
							statement.close();
						} else {
							ShipsLog.out.asWarning("Couldn't close statement for GTResultSet, cursors may be leaked");
						}
					} else {
						this.closer.unregisterResultSet(this);
					}
				}
			} catch (SQLException e) {
				this.interpreter.onDatabaseException(e);
			}
		}
	}

	/**
	 * ECMAScript method getString.
	 * 
	 * @return the string at the given column
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESValue getString(ESValue columnParam) throws EcmaScriptException {
		this.ensureResultSet("getString(column)");
		String retval = null;

		try {
			if (columnParam instanceof ESString) {
				retval = resultSet.getString(((ESString) columnParam).toString());
			} else if (columnParam instanceof ESNumber) {
				// The number is cast to int, so a fractional index is truncated toward zero, for
				// example 2.9 reads column 2. JDBC column indexes start at 1. A string selects the
				// column by its label.
				retval = resultSet.getString((int) ((ESNumber) columnParam).doubleValue());
			}

			// wasNull must follow the get call. JDBC answers it for the last column read, so
			// moving it earlier would report on a different read. A SQL NULL becomes ECMAScript
			// null, so the default of the Java getter never reaches the script.
			if (resultSet.wasNull()) {
				return ESNull.theNull;
			}
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getString() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		// If the read failed and the exception was swallowed, retval is still null and is wrapped
		// as it is.
		return new ESString(retval);
	}

	/**
	 * ECMAScript method getShort.
	 * 
	 * @return the short at the given column
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESValue getShort(ESValue columnParam) throws EcmaScriptException {
		this.ensureResultSet("getShort(column)");
		// Stays 0 only when the read fails and the exception is swallowed, because SQL NULL
		// already returns ECMAScript null above. getLong, getInt, getFloat and getBoolean follow
		// the same rule, with 0 or false as the default.
		short retval = 0;

		try {
			if (columnParam instanceof ESString) {
				retval = resultSet.getShort(((ESString) columnParam).toString());
			} else if (columnParam instanceof ESNumber) {
				retval = resultSet.getShort((int) ((ESNumber) columnParam).doubleValue());
			}

			if (resultSet.wasNull()) {
				return ESNull.theNull;
			}
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getShort() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return ESNumber.valueOf(retval);
	}

	/**
	 * ECMAScript method getLong.
	 * 
	 * @return the long at the given column
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESValue getLong(ESValue columnParam) throws EcmaScriptException {
		this.ensureResultSet("getLong(column)");
		long retval = 0L;

		try {
			if (columnParam instanceof ESString) {
				retval = resultSet.getLong(((ESString) columnParam).toString());
			} else if (columnParam instanceof ESNumber) {
				retval = resultSet.getLong((int) ((ESNumber) columnParam).doubleValue());
			}

			if (resultSet.wasNull()) {
				return ESNull.theNull;
			}
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getLong() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return ESNumber.valueOf(retval);
	}

	/**
	 * ECMAScript method getInt.
	 * 
	 * @return the integer at the given column
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESValue getInt(ESValue columnParam) throws EcmaScriptException {
		this.ensureResultSet("getInt(column)");
		int retval = 0;

		try {
			if (columnParam instanceof ESString) {
				retval = resultSet.getInt(((ESString) columnParam).toString());
			} else if (columnParam instanceof ESNumber) {
				retval = resultSet.getInt((int) ((ESNumber) columnParam).doubleValue());
			}

			if (resultSet.wasNull()) {
				return ESNull.theNull;
			}
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getInt() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return ESNumber.valueOf(retval);
	}

	/**
	 * ECMAScript method getFloat.
	 * 
	 * @return the float at the given column
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESValue getFloat(ESValue columnParam) throws EcmaScriptException {
		this.ensureResultSet("getFloat(column)");
		float retval = 0.0F;

		try {
			if (columnParam instanceof ESString) {
				retval = resultSet.getFloat(((ESString) columnParam).toString());
			} else if (columnParam instanceof ESNumber) {
				retval = resultSet.getFloat((int) ((ESNumber) columnParam).doubleValue());
			}

			if (resultSet.wasNull()) {
				return ESNull.theNull;
			}
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getFloat() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return ESNumber.valueOf(retval);
	}

	/**
	 * ECMAScript method getDouble.
	 * 
	 * @return the double at the given column
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESValue getDouble(ESValue columnParam) throws EcmaScriptException {
		this.ensureResultSet("getDouble(column)");
		Double retval = null;

		try {
			if (columnParam instanceof ESString) {
				retval = new Double(resultSet.getDouble(((ESString) columnParam).toString()));
			} else if (columnParam instanceof ESNumber) {
				retval = new Double(resultSet.getDouble((int) ((ESNumber) columnParam).doubleValue()));
			}

			if (resultSet.wasNull()) {
				return ESNull.theNull;
			}
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getDouble() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		// Fall back to 0 like the other numeric getters when a swallowed exception left no value
		return ESNumber.valueOf(retval == null ? 0.0 : retval.doubleValue());
	}

	/**
	 * ECMAScript method getBoolean.
	 * 
	 * @return the boolean at the given column
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESValue getBoolean(ESValue columnParam) throws EcmaScriptException {
		this.ensureResultSet("getBoolean(column)");
		boolean retval = false;

		try {
			if (columnParam instanceof ESString) {
				retval = resultSet.getBoolean(((ESString) columnParam).toString());
			} else if (columnParam instanceof ESNumber) {
				retval = resultSet.getBoolean((int) ((ESNumber) columnParam).doubleValue());
			}

			if (resultSet.wasNull()) {
				return ESNull.theNull;
			}
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getBoolean() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return ESBoolean.makeBoolean(retval);
	}

	/**
	 * ECMAScript method getDate.
	 * 
	 * @return a date at the given column
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESValue getDate(ESValue columnParam) throws EcmaScriptException {
		this.ensureResultSet("getDate(column)");
		Date retval = null;

		try {
			if (columnParam instanceof ESString) {
				retval = resultSet.getDate(((ESString) columnParam).toString());
			} else if (columnParam instanceof ESNumber) {
				retval = resultSet.getDate((int) ((ESNumber) columnParam).doubleValue());
			}

			if (resultSet.wasNull()) {
				return ESNull.theNull;
			}
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getDate() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		// After a swallowed failure retval is null and is passed on to newDate unchanged. getTime,
		// getTimestamp and getDecimal do the same.
		return ((GtEvaluator) this.getEvaluator()).newDate(retval);
	}

	/**
	 * ECMAScript method getTime.
	 * 
	 * @return the time at the given column
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESValue getTime(ESValue columnParam) throws EcmaScriptException {
		this.ensureResultSet("getTime(column)");
		Time retval = null;

		try {
			if (columnParam instanceof ESString) {
				retval = resultSet.getTime(((ESString) columnParam).toString());
			} else if (columnParam instanceof ESNumber) {
				retval = resultSet.getTime((int) ((ESNumber) columnParam).doubleValue());
			}

			if (resultSet.wasNull()) {
				return ESNull.theNull;
			}
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getTime() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return ((GtEvaluator) this.getEvaluator()).newDate(retval);
	}

	/**
	 * ECMAScript method getTimestamp.
	 * 
	 * @return the timestamp at the given column
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESValue getTimestamp(ESValue columnParam) throws EcmaScriptException {
		this.ensureResultSet("getTimestamp(column)");
		Timestamp retval = null;

		try {
			if (columnParam instanceof ESString) {
				retval = resultSet.getTimestamp(((ESString) columnParam).toString());
			} else if (columnParam instanceof ESNumber) {
				retval = resultSet.getTimestamp((int) ((ESNumber) columnParam).doubleValue());
			}

			if (resultSet.wasNull()) {
				return ESNull.theNull;
			}
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getTimestamp() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return ((GtEvaluator) this.getEvaluator()).newDate(retval);
	}

	/**
	 * ECMAScript method getDecimal.
	 * 
	 * @return the BigDecimal at the given column
	 * @throws EcmaScriptException if the underlying result set object throws an exception
	 */
	private ESValue getDecimal(ESValue columnParam) throws EcmaScriptException {
		this.ensureResultSet("getDecimal(column)");
		BigDecimal retval = null;

		try {
			if (columnParam instanceof ESString) {
				retval = resultSet.getBigDecimal(((ESString) columnParam).toString());
			} else if (columnParam instanceof ESNumber) {
				retval = resultSet.getBigDecimal((int) ((ESNumber) columnParam).doubleValue());
			}

			if (resultSet.wasNull()) {
				return ESNull.theNull;
			}
		} catch (SQLException e) {
			this.interpreter.onDatabaseException(e);

			// For backwards compatibility, allow to throw the exception
			if (SystemProperties.getInstance()
					.getValueAsBoolean(THROW_ALL_DATABASE_EXCEPTIONS_PROPERTY)) {
				String errorMessage = "GTResultSet.getDecimal() failed";
				throw ExceptionService.createException("DatabaseException", errorMessage,
						(GtEvaluator) this.getEvaluator(), e);
			}
		}
		return ((GtEvaluator) this.getEvaluator()).newDecimal(retval);
	}

	/**
	 * Only the first parameter is checked and used, and any further parameters are ignored. A
	 * missing parameter or one of another type, such as a boolean or an object, is rejected before
	 * the result set is touched.
	 */
	private void checkArgumentsForStringOrNumber(String methodName, ESValue[] parameters) throws EcmaScriptException {
		if (parameters == null || parameters.length < 1) {
			throw new EcmaScriptException(methodName + " expects a parameter of type String or Integer");
		}
		if (!(parameters[0] instanceof ESString) && !(parameters[0] instanceof ESNumber)) {
			throw new EcmaScriptException(methodName + " expects a parameter of type String or Integer");
		}
	}

	/**
	 * Calls a method with the given parameters.
	 * 
	 * @param theEvaluator the current <code>FESI.Interpreter.Evaluator</code> object
	 * @param thisObject   the <code>ESObject</code> of the associated object to "this"
	 * @param methodName   the function to call
	 * @param parameters   the parameters for the function call
	 * @return the function's return value
	 * @throws EcmaScriptException   if the ECMAScript method could not be called or any other exception occurs
	 * @throws NoSuchMethodException if the given <code>methodName</code> does not correspond to a defined
	 *                               <code>GTResultSet</code> method
	 */
	@Override
	public ESValue doIndirectCall(Evaluator theEvaluator, ESObject thisObject, String methodName, ESValue[] parameters)
			throws EcmaScriptException, NoSuchMethodException {
		ESValue retval = ESUndefined.theUndefined;
		// The hash is compared first as a cheap filter, and equals then rules out collisions. Each
		// GTResultSet hash constant must equal hashCode() of the name next to it, or that branch
		// can never match and the call falls through to the superclass.
		int methodHash = methodName.hashCode();

		if (methodHash == GTResultSet.esIMwasNullHash && methodName.equals("wasNull")) {
			retval = this.wasNull();
		} else if (methodHash == GTResultSet.esIMfirstHash && methodName.equals("first")) {
			retval = this.first();
		} else if (methodHash == GTResultSet.esIMlastHash && methodName.equals("last")) {
			retval = this.last();
		} else if (methodHash == GTResultSet.esIMpreviousHash && methodName.equals("previous")) {
			retval = this.previous();
		} else if (methodHash == GTResultSet.esIMnextHash && methodName.equals("next")) {
			retval = this.next();
		} else if (methodHash == GTResultSet.esIMgetRowHash && methodName.equals("getRow")) {
			retval = this.getRow();
		} else if (methodHash == GTResultSet.esIMcloseHash && methodName.equals("close")) {
			// close yields undefined, because retval keeps its initial value.
			this.close();
		} else if (methodHash == GTResultSet.esIMgetStringHash && methodName.equals("getString")) {
			// The argument check must come before parameters[0] is read, because an empty or null
			// array would otherwise fail with a Java exception instead of an ECMAScript error.
			this.checkArgumentsForStringOrNumber(methodName, parameters);
			retval = this.getString(parameters[0]);
		} else if (methodHash == GTResultSet.esIMgetShortHash && methodName.equals("getShort")) {
			this.checkArgumentsForStringOrNumber(methodName, parameters);
			retval = this.getShort(parameters[0]);
		} else if (methodHash == GTResultSet.esIMgetLongHash && methodName.equals("getLong")) {
			this.checkArgumentsForStringOrNumber(methodName, parameters);
			retval = this.getLong(parameters[0]);
		} else if (methodHash == GTResultSet.esIMgetIntHash && methodName.equals("getInt")) {
			this.checkArgumentsForStringOrNumber(methodName, parameters);
			retval = this.getInt(parameters[0]);
		} else if (methodHash == GTResultSet.esIMgetFloatHash && methodName.equals("getFloat")) {
			this.checkArgumentsForStringOrNumber(methodName, parameters);
			retval = this.getFloat(parameters[0]);
		} else if (methodHash == GTResultSet.esIMgetDoubleHash && methodName.equals("getDouble")) {
			this.checkArgumentsForStringOrNumber(methodName, parameters);
			retval = this.getDouble(parameters[0]);
		} else if (methodHash == GTResultSet.esIMgetDateHash && methodName.equals("getDate")) {
			this.checkArgumentsForStringOrNumber(methodName, parameters);
			retval = this.getDate(parameters[0]);
		} else if (methodHash == GTResultSet.esIMgetTimeHash && methodName.equals("getTime")) {
			this.checkArgumentsForStringOrNumber(methodName, parameters);
			retval = this.getTime(parameters[0]);
		} else if (methodHash == GTResultSet.esIMgetTimestampHash && methodName.equals("getTimestamp")) {
			this.checkArgumentsForStringOrNumber(methodName, parameters);
			retval = this.getTimestamp(parameters[0]);
		} else if (methodHash == GTResultSet.esIMgetBooleanHash && methodName.equals("getBoolean")) {
			this.checkArgumentsForStringOrNumber(methodName, parameters);
			retval = this.getBoolean(parameters[0]);
		} else if (methodHash == GTResultSet.esIMgetDecimalHash && methodName.equals("getDecimal")) {
			this.checkArgumentsForStringOrNumber(methodName, parameters);
			retval = this.getDecimal(parameters[0]);
		} else if (methodHash == GTResultSet.esIMisValidHash && methodName.equals("isValid")) {
			// Reports only whether a result set was supplied. close never clears the field, so
			// this stays true after close.
			retval = ESBoolean.makeBoolean(this.resultSet != null);
		} else {
			// Names not handled here go to the built-in prototype, which may throw
			// NoSuchMethodException for unknown names.
			retval = super.doIndirectCall(theEvaluator, thisObject, methodName, parameters);
		}
		return retval;
	}

	/**
	 * Throws an exception; <code>GTResultSet</code> objects cannot be frozen.
	 */
	@Override
	public void freeze() throws TypeError {
		// Always throws, so script code can never freeze a GTResultSet.
		ExceptionService.throwCannotBeFrozen();
	}
}
