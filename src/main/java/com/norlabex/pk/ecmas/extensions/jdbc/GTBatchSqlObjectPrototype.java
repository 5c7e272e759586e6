/*
 * Exposes a JDBC batch to scripts: doIndirectCall routes addBatch, executeBatch and clearBatch to
 * Java methods that share one Statement, a Connection and an optional SQL template in originalSQL.
 * When originalSQL is set, the batch is homogeneous: each addBatch call passes parameter values,
 * which are expanded against the template and bound to a PreparedStatement. That statement is
 * created from the connection on the first such call. When originalSQL is null, addBatch takes raw
 * SQL strings for a Statement that must be supplied first through setStatement. Every failure goes
 * through handleException, which either logs or throws depending on a system property.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTBatchSqlObject;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.GTBuiltInPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class GTBatchSqlObjectPrototype extends GTBuiltInPrototype {
	private static final long serialVersionUID = -8148437205909885348L;
	Statement statement = null;
	String originalSQL = null;
	Connection connection = null;
	/**
	 * Field initializers run after super(...) returns, so this holds the evaluator the superclass
	 * recorded, cast to GtEvaluator.
	 */
	GtEvaluator gtEvaluator = (GtEvaluator)getEvaluator();

	@SuppressWarnings("deprecation")
	public GTBatchSqlObjectPrototype(Evaluator interpreter) {
		super(null, interpreter);
	}

	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target,
			String functionName, ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException {
		ESValue retval = ESUndefined.theUndefined;
		int hash = functionName.hashCode();
		// The hash comparison is a cheap filter and equals guards against collisions. Exactly one
		// argument is required: a string takes the raw SQL path, and any other value is passed on
		// as a one-element array of parameter values.
		if (hash == GTBatchSqlObject.esIMaddBatchHash && functionName.equals("addBatch")) {
			if (arguments.length != 1) {
				throw new EcmaScriptException("Calling addBatch with wrong number of arguments");
			}
			if (arguments[0] instanceof ESString){
				addBatch(arguments[0].toString());
			} else {
				addBatch(arguments);
			}
		}
		// Each check is a separate if, but only one name can match. An unknown name falls through
		// and returns undefined without throwing.
		if (hash == GTBatchSqlObject.esIMexecuteBatchHash && functionName.equals("executeBatch")) {
			retval = executeBatch();
		}
		if (hash == GTBatchSqlObject.esIMclearBatchHash && functionName.equals("clearBatch")) {
			clearBatch();
		}
		return retval;
	}

	public void addBatch(String sql) {
		// A template means the batch was set up as prepared, so raw SQL is refused. When throwing
		// is disabled this only logs, and the SQL is not added.
		if (originalSQL != null ){
			handleException(new SQLException(), "Failed to execute addBatch query statement ["
											+ sql + "]. Can not add statement to a homogenouse batch.");
			return;
		}
		try {	
			// In this path the statement must already have been set through setStatement, because
			// only the prepared path creates one.
			statement.addBatch(sql);
		} catch (SQLException e) {
			handleException(e, "Failed to execute addBatch query statement [" + sql + "]");
		}
	}

	public void addBatch(ESValue[] params) {
		if (originalSQL == null ){
			handleException(null, "Failed to execute addBatch query prepared statement. Can not add parameters to a hetragenouse batch.");
			return;
		}
		GTSQLPlaceHoldExpander expander = expandPlaceholders(originalSQL, params);		
		// A null expander means placeholder processing threw an EcmaScriptException, which is
		// replaced by this message.
		if (expander == null) {
			handleException(null, "Failed to execute addBatch prepared statement ["
											+ originalSQL + "] parameters ["
											+ params.toString() + "]");
			return;
		}
		try {
			// Create the prepared statement if none has been set yet
			if (statement == null) {
				if (connection == null || connection.isClosed()) {
					handleException(null, "Failed to execute addBatch (no database connection) prepared statement ["
													+ originalSQL + "] parameters ["
													+ params.toString() + "]");
					return;
				}
				// The statement is prepared from the expanded SQL of the first call and reused
				// afterwards without re-preparing. Later calls therefore only change the bound
				// values, not the SQL text.
				statement = connection.prepareStatement(expander.expandedString);
			}
			PreparedStatement ps = ((PreparedStatement)statement);
			// Bind values are applied starting at offset 0.
			DatabaseObjectConstructor.prepareArguments(ps, expander.getBindValues(), 0);
			ShipsLog.out.asDebug("addBatch SQL: [" + expander.getValueString() + "]");
			ps.addBatch();
		} catch (SQLException e) {
			// report db access issues to the kernel session
			((IEcmascriptInterpreter)gtEvaluator).onDatabaseException(e);
			handleException(e, "Failed to execute addBatch prepared statement ["
											+ originalSQL + "] parameters ["
											+ params.toString() + "]");
		} 
	}

	public ESValue executeBatch() throws EcmaScriptException {
		try {
			// No statement exists for a raw batch without setStatement, or for a prepared batch
			// before its first successful addBatch.
			if (statement == null || connection == null || connection.isClosed()) {
				handleException(null, "Failed to execute executeBatch (no database connection)" + (originalSQL != null ? " on prepared statement [" + originalSQL + "]" : "."));
				return ESNull.theNull;
			}
			int[] result = statement.executeBatch();
			// Each update count becomes an ESNumber in a new list, in the order the statements
			// were added; for example, counts {1, 0, 3} give the list [1, 0, 3].
			ListDefinitionPrototype list = (ListDefinitionPrototype) gtEvaluator.newGTList();
			if (result != null) {
				for (int i = 0; i < result.length; i++) {
					list.add(ESNumber.valueOf(result[i]));
				}
				return list;
			}
			handleException(null, "Failed to execute executeBatch (result is null)" + (originalSQL != null ? " on prepared statement [" + originalSQL + "]" : "."));
			return ESNull.theNull;
		} catch (SQLException e) {
			handleException(e, "Failed to execute executeBatch" + (originalSQL != null ? " on prepared statement [" + originalSQL + "]" : "."));
			return ESNull.theNull;
		}
	}

	protected void handleException(Throwable javaException, String reason)
			throws GTXException {
		// When kernel.backwardsCompatibility.exceptionHandling is true, only the reason is logged
		// and the caller continues with its own fallback, such as returning or ESNull. Otherwise a
		// DatabaseExecuteException is thrown that wraps the Java cause, which may be null.
		if (exceptionThrowingDisabled()) {
			ShipsLog.out.asError(reason);
			return;
		}

		throw ExceptionService
				.createException("DatabaseExecuteException", reason, gtEvaluator, javaException);

	}

	public void clearBatch() {
		// Clearing before any statement exists does nothing.
		if (statement == null) {
			return;
		}
		try {
			statement.clearBatch();
			ShipsLog.out.asTrace("Batch cleared");
		} catch (SQLException e){
			handleException(e, "Failed to execute clearBatch." + (originalSQL != null ? " Statement [" + originalSQL + "]" : "."));
		}
	}
	
	public void closeBatch() {
		try {
			statement.close();
			ShipsLog.out.asTrace("Batch closed");
		} catch (SQLException e){
			handleException(e, "Failed to execute closeBatch." + (originalSQL != null ? " Statement [" + originalSQL + "]" : "."));
		}
	}
	
	protected GTSQLPlaceHoldExpander expandPlaceholders(String originalSQL, ESValue[] args) {
		try {
			// Offset 0 makes every argument a value. The placeholders are then resolved against
			// the current this-object or the calling process.
			GTSQLPlaceHoldExpander expander = DBUtil.getSQLExpander(args, 0);
			
			IEcmascriptObject thisObject = getScopingObject();
	        expander.processString(originalSQL, thisObject, gtEvaluator);
			return expander;
		} catch (EcmaScriptException ese) {

			return null; 
		}
	}
	
    /**
     * Returns the current this-object, or the calling process when there is none.
     */
    private IEcmascriptObject getScopingObject()
    {
        Object obj = gtEvaluator.getThisObject();
        IEcmascriptObject thisObject;
        if (obj instanceof IEcmascriptObject) {
            thisObject = (IEcmascriptObject) obj;
        } else {
            thisObject = gtEvaluator.getKernelSession().getCallingEcmaProcess(); 
        }
        return thisObject;
    }
    
	public void setConnection(Connection connection) {
		this.connection = connection;
	}
	public String getOriginalSQL() {
		return originalSQL;
	}
	public void setOriginalSQL(String originalSQL) {
		this.originalSQL = originalSQL;
	}
	/**
	 * The property is read again on every failure rather than once.
	 */
	private static boolean exceptionThrowingDisabled() {
		return SystemProperties.getInstance().getValueAsBoolean(
				"kernel.backwardsCompatibility.exceptionHandling");
	}

	public Statement getStatement() {
		return statement;
	}

	public void setStatement(Statement statement) {
		this.statement = statement;
	}
}
