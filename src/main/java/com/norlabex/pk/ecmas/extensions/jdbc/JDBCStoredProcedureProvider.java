package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Util.IAppendable;

import com.norlabex.common.bpd.base.SQLType;
import com.norlabex.common.bpd.base.StoredProcedure;
import com.norlabex.common.bpd.base.StoredProcedureParameter;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.extensions.GTHolderObject;
import com.norlabex.systemProperties.SystemProperties;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;

/**
 * The non-oci stored procedure provider. This class uses the standard JDBC
 * classes to execute the stored procedure
 */
public class JDBCStoredProcedureProvider implements IStoredProcedureProvider {

    /**
     * Read once when the class loads, so later changes to the property are not seen. CALL strings
     * that are already cached keep their form either way.
     */
    private static boolean removeSchema = SystemProperties.getValueAsBoolean("kernel.backwardsCompatibility.removeSchemaNameInStoredProcedureCall");

	/**
	 * Read once when the class loads; when true, getResult also logs the CALL text.
	 */
	private static boolean shouldLogQueries = SystemProperties.getInstance().getValueAsBoolean("database.jdbc.logging.query");

	@Override
	public ESValue callStoredProcedure(StoredProcedure storedProcedure, ESValue[] args, Connection connection, IEcmascriptInterpreter evaluator, int timeout) throws EcmaScriptException, SQLException {
		ESValue retval = ESNull.theNull;

		CallableStatement cs = null;

		boolean succeeded = false;
		try {
		// Prepare the CallableStatement
		cs = connection.prepareCall(getPreparedCallString(storedProcedure, evaluator));
		// JDBC measures this timeout in seconds; 0 means no limit.
		cs.setQueryTimeout(timeout);
				
		// Process the return of the function, as well as-- in parallel--
		// any parameters that are being passed
		processResultAndParameters(cs, storedProcedure, args);

		// Get the result of the function
		retval = getResult(cs, storedProcedure, evaluator);

		// Set out or inout parameters, everything else is an IN parameter in the case
		// of a stored procedure
		processOutParams(cs, storedProcedure, args, evaluator);

		// Result sets returned through an out parameter count as well, so the statement stays open
		// in both cases. It is closed only when the result and every out value have already been
		// copied into script values or holders.
		if(!returnsResultSets(storedProcedure) && !returnsResultSetUsingOutParameter(storedProcedure)) {
			// If the proc returns a result set, closing the statement
			// would result in the GTResultSets returned from the proc being closed.
			cs.close();
		}
		succeeded = true;
		} finally {
			// When the call does not complete, nothing returned refers to the statement.
			if (!succeeded && cs != null) {
				try {
					cs.close();
				} catch (SQLException closeException) {
					// The original exception is the one reported to the caller.
				}
			}
		}

		return retval;
	}

