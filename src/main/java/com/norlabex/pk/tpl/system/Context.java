package com.norlabex.pk.tpl.system;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.FormField;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.IDeferredEventProcessor;
import com.norlabex.pk.ecmas.extensions.IFormInstance;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RemoteObjectPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.IDatabaseTransactionObject;
import com.norlabex.pk.ecmas.extensions.jdbc.StoredProcedureObjectPrototype;
import com.norlabex.pk.ecmas.extensions.serviceObject.IServiceObjectRequester;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectPrototype;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectRequester;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryNameContext;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.EmbeddedDictionaryValueExpander;
import com.norlabex.pk.tpl.dictionary.IDictionaryNameContext;
import com.norlabex.pk.tpl.ecmas.IFormFinder;
import com.norlabex.pk.tpl.ecmas.IFormLocation;
import com.norlabex.pk.tpl.interfaces.IProcedureFinder;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;
import com.norlabex.pk.tpl.types.conditions.ValueProperties;
import com.norlabex.pk.tpl.util.TplStream;
import com.norlabex.systemProperties.SystemProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * The implementation of the context referenced by the TPL system.
 * 
 */
public class Context implements ITplContext {

	/** The dictionary containing the various definitions 
	 */
	private Dictionary m_dictionary = null;

	/** The evaluator which we use to discover callables, this should switch
	 * between dictionaries depending on the current callable being executed
	*/
	private IEcmascriptInterpreter m_evaluator = null;

	/** The various streams that are available for TPL
	 */
	private Map streams = new Hashtable();

	/** The procedure finder used for finding procedures
	 */
	private IProcedureFinder m_procedureFinder;
	
	/** The current scoping context.
	 */
	private ITplScopingContext m_currentScopingContext;
	
	/** The log to use.
	 */
	private ILog m_log = null;
	

	/** The configuration object for this context.
	 */
	private IConfiguration m_configuration;
	
	
	/** The form finder
	 */
	private IFormFinder m_formFinder;
	
	/**
	 * The current process being executed.
	 */
	private Stack m_processStack = new Stack();
	
	
	/** A stack of the procedure currently being executed - contains a DictionaryNameContext object for each. This
	 * stops --
	 * PROC2 <br><br>
	 * begin 
	 * &nbsp;&nbsp;&nbsp;&nbsp;WELCOME "Hello!"
	 * end
	 * <br><br>
	 * begin
	 * &nbsp;&nbsp;&nbsp;&nbsp;WELCOME "Goodbye!"
	 * end
	 * ====
	 * being resolved in PROC2 space
	 */
	private Stack m_procNameStack = new Stack();
	

	
	
	/** The name of the current logical database
	 */
	private String m_logicalDatabaseName = "default";
	
	/** The database name context as described in DictionaryNameContext
	 */
	private IDictionaryNameContext m_dictionaryNameContext = new DictionaryNameContext("");
	
	/** The service object requester is used to go off and lookup service objects if they are requested
	 * by the scripting system.
	 */
	private IServiceObjectRequester m_serviceObjectRequester = new ServiceObjectRequester();
	
	/** The map of instantiated service objects, orderd by their name in the dictionary
	 */
	private Map m_serviceObjects = new HashMap();
	
	/** Contains a mapping of database objects to their type instances which represent stored procedeures
	 */
	private Map m_storedProcedures = new HashMap();
	
	/** The set of all broker objects defined
	 */
	private Set m_brokerTables = new HashSet();


	
	/** The execution context for the currently executing statement
	 */
	private ITplScopingContext m_executionContext;
	
	
	/** Creates a context context based on the given dictionary and slickbase evaluator
	 * @param dictionary The dictionary to use
	 * @param evaluator The slickbase evaluator
	 */
	public Context(Dictionary dictionary, IEcmascriptInterpreter evaluator) {

		// Both fields are assigned before setContext(this), so a dictionary that calls back into
		// this context during that call finds them set.
		m_dictionary = dictionary;
		m_evaluator = evaluator;		
		
		
		
		// A failure to bind the dictionary is only logged as a warning; construction still
		// completes.
		try {
			m_dictionary.setContext(this);
		} catch (TplException e) {
			ShipsLog.out.asWarning(e);
		}
	}

