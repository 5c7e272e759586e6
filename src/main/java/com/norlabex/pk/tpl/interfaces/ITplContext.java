/*
 * Declares the one context object handed to builtin functions and parsed statements, with getters
 * and setters for the dictionary, script evaluator, named streams, procedure finder, log,
 * configuration, form finder, JDBC access, service objects and stored procedures.
 * ParserConstructor keeps one instance, passes it to ValueFromDictionary.create and reads its
 * dictionary when fields are added to a fetch. ITplProcedure.callProcedure receives it on each
 * call. Procedure contexts are pushed and popped through a matching pair of methods.
 */
package com.norlabex.pk.tpl.interfaces;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.IDeferredEventProcessor;
import com.norlabex.pk.ecmas.extensions.ITplScopingContext;
import com.norlabex.pk.ecmas.extensions.RemoteObjectPrototype;
import com.norlabex.pk.ecmas.extensions.jdbc.IDatabaseTransactionObject;
import com.norlabex.pk.ecmas.extensions.jdbc.StoredProcedureObjectPrototype;
import com.norlabex.pk.ecmas.extensions.serviceObject.IServiceObjectRequester;
import com.norlabex.pk.ecmas.extensions.serviceObject.ServiceObjectPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.DictionaryNameContext;
import com.norlabex.pk.tpl.dictionary.IDictionaryNameContext;
import com.norlabex.pk.tpl.ecmas.IFormFinder;
import com.norlabex.pk.tpl.system.IConfiguration;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;
import com.norlabex.pk.tpl.util.TplStream;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Provides an isolation layer between builtin functions and tpl internals.
 * No attempt is made to make this any more useable than exactly what the builtins need :)
 */
public interface ITplContext
{
	/**
	 * The dictionary set here is what ParserConstructor.addFieldToFetch reads at parse time, so it
	 * has to be in place before fetch field lists are parsed.
	 */
	public void setDictionary( Dictionary dictionary);
	
	public Dictionary getDictionary();
	
	public void setEvaluator( IEcmascriptInterpreter evaluator);
	
	public IEcmascriptInterpreter getEvaluator();
	
	/**
	 * Streams are stored and looked up by the same name string that is passed to getStream and
	 * removeStream.
	 */
	public void addStream( String name, TplStream stream);
	
	public TplStream getStream( String name);
	
	public void removeStream( String name);
	
	public void setProcedureFinder( IProcedureFinder procedureFinder);
	
	public IProcedureFinder getProcedureFinder();
	
	public void setCurrentTplScopingContext( ITplScopingContext context);
	
	public ITplScopingContext getCurrentTplScopingContext();
	
	public ILog getLog();

	/**
	 * Unlike the other setters, this one is declared to return an ILog, so callers get a log value
	 * back from the swap.
	 */
	public ILog setLog(ILog newLog);
	
	public void setConfiguration( IConfiguration configuration);
	
	public IConfiguration getConfiguration();
	
	public IFormFinder getFormFinder();
	
	public void setFormFinder( IFormFinder formFinder);
	
	/**
	 * Declared as the counterpart of pushCurrentProcedureContext: it pops while the push takes a
	 * DictionaryNameContext, and the pop returns a String.
	 */
	public String popCurrentProcedureContext();
	
	public String getCurrentProcedureName();
	
	/**
	 * May fail with either a JDBC SQLException or a TplException, and callers must handle both.
	 */
	public PreparedStatement getPreparedStatement( PlaceholderString sqlWhereCondition)
	throws SQLException, TplException;

	public String expand( String string);

	public boolean isDatabaseTable(String name);
	
	public Connection getJdbcConnection() throws TplException;
	
	public void setLogicalDatabaseName(String name);
	
	public IEcmascriptProcess getCurrentProcess();
	
	public void setCurrentProcess(IEcmascriptProcess process);
	
	public void popCurrentScript();
	
	public IDeferredEventProcessor getDeferredEventProcessor();
	
	
	public IDictionaryNameContext getDictionaryNameContext();
	
	public void pushCurrentProcedureContext(DictionaryNameContext context);
	
	public void setServiceObjectRequesterObject(IServiceObjectRequester requester);
	
	public IServiceObjectRequester getServiceObjectRequester();
	
	public ServiceObjectPrototype getServiceObject( String name);
	
	public void registerServiceObject(RemoteObjectPrototype remoteObject);
	
	public void registerStoredProcedure(StoredProcedureObjectPrototype storedProcedure);
	
	public StoredProcedureObjectPrototype getStoredProcedure(String name);
	
	public boolean isBrokerTable(String tableName);
	
	public void addBrokerTable(String tableName);
	
	public IDatabaseTransactionObject getDatabaseTransactionObject() throws TplException;
	
	/**
	 * Declared to return an ITplScopingContext as well as taking one, so callers receive a scoping
	 * context back from the set.
	 */
	public ITplScopingContext setExecutionContext(ITplScopingContext executionContext);
	
	public ITplScopingContext getExecutionContext();
	
	
	
}
