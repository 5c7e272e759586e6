package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.FunctionPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.DatabaseConnection;
import com.norlabex.common.bpd.base.JdbcSource;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.StoredProcedure;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteErrorHandler;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.jdbc.IConnectionManager;
import com.norlabex.pk.nav.KernelProperties;
import com.norlabex.systemProperties.SystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class is the ECMAScript interface to a database connection. Instances of this class are usually
 * obtained by looking up a DatabaseConnection element in a process. The methods of this class allow ECMAScript code
 * to submit SQL statements to be executed, and to control database transactions. This class is
 * an ECMASCript callable object; its ESClassName is "GTDatabaseConnection". Instances are usually obtained by:
<pre><code>   var db = ecmas_getTypeDef('datazones:DB.DATA_ZONE.Company');<br>
</code></pre>
 * Methods include:
 * <ul>
 * <li><Code>object execute(String sql, [bind values])</code> Execute a SQL statement. sql is the SQL statement object as a string. The optional bind
 * values are used to replace substition variables in the SQL statement. Substitution variables are
 * of the form <code>{GT:varname}</code>. Varname is a local ECMAScript variable.
 * <br>
 * <body>Code example:</body>
 * <pre><code>
 *   var x = 50; <br>
 *   db.execute("select balance from accounts where id > {GT:x}"
 * </code></pre>
 * </li>
 * <li><code>ResultSet executeQuery(String sql, [bind values])</code> Execute an SQL SELECT statement. The SELECT statement can have substitution variables (see 
 * execute method). The statement returns a ResultSet, which can be enumerated to obtain SQL query results.</li>
 * <li><code>void startTransaction()</code> Initiate a database transaction. Subsequent calls to the execute method, for instance, are part of the
 * database transaction until endTransaction is called.</li>
 * <li><code>void endTransaction()</code> End a database transaction. This has the net result of causing a database "commit" call, which means that the
 * results of your processing up to this point will be committed to the database.</li>
 * <li><code>void rollback()</code> Rollback the database transaction currently in progress. The results of your processing since startTransaction was issued
 * will be discarted. The database transaction must have already been initiated.</li>
 * </ul>
 */
public class GTDatabaseConnection extends ObjectDefinitionConstructor implements IDatabaseTransactionObject {
    /** Default version number  */
	private static final long serialVersionUID = 4847521679517614970L; 

	/** Tells whether to log the query.  Set to true based on a System Property */
	private static boolean shouldLogQueries = SystemProperties.getInstance().getValueAsBoolean("database.jdbc.logging.query");
	
    private final IConnectionManager connectionManager;

	/**
	 * prototype constructor
	 * @param functionPrototype
	 * @param interpreter
	 * @param userp
	 * @param odef
	 */

	public GTDatabaseConnection(ESObject functionPrototype, Evaluator interpreter, ObjectDefinitionPrototype userp, DatabaseConnection odef)
		{
		super(functionPrototype, interpreter, userp, odef); 
		
		// A null manager is only logged, and construction continues.
		this.connectionManager = ((GtEvaluator) getEvaluator()).getJdbcConnectionManager();
		
		if(connectionManager == null){
			ShipsLog.out.asError("JDBC Connection Manager is null when creating GTDatabaseConnection");
		}
		}
		

    /*ESCLASS*/

    /**The JavaScript global name of this class*/
    private static final String esClassname = "GTDatabaseConnection".intern();
    /**Cached hascode of classname**/
    private static final int esClassnameHash = esClassname.hashCode();

    /**
     * getESClassName converts a GTDatabaseConnection object into a string that identifies the type of this object ("GTDatabaseConnection"), 
     * since no ES-visible java object's class is named GTDatabaseConnection.
     * Returns the literal string "GTDatabaseConnection"
     * @return always returns the string "GTDatabaseConnection"
     */
    @Override
    public String getESClassName()
        {
        return esClassname;
        }
    
    /**
     * 
     * @param name The string to compare
     * @param hash The hashCode of the string (Optimization to avoid constantly recalculating)
     * @return True if matching false if no
     */
    public static boolean matchesTypename( String name, int hash )
    {
        // The cached hash is compared first, so equals runs only on a hash match.
        return ( hash == esClassnameHash ) && esClassname.equals( name );
    }
    
    /*END ESCLASS*/
	
    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue arguments[], ESObject prototype)
    throws EcmaScriptException
    {
        // Construction from script yields this same instance, not a new object.
        return this;
    }
		
	/**
	 * No user prototype is given, so the superclass gets null.
	 */
	public static TypeDefinitionConstructor initializeConstructor(DatabaseConnection objdef, Evaluator evaluator) {
		FunctionPrototype functionPrototype = (FunctionPrototype) evaluator.getFunctionPrototype();
		return new GTDatabaseConnection(functionPrototype, evaluator, null, objdef);
	}
	
	/**
	 * Given a qualified name such as "DataZoneName:DB.DATA_ZONE.statutets", find
	 * a DatabaseConnection and return it.
	 * @param evaluator the evaluator from which to search for the session type
	 * @param qualifiedName the fully qualified name such as "EmployeeDB:DB.DATA_ZONE.statutets"
	 * @return DatabaseConnection if found; otherwise an exception is thrown
	 * @throws EcmaScriptException - may differ from result of underlying interpreter
	 */
	public static GTDatabaseConnection findConnection(IEcmascriptInterpreter evaluator, String qualifiedName) throws EcmaScriptException {
		// The qualified name resolves to a type definition, and the session holds the live object
		// for it.
		TypeDefinition typeDef = Locator.getInstance().findQualifiedTypeDefinition(qualifiedName);
		ESValue value = evaluator.lookupSessionType(typeDef);

		if (value instanceof GTDatabaseConnection) {
			return (GTDatabaseConnection) value;
		}

		
		// throw an exception through the interpreter
		
		String reason = "Non-GTDatabaseConnection found for qualified name \"" + qualifiedName + "\"";
		ShipsLog.out.asError(reason);
		// Backwards-compatible mode throws a plain EcmaScriptException; otherwise a typed
		// DatabaseException goes through the interpreter.
		if (exceptionThrowingDisabled()) {
			throw new EcmaScriptException(reason); 
		} else {
			throw ExceptionService.createException("DatabaseException", reason, evaluator, null);
		}

	}

	/**
	 * A null data source means this object's own connection name.
	 */
	private Connection getConnection(String messageForError) {
		return getConnection(null, messageForError);
	}
	
	/**
	 * Return the Java connection for the interpreter's enclosing location
	 * @return the Java connection
	 * @throws EcmaScriptException if exception throwing is not turned on
	 */
	private Connection getConnection(String datasourceName, String messageForError) {
		Connection connection = getJavaConnection(datasourceName);
		// A connection counts only if it is non-null and not closed.
		if (connection != null && isConnected(connection)) {
			return connection;	
		}

		String message = "No database connection available";
		if (messageForError != null) {
			message = message + "\n" + messageForError;
		}
		ShipsLog.out.asError(message);

		// In backwards-compatible mode the caller gets null and must check for it. Otherwise this
		// throws, so callers never see null.
		if (exceptionThrowingDisabled()) {
			return null;			
		}
		
		// otherwise, throw an exception through the interpreter
		// this has the side effect of terminating method execution
		
		throw ExceptionService.createException("DatabaseNotConnectedException", message, (GtEvaluator) getEvaluator(), null);
	}
	
	/**
	 * If isClosed itself fails, the connection is treated as not connected instead of raising an
	 * error.
	 */
	private boolean isConnected(Connection connection){
		try{
			return (connection != null && !connection.isClosed());
		}catch(SQLException sqle){
			return false;
		}
	}
	
	private static boolean exceptionThrowingDisabled() {
		// The property is read on every call, unlike shouldLogQueries, which is read once when the
		// class loads.
		return SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling");	
	}
	
	
	
	@Override
	public Object toJavaObject()
	{
	    return getJavaConnection();
	}
	
	/**
	 * Tell whether this object is connected to the database
	 * @return true if connected false otherwise
	 */
	private boolean isConnected() {
	    return isConnected( getJavaConnection() );
	}
	
    private Connection getJavaConnection() {
        
        return getJavaConnection(null);
    }
	/**
	 * Return the Java connection for this object
	 * @return the Java connection
	 */
	private Connection getJavaConnection(String dataSourceName) {
		// An explicit data source name takes precedence over this object's own connection name.
		if (dataSourceName != null) {
			return ((IEcmascriptInterpreter) getEvaluator()).getJdbcConnection(dataSourceName, true);
		}
		return ((IEcmascriptInterpreter) getEvaluator()).getJdbcConnection(getJdbcConnectionName()); 
	}
	
	/**
	 * Commit a transaction
	 * @return True if commit succeeded false otherwise
	 * @throws EcmaScriptException if exception throwing is not turned on
	 */
	private boolean commit() {
		return commit((String)null);
	}
	
	/**
	 * Commit a transaction
	 * @return True if commit succeeded false otherwise
	 * @throws EcmaScriptException if exception throwing is not turned on
	 */
	private boolean commit(String dataSourceName) {
		
		
		// While a JTA transaction is active, commit touches no connection and reports false.
		if (inJTATransaction()) {
		    ShipsLog.out.asWarning("Trying to commit a JDBC transaction while a JTA transaction is in progress");
		    return false;
		}
		
		Connection connection = getConnection(dataSourceName, "Couldn't perform commit");
		if (connection == null) {
			return false;
		}
		
		try {
			connection.commit();	
			ShipsLog.out.asTrace("Commit on database");
			return true;
		}
		catch (SQLException e) {
		    ((IEcmascriptInterpreter) getEvaluator()).onDatabaseException(e);
			ShipsLog.out.asError("Commit on database failed");
			String reason = e.getMessage();
			ShipsLog.out.asError(reason);
			if (!exceptionThrowingDisabled()) {
				throw ExceptionService.createException("DatabaseCommitException", reason, (GtEvaluator) getEvaluator(), e);	
			}
		}
		return false;
	}
	
	
	/**
	 * Is there a JTA transaction in progress?
	 * @return true if so
	 */
	private boolean inJTATransaction() {
	    // The kernel session tracks the JTA transaction, separately from the JDBC flags here.
	    IEcmascriptInterpreter evaluator = getGtEvaluator();
	    return evaluator.getKernelSession().inTransaction();
	}
	
	
	@Override
	public void rollback() {
		
	    if (inJTATransaction()) {
            ShipsLog.out.asWarning("Trying to rollback a JDBC transaction while a JTA transaction is in progress");
            return;
        }
	
		Connection connection = getConnection("Couldn't perform rollback");
		if (connection == null)
			return;

		try {
		    // Under JDBC, rollback throws when autocommit is on, and every statement is already
		    // committed. The call is therefore skipped, not attempted.
		    if (connection.getAutoCommit() == true) {
                ShipsLog.out.asDebug("Attempting to rollback on auto committed connection: No action taken");
                return;
            }

		    connection.rollback();
			ShipsLog.out.asTrace("Rollback on database");
			return;
		}
		catch (SQLException e) {
            ((IEcmascriptInterpreter) getEvaluator()).onDatabaseException(e);
			String reason = e.getMessage();
			ShipsLog.out.asError(reason);
			if (!exceptionThrowingDisabled()) {
				throw ExceptionService.createException("DatabaseRollbackException", reason, (GtEvaluator) getEvaluator(), e);	
			}
		}
		return;
	}
	
	/**
	 * Execute a SQL statement
	 * @param args list of arguments
	 * @return number of values returned
	 * @throws EcmaScriptException if exception throwing not turned on
	 */
	protected int execute(ESValue args[]) {
		// -1 marks failure so callers can tell it apart from a genuine update count of 0.
		int errorVal = -1;
		
		if (args.length == 0)	{
			ShipsLog.out.asWarning("Called execute() with no argument, ignoring");
			return errorVal;
		}

		String errorMessage = "Couldn't execute SQL, no connection available";
		Connection connection = getConnection("Couldn't execute SQL, no connection available");
		if (connection == null)	{
			return errorVal;
		}
		// args[0] is the SQL text; any further arguments are bind values for the expander.
		String originalQuerySQL = args[0].toString();
		GTSQLPlaceHoldExpander expander = expandPlaceholders(originalQuerySQL, args);
		if (expander == null) {
			String reason = "Failed to create execute prepared statement [" + originalQuerySQL + "]";
			ShipsLog.out.asError(reason);
			if (exceptionThrowingDisabled())
				return errorVal;
			else throw ExceptionService.createException("DatabaseExecuteException", reason, (GtEvaluator) getEvaluator(), null);
		}

		PreparedStatement ps = null;
		try	{
			ps = connection.prepareStatement(expander.expandedString);
			
			DatabaseObjectConstructor.prepareArguments(ps, expander.getBindValues(), 0);
			
			ShipsLog.out.asTrace("SQL: [" + this.getGtEvaluator().getKernelSession().getCurrentLocation() + "] Executing Prepared Statement:");
			if (shouldLogQueries) {
			    ShipsLog.out.asTrace("SQL Query: " + new BindLogWrapper(expander.expandedString, expander.getBindValues()));
			}
			// The stored timeout applies to every later statement until setTimeout is called
			// again. Zero means no limit under JDBC.
			ps.setQueryTimeout(queryTimeoutLength);

			// True means the first result is a ResultSet. It is closed at once, and 0 is reported
			// instead of an update count.
			boolean returnsResultSet = ps.execute();
			if (returnsResultSet) {
				ShipsLog.out.asWarning("Called execute() with SQl that returns a result set.  Should use executeQuery() instead.");
				ps.getResultSet().close();
				ShipsLog.out.asTrace("SQL Result: Finished Query.");
				return 0;
			}
			int updateCount = ps.getUpdateCount();
			// JDBC reports -1 when there is no update count. It is mapped to 0, so the script
			// never mistakes it for the -1 failure value.
			updateCount = updateCount != -1 ? updateCount : 0;
			ShipsLog.out.asTrace("SQL Result: returned " + updateCount +  " rows.");
			
			return updateCount;
		}
		catch (SQLException e)
		{
		    ((IEcmascriptInterpreter) getEvaluator()).onDatabaseException(e);
			String reason = "Failed to execute prepared statement [" + originalQuerySQL + "]";
			if (exceptionThrowingDisabled()) {
			    ShipsLog.out.asError(reason);
				return -1;
			} else {
				throw ExceptionService.createException("DatabaseExecuteException", reason, (GtEvaluator) getEvaluator(), e);	
			}
		}
		finally
		{
			// A close failure in backwards-compatible mode returns -1 from the finally block,
			// which replaces the count already being returned.
			if (ps != null) {
				try {
					ps.close();
				}
				catch (SQLException se) {
					String reason = se.toString() + " while closing prepared statement";
					ShipsLog.out.asError(reason);
					if (exceptionThrowingDisabled()) {
						return -1;	
					}
					throw ExceptionService.createException("DatabaseExecuteException", reason, (GtEvaluator) getEvaluator(), se);
				}
			}
		}
	}
	
	/**
	 * Execute passed SQL query
	 * @param args argument list
	 * @return the JDBC ResultSet of the query. If an error occurs and exception throwing is disabled,
	 * null is returned.
	 * @throws EcmaScriptException if exception throwing not turned on
	 */
	protected ResultSet executeQuery(ESValue args[]) throws EcmaScriptException {
		if (args.length == 0) {
			ShipsLog.out.asWarning("Called executeQuery() with no argument, ignoring");
			return null;		
		}
		
		String errorMessage = "Couldn't execute query SQL, no connection available";	
		Connection connection = getConnection("Couldn't execute query SQL, no connection available");	
		if (connection == null)
			return null;
		String originalQuerySQL = args[0].toString();
		GTSQLPlaceHoldExpander expander = expandPlaceholders(originalQuerySQL, args);
		if (expander == null) {
			String reason = "Failed to create executeQuery prepared statement [" + originalQuerySQL + "]";
			ShipsLog.out.asError(reason);
			if (exceptionThrowingDisabled())
				return null;
			else throw ExceptionService.createException("DatabaseExecuteException", reason, (GtEvaluator) getEvaluator(), null);
		}

		PreparedStatement ps = null;
		try {
			// The statement is closed only on failure. Under JDBC, closing a statement closes its
			// ResultSet, and the caller still has to read that ResultSet.
			ps = connection.prepareStatement(expander.expandedString);

			DatabaseObjectConstructor.prepareArguments(ps, expander.getBindValues(), 0);
		
			ShipsLog.out.asTrace("SQL: [" + this.getGtEvaluator().getKernelSession().getCurrentLocation() + "] Executing Query:");
			if (shouldLogQueries) {
			    ShipsLog.out.asTrace("", new BindLogWrapper(expander.expandedString, expander.getBindValues()).toString(), "SQL Query: {0}");
			}
			expander.getValueString();
			expander.getBindValues();
			ps.setQueryTimeout(queryTimeoutLength);
			
			ResultSet result = ps.executeQuery();


			ShipsLog.out.asTrace("SQL Result: Finished Query.");
			
			return result;
		}
		catch (SQLException e) {
            ((IEcmascriptInterpreter) getEvaluator()).onDatabaseException(e);
            String reason = "Failed to execute query prepared statement [" + originalQuerySQL + "]";
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
					ShipsLog.out.asError(se.toString() + " while closing prepared statement");
				}
			}
			if (exceptionThrowingDisabled()) {
			    ShipsLog.out.asError(reason);
				return null;
			} else {
				throw ExceptionService.createException("DatabaseExecuteException", reason, (GtEvaluator) getEvaluator(), e);
			}
		}
	}

	
	private GTSQLPlaceHoldExpander expandPlaceholders(String originalSQL, ESValue[] args) {

		GTSQLPlaceHoldExpander expander;
		try
		{
			// An undefined second argument is treated the same as no bind list.
			if ( (args.length > 1) && (args[1] != ESUndefined.theUndefined) ) {
				//If array argument passed in then pass to SQL place holder expander
				expander = DBUtil.getSQLExpander(args, 1);
			} else {
				expander = new GTSQLPlaceHoldExpander();
			}

			//Get "this" object for scoping
			IEcmascriptObject thisObject = getScopingObject();
			//Parse and expand substitution variables in SQL statement
			expander.processString(originalSQL, thisObject, getGtEvaluator());
			
			return expander;
		} catch(EcmaScriptException ese) {
		    return null;
		}
	}

    /**
     * The current script object is used when it is an IEcmascriptObject; otherwise the calling
     * process supplies the scope for substitution variables.
     */
    protected IEcmascriptObject getScopingObject() {
        IEcmascriptObject thisObject;
        Object obj = ((GtEvaluator) getEvaluator()).getThisObject();
        if (obj instanceof IEcmascriptObject) {
        	thisObject = (IEcmascriptObject)obj;
        } else {
        	thisObject = ((GtEvaluator) getEvaluator()).getKernelSession().getCallingEcmaProcess();
        }
        return thisObject;
    }
	
    /** Set true if there is a transaction in progress.  Indicates that autocommit mode is turned off */
	private boolean inTransaction = false;
	
	/** If a transaction is in progress, this variable holds the autocommit state of the database
	 *  connection before the transactions started.
	 */
	private boolean autoCommitOnBeforeTransaction;
	
	/** The data source name the current transaction was started on, or null for the default connection. */
	private String transactionDataSourceName;
	
	/**
	 * Tells if we are inside of a transaction
	 * @return true if we are inside a transaction false otherwise
	 */
	@Override
	public boolean isInTransaction() {
		return inTransaction;	
	}
	
	/**
	 * Starts a database transaction
	 * @throws EcmaScriptException if exception throwing not turned on
	 */
	@Override
	public void startTransaction() {
	    startTransaction(null);
	}
	
	@Override
	public void startTransaction(ListDefinitionPrototype persistables) {
	
		// A nested start is ignored only when both the local flag and the connection manager
		// agree. If the manager has cleared its flag, for instance after a forced rollback, a new
		// transaction starts even though inTransaction is still true.
		if (inTransaction && connectionManager.isInTransaction(getJdbcConnectionName())) {
			ShipsLog.out.asWarning("Trying to start a nested transaction");
			return;
		}
		
		if (inJTATransaction()) {
		    ShipsLog.out.asWarning("Trying to start a JDBC transaction while a JTA transaction is in progress");
		    return;
		}
		
		ESString  dataSourceName = null;
		try {
			// A failure to resolve data sources is logged, and the default connection is used.
			dataSourceName = validateDataSourceName(persistables);
		} catch (GTXException gete) {
			ShipsLog.out.asDebug("Unable to resolve datasources for persistable list. Proceeding on default datasource");
		}

		Connection connection = dataSourceName != null ? getConnection(dataSourceName.toString(), "Couldn't start transaction") : getConnection("Couldn't start transaction");
		if (connection == null)
			return;
		transactionDataSourceName = dataSourceName != null ? dataSourceName.toString() : null;

		try
		{
			// The prior autocommit state is remembered so that endTransaction can restore it. If
			// it cannot be read, true is assumed, so autocommit is turned off now and set back to
			// true afterwards.
			autoCommitOnBeforeTransaction = connection.getAutoCommit();
		}
		catch (SQLException sqle)
		{
			ShipsLog.out.asWarning("Couldn't get autocommit state prior to transaction, assuming true");
			autoCommitOnBeforeTransaction = true;
		}

		try {
			// turn off autocommit so that our commits and rollbacks will be effective
			if (autoCommitOnBeforeTransaction) {
				connection.setAutoCommit(false); 
			}
		}
		catch (SQLException sqle) {
			IEcmascriptInterpreter gtEvaluator = getGtEvaluator();
			gtEvaluator.onDatabaseException(sqle);
			String message = "Couldn't set autocommit to false for transaction";
			// This throws even when backwards-compatible exception handling is on, so a
			// transaction never starts with autocommit still on.
			throw ExceptionService.createException("DatabaseException", "Couldn't set autocommit to false for transaction", gtEvaluator, sqle);
		}

		// The flag is set only after autocommit is off. The manager is told by connection name,
		// the same key checked in endTransaction.
		inTransaction = true;
			ShipsLog.out.asTrace("Started database transaction");    
		connectionManager.setTransaction(getJdbcConnectionName(), true); 
	}
	
	/**
	 * Every persistable must answer getDataSourceName. Null or undefined answers are skipped, the
	 * first real name is kept, and any later different name throws. For example "A", null, "A"
	 * gives "A", while "A", "B" throws. A null or empty list returns null, which callers treat as
	 * the default connection. The result is cast to ESString, so a non-string name fails the cast.
	 */
	private ESString validateDataSourceName(ListDefinitionPrototype persistables) throws GTXException {
		try {
			ESValue dataSourceName = null;
			if(persistables != null && persistables.size() > 0) {
				for (ESValue persistable : persistables) {
					 // Each list element is assumed to be an ESObject; any other value fails the
					 // cast.
					 ESObject object = (ESObject) persistable;
					 ESValue resolvedDataSourceName = object.doIndirectCall(this.getEvaluator(), object, "getDataSourceName", ESValue.EMPTY_ARRAY);
					 if(resolvedDataSourceName == ESNull.theNull || resolvedDataSourceName == ESUndefined.theUndefined) {
						 ShipsLog.out.asDebug("Failed to resolve a DataSource for " + object.toDetailString());
					 }
					 else if (dataSourceName != null && dataSourceName != ESNull.theNull && dataSourceName != ESUndefined.theUndefined) {
						 if(!dataSourceName.toString().equals(resolvedDataSourceName.toString())){
							 throw ExceptionService.createException("DataSourceValidationException", "All persistables were not in same datazone", (GtEvaluator) this.getEvaluator(), null);
						 }
					 }
					 else {
						 dataSourceName = resolvedDataSourceName;
					 }
				}
			}
			return (ESString) dataSourceName;
		} catch (EcmaScriptException e) {
			throw ExceptionService.createException("DataSourceValidationException", "Unable to determine data source", (GtEvaluator) this.getEvaluator(), e);
		} catch (NoSuchMethodException e) {
			throw ExceptionService.createException("DataSourceValidationException", "The persistable does not implement getDataSourceName", (GtEvaluator) this.getEvaluator(), e);
		}
	}
	
	/**
	 * End a database transaction
	 * @throws EcmaScriptException if exception throwing not turned on
	 */
	@Override
	public void endTransaction() {
	    endTransaction(null);
	}
	
	@Override
	public void endTransaction(ListDefinitionPrototype persistables) {
		// Ending without a started transaction is only a warning and changes nothing.
		if (!inTransaction) {
			ShipsLog.out.asWarning("Trying to end an unstarted transaction");
			return;
		}

		if (inJTATransaction()) {
	        ShipsLog.out.asWarning("Trying to commit a JDBC transaction while a JTA transaction is in progress");
	        return;
	    }

		boolean previousException = false;
		String errorMessage = "Failed to end transaction";
		try {
			// The manager may have rolled the transaction back itself. In that case nothing is
			// committed, but the finally block still resets the flags and autocommit.
			if (!connectionManager.isInTransaction(getJdbcConnectionName())) {
				ShipsLog.out.asWarning("Trying to end a transaction that was forcibly rolled back by the JdbcConnectionManager");
				return;
			}
	
			ESString  dataSourceName = null;
			 try {
				dataSourceName = validateDataSourceName(persistables);
			} catch (GTXException gete) {
				ShipsLog.out.asDebug("Unable to resolve datasources for persistable list. Proceeding on default datasource");
			}
			
			// A false result from commit counts as a prior failure. The finally block then
			// suppresses any restore exception, so only the first error surfaces.
			previousException = dataSourceName != null ? !commit(dataSourceName.toString()) : !commit();
			if (previousException) {
				ShipsLog.out.asError("Failed to end transaction");
				return;
			}
			
			ShipsLog.out.asTrace("Ended database transaction");	
		} catch (GTXException gte) {
			previousException = true;
			ShipsLog.out.asError("Failed to end transaction");
			throw gte;
		} finally { 
			// This cleanup always runs once the JTA check has passed, even on a commit failure or
			// an early return. It clears the local flag and the manager's flag and restores
			// autocommit. A return at the JTA check above leaves both flags set.
			inTransaction = false;
			connectionManager.setTransaction(getJdbcConnectionName(), false); 
			try {
				resetAutoCommitToOldValue();
			} catch (GTXException gte) {
				// Just in case the commit above blew up, we want to throw one exception, so don't override the one from there with this one
				if (!previousException) {
					throw gte;
				}
			}
		}
	}

	private void resetAutoCommitToOldValue() {
		String errorMessage = "Couldn't set auto commit back to state before transaction [" + autoCommitOnBeforeTransaction + "] during endTransaction()";	
		Connection connection = getConnection(transactionDataSourceName, errorMessage);
		if (connection == null)
			return;

		try {
			connection.setAutoCommit(autoCommitOnBeforeTransaction);
		}
		catch (SQLException sqle) {
            ShipsLog.out.asError(errorMessage);
			((IEcmascriptInterpreter) getEvaluator()).onDatabaseException(sqle);
			if (!exceptionThrowingDisabled())	{
				throw ExceptionService.createException("DatabaseException", errorMessage, (GtEvaluator) getEvaluator(), sqle);	
			}
		}
	}
	
	private int queryTimeoutLength = 0;
	/**
	 * Set timeout for next SQL call.
	 * @param args contains single value tp specify new timeout length in seconds.
	 * @throws EcmaScriptException if exception throwing not turned on
	 */
	protected void setTimeout(ESValue args[]) {
		try {
			// The timeout is reset first, so calling with no argument clears it. Negative values
			// are clamped, so setTimeout(-5) gives 0 and setTimeout(30) gives 30 seconds.
			queryTimeoutLength = 0;
			
			if (args != null && args.length > 0) {
				queryTimeoutLength = args[0].toInt32();
			}
			if (queryTimeoutLength < 0) {
				queryTimeoutLength = 0;
			}
		}
		catch (EcmaScriptException e) {
			ShipsLog.out.asError("Error with timeout value");
			if (!exceptionThrowingDisabled()) {
				throw ExceptionService.createException("IllegalArgumentException", "Error with timeout value", (GtEvaluator) getEvaluator(), e);
			}
		}
	}

	
	/** Delegate Close call to interpreter connection manager */
	private void close() {
		((IEcmascriptInterpreter) getEvaluator()).closeJdbcConnection(getTypeDefinitionAddress());
		
	}
	
	/**
	 * Return a batch object for functions on this one
	 * @param args the arguments for the batch creation (must be nothing or 1 string)
	 * @return the batch object
	 * @throws EcmaScriptException if exception throwing not turned on
	 */
	protected GTBatchSqlObjectPrototype createBatch(ESValue args[]) {
		// Zero or one argument is allowed. One argument is SQL for a prepared batch; none creates
		// a plain Statement.
		if ((args != null) && (args.length > 1)) {
			ShipsLog.out.asWarning("Called createBatch() with wrong number of arguments, ignoring");
			return null;	
		}
		
		String errorMessage = "Couldn't create batch object, no connection available";	
		Connection connection = getConnection("Couldn't create batch object, no connection available");
		if (connection == null)
			return null;
		
		GtEvaluator evaluator = (GtEvaluator) getEvaluator();
		GTBatchSqlObjectPrototype batchObject = new GTBatchSqlObjectPrototype(evaluator);

		try
		{
		    if(args != null && args.length == 1) {
				String batchSQL = args[0].toString();
				batchObject.setOriginalSQL(batchSQL);
			} 
			else {
				batchObject.setStatement(connection.createStatement());
			}

			batchObject.setConnection(connection);
            
			String sql = batchObject.getOriginalSQL();
			String log = "createBatch" + (sql == null ? " " : " SQL:[" + sql + "]");
			// Autocommit is switched off here without recording the earlier state in
			// autoCommitOnBeforeTransaction.
			connection.setAutoCommit(false);
			ShipsLog.out.asTrace(log);
		}
		catch (SQLException e) {
		    ((IEcmascriptInterpreter)evaluator).onDatabaseException(e);
			String sql = batchObject.getOriginalSQL();
			String log = "createBatch" + (sql == null ? " " : " SQL:[" + sql + "]");
			String reason = "Failed to execute " + log;
			if (exceptionThrowingDisabled()) {
				ShipsLog.out.asError(reason);
				return null;	
			}
			throw ExceptionService.createException("DatabaseExecuteException", reason, evaluator, e);
		}
		return batchObject;
		
	}

	/**
     * Call the java method for the currently evaluating javascript method
     * It finds the static method in the 'this' object, or the
     * Object class, if it doesn't find it, then it invokes
     * the same method in super class.
     * @param evaluator The evaluator call (always passed as 'this').
     * @param target If we are doing a call, target is the object ON WHICH the
     * property is called (the 'this' object).  For a get, (or the first part of
     * a call) target is the object FROM WHICH the property is obtained (the
     * same as 'this'.
     * @param functionName the name of the function to call.
     * @param hash the name's hashcode (used for case statement).
     * @param arguments the array of arguments to the method.
     */
    @Override
    public ESValue callStaticBuiltInMethod(Evaluator evaluator,
    						  ESObject target,
    						  String functionName,
    						  int hash,
    						  ESValue arguments[])
    		throws EcmaScriptException, NoSuchMethodException
    {
        // Methods without a result return undefined to the script.
        ESValue retval = ESUndefined.theUndefined;

        // The hash is checked before the name, so a string comparison runs only on a likely match.
        if (hash == DatabaseConnection.esCMcommitHash &&
        	functionName.equals("commit")) {
            commit();
        } 
        else if (hash == DatabaseConnection.esCMrollbackHash && 
                	functionName.equals("rollback")) 
    		{
        	rollback();
        } 
        else if (hash == DatabaseConnection.esCMexecuteHash &&
                    functionName.equals("execute")) 
    		{
        		int count = execute(arguments);
        		retval = ESNumber.valueOf(count);
        } 
        else if (hash == DatabaseConnection.esCMexecuteQueryHash &&
                	functionName.equals("executeQuery")) {
        	    
        	// In backwards-compatible mode executeQuery may return null, which is still wrapped.
        	retval = new GTResultSetObject((IEcmascriptInterpreter) evaluator, this.executeQuery(arguments));
        
        } 
        else if (hash == DatabaseConnection.esCMstartTransactionHash &&
            		functionName.equals("startTransaction")) {
        	// Only a single list argument selects a data source. Any other arguments fall back to
        	// the default connection.
        	if ((arguments != null) && (arguments.length == 1) && arguments[0] instanceof ListDefinitionPrototype) {	
        			startTransaction((ListDefinitionPrototype)arguments[0]);
        	}
        	else {
        		startTransaction(null);
        		}
        } 
        else if (hash == DatabaseConnection.esCMendTransactionHash &&
                	functionName.equals("endTransaction")) {
        	if ((arguments != null) && (arguments.length == 1) && arguments[0] instanceof ListDefinitionPrototype) {
                endTransaction((ListDefinitionPrototype)arguments[0]); 
        	}
        	else	{
        		endTransaction(null);
        	}
        }
        else if (hash == DatabaseConnection.esCMsetTimeoutHash &&
            		functionName.equals("setTimeout")) {
        	this.setTimeout(arguments);
        }
        else if (hash == DatabaseConnection.esCMisConnectedHash &&
				functionName.equals("isConnected")) {
			// This returns at once, skipping the common return below.
			return ESBoolean.makeBoolean(isConnected()); 
			}
        else if (hash == DatabaseConnection.esCMcloseHash &&
				functionName.equals("close")) {
			close();
			}
        else if (hash == DatabaseConnection.esCMcreateBatchHash &&
				functionName.equals("createBatch")) {
        		retval = this.createBatch(arguments);
        }
        else if (hash == DatabaseConnection.esCMgetColumnsHash &&
                functionName.equals("getColumns")) {
            retval = new GTResultSetObject((IEcmascriptInterpreter) evaluator, this.getColumns(arguments));
        }
        else if (hash == DatabaseConnection.esCMisColumnPartOfPrimaryKeyHash &&
                functionName.equals("isColumnPartOfPrimaryKey")) {
            return ESBoolean.makeBoolean(isColumnPartOfPrimaryKey(arguments));
        }
        else 
		{
		    // Names that are not built-in methods are matched against stored procedures by exact
		    // name before delegating to the superclass.
		    StoredProcedure storedProcedure = findStoredProcedure(functionName);
			if (storedProcedure != null)
			{
				retval = callStoredProcedure(evaluator, arguments, storedProcedure);	
			}
			else
			{
            	retval = super.callStaticBuiltInMethod(evaluator, target,
            	                       functionName, hash, arguments);
			}
        }

        return retval;
    }
    
    
	private ResultSet getColumns(ESValue[] args) {
		// Exactly four arguments are required. An ESNull argument is passed on as Java null.
		if (args.length != 4) {
			ShipsLog.out.asWarning("Called getColumns() with wrong number of arguments, ignoring");
			return null;		
		}
		
        String catalog = null;
        String schemaPattern = null;
        String tableNamePattern = null;
        String columnNamePattern = null;
        
        if (!(args[0] instanceof ESNull)) {
        	catalog = args[0].toString();	
        }
        if (!(args[1] instanceof ESNull)) {
        	schemaPattern = args[1].toString();	
        }
        if (!(args[2] instanceof ESNull)) {
        	tableNamePattern = args[2].toString();	
        }
        if (!(args[3] instanceof ESNull)) {
        	columnNamePattern = args[3].toString();	
        }


		String errorMessage = "Failed to execute getColumns request";	
		Connection connection = getConnection(errorMessage);	
		if (connection == null)
			return null;
		
		ResultSet resultSet = null;
		try
		{
			DatabaseMetaData databaseMetaData = connection.getMetaData();
			resultSet = databaseMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);

			// the result set is left open so the calling script can iterate over it
			return resultSet;
		}
		catch (SQLException e) {
            ((IEcmascriptInterpreter) getEvaluator()).onDatabaseException(e);
            String reason = "Failed to execute getColumns request";
			if (exceptionThrowingDisabled()) {
			    ShipsLog.out.asError(errorMessage);
				return null;
			} else {
			    throw ExceptionService.createException("DatabaseExecuteException", "Failed to execute getColumns request", (GtEvaluator) getEvaluator(), e);
			} 
		}
	}
	
	/** Used to determine if the passed in column is part of the table's primary key.
	 * The return value is false if not found
	 * @param args contains the column name and then the table that column belongs to
	 * @return true if the column is part of the table's primary key, false otherwise
	 */
	private boolean isColumnPartOfPrimaryKey(ESValue args[]) {
		if (args.length != 2) {
			ShipsLog.out.asWarning("Called isColumnPartOfPrimaryKey() with wrong number of arguments, ignoring");
			return false;		
		}
		
		String columnName = args[0].toString();
		String tableName = args[1].toString();

		
		
		String errorMessage = "Failed to execute isColumnPartOfPrimaryKey request";	
		Connection connection = getConnection(errorMessage);	
		if (connection == null)
			return false;
		
		ResultSet primaryKeys = null;
		try {
			DatabaseMetaData databaseMetaData = connection.getMetaData();
			// Catalog and schema are left null. The column name must match exactly, including
			// case.
			primaryKeys = databaseMetaData.getPrimaryKeys(null, null, tableName);
			
			while (primaryKeys.next()) {
				if (primaryKeys.getString("COLUMN_NAME").equals(columnName)) {
					ShipsLog.out.asTrace(columnName + " is part of the PK of table " + tableName);
					return true;
				}
			}
		} catch (SQLException e) {
			((IEcmascriptInterpreter) getEvaluator()).onDatabaseException(e);
			String reason = "Failed to execute isColumnPartOfPrimaryKey request";
			if (exceptionThrowingDisabled()) {
			    ShipsLog.out.asError(errorMessage);
				return false;
			} else {
				throw ExceptionService.createException("DatabaseExecuteException", "Failed to execute isColumnPartOfPrimaryKey request", (GtEvaluator) getEvaluator(), e); 
			}
		} finally {
			if (primaryKeys != null) {
				try {
					primaryKeys.close();
				} catch (SQLException e) {
					ShipsLog.out.asError(e);
				}
			}
		}
		
		return false;
	}

	public ESValue callStoredProcedure(Evaluator evaluator, ESValue arguments[], StoredProcedure storedProcedure)
	{
		String errorMessage = "Couldn't execute stored procedure: " + storedProcedure.getName() + " (fully qualified name = " + storedProcedure.getFullyQualifiedName() + ")"; 
		Connection connection = getConnection(errorMessage);	
		// With no connection and posting enabled, an error event is posted before the provider is
		// called.
		if (connection == null && postingStoredProcedureExceptions()) {
			SQLException sqlException = new SQLException(errorMessage);
			postStoredProcedureExceptionEvent(sqlException, storedProcedure, evaluator);
		}
    	try
		{
    		IStoredProcedureProvider  spp = getStoredProcedureProvider();
			return spp.callStoredProcedure(storedProcedure, arguments, connection, getGtEvaluator(), queryTimeoutLength);
		}
		catch (Exception e)
		{
			// current stack trace will contain only the one from the provider
			// so log this entire Exception for posterity sake
			ByteArrayOutputStream baos  = new ByteArrayOutputStream();
			PrintStream			  ps    = new PrintStream(baos);
			e.printStackTrace(ps);
			String  stackTrace = new String(baos.toByteArray());

			// A new exception would lose the provider's stack, so the full original trace is
			// folded into its message.
			SQLException sqle = new SQLException(e.toString() + "\n" + "Original Stack Trace:\n" + stackTrace);
			((IEcmascriptInterpreter)evaluator).onDatabaseException(sqle);
			// The event is posted only in backwards-compatible mode, but the exception below is
			// thrown either way.
			if (exceptionThrowingDisabled() && postingStoredProcedureExceptions()){
				postStoredProcedureExceptionEvent(sqle, storedProcedure, evaluator);
			}
			throw ExceptionService.createException("DatabaseException", errorMessage, (GtEvaluator) evaluator, e);
		}
	}
	protected void postStoredProcedureExceptionEvent(SQLException se, StoredProcedure storedProcedure, Evaluator evaluator) {
		RemoteErrorHandler.fireErrorEvent("StoredProcedureException", getDatabaseConnection().getName(), storedProcedure.getFullyQualifiedName(), se, evaluator);
	}
	/**
	 * Uses the kernels property as the default but a child class could conceivably override this.
	 * @return true if stored procedure exceptions are posted as error events
	 */
	protected boolean postingStoredProcedureExceptions() {
		return KernelProperties.getThrowStoredProcedureExceptions();
	}
	protected IStoredProcedureProvider getStoredProcedureProvider()
	{
		// The JDBC provider is the default unless the JdbcSource names a class. That class needs a
		// public no-argument constructor. On a load failure in backwards-compatible mode, the
		// default is kept.
		IStoredProcedureProvider provider = new JDBCStoredProcedureProvider();

		String logicalURL = getJdbcConnectionName();
		JdbcSource jdbcSource = getGtEvaluator().getJdbcSource(logicalURL);
		if (jdbcSource != null) {
			String providerClassString = jdbcSource.getStoredProcedureProvider();
			if (providerClassString != null && providerClassString.length() >0 ) 
			{
				try
				{
					Class providerClass = Class.forName(providerClassString);
					provider = (IStoredProcedureProvider) providerClass.newInstance();
				}
				catch (ClassNotFoundException e)
				{
					String reason = "Could not find class: '" + providerClassString + "'. Please ensure that the class name is correct";
					ShipsLog.out.asError(reason);
					if (!exceptionThrowingDisabled()) {
						throw ExceptionService.createException("DatabaseException", reason, (GtEvaluator) getEvaluator(), e);
					}
				}
				catch (InstantiationException e)
				{
					String reason = "Could not instantiate class: " + providerClassString + "." + e.getMessage();
					ShipsLog.out.asError(reason);
					if (!exceptionThrowingDisabled()) {
						throw ExceptionService.createException("DatabaseException", reason, (GtEvaluator) getEvaluator(), e);
					}
				} 
				catch (IllegalAccessException e)
				{
					String reason = "Illegal access for class: " + providerClassString + "." + e.getMessage();
					ShipsLog.out.asError(reason);
					if (!exceptionThrowingDisabled()) {
						throw ExceptionService.createException("DatabaseException", reason, (GtEvaluator) getEvaluator(), e);
					}
				}
			}
		}
		return provider;
	}
	public DatabaseConnection getDatabaseConnection() {
		return (DatabaseConnection) this.getTypeDefinition();
	}
	public StoredProcedure findStoredProcedure(String procedureName) {
		StoredProcedure [] storedProcedures = getDatabaseConnection().getStoredProcedures();
		if (storedProcedures != null ) {
			for( int i=0; i< storedProcedures.length; i++) {
				StoredProcedure storedProcedure = storedProcedures[i];
				// Null entries are skipped, and the first procedure with an equal name wins.
				if ((storedProcedure != null) && storedProcedure.getName().equals(procedureName)) {
					return storedProcedures[i];
				}
			}
		}
		return null;
	}

	public static String getTypename() {
		return esClassname;
	}


	@Override
	public String getJdbcConnectionName() {
		// The connection name is the type definition address. It is also the key for the
		// connection manager's transaction flag.
		return this.getTypeDefinitionAddress();
	}
	
}