	/**
	 * Sets the dictionary to use
	 * @param dictionary
	 */
	public  void setDictionary(Dictionary dictionary) {
		this.m_dictionary = dictionary;
	}

	/**
	 * Retrieves the dictionary being used
	 * @return The dictionary being used
	 */
	public Dictionary getDictionary() {
		return this.m_dictionary;
	}

	/**
	 * Sets the slickbase evaluator to use, this should be the SCE interpreter object
	 * @param evaluator The evaluator
	 */
	public  void setEvaluator(IEcmascriptInterpreter evaluator) {
		this.m_evaluator = evaluator;
	}

	/**
	 * Retrieves the slickbase evaluator being used
	 * @return The evaluator
	 */
	public  IEcmascriptInterpreter getEvaluator() {
		return this.m_evaluator;
	}
	
	
	/**
	 * Adds a stream to the context
	 * @param name The name to add the stream under
	 * @param stream The stream
	 */
	public void addStream(String name, TplStream stream) {
		// A Hashtable rejects a null name or stream with NullPointerException, and a stream added
		// under an existing name replaces the old one.
		this.streams.put(name, stream);
	}
	
	/**
	 * Retrieves the stream with the given name
	 * @param name
	 * @return The stream
	 */
	public  TplStream getStream(String name) {
		return (TplStream)this.streams.get(name);
	}
	
	public void removeStream(String name){
		this.streams.remove(name);		
	}
	
	/**
	 * Sets the procedure finder
	 * @param procedureFinder The procedure finder used to find procedures
	 */
	public void setProcedureFinder(IProcedureFinder procedureFinder) {
		this.m_procedureFinder = procedureFinder;
	}
	
	/**
	 * Retrieves the procedure finder
	 * @return The registered procedure finder
	 */
	public IProcedureFinder getProcedureFinder() {
		return this.m_procedureFinder;
	}
	
	/** Sets the current scoping context
	 * @param runner
	 */
	public void setCurrentTplScopingContext(ITplScopingContext runner) {
		this.m_currentScopingContext = runner;
	}

	/** Gets the current scoping context
	 * @return The current scoping context
	 */
	public ITplScopingContext getCurrentTplScopingContext() {
		return this.m_currentScopingContext;
	}

	
	/** Gets the current log
	 * @return The current log, maybe null
	 */
	public ILog getLog() {
		return this.m_log;
	}
	
	/** Sets the current log
	 * @param log The new log to use
	 * @return The log previously in use
	 */
	public ILog setLog(ILog log) {
		// The previous log is returned so a caller can restore it afterwards.
		ILog previousLog = this.m_log;
		this.m_log = log;

		return previousLog;
	}

	/**
	 * Sets the configuration object
	 * @param configuration The IConfiguration implementation to use
	 */
	public void setConfiguration(IConfiguration configuration) {
		this.m_configuration = configuration;
	}

	/**
	 * Retrieves the configuration object
	 * @return The IConfiguration implementation to use
	 */
	public IConfiguration getConfiguration() {
		return this.m_configuration;
	}
	
	


	
	/** Returns the current form finder
	 * @return The current form finder
	 */
	public IFormFinder getFormFinder() {
		return m_formFinder;
	}

	
	public void setFormFinder(IFormFinder formFinder) {
		m_formFinder = formFinder;
	}
	

	/** Removed the current procedure context off the stack and returns it as a string
	 * @return The pushed context
	 */
	public String popCurrentProcedureContext() {
		// This throws EmptyStackException if no procedure context was pushed. It returns the scope
		// name of the entry removed.
		return convertStackedProcedureNameToString(m_procNameStack.pop());
	}
	
	/**
	 * Returns the current procedure context as a string
	 * @return The current procedure context
	 */
	public String getCurrentProcedureName(){
		// With no procedure pushed, this is the scope name of the context's default name context.
		return convertStackedProcedureNameToString(getDictionaryNameContext());
	}
	
	/** Pushes a new procedure onto the stack as the current entry
	 * @param newContext The new procedure to make current
	 */
	public void pushCurrentProcedureContext(DictionaryNameContext newContext) {
		m_procNameStack.push(newContext);
	}
	