	protected boolean returnsResultSets(StoredProcedure storedProcedure) {

		SQLType type = storedProcedure.getResultType();
		if(type != null) {
			// Codes 20 and 25 are the result types that getResult answers with executeQuery, as a
			// single or a multi result set. For both, no "? =" placeholder is added and the
			// statement is left open.
			if(type.getType() == 20) {
				return true;
			} else if(type.getType() == 25) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if any out or in/out parameter of the stored procedure is a result set
	 *
	 * @param storedProcedure The StoredProcedure we're working with
	 * @return true if a result set is returned through an out parameter
	 */
	protected boolean returnsResultSetUsingOutParameter(StoredProcedure storedProcedure) {
		for(int i = 0; i < storedProcedure.getNumberParameters(); i++) {
			StoredProcedureParameter param = storedProcedure.getParameter(i);
			if(isOutParameter(param) && isResultSetType(param)) {
				return true;
			}
		}
		return false;
	}

	private boolean isOutParameter(StoredProcedureParameter param) {
		int direction = param.getDirection();
		// These are the directions processResultAndParameters registers as out; direction 1 is
		// also bound as input.
		return direction == 2 || direction == 1;
	}

	private boolean isResultSetType(StoredProcedureParameter param) {
		// Only code 20 is checked here; code 25 is not treated as an out parameter result set.
		return param.getParameterType().getType() == 20;
	}

	/**
	 * Process the return of the function. Unless the function returns result
	 * sets, its return is registered as the first out parameter
	 *
	 * @param cs The CallableStatement that we're working on
	 * @param storedProcedure The StoredProcedure that the CallableStatement executes
	 * @param args The arguments for the stored procedure
	 * @return true if the result needed to be registered as an out parameter
	 * @throws EcmaScriptException The result could not be registered
	 */
	protected boolean registerResult(CallableStatement cs, StoredProcedure storedProcedure, ESValue[] args)
			throws EcmaScriptException {
		if (returnsResult(storedProcedure)) {
			try {
				SQLType resultType = storedProcedure.getResultType();
				// The function result is always placeholder 1, matching the "? = " that
				// getPreparedCallString puts first.
				cs.registerOutParameter(1, DBTypeMapper.getJavaSQLType(resultType.getType()));
				return true;
			} catch (SQLException sqle) {
				throw new EcmaScriptException("Could not register result as an out parameter", sqle);
			}
		}
		return false;
	}

	/**
	 * @param cs CallableStatement we're working with
	 * @param index Index of the parameter
	 * @param paramsStart Usually 1, unless return of funtion is a parameter
	 * @param param The StoredProcedureParameter object
	 * @param args The ESValue arguments for the stored procedure
	 * @throws EcmaScriptException Cannot handle the type of parameter
	 * @throws SQLException Cannot bind the parameter
	 */
	protected void setInParameter(CallableStatement cs, int index, int paramsStart, StoredProcedureParameter param,
			ESValue[] args) throws EcmaScriptException, SQLException {
		// Only the type codes listed here are bound. Any other code throws before this parameter
		// is set on the statement.
		switch (param.getParameterType().getType()) {
		case 0 :
		case 2 :
		case 3 :
		case 4 :
		case 5 :
		case 6 :
		case 7 :
		case 8 :
		case 10 :
		case 11 :
		case 13 :
		case 14 :
		case 15 :
		case 16 :
		case 19 :
		case 27 :
		case 28 : {
			// args is indexed from zero while placeholders start at paramsStart. With a scalar
			// result (paramsStart 2), placeholder 3 reads args[1].
			setValue(cs, index, param, args[index - paramsStart]);
			break;
		}
		case 1 :
			{
				throw new EcmaScriptException("SQL type BINARY not supported");
			}
		case 9 : {
			throw new EcmaScriptException("SQL type LONGVARBINARY not supported");
		}
		case 12 : {
			throw new EcmaScriptException("SQL type OTHER not supported");
		}
		case 17 : {
			throw new EcmaScriptException("SQL type TINYINT not supported");
		}
		case 18 : {
			throw new EcmaScriptException("SQL type VARBINARY not supported");
		}
		case 20 : {
			throw new EcmaScriptException("GTResultSet cannot be passed as parameter");
		}
		case 24 : {
			throw new EcmaScriptException("You must use the OCI stored procedure procedure to pass a PLSQLTABLE parameter");
		}
		default :
			{
				throw new EcmaScriptException("Found a non-standard SQLType");
			}
		}
	}

	/**
	 * @param cs CallableStatement we're working with
	 * @param index Index of the parameter
	 * @param param The StoredProcedureParameter object
	 * @param args The ESValue arguments for the stored procedure
	 * @throws EcmaScriptException Cannot handle the type of parameter
	 * @throws SQLException Cannot register the parameter
	 */
	protected void registerOutParameter(CallableStatement cs, int index, StoredProcedureParameter param, ESValue[] args)
			throws SQLException, EcmaScriptException {

			// Codes 20 and 24 fail here, before the statement sees a registration for them.
			if (param.getParameterType().getType() == 20) {
				throw new EcmaScriptException("GTResultSet cannot be passed as parameter");
			}

			else if (param.getParameterType().getType() == 24) {
				throw new EcmaScriptException("You must use the OCI stored procedure provider to return a PLSQLTABLE parameter");
			}

			cs.registerOutParameter(index, DBTypeMapper.getJavaSQLType(param.getParameterType().getType()));
		}

	/**
	 * This method deals with all the parameters that are being passed to
	 * the stored procedures. It binds the in parameters to the
	 * CallableStatement and registers the out parameters
	 *
	 * @param cs The CallableStatement we are working with
	 * @param storedProcedure The StoredProcedure object that describes the
	 *        database stored procedure that we're calling
	 * @param args The ESValue arguments for the stored procedure
	 * @throws EcmaScriptException The type of a parameter could not be handled
	 * @throws SQLException A parameter could not be bound
	 */
	protected void processResultAndParameters(CallableStatement cs, StoredProcedure storedProcedure, ESValue[] args)
		throws EcmaScriptException, SQLException
	{
		int paramsStart = 1;

		// Use one for the output parameter, if set
		if(registerResult(cs, storedProcedure, args)) {
			paramsStart = 2;
		}

		// process any parameter that we're passing to the stored procedure
		for (int i = paramsStart; i < storedProcedure.getNumberParameters() + paramsStart; i++) {
			StoredProcedureParameter param = storedProcedure.getParameter(i - paramsStart);

			// Get any IN parameters
			if (param.getDirection() == 0
				|| param.getDirection() == 1) {

				setInParameter(cs, i, paramsStart, param, args);
			}

			// If any OUT parameters, register them
			if (param.getDirection() == 1
				|| param.getDirection() == 2) {
			    registerOutParameter(cs, i, param, args);
			}

		}

	}

	/**
	 * Converts an ESValue (holder, date or date string) into a SQL date
	 *
	 * @param value The value to convert
	 * @return The date
	 * @throws EcmaScriptException The value is not a valid date
	 */
	protected static Date dateFromESValue(ESValue value) throws EcmaScriptException {
		java.util.Date theDate = null;

		if (value instanceof GTHolderObject) {
			GTHolderObject holder = (GTHolderObject) value;
			Object obj = holder.getValue();
			if (obj instanceof java.util.Date) {
				theDate = (java.util.Date) obj;
			}
		}
		else if (value instanceof DatePrototype) {
			Object obj = value.toJavaObject();
			if (obj instanceof java.util.Date) {
				theDate = (java.util.Date) obj;
			}
		}

		else {
			try {
				// attempt to parse string
				theDate = DateFormat.getInstance().parse(value.toString());
			} catch (ParseException e) {
				throw new EcmaScriptException("Invalid date bound to callable statement: '" + value.toString() + "'");
			}
		}
		// A holder or date object that does not hold a java.util.Date leaves theDate null and ends
		// here, so this method never returns null.
		if (theDate == null) {
			throw new EcmaScriptException("Invalid date bound to callable statement: '" + value + "'");
		}
		// The millisecond value is copied unchanged, so the time of day stays inside the
		// java.sql.Date. The TIME and TIMESTAMP branches rely on this.
		return new Date(theDate.getTime());
	}

	/**
	 * Sets an ESValue on the CallableStatement
	 *
	 * @param cs The CallableStatement we're working with
	 * @param index Index of the parameter
	 * @param param The StoredProcedureParameter being bound
	 * @param value The ESValue being passed to the Stored Procedure
	 * @throws EcmaScriptException The parameter cannot be handled
	 * @throws SQLException The parameter cannot be bound
	 */
	protected void setValue(CallableStatement cs, int index, StoredProcedureParameter param, ESValue value)
		throws EcmaScriptException, SQLException
    {
		SQLType sqlType = param.getParameterType();
    	int sqlTypeCode = DBTypeMapper.getJavaSQLType(sqlType.getType());

        // Every null form, including a holder whose value is null, is bound as a typed SQL NULL
        // before any parsing, so the conversions below never see a null value.
        if(value == null || value.equals(ESNull.theNull) || value.equals(ESUndefined.theUndefined) || (value instanceof GTHolderObject && ((GTHolderObject)value).getValue() == null)) {
            cs.setNull(index, sqlTypeCode);
            return;
        }

        switch(sqlTypeCode) {

            case Types.BIGINT:
            {
                // The value is parsed as a double and cast, so "12.9" binds 12 and "-3.7" binds
                // -3. Integers above 2^53 lose precision. Non-numeric text throws
                // NumberFormatException, not EcmaScriptException.
                cs.setLong(index, (long)Double.parseDouble(value.toString()));
                break;
            }

            case Types.BIT:
            {
                    if(value.isBooleanValue()) {
                        cs.setBoolean(index, value.booleanValue());
                    } else {
                        // Also accept the strings "true" and "false"
                        Boolean booleanVal = Boolean.valueOf(value.toString());
                        // Boolean.valueOf accepts "true" in any case, and the extra check lets
                        // "false" in any case through too. So "TRUE" and "False" bind, but "1" or
                        // "yes" is rejected.
                        if(booleanVal || value.toString().equalsIgnoreCase("false")) {
                            cs.setBoolean(index, booleanVal.booleanValue());
                        } else {
                            throw new EcmaScriptException("Failed to bind the parameter '"+param.getName()+"'. Expecting a boolean, found: \""+value+"\"");
                        }
                    }
                break;
            }

            case Types.NCHAR :
            case Types.NVARCHAR :
            case Types.CHAR :
            {
                cs.setString(index, value.toString());
                break;
            }

            case Types.DATE :
            {
                Date theDate = dateFromESValue(value);
                if(theDate != null) {
                    cs.setDate(index, theDate);
                } else {
                    throw new EcmaScriptException("Failed to bind the parameter '"+param.getName()+"'. Expecting a Date object, found: \""+value+"\"");
                }
                break;
            }

            case Types.DECIMAL :
            {
                // A BigDecimal built from the string keeps the exact digits, so "0.1" binds as
                // exactly 0.1 rather than the nearest double. Non-numeric text throws
                // NumberFormatException.
                cs.setBigDecimal(index, new BigDecimal(value.toString()));
                break;
            }

            case Types.DOUBLE :
            {
                cs.setDouble(index, Double.parseDouble(value.toString()));
                break;
            }

            case Types.FLOAT :
            {
                cs.setDouble(index, Double.parseDouble(value.toString()));
                break;
            }

            case Types.INTEGER :
            {
                cs.setInt(index, new ESString(value.toString()).toInt32());
                break;
            }

            case Types.LONGVARCHAR :
            {
                cs.setString(index, value.toString());
                break;
            }

            case Types.NUMERIC :
            {
                cs.setBigDecimal(index, new BigDecimal(value.toString()));
                break;
            }

            case Types.REAL :
            {
                // The double is narrowed to float, so digits beyond float precision are dropped.
                cs.setFloat(index, (float)Double.parseDouble(value.toString()));
                break;
            }

            case Types.SMALLINT :
            {
                cs.setShort(index, new ESString(value.toString()).toUInt16());
                break;
            }

            case Types.TIME :
            {
                Date theDate = dateFromESValue(value);
                if(theDate != null) {
                    cs.setTime(index, new Time(theDate.getTime()));
                } else {
                    throw new EcmaScriptException("Failed to bind the parameter '"+param.getName()+"'. Expecting a Date object, found: \""+value+"\"");
                }
                break;
            }

            case Types.TIMESTAMP:
            {
                Date theDate = dateFromESValue(value);
                if(theDate != null) {
                    cs.setTimestamp(index, new Timestamp(theDate.getTime()));
                } else {
                    throw new EcmaScriptException("Failed to bind the parameter '"+param.getName()+"'. Expecting a Date object, found: "+value+"\"");
                }
                break;
            }

            case 24 :
            {
                // PL/SQL tables need the OCI stored procedure provider
                throw new EcmaScriptException(
                		"Failed to bind parameter '" + param.getName() + " since it is a PL/SQL Table but the generic JDBC stored procedure provider is being used.\n" +
                                        "For information on setting up the OCI Stored Procedure Provider, see chapter 22 of the Developer's guide (Passing Stored Procedure Parameters)"
                		);
            }

            case Types.VARCHAR :
            {
                cs.setString(index, value.toString());
                break;
            }

            default :
            {
                throw new EcmaScriptException("Found a non standard SQLType");
            }

        }

    }

	/**
	 * @param cs The CallableStatement we are working with
	 * @param index Index of the parameter
	 * @param sqlType Type of the data beign fetched
	 * @param evaluator The current evaluator
	 * @return The ESValue object containing the data of the parameter
	 * @throws EcmaScriptException The type could not be handled
	 * @throws SQLException Could not get the data
	 */
	protected ESValue getESValue(CallableStatement cs, int index, int sqlType, IEcmascriptInterpreter evaluator) throws EcmaScriptException, SQLException {
		ESValue retVal;

		switch (sqlType) {
			case Types.BIGINT:
				{
					// JDBC primitive getters return 0 or false for SQL NULL, so a NULL scalar
					// result reaches the script as 0 or false, not null.
					retVal = ESNumber.valueOf(cs.getLong(index));
					break;
				}
			case Types.BIT:
				{
					retVal = ESBoolean.makeBoolean(cs.getBoolean(index));
					break;
				}
			case Types.NCHAR :
			case Types.NVARCHAR :
			case Types.CHAR :
				{
					retVal = new ESString(cs.getString(index));
					break;
				}
			case Types.DATE :
				{
					retVal = evaluator.newDate(cs.getDate(index));
					break;
				}
			case Types.DECIMAL :
				{
					retVal = evaluator.newDecimal(cs.getBigDecimal(index));
					break;
				}
			case Types.DOUBLE :
				{
					retVal = ESNumber.valueOf(cs.getDouble(index));
					break;
				}
			case Types.FLOAT :
				{
					retVal = ESNumber.valueOf(cs.getDouble(index));
					break;
				}
			case Types.INTEGER :
				{
					retVal = ESNumber.valueOf(cs.getInt(index));
					break;
				}
			case Types.LONGVARCHAR :
			case Types.VARCHAR :
				{
					retVal = new ESString(cs.getString(index));
					break;
				}
			case Types.NUMERIC :
				{
					retVal = evaluator.newDecimal(cs.getBigDecimal(index));
					break;
				}
			case Types.REAL :
				{
					retVal = ESNumber.valueOf(cs.getFloat(index));
					break;
				}
			case Types.SMALLINT :
				{
					retVal = ESNumber.valueOf(cs.getShort(index));
					break;
				}
			case Types.TIME :
				{
					retVal = evaluator.newDate(cs.getTime(index));
					break;
				}
			case Types.TIMESTAMP:
				{
					retVal = evaluator.newDate(cs.getTimestamp(index));
					break;
				}
			default :
				{
					throw new EcmaScriptException("Found a non-standard SQLType");
				}

			}
		return retVal;
	}

	/**
	 * @param cs The CallableStatement we are working with
	 * @param index Index of the parameter
	 * @param type Type of the data beign fetched
	 * @param evaluator The current evaluator
	 * @param closer Closer for the statement
	 * @return The value of the parameter
	 * @throws EcmaScriptException The type could not be handled
	 * @throws SQLException Could not get the data
	 */
	protected Object getValue(CallableStatement cs, int index, int type, IEcmascriptInterpreter evaluator, StatementCloser closer) throws EcmaScriptException, SQLException {
		Object newValue = null;
		switch (type) {
			case Types.BIGINT:
				{
					// Primitive types give 0 or false for SQL NULL here as well, while strings,
					// dates and BigDecimal come back as null and are stored in the holder as such.
					newValue = Long.valueOf(cs.getLong(index));
					break;
				}
			case Types.BIT:
				{
					newValue = Boolean.valueOf(cs.getBoolean(index));
					break;
				}
			case Types.NCHAR :
			case Types.NVARCHAR :
			case Types.CHAR :
				{
					newValue = cs.getString(index);
					break;
				}
			case Types.DATE :
				{
					newValue = cs.getDate(index);
					break;
				}
			case Types.DECIMAL :
				{
					newValue = cs.getBigDecimal(index);
					break;
				}
			case Types.DOUBLE:
				{
					newValue = Double.valueOf(cs.getDouble(index));
					break;
				}
			case Types.FLOAT:
				{
					newValue = Double.valueOf(cs.getDouble(index));
					break;
				}
			case Types.INTEGER:
				{
					newValue = Integer.valueOf(cs.getInt(index));
					break;
				}
			case Types.LONGVARCHAR :
			case Types.VARCHAR :
				{
					newValue = cs.getString(index);
					break;
				}
			case Types.NUMERIC :
				{
					newValue = cs.getBigDecimal(index);
					break;
				}
			case Types.REAL:
				{
					newValue = Float.valueOf(cs.getFloat(index));
					break;
				}
			case Types.SMALLINT:
				{
					newValue = Short.valueOf(cs.getShort(index));
					break;
				}
			case Types.TIME:
				{
					newValue = cs.getTime(index);
					break;
				}
			case Types.TIMESTAMP:
				{
					newValue = cs.getTimestamp(index);
					break;
				}
			default :
				{
					throw new EcmaScriptException("Found a non-standard SQLType");
				}
		}
		return newValue;
	}

	/**
	 * Get the prepared CALL statement without the parameters
	 * 
	 * @param storedProcedure The StoredProcedure we're working with
	 * @return Something like "{? = call MyStoredProc(?,?,?)}"
	 */
	private String getPreparedCallString(StoredProcedure storedProcedure, IEcmascriptInterpreter evaluator) {

		// The CALL string is built once and cached on the StoredProcedure. Later calls reuse it,
		// so removeSchema, the result type and the parameter count are read only on the first call
		// for that procedure.
		if (storedProcedure.getPrepareCallString() != null) {
			ShipsLog.out.asTrace("SQL: [Prepared CALL Statement [" + storedProcedure.getPrepareCallString() + "]]");
			return storedProcedure.getPrepareCallString();
		}

		IAppendable prepareCallString = AppendableFactory.createAppendable(20, 100);

		prepareCallString.append("{");

		// The leading "? = " takes placeholder 1, which is why registerResult and processOutParams
		// shift parameters to start at 2. All three depend on returnsResult, so they must stay in
		// step.
		if (returnsResult(storedProcedure)) {
			prepareCallString.append("? = ");
		} 

		//Get the Stored Procedure name
		String name = null;
        if (removeSchema) {
            String fullyQualified = storedProcedure.getFullyQualifiedName();

            if (fullyQualified != null) {
                // With no dot, lastIndexOf gives -1 and substring(0) keeps the whole name. With
                // several dots only the last segment survives, e.g. "A.B.PROC" becomes "PROC".
                int lastDot = fullyQualified.lastIndexOf('.');
                name = fullyQualified.substring(lastDot + 1);
            }

        } else {
            name = storedProcedure.getFullyQualifiedName();
        }

		if (name == null) {
            name = storedProcedure.getName();
		}

		prepareCallString.append("call ").append(name);

		// With a result and three parameters the text is "{? = call PROC(?,?,?)}". With no
		// parameters the parentheses are omitted, giving "{call PROC}".
		if (storedProcedure.getNumberParameters() > 0) {
			prepareCallString.append("(?");

			for (int i = 1; i < storedProcedure.getNumberParameters(); i++) {
				prepareCallString.append(",?");
			}

			prepareCallString.append(")");
		}

		prepareCallString.append("}");

		// Save the CALL statement
		storedProcedure.setPrepareCallString(prepareCallString.toString());

		// output CALL
		ShipsLog.out.asTrace("SQL: [" + evaluator.getKernelSession().getCurrentLocation() + "] Prepared CALL Statement created [" + storedProcedure.getPrepareCallString() + "]");

		return storedProcedure.getPrepareCallString();
	}

	/**
	 * Checks if the stored procedure returns a result. Returns false if
	 * it returns result sets
	 *
	 * @param storedProcedure The StoredProcedure we're working with
	 * @return boolean
	 */
	protected boolean returnsResult(StoredProcedure storedProcedure) {
		// A result-set result type counts as no scalar result. This single check decides both the
		// "? = " prefix and where parameter placeholders start.
		return storedProcedure.getResultType() != null &&
				!returnsResultSets(storedProcedure);
	}
		
	/**
	 * Executes a query and returns the results. If there are out
	 * parameters to deal with it should be done afterwards
	 *
	 * @param cs The CallableStatement we're working with
	 * @param storedProcedure The StoredProcedureObject for the procedure
	 * @param evaluator The current evaluator. Required for any method that
	 *  	  returns dates, so dates can be sent back to the browser
	 * @return A GTResultSet, a scalar, or the update count depending on the sql type
	 */
	protected ESValue getResult(CallableStatement cs, StoredProcedure storedProcedure, IEcmascriptInterpreter evaluator) throws EcmaScriptException {
		ESValue retVal;

		if (evaluator != null) {
			ShipsLog.out.asTrace("SQL: [" + evaluator.getKernelSession().getCurrentLocation() + "] Executing and returning results.");
		} else {
			ShipsLog.out.asTrace("SQL: Executing and returning results.");
		}

		if (shouldLogQueries) {
			ShipsLog.out.asTrace("SQL Query: " + storedProcedure.getPrepareCallString());
		}


		SQLType resultType = storedProcedure.getResultType();

		try {
			if (resultType != null) {
				int sqlType = DBTypeMapper.getJavaSQLType(resultType.getType());
				switch (sqlType) {
					case 20 :
						{
							ResultSet rs = cs.executeQuery();
							retVal = createResultSet(evaluator, rs);
							break;
						}
					case 25:
						{
							ResultSet initialRS = cs.executeQuery();
							retVal = createMultiResultSet(evaluator, cs, initialRS);
							break;
						}
					// Scalar result, read from the first parameter
					default :
						{
							// A scalar result arrives in placeholder 1, registered by
							// registerResult, and can be read only after execute.
							cs.execute();
							retVal = getESValue(cs, 1, sqlType, evaluator);
							break;
						}
				}

			} else {
				// With no result type the update count is returned. JDBC gives -1 when the call
				// produced a result set or no count.
				cs.execute();
				retVal = ESNumber.valueOf(cs.getUpdateCount());
			}

		} catch (SQLException sqle) {
			// Execution failures reach the caller as an EcmaScriptException with the SQLException
			// as its cause.
			throw new EcmaScriptException("Could not get result", sqle);
		}

		ShipsLog.out.asTrace("SQL Result: returned " + retVal + " rows.");

		return retVal;
	}

	/**
	 * Get an out param from the CallableStatement
	 *
	 * @param cs The CallableStatement we're working with
	 * @param index The index of the parameter
	 * @param param The underlying StoredProcedureParameter object
	 * @param value The value to which the out parameter needs to be setted
	 * @param evaluator The current evaluator. Required for any method
	 *        that returns dates, so dates can be sent back to the browser
	 */
	protected void getOutParameter(CallableStatement cs, int index, StoredProcedureParameter param, ESValue value,
			IEcmascriptInterpreter evaluator, StatementCloser closer)
			throws EcmaScriptException, SQLException {

		// Out values can be written back only into a GTHolderObject. Any other argument for an out
		// or in/out parameter is skipped, and its value is lost.
		if (!(value instanceof GTHolderObject)) {
			return;
		}

		// This is the same type list as setInParameter, so any type that can be bound can also be
		// read back.
		switch (param.getParameterType().getType()) {
			case 0 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
			case 10 :
			case 11 :
			case 13 :
			case 14 :
			case 15 :
			case 16 :
			case 19 :
			case 27 :
			case 28 : {
				int paramType = DBTypeMapper.getJavaSQLType(param.getParameterType().getType());
				((GTHolderObject)value).setValue(getValue(cs, index, paramType, evaluator, closer));
				break;
			}
			case 1 : {
				throw new EcmaScriptException("SQL type BINARY not supported");
			}
			case 9 : {
				throw new EcmaScriptException("SQL type LONGVARBINARY not supported");
			}
			case 12 : {
				throw new EcmaScriptException("SQL type OTHER not supported");
			}
			case 17 : {
				throw new EcmaScriptException("SQL type TINYINT not supported");
			}
			case 18 : {
				throw new EcmaScriptException("SQL type VARBINARY not supported");
			}
			case 20 : {
				throw new EcmaScriptException("GTResultSet cannot be passed as parameter");
			}
			case 24 : {
				throw new EcmaScriptException("Cannot pass PLSQLTABLE parameter using non-OCI stored procedure provider");
			}
			default : {
				throw new EcmaScriptException("Found a non-standard SQLType");
			}
		}
	}

	/**
	 * Since out parameters are usually key to calling the stored procedure, we need to process
	 * them separately so they can be passed back to the caller
	 *
	 * @param cs The CallableStatement we are working with
	 * @param storedProcedure The StoredProcedure structure with information on parameter and return type
	 * @param args The arguments passed from the browser
	 * @param evaluator The current evaluator. Required for any method that returns dates, so dates
	 * can be sent back to the browser
	 */
	protected void processOutParams(CallableStatement cs, StoredProcedure storedProcedure, ESValue[] args,
			IEcmascriptInterpreter evaluator) throws EcmaScriptException, SQLException {

		int paramsStart = 1;

		// This must match registerResult's decision, or every out parameter is read from the wrong
		// placeholder.
		if (returnsResult(storedProcedure)) {
			paramsStart = 2;
		}

		// One closer is shared by all out parameters of this call.
		StatementCloser closer = new StatementCloser(cs);
		// process the out parameters
		for (int i = paramsStart; i < storedProcedure.getNumberParameters() + paramsStart; i++) {
			// Every declared parameter reads its slot, even IN-only ones, so args needs at least
			// getNumberParameters() entries. A shorter array throws
			// ArrayIndexOutOfBoundsException.
			ESValue current = args[i - paramsStart];
			StoredProcedureParameter param = storedProcedure.getParameter(i - paramsStart);

			if (param.getDirection() == 2
					|| param.getDirection() == 1) {

				getOutParameter(cs, i, param, current, evaluator, closer);

			}

		}
	}

	protected GTResultSetObject createResultSet(IEcmascriptInterpreter evaluator,  ResultSet rs) {
		return new GTResultSetObject(evaluator, rs);
	}

	protected GTMultiResultSetObject createMultiResultSet(IEcmascriptInterpreter evaluator, CallableStatement cs, ResultSet initialRS) {
		// The multi result set keeps a reference to the statement, which is why
		// callStoredProcedure does not close it for code 25.
		ResultSetSource resultSetSource = new CallableStatementResultSetSource(cs);
		return new GTMultiResultSetObject(evaluator, resultSetSource, initialRS);
	}

}
