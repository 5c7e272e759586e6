package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.StoredProcedure;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * An IStoredProcedureProvider is required for supporting stored procedures, and
 * will also be necessary when using Blob or scrolling ResultSet objects as
 * 
 * these are not accessible via the generic connection and hence need to be
 * implemented separately via the ResultSet class itself.
 * 
 * When this is returned from the
 * <code>IJdbcDatabaseDescriptor.getStoredProcedureProvider</code> method,
 * stored procedures will be supported on this database product.
 * 
 */
public interface IStoredProcedureProvider {

	/**
	 * Executes a Stored Procedure
	 * 
	 * @param procedure
	 *            The imported stored procedure from MDM.
	 * @param args
	 *            The arguments to be passed into the stored procedure.
	 * @param cn
	 *            The connection to the database, not null.
	 * @param evaluator
	 *            The Ecmascript interpreter.
	 * @param queryTimoutSeconds
	 *            The query timeout in seconds.
	 * @return ESValue The result to be passed back to the Ecmascript interpreter.
	 * @throws EcmaScriptException
	 *             If there is an MDM problem.
	 * @throws SQLException
	 *             If there is an SQL type error.
	 */
	ESValue callStoredProcedure(StoredProcedure procedure, ESValue[] args, Connection cn, IEcmascriptInterpreter evaluator, int queryTimoutSeconds)
			throws EcmaScriptException, SQLException;
}