	/** Returns the current dictionary name context for this context
	 * @return The dictionary name context for this context
	 */
	public IDictionaryNameContext getDictionaryNameContext() {

		
		// If there is a procedure on the stack make that the current one, otherwise make it the default one this
		// context is using
		if ( m_procNameStack.size() > 0 ) {
			
			// The top of the stack is the innermost procedure, so names resolve in the callee's
			// scope rather than the caller's.
			Object stackedObject = m_procNameStack.peek();
			return (IDictionaryNameContext) stackedObject;
		}
		
		return m_dictionaryNameContext;
	}


	/** Converts the object popped off the procedure name to a string
	 * @param stackedObject The object which represents procedure name
	 * @return The name of the callable
	 */
	private String convertStackedProcedureNameToString(Object stackedObject) {
		return ((IDictionaryNameContext) stackedObject).getScopeName();
	}
	
	
	
	/**
	 * Creates a prepared statement over our current application database
	 * @param sqlStatement The SQL to create the prepared statement over
	 * @throws SQLException
	 * @throws TplException
	 */
	public PreparedStatement getPreparedStatement(PlaceholderString sqlStatement) throws SQLException, TplException {
	
		
		// Create a statement
		PreparedStatement statement = getJdbcConnection().prepareStatement(sqlStatement.toString());
		
		// SQL is traced only when the property is true; the trace comes after the prepare and
		// before any value is bound.
		if ( SystemProperties.getValueAsBoolean("database.jdbc.logging") ) {
			ShipsLog.out.asTrace("About to issue SQL statement: [" + sqlStatement + "]");
		}
		
		boolean bound = false;
		try {
			addValues(sqlStatement, statement);
			bound = true;
		} finally {
			if ( !bound ) {
				try {
					statement.close();
				} catch (SQLException e) {
					ShipsLog.out.asWarning(e);
				}
			}
		}
		
		return statement;
	}
	
	
	/** Sets the logical name of the database currently in use
	 * @param logicalDatabaseName The new logical database name
	 */
	public void setLogicalDatabaseName(String logicalDatabaseName) {
		// Nothing is opened here; the name takes effect on the next getJdbcConnection or
		// getDatabaseTransactionObject call.
		m_logicalDatabaseName = logicalDatabaseName;
		
	}
	
	/** Gets the JDBC connection object for our current logical connection name
	 * @return The current JDBC connection object
	 * @throws TplException
	 */
	public Connection getJdbcConnection() throws TplException {
		
		IDatabaseTransactionObject databaseTransactionObject = getDatabaseTransactionObject();
		// The connection is chosen by the transaction object's connection name, so it follows
		// whatever setLogicalDatabaseName last set.
		return m_evaluator.getJdbcConnection(databaseTransactionObject.getJdbcConnectionName());
	}
	
