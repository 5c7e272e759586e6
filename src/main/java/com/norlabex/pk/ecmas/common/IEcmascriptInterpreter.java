package com.norlabex.pk.ecmas.common;

import FESI.AST.ASTStatementList;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.GlobalObject;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.EvaluationSource;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.ImportDeclaration;
import com.norlabex.common.bpd.base.JdbcSource;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.security.IDatabaseConnectionProvider;
import com.norlabex.databaseMetadata.util.ICacheable;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.IExecutionScope;
import com.norlabex.pk.ecmas.extensions.jdbc.IDatabaseTransactionObject;
import com.norlabex.pk.jdbc.IConnectionManager;
import com.norlabex.pk.tpl.interfaces.ITplContext;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The interpreter contract shared by processes and sessions. It extends
 * IDatabaseConnectionProvider, so an implementor also answers that interface's connection
 * requests.
 */
public interface IEcmascriptInterpreter extends IDatabaseConnectionProvider {
	public abstract ESObject createVariableObject(ESObject parentScope, String text);

	/**
	 * The args array is handed on to the new instance; the overload below takes none.
	 */
	public abstract IEcmascriptType newInstance(TypeDefinition type, ESValue[] args) throws EcmaScriptException;

	public abstract IEcmascriptType newInstance(TypeDefinition type) throws EcmaScriptException;

	public abstract IEcmascriptEvent newEventInstance(EventDefinition definition, IEcmascriptType ecmaType)
			throws EcmaScriptException;

	public abstract IEcmascriptEvent newClientEventInstance(IClientInterfaceEvent interfaceEvent,
			IEcmascriptType dataSource, IEcmascriptProcess thisProcess) throws EcmaScriptException;

	/**
	 * Globals are looked up by name and service request id together, not by name alone.
	 */
	public abstract ESValue lookupGlobal(String name, int serviceRequestId);

	/**
	 * Session types can be resolved either from a TypeDefinition or from an ImportDeclaration.
	 */
	public abstract ESValue lookupSessionType(TypeDefinition result) throws EcmaScriptException;

	public abstract ESValue lookupSessionType(ImportDeclaration result) throws EcmaScriptException;

	public abstract ESValue newSessionType(TypeDefinition definition) throws EcmaScriptException;

	public abstract ESValue newDate(Date javaDate);

	public abstract ESValue newDate(String dateString);

	public abstract ESValue newDate(long time);

	public abstract ESValue newDecimal(BigDecimal bigDecimal);

	/**
	 * Takes a raw List, so element types are not checked at compile time.
	 */
	public abstract ESValue newArray(List argsList);

	public abstract ESValue newBlob(Blob blob) throws EcmaScriptException;

	public abstract ESValue newClob(Clob clob) throws EcmaScriptException;

	public abstract ESObject newStringList() throws EcmaScriptException;

	public abstract ESObject newGTList() throws EcmaScriptException;

	public abstract ESObject newGTObject() throws EcmaScriptException;

	public abstract IClient getClientInterface();

	public abstract void setClientInterface(IClient client);

	/**
	 * Returns the JDBC Connection Manager.
	 */
	public abstract IConnectionManager getJdbcConnectionManager();

	public abstract Connection getJdbcConnection();

	/**
	 * Returns the JDBC Connection with the name supplied.
	 */
	public abstract Connection getJdbcConnection(String connectionName);

	/**
	 * Returns the JDBC connection name for the connection name supplied.
	 */
	public abstract String getJdbcConnectionName(String connectionName);

	/**
	 * Returns the JDBC Connection with the connection name supplied.
	 */
	public abstract Connection getJdbcConnection(String connectionName, boolean isJdbcObject);

	public abstract JdbcSource getJdbcSource(String connectionName);

	/**
	 * Connections can be closed by name, by the Connection object itself, or all at once.
	 */
	public abstract void closeJdbcConnection(String connectionName);

	public abstract void closeJdbcConnection(Connection jdbcConnection);

	public abstract void closeAllJdbcConnections();

	/**
	 * Database errors and warnings arrive as callbacks rather than as thrown exceptions. In JDBC,
	 * SQLWarning is a subclass of SQLException, so both carry the same detail fields.
	 */
	public abstract void onDatabaseException(SQLException ex);

	public abstract void onDatabaseWarning(SQLWarning warning);

	/**
	 * The current event and current exception each have a setter and a getter.
	 */
	public abstract void setCurrentEvent(IEcmascriptEvent currentEvent);

	public abstract void setCurrentException(IESException currentException);

	public abstract IEcmascriptEvent getCurrentEvent();

	public abstract IESException getCurrentException();

	/**
	 * String Substitution mechanism - returns a string where embedded expressions that
	 * appear inside "{" and "}" are replaced by an evaluation of that expression within
	 * the Scope (parentObject) provided.
	 * 
	 * i.e The string "text {a.b} text" given a scope containing { a = { b="abc" } }
	 * is returned as "text abc text".
	 */
	public abstract String expandPlaceholders(String input, IEcmascriptObject scope);

	/**
	 * @return the global modification number associated with this Evaluator.
	 */
	public abstract int getModificationNumber();

	/**
	 * Increments the global modification number associated with this Evaluator.
	 */
	public abstract void incrementModificationNumber();

	/**
	 * Returns a DateFormat instance for use by this Evaluator.
	 */
	public abstract DateFormat getDateFormatter();

	public abstract String getCurrentEvaluationSourceText();

	public abstract GlobalObject getGlobalObject();

	public abstract ESValue evaluateExpression(String expression) throws EcmaScriptException;

	/**
	 * The executable runs against an explicit scope and argument array.
	 */
	public abstract ESValue evaluateExecutable(IExecutable executable, ESObject scope, ESValue[] args)
			throws EcmaScriptException;

	/**
	 * The body is an already parsed statement list, and params holds the parameter names.
	 */
	public abstract ESValue evaluateFunction(ASTStatementList body, EvaluationSource evaluationSource, ESObject scope,
			List<String> params, ESObject currentObject) throws EcmaScriptException;

	/**
	 * Retrieve the TPL context associated with this Evaluator.
	 */
	public abstract ITplContext getTplContext();

	public abstract IEcmascriptProcess getCallingEcmaProcess();

	public abstract IEcmascriptProcess getTopProcess();

	public abstract IGtEvaluatorClient getKernelSession();

	public abstract GtEvaluator getImplementationType();

	public abstract void markHeap();

	public abstract void doReset();

	public abstract IDatabaseTransactionObject getDatabaseTransactionObject();

	/**
	 * Search the special "events" package for any TypeDefinition objects with
	 * names that match the supplied name.
	 */
	public abstract TypeDefinition findDefinitionInEventsPackage(String name);

	public abstract void checkDebugRequests(int debugFlags);

	public abstract Evaluator getEvaluator();

	public abstract ESObject getObjectPrototype();

	public abstract void performGc();

	/**
	 * Cache entries are keyed by String and must be ICacheable. Retrieval and clearing go through
	 * the two methods below.
	 */
	public abstract void addToTransactionCache(String key, ICacheable value);

	public abstract ICacheable retrieveFromTransactionCache(String key);

	public abstract void clearTransactionCache();

	public abstract IExecutionScope getExecutionScope();

	public abstract void setExecutionScope(IExecutionScope scope);

	/**
	 * The SQL error is held as a message string only, with no SQLException attached.
	 */
	public abstract void setSQLError(String message);
	
	public abstract String getSQLError();
	
	/**
	 * The time zone is given as a string here, while the session also offers an int offset setter.
	 */
	public abstract void setTimeZone(String timeZone);
}