	/** Adds the values to the given SQL statement
	 * @param sqlStatement
	 * @param statement
	 * @throws TplException
	 */
	private void addValues(PlaceholderString sqlStatement, PreparedStatement statement) throws TplException {
		// JDBC parameter indexes are 1-based, so i starts at 1 and advances once per value, in the
		// order the values are held. For example, the third value is bound at index 3.
		Iterator values = sqlStatement.values.iterator();
		int i=1;

		while ( values.hasNext() ) {
			ValueProperties valueProperty = (ValueProperties) values.next();
			// When an example type name is given, that dictionary item's underlying value type
			// decides how the value is bound. Otherwise the value binds itself.
			if ( valueProperty.nameOfExampleUnderlyingType != null ) {
				DictionaryValue underlyingValueType = m_dictionary.getItem(valueProperty.nameOfExampleUnderlyingType).getUnderlyingValue();
				underlyingValueType.addValueToPreparedStatement(statement, valueProperty.value, i);
			} else {
				valueProperty.value.addValueToPreparedStatement(statement, valueProperty.value, i);
			}
			
			if ( SystemProperties.getValueAsBoolean("database.jdbc.logging") ) {
				ShipsLog.out.asTrace("Value [" + i + "] = " + valueProperty.value.asString());
			}
			i++;
		}

	}
	
	
	/** Expands the given string in the current context
	 * @param string
	 * @return The expanded string
	 */
	public String expand(String string) {
		return EmbeddedDictionaryValueExpander.expand(this, string);
	}
	
	
	/** Decides whether the given name refers to a database table
	 * @param tableName The name to check
	 * @return True if the name is neither the current procedure, a memory table nor a special table
	 */
	public boolean isDatabaseTable(String tableName) {	

		
		// If the name is the same as the currently executing callable's name, it can't be a table.
		// Otherwise it isn't a database table if it is a memory table or a special table in the dictionary.
		return !( tableName.equalsIgnoreCase(getCurrentProcedureName()) || 
				  m_dictionary.getMemoryTable(tableName) != null ||
				  m_dictionary.isSpecialTable(tableName)
				);
	}

	
	/**
	 * Gets the current process (@see IEcmascriptProcess), or null if there isn't one
	 */
	public IEcmascriptProcess getCurrentProcess() {

		// An empty stack yields null rather than an EmptyStackException.
		if ( m_processStack.empty() ) {
			return null;
		}

		return (IEcmascriptProcess) m_processStack.peek();
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.interfaces.ITplContext#setCurrentProcess(com.norlabex.pk.ecmas.common.IEcmascriptProcess)
	 */
	public void setCurrentProcess(IEcmascriptProcess processInstance) {
		// Forms are descoped before the push, so during the handler getCurrentProcess() still
		// returns the outgoing process.
		IEcmascriptProcess oldProcess = getCurrentProcess();
		onCurrentProcessChange(oldProcess, processInstance);
		m_processStack.push(processInstance);
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.interfaces.ITplContext#popCurrentScript()
	 */
	public void popCurrentScript() {
		// The pop comes before the handler, so the handler already sees the process being returned
		// to. An empty stack throws EmptyStackException, and newProcess is null once the last
		// process is popped.
		IEcmascriptProcess oldProcess = (IEcmascriptProcess) m_processStack.pop();	
		IEcmascriptProcess newProcess = getCurrentProcess();
		
		onCurrentProcessChange(oldProcess, newProcess);
		
		// Set the scoping context
		if (newProcess instanceof ObjectDefinitionPrototype )	 {	
			ObjectDefinitionPrototype prototype = ((ObjectDefinitionPrototype)newProcess);
			ITplScopingContext newScope = prototype.getConstructor();
			this.setCurrentTplScopingContext(newScope);
		}
	}
	
	/**
	 * A shiny event handler for dealing with script execution boundaries. Just do the most sensible thing if the scripting context switched.
	 * @param oldProcess The originally executing process
	 * @param newProcess The process being switched to
	 */
	private void onCurrentProcessChange(IEcmascriptProcess oldProcess, IEcmascriptProcess newProcess) {
		Set descopedForms;
		try {
			// Script errors while descoping are printed and swallowed, so a process switch never
			// fails because of a form popdown. m_formFinder must be set before the first process
			// change.
			descopedForms = m_formFinder.getDescopedForms(oldProcess, newProcess, getEvaluator());
			popdownDescopedForms(descopedForms);
		} catch (EcmaScriptException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * When a script context changes the forms which go out of scope should be popped down. Actually popping them down requires a Javascript evaluator, which means we need to grind through the form finder
	 * @param descopedForms The set of FormField objects which have gone out of scope
	 * @throws EcmaScriptException
	 */
	private void popdownDescopedForms(Set descopedForms) throws EcmaScriptException {
		// A null or empty set means there is nothing to pop down.
		if ( descopedForms == null || descopedForms.isEmpty() ) {
			return;
		}
	
		FormField[] forms = (FormField[])descopedForms.toArray(new FormField[0]);		

		for ( int i=0; i<forms.length; i++ ) {
			String formName = forms[i].getName();

			String formType = forms[i].getTypeDefinition().getName();
			
			// The lookup is by form type within this context; the form name is used only in the
			// log message.
			IFormLocation formLocation = m_formFinder.findFormOfType(formType, this);
			
			if ( formLocation != null ) {
				// We HAVE associated the form with a current script
				IFormInstance formInstance = formLocation.getFormInstance();				
				
				// Only forms that are currently up are popped down. A located form with no
				// instance, or one already down, is left alone.
				if ( formInstance != null && formInstance.isUp() ) {
					// We have a form instance returned by the lookup of the form type, aka we have found the form in the "current form" list
					ShipsLog.out.asInfo("Popping down form [" + formName + "] of type [" + formType + "] - script change descoped it");
					formInstance.popdown();
				}
			} 
			
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.interfaces.ITplContext#getDeferredEventProcessor()
	 */
	public IDeferredEventProcessor getDeferredEventProcessor() {
	

		// A new processor is returned on each call; it reads the current process when asked, not
		// when it was created.
		return new IDeferredEventProcessor() {

			public IEcmascriptProcess getProcess() {
				return Context.this.getCurrentProcess();
			}
			
		};
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.interfaces.ITplContext#setServiceObjectRequesterObject(com.norlabex.pk.ecmas.extensions.serviceObject.IServiceObjectRequester)
	 */
	public void setServiceObjectRequesterObject(IServiceObjectRequester requester) {

		m_serviceObjectRequester = requester;		
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.interfaces.ITplContext#getServiceObjectRequester()
	 */
	public IServiceObjectRequester getServiceObjectRequester() {
		return m_serviceObjectRequester;
	}
 
	

	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.interfaces.ITplContext#getServiceObject(java.lang.String)
	 */
	public ServiceObjectPrototype getServiceObject(String name) {
		return (ServiceObjectPrototype) m_serviceObjects.get(name);
	}
	
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.interfaces.ITplContext#registerServiceObject(com.norlabex.pk.ecmas.extensions.RemoteObjectPrototype)
	 */
	public void registerServiceObject(RemoteObjectPrototype so) {
		// Objects are keyed by type definition name, so registering another object with the same
		// name replaces the earlier one.
		m_serviceObjects.put(so.getTypeDefinition().getName(), so);
	}
	

	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.interfaces.ITplContext#registerStoredProcedure(com.norlabex.pk.ecmas.extensions.jdbc.StoredProcedureObjectPrototype)
	 */
	public void registerStoredProcedure(StoredProcedureObjectPrototype sp) {
		// Entries are keyed by type definition name; a later registration under the same name
		// replaces the earlier one.
		this.m_storedProcedures.put(sp.getTypeDefinition().getName(), sp);
		
	}
	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.interfaces.ITplContext#getStoredProcedure(java.lang.String)
	 */
	public StoredProcedureObjectPrototype getStoredProcedure(String name) {
		return (StoredProcedureObjectPrototype) m_storedProcedures.get(name);
	}

	
	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.interfaces.ITplContext#isBrokerTable(java.lang.String)
	 */
	public boolean isBrokerTable(String tableName) {
		// This is an exact, case-sensitive match, unlike the case-insensitive procedure name check
		// in isDatabaseTable.
		return m_brokerTables.contains(tableName);
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.interfaces.ITplContext#addBrokerTable(java.lang.String)
	 */
	public void addBrokerTable(String tableName) {
		m_brokerTables.add(tableName);
		
	}
	
	public IDatabaseTransactionObject getDatabaseTransactionObject() throws TplException {
		
		// The initial logical name "default" maps to the global GTDatabaseConnection object. Any
		// other name is resolved as a qualified type definition and looked up as a session type.
		if ( m_logicalDatabaseName.equals("default")) {
			// The hash passed is that of the same name string being looked up.
			return (IDatabaseTransactionObject) m_evaluator.lookupGlobal("GTDatabaseConnection", "GTDatabaseConnection".hashCode());
		}
		
		TypeDefinition definition = Locator.getInstance().findQualifiedTypeDefinition(m_logicalDatabaseName);
		
		try {
			return (IDatabaseTransactionObject) m_evaluator.lookupSessionType(definition);
		} catch (EcmaScriptException e) {
			// A failed lookup is rethrown with the logical name so the missing connection can be
			// identified.
			throw new TplException("Could not find logical database connection "+ m_logicalDatabaseName, e);
		}
	}
	
	public ITplScopingContext setExecutionContext(ITplScopingContext executionContext) {
		// The previous context is returned so a caller can put it back when the statement
		// finishes.
		ITplScopingContext oldContext = m_executionContext;
		m_executionContext = executionContext;
		return oldContext;
	}
	
	public ITplScopingContext getExecutionContext() {
		// With no execution context set, or one reset to null, this falls back to the current
		// scoping context.
		if ( m_executionContext == null ) {
			return m_currentScopingContext;
		}
		
		return m_executionContext;
	}
	
	
}
