/*
 * Lets script code run database fetches described by a Fetch definition and shapes the SQL those
 * fetches use. Construction with arguments, fetchWhere and each named fetch procedure all end in
 * doFetch, which gets a JDBC connection, builds a FetchPrototype, prepares the statement,
 * populates the prototype and closes the statement. The where clause, order-by clause and
 * max-records limit are kept per constructor instance, so setWhere, setOrderBy and setMaxRecords
 * change every later fetch made through the same constructor. When any record definition in the
 * fetch has expando fields, the full select statement is built once per logical URL and kept in a
 * static cache shared by all instances.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FetchProcedure;
import com.norlabex.common.bpd.base.FetchProcedures;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.bpd.base.GTMap;
import com.norlabex.common.bpd.base.JoinCondition;
import com.norlabex.common.bpd.base.ListDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.SimpleWhereExpression;
import com.norlabex.common.bpd.base.WhereExpression;
import com.norlabex.common.bpd.base.initialise.FetchInitialiser;
import com.norlabex.common.bpd.base.initialise.InitialisationException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.expando.IExpandoField;
import com.norlabex.pk.ecmas.extensions.util.GTMapPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionConstructor;
import com.norlabex.pk.tpl.types.TplException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class FetchConstructor extends ListDefinitionConstructor implements IEcmascriptObject
{
	private static final long serialVersionUID = 8133365794227485242L;

	/**
	 * Copied from the definition at construction; getSelectClause returns it only when no record
	 * definition has expando fields.
	 */
	private String selectClause;
	/**
	 * Starts as the definition's where clause; setWhere replaces or clears it. Only the
	 * argument-based doConstruct and getWhere read it, so fetch procedures and fetchWhere are not
	 * affected by it.
	 */
	private String whereClause;
	/**
	 * Read by getOrderByString and, as the second choice, by runFetchProcedure. Null means fall
	 * back to the definition's order-by values.
	 */
	private String orderByClause;
	// negative value means not set via js
	private int maxRecords = -1;
	/**
	 * Holds the last limit and source that were logged. logFetchMaxRecords prints only when one of
	 * them changes, so repeated fetches with the same limit log once.
	 */
	private int currentMaxRecords;
	private String maxRecordsSource;
	// Static cache to hold complete select statement when expando enabled
	private static HashMap<String, String> selectClauseSql = new HashMap<String, String>();

	/**
	 * The cache is static and keyed only by logical URL, so clearing it makes every instance
	 * rebuild its expando select statement on its next fetch.
	 */
	public static void clearSelectClauseCache()
	{
		selectClauseSql.clear();
	}
	
	/**
	 * @return the currentMaxRecords
	 */
	public int getCurrentMaxRecords()
	{
		return currentMaxRecords;
	}

	/**
	 * @param currentMaxRecords the currentMaxRecords to set
	 */
	public void setCurrentMaxRecords(int currentMaxRecords)
	{
		this.currentMaxRecords = currentMaxRecords;
	}

	/**
	 * @return the maxRecordsSource
	 */
	public String getMaxRecordsSource()
	{
		return maxRecordsSource;
	}

	/**
	 * @param maxRecordsSource the maxRecordsSource to set
	 */
	public void setMaxRecordsSource(String maxRecordsSource)
	{
		this.maxRecordsSource = maxRecordsSource;
	}

	/**
	 * Returns the type definition given at construction, cast to Fetch; the public constructor
	 * always passes a Fetch.
	 */
	final Fetch getFetch()
	{
		return (Fetch) getTypeDefinition();
	}

	/**
	 * Uses a fresh ListDefinition and a null prototype, and copies no clauses, so all clause
	 * fields keep their defaults.
	 */
	protected FetchConstructor() throws EcmaScriptException
	{
		super(null, new GtEvaluator(), null, new ListDefinition());
	}

	/**
	 * The clause fields take their starting values from the definition. Later setWhere and
	 * setOrderBy calls change only these copies, never the Fetch itself.
	 */
	public FetchConstructor(ESObject functionPrototype, Evaluator evaluator, FetchPrototype userp, Fetch odef) throws EcmaScriptException
	{
		super(functionPrototype, evaluator, userp, odef);

		Fetch def = getFetch();
		selectClause = def.getSelectString();

		if (def.getWhere() != null)
		{
			whereClause = def.getWhere();
		}
		if (def.getOrderBy() != null)
		{
			orderByClause = def.getOrderBy();
		}
	}

	/**
	 * When the definition has a construction procedure, it is loaded first so that its parameter
	 * list can pair the positional script arguments with placeholders. Without one, the parameters
	 * stay null. The fetch is never paged here and uses the stored where clause.
	 */
	public ESObject doConstruct(ESObject obj, ESValue[] arguments, ESObject prototype) throws EcmaScriptException
	{
		FetchPrototype retval = null;
		Fetch fetch = getFetch();

		FieldDefinition[] constructionProcParams = null;

		if (fetch.getConstructionProcedure() != null)
		{
			Procedure constructionProc = fetch.getConstructionProcedure();
			IncrementalLoader.loadProcedure( fetch, constructionProc );
			constructionProcParams = constructionProc.getParameters();
		}

		retval = doFetch(null, arguments, constructionProcParams, getSelectClause(), getJoinConditionAsString(fetch), whereClause, getOrderByString(),
				determineMaxRecords(fetch), false, 0);

		return retval;
	}

	/**
	 * Builds an empty FetchPrototype without querying and calls it as a function. A script
	 * exception is only printed, so the result can be null.
	 */
	@Override
	public ESObject doConstruct()
	{
		FetchPrototype theUD = null;
		try
		{
			theUD = new FetchPrototype(this, getMasterPrototype(), getEvaluator(), (ESValue[]) null, null);
			theUD.callFunction(theUD, new ESObject[0]);
		}
		catch (EcmaScriptException e)
		{
			e.printStackTrace();
		}
		return theUD;
	}

	/**
	 * Populates from a statement the caller supplies instead of preparing one, and does not close
	 * that statement, so the caller keeps ownership. Script errors are rethrown wrapped in a
	 * TplException.
	 */
	public ESObject doTplConstruct(IGTPreparedStatement statement, Fetch fetchDefinition) throws TplException
	{
		FetchPrototype fetch = null;
		try
		{
			fetch = new FetchPrototype(this, getMasterPrototype(), getEvaluator(), (ESValue[]) null, getDatabaseObjectConstructors());
			// Populate using an existing statement
			fetch.performFetch(getGtEvaluator(), statement, fetchDefinition);
			// Provide a population method
			fetch.callFunction(fetch, new ESObject[0]);
		}
		catch (EcmaScriptException e)
		{
			throw new TplException("doTplConstruct failed", e);
		}
		return fetch;
	}
	
	/**
	 * Same as doTplConstruct, except no rows are loaded.
	 */
	public FetchPrototype doTplConstructNoFetch() throws TplException
	{
		FetchPrototype fetch = null;
		try
		{
			fetch = new FetchPrototype(this, getMasterPrototype(), getEvaluator(), (ESValue[]) null, getDatabaseObjectConstructors());
			// Provide a population method
			fetch.callFunction(fetch, new ESObject[0]);
		}
		catch (EcmaScriptException e)
		{
			throw new TplException("doTplConstruct failed", e);
		}
		return fetch;
	}
	

	/**
	 * Names of fetch procedures count as static procedures in addition to those the superclass
	 * knows.
	 */
	@Override
	public boolean hasStaticProcedure(String procName)
	{
		return (findFetchProcedure(procName) != null) || super.hasStaticProcedure(procName);
	}

	/**
	 * Searches linearly for an exact name match and returns the first one. It returns null when
	 * the definition has no procedure container or no procedure matches.
	 */
	private FetchProcedure findFetchProcedure(String procName)
	{
		Fetch fetch = getFetch();
		FetchProcedures fetchProcedures = fetch.getFetchProcedures();
		if (fetchProcedures != null)
		{
			FetchProcedure[] procedures = fetchProcedures.getFetchProcedures();
			for (int i = 0; i < procedures.length; i++)
			{
				FetchProcedure procedure = procedures[i];
				if (procName.equals(procedure.getName()))
				{
					return procedure;
				}
			}
		}
		return null;
	}

	private FetchPrototype doFetch(ESObject obj, ESValue[] arguments, FieldDefinition[] procedureParameters, String selectCondition, String joinCondition,
			String whereCondition, String orderedBy, int maxRecords, boolean paged, int pageSize) throws EcmaScriptException
	{
		FetchPrototype retval = null;
		
		IEcmascriptInterpreter evaluator = getGtEvaluator();
		Fetch fetch = getFetch();
		// The connection is looked up by the definition's logical database name. A missing
		// connection raises DatabaseNotConnectedException before any statement exists.
		Connection connection = evaluator.getJdbcConnection(fetch.getLogicalDatabaseConnection());
		
		if (connection == null)
		{
			throw ExceptionService.createException("DatabaseNotConnectedException", "Connection to database not established!", (GtEvaluator) getEvaluator(), null);
		}
		
		PreparedStatement preparedStatement = null;
			
		try
		{
			IEcmascriptObject thisObject;
			// Only fetchWhere passes a script object here. Every other path uses this constructor
			// as the object handed to the prototype.
			if (obj != null && obj instanceof IEcmascriptObject)
			{
				thisObject = (IEcmascriptObject) obj;
			}
			else
			{
				thisObject = this;
			}	
			// procedureParameters may be null, as it is for fetchWhere or for construction without
			// a construction procedure. The expander then gets only the raw arguments.
			GTSQLPlaceHoldExpander expander = new GTSQLPlaceHoldExpander(arguments,procedureParameters);
			retval = new FetchPrototype(this, getMasterPrototype(), evaluator, arguments, expander, thisObject, whereCondition, orderedBy, paged, pageSize, getDatabaseObjectConstructors());
			preparedStatement = retval.prepareStatement(selectCondition, joinCondition, whereCondition, orderedBy, maxRecords, paged, pageSize, 1);			
			retval.doFetch(evaluator, PreparedStatementWrapper.wrap(preparedStatement), fetch);
		}
		finally
		{
			try
			{
				if (preparedStatement != null)
				{
					preparedStatement.close();
				}
			}
			catch (SQLException sqle)
			{
				evaluator.onDatabaseException(sqle);
			}
		}
		
		return retval;
	}

	/**
	 * Builds a new array on every call; getSelectClause and getExpandoFields each call it for each
	 * use.
	 */
	private DatabaseObjectConstructor[] getDatabaseObjectConstructors() throws EcmaScriptException
	{
		return createDatabaseObjectConstructors(getFetch(), getGtEvaluator());
	}
	
	/**
	 * Inlines argument values as quoted literals. For SQL "X [=id]" with a parameter named id and
	 * argument O'Brien, fixSpaces first gives "X [= id]", then the placeholder becomes "X =
	 * 'O''Brien'". The parameter array must be at least as long as the argument array. The search
	 * resumes after each replacement, so inserted text is never rescanned.
	 */
	protected static String getFetchWithArgumentValues(String sqlStatement, ESValue[] arguments, FieldDefinition[] procedureParameters)
	{
		StringBuilder fetchWithArgs = new StringBuilder(sqlStatement);
		fetchWithArgs = FetchConstructor.fixSpaces(fetchWithArgs);
		for (int i = 0; i < arguments.length; i++)
		{
			String currentParam = procedureParameters[i].getName();
			String currentArg = arguments[i].toString();
			String toBeReplaced = "[= " + currentParam + "]";
			String replacement = "= '" + currentArg.replace("'", "''") + "'";
			int replaceIndex = fetchWithArgs.indexOf(toBeReplaced);
			while (replaceIndex != -1)
			{
				fetchWithArgs.replace(replaceIndex, replaceIndex + toBeReplaced.length(), replacement);
				replaceIndex = fetchWithArgs.indexOf(toBeReplaced, replaceIndex + replacement.length());
			}
		}
		return fetchWithArgs.toString();
	}

	/**
	 * Changes the builder in place and returns it. For example, "a=b" becomes "a= b". Each
	 * inserted space lengthens the builder, and the loop re-reads the length, so the new space is
	 * visited and left alone.
	 */
	private static StringBuilder fixSpaces(StringBuilder retVal)
	{
		StringBuilder modifiedFetch = retVal;
		for (int i = 0; i < modifiedFetch.length(); i++)
		{
			if (modifiedFetch.charAt(i) == '=' && modifiedFetch.charAt(i + 1) != ' ')
			{
				modifiedFetch.insert(i + 1, ' ');
			}
		}
		return modifiedFetch;
	}

	/**
	 * Returns an empty string rather than null when the definition has no join condition.
	 */
	private String getJoinConditionAsString(Fetch fetch)
	{
		String strJoin = "";
		JoinCondition joinCondition = fetch.getJoinCondition();
		if (joinCondition != null)
		{
			strJoin = joinCondition.getCondition();
		}
		return strJoin;
	}

	/**
	 * Runs a named fetch procedure. Only a SimpleWhereExpression supplies a where clause; any
	 * other kind leaves it empty. Order-by is taken from the procedure, then from the script-set
	 * clause, then from the global order-by. Unlike getOrderByString, the definition's own orderBy
	 * is not consulted.
	 */
	private ESValue runFetchProcedure(FetchProcedure fetchProcedure, ESValue[] arguments) throws EcmaScriptException
	{
		Fetch fetch = getFetch();
		WhereExpression whereExp = fetchProcedure.getWhereExpression();
		String strWhereExp = "";
		if (whereExp instanceof SimpleWhereExpression)
		{
			SimpleWhereExpression stringWhereExp = (SimpleWhereExpression) whereExp;
			strWhereExp = stringWhereExp.getWhereClause();
		}
		FieldDefinition[] procedureParameters = null;
		if (fetchProcedure.getFetchProcedureParameters() != null)
		{
			procedureParameters = fetchProcedure.getFetchProcedureParameters().getParameters();
		}

		String strOrderBy = fetchProcedure.getOrderBy();
		// if not available at procedure, use the JavaScript one
		if (strOrderBy == null || strOrderBy.equals(""))
		{
			strOrderBy = orderByClause;
			// if not available in JavaScript, get global orderBy from the fetch node
			if (strOrderBy == null || strOrderBy.equals(""))
			{
				strOrderBy = fetch.getGlobalOrderBy();
			}
		}

		boolean paged = fetchProcedure.getPaged();
		// A paged fetch is rejected if no order-by is found, and also when the definition uses the
		// COUNT(*) option.
		if (paged && (strOrderBy == null || strOrderBy.equals("")))
		{
			throw new EcmaScriptException("Missing orderBy clause for paged fetch method '" + fetchProcedure.getName() + "'");
		}
		if (paged && fetch.getCount())
		{
			throw new EcmaScriptException("Fetch cannot be paged with COUNT(*) option, method '" + fetchProcedure.getName() + "'");
		}

		int pageSize = fetchProcedure.getPageSize();

		ShipsLog.out.asTrace("Fetch:[" + fetch.getLogicalUrl() + "." + fetchProcedure.getName() + "]");
		if (paged)
		{
			ShipsLog.out.asTrace("Fetch is paged and has page size " + pageSize);
		}

		// The limit is still resolved for paged fetches, but its log line is suppressed by passing
		// !paged.
		return doFetch(null, arguments, procedureParameters, getSelectClause(), getJoinConditionAsString(fetch), strWhereExp,
				strOrderBy, determineMaxRecords(fetch, !paged), paged, pageSize);
	}

	/**
	 * Resolves the limit with logging enabled.
	 */
	private int determineMaxRecords(Fetch fetch)
	{
		return determineMaxRecords(fetch, true);
	}

	/**
	 * Zero counts as a valid limit; only negative values mean unset.
	 */
	private boolean isValidMaxRecords(int value)
	{
		return value > -1;
	}

	/**
	 * Precedence is the script-set limit, then the per-URL properties value, then the definition
	 * attribute if it is above zero, else the global value. For example, with maxRecords -1, no
	 * per-URL entry and attribute 0, the global value is used. A script value of 0 is accepted and
	 * wins, but an attribute of 0 is not.
	 */
	private int determineMaxRecords(Fetch fetch, boolean shouldLogging)
	{
		String logicalUrl = fetch.getLogicalUrl();

		if (isValidMaxRecords(maxRecords))
		{
			logFetchMaxRecords(shouldLogging, logicalUrl, maxRecords, "setMaxRecords procedure");
			return maxRecords;
		}

		int determinedMaxRecords = MaxRecordsProperties.getSpecificMaxRecords(logicalUrl);
		if (isValidMaxRecords(determinedMaxRecords))
		{
			logFetchMaxRecords(shouldLogging, logicalUrl, determinedMaxRecords, "max records properties file");
			return determinedMaxRecords;
		}

		int fetchAttribute = fetch.getMaxRecords();

		if (fetchAttribute <= 0)
		{
			int value = MaxRecordsProperties.getGlobalMaxRecords();
			logFetchMaxRecords(shouldLogging, logicalUrl, value, "Kernel.fetch.global.maxRecords");
			return value;
		}
		logFetchMaxRecords(shouldLogging, logicalUrl, fetchAttribute, "fetch max records attribute");
		return fetchAttribute;

	}

	/**
	 * The remembered value and source are updated only when logging is enabled, so suppressed
	 * calls never mark a limit as already logged.
	 */
	private void logFetchMaxRecords(boolean shouldLogging, String logicalUrl, int value, String source)
	{
		if (shouldLogging && (currentMaxRecords != value || !source.equals(maxRecordsSource)))
		{
			currentMaxRecords = value;
			maxRecordsSource = source;
			printFetchLog(logicalUrl, value, source);
		}
	}

	private void printFetchLog(String logicalUrl, int value, String source)
	{
		ShipsLog.out.asTrace("MR003", "Fetch[" + logicalUrl + "] will only retrieve a maximum of " + value + " records as set from " + source);
	}

	/**
	 * A fetch procedure with the requested name takes precedence over any inherited method of the
	 * same name. The hash is ignored on that path.
	 */
	@Override
	public ESValue callStaticUserDefinedMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException
	{
		ESValue retVal = ESNull.theNull;
		FetchProcedure fetchProcedure = findFetchProcedure(functionName);
		if (fetchProcedure != null)
		{
			retVal = runFetchProcedure(fetchProcedure, arguments);
		}
		else
		{
			retVal = super.callStaticUserDefinedMethod(evaluator, target, functionName, hash, arguments);
		}
		return retVal;
	}

	/**
	 * "default" runs plain construction with no arguments. For any other name, AND-terms holding
	 * placeholders are stripped from the procedure's where expression, and the procedure runs with
	 * no arguments. The original clause is restored in finally even if the fetch throws.
	 */
	public ESValue doLookAheadFetch(String fetchProcedureName) throws EcmaScriptException
	{
		ESValue[] params = new ESValue[0];
		if (fetchProcedureName.equals("default"))
		{
			return doConstruct(null, params);
		}

		FetchProcedure procedure = findFetchProcedure(fetchProcedureName);
		SimpleWhereExpression whereExpression = (SimpleWhereExpression) procedure.getWhereExpression();

		String whereClause = whereExpression.getWhereClause();
		whereExpression.setWhereClause(removeParametersFromWhereClause(whereClause));

		try
		{
			return callStaticUserDefinedMethod(null, null, fetchProcedureName, fetchProcedureName.hashCode(), params);
		}
		finally
		{
			whereExpression.setWhereClause(whereClause);
		}
	}

	/**
	 * Splits on the literal "AND" and drops each term containing "[". For example, "A = 1 AND B [=
	 * x] AND C = 2" becomes "A = 1 AND C = 2".
	 */
	private String removeParametersFromWhereClause(String whereClause)
	{
		if (whereClause.equals(""))
		{
			return "";
		}
		StringBuilder newWhereClause = new StringBuilder(whereClause.length());
		String[] split = whereClause.split("AND");
		if (split[0].indexOf("[") < 0)
		{
			newWhereClause.append(split[0]);
		}
		for (int i = 1; i < split.length; i++)
		{
			if (split[i].indexOf("[") < 0)
			{
				newWhereClause.append("AND").append(split[i]);
			}
		}

		return newWhereClause.toString();

	}

	/**
	 * Creates a constructor for the given Fetch "objdef"
	 */

	static public TypeDefinitionConstructor initializeConstructor(Fetch objdef, Evaluator evaluator) throws EcmaScriptException
	{
		FetchConstructorFactory fci = FetchConstructorFactory.getInstance();
		return fci.createFetchConstructor(objdef, evaluator);
	}

	/**
	 * Each method name is paired with a precomputed hash. Dispatch compares the int first and
	 * confirms with equals, so a hash collision cannot route to the wrong method.
	 */
	private static final String setWhereString = "setWhere".intern();
	private static final int setWhereHash = setWhereString.hashCode();

	private static final String getWhereString = "getWhere".intern();
	private static final int getWhereHash = getWhereString.hashCode();
	
	private static final String setOrderByString = "setOrderBy".intern();
	private static final int setOrderByHash = setOrderByString.hashCode();

	private static final String getOrderByString = "getOrderBy".intern();
	private static final int getOrderByHash = getOrderByString.hashCode();

	private static final String setMaxRecordsString = "setMaxRecords".intern();
	private static final int setMaxRecordsHash = setMaxRecordsString.hashCode();

	private static final String resetMaxRecordsString = "resetMaxRecords".intern();
	private static final int resetMaxRecordsHash = resetMaxRecordsString.hashCode();
	
	private static final String getExpandoFields = "getExpandoFields".intern();
	private static final int getExpandoFieldsHash = getExpandoFields.hashCode();

	
	/**
	 * Handles the fetch-specific built-ins before deferring to the superclass. Setters return
	 * undefined, and unmatched names fall through to super.
	 */
	public ESValue callStaticBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException,
			NoSuchMethodException
	{
		ESValue retval = ESNull.theNull;

		if (hash == setWhereHash && functionName.equals(setWhereString))
		{
			setWhere(arguments);
			retval = ESUndefined.theUndefined;
		}
		else if (hash == getWhereHash && functionName.equals(getWhereString))
		{
			retval = getWhere();
		}
		else if (hash == setOrderByHash && functionName.equals(setOrderByString))
		{
			setOrderBy(arguments);
			retval = ESUndefined.theUndefined;
		}
		else if (hash == getOrderByHash && functionName.equals(getOrderByString))
		{
			retval = getOrderBy();
		}
		else if (hash == Fetch.esCMfetchWhereHash && functionName.equals("fetchWhere"))
		{
			retval = fetchWhere(arguments);
		}
		else if (hash == setMaxRecordsHash && functionName.equals(setMaxRecordsString))
		{
			setMaxRecords(arguments);
			retval = ESUndefined.theUndefined;
		}
		else if (hash == resetMaxRecordsHash && functionName.equals(resetMaxRecordsString))
		{
			resetMaxRecords();
			retval = ESUndefined.theUndefined;
		}
		else if (hash == getExpandoFieldsHash && functionName.equals(getExpandoFields))
		{
			retval = getExpandoFields();
		}
		else
		{
			retval = super.callStaticBuiltInMethod(evaluator, target, functionName, hash, arguments);
		}

		return retval;
	}

	/**
	 * The first argument, converted with toString, becomes the whole where clause; it is empty
	 * when no arguments are given. An optional second ESObject argument becomes the prototype's
	 * this-object. The full argument array, including the where text, goes to the expander with no
	 * parameter list. The stored whereClause is ignored.
	 */
	private ESValue fetchWhere(ESValue[] arguments) throws EcmaScriptException
	{
		Fetch fetch = getFetch();
		ESObject paramObject = null;
		if (arguments.length > 1 && arguments[1] instanceof ESObject)
		{
			paramObject = (ESObject) arguments[1];
		}
                    
		return doFetch(paramObject, arguments, null, getSelectClause(), getJoinConditionAsString(fetch), arguments.length>0?arguments[0].toString():"",
				getOrderByString(), determineMaxRecords(fetch), false, 0);

	}


	/**
	 * Precedence is the script-set clause, then the definition's orderBy, then the global
	 * order-by. The result can still be null or empty.
	 */
	private String getOrderByString()
	{
		Fetch fetch = getFetch();

		String strOrderBy = orderByClause;
		// if not available then take the one from the fetch definition, but this one may be null
		if (strOrderBy == null || strOrderBy.equals(""))
		{
			strOrderBy = fetch.getOrderBy();
			// if not available then use the global orderBy
			if (strOrderBy == null || strOrderBy.equals(""))
			{
				strOrderBy = fetch.getGlobalOrderBy();
			}
		}
		return strOrderBy;
	}

	/**
	 * Null or an empty string clears the clause, and any other non-string throws. With no
	 * arguments nothing changes. Clearing does not bring back the definition's original where; it
	 * leaves construction with no where clause.
	 */
	private void setWhere(ESValue[] argv) throws EcmaScriptException
	{
		int argc = (argv == null ? 0 : argv.length);

		if (argc > 0)
		{
			if (argv[0] == ESNull.theNull)
			{
				whereClause = null;
			}
			else if (argv[0].isStringValue())
			{
				if (argv[0].toString().equals(""))
				{
					whereClause = null;
				}
				else
				{
					whereClause = argv[0].toString();
				}
			}
			else
			{
				throw new EcmaScriptException("Invalid argument for setWhere method");
			}
		}
	}

	private ESValue getWhere()
	{
		if (whereClause == null)
		{
			return ESNull.theNull;
		}
		return new ESString(whereClause);
	}
	
	/**
	 * The result depends on whether any record definition has expando fields. Without them, the
	 * fixed select string is returned. With them, the cached statement for the logical URL is
	 * used, or built from the definition's columns and tables plus each expando's extra columns
	 * and tables, then stored.
	 */
	private String getSelectClause() throws EcmaScriptException
	{
		String result = null;
		boolean hasExpandos = false;
		Fetch fetch = getFetch();
		String logicalUrl = fetch.getLogicalUrl();
		DatabaseObjectConstructor[] databaseObjectConstructors = getDatabaseObjectConstructors();
		for (DatabaseObjectConstructor databaseObjectConstructor : databaseObjectConstructors)
		{
			if (databaseObjectConstructor.hasExpando())
			{
				hasExpandos = true;
				break;
			}
		}
		
		// Without expandos the select clause of the fetch definition is used
		if (!hasExpandos)
		{
			return selectClause;
		}
		
		result = selectClauseSql.get(logicalUrl);
		
		if (result == null)
		{
			try
			{
				StringBuilder columns = new StringBuilder();
				StringBuilder tables = new StringBuilder();
				FetchInitialiser.addColumnsAndTables(fetch, columns, tables);
				
				for (DatabaseObjectConstructor databaseObjectConstructor : databaseObjectConstructors)
				{
					if (databaseObjectConstructor.hasExpando())
					{
						databaseObjectConstructor.addExpandoColumnsAndTables(columns, tables, null);
					}
				}
				result = FetchInitialiser.assembleSelectString(fetch, columns.toString(), tables.toString());
				selectClauseSql.put(logicalUrl, result);
			}
			catch (InitialisationException e)
			{
				throw new EcmaScriptException("Could not build select clause for expando enabled object " + logicalUrl, e);
			}
		} 
		
		return result;

	}

	/**
	 * Follows the same rules as setWhere: null or empty clears, a non-string throws, and no
	 * arguments leaves the clause unchanged.
	 */
	private void setOrderBy(ESValue[] argv) throws EcmaScriptException
	{
		int argc = (argv == null ? 0 : argv.length);
		if (argc > 0)
		{
			if (argv[0] == ESNull.theNull)
			{
				orderByClause = null;
			}
			else if (argv[0].isStringValue())
			{
				if (argv[0].toString().equals(""))
				{
					orderByClause = null;
				}
				else
				{
					orderByClause = argv[0].toString();
				}
			}
			else
			{
				throw new EcmaScriptException("Invalid argument for setWhere method");
			}
		}			
	}

	private ESValue getOrderBy()
	{
		if (orderByClause == null)
		{
			return ESNull.theNull;
		}
		return new ESString(orderByClause);
	}

	/**
	 * Requires exactly one integer argument of zero or more. The stored value then overrides every
	 * other source in determineMaxRecords until resetMaxRecords sets it back to -1.
	 */
	private void setMaxRecords(ESValue[] args) throws EcmaScriptException
	{
		if (args.length != 1)
		{
			throw new EcmaScriptException("Max records argument is missing");
		}
		if (!args[0].isIntegerValue())
		{
			throw new EcmaScriptException("Max records argument must be a number");
		}
		int newMaxRecords = args[0].toInt32();
		if (newMaxRecords < 0)
		{
			throw new EcmaScriptException("Max records must be a positive number or zero");
		}		
		maxRecords = newMaxRecords;
	}

	private void resetMaxRecords()
	{
		maxRecords = -1;
	}

	/**
	 * Runs the procedure with this constructor as the script this-object.
	 */
	public ESValue callProcedure(Procedure proc, ESValue[] arguments) throws EcmaScriptException
	{
		return callProcedureImpl(this, proc, arguments);
	}

	/**
	 * Returns Java null, not ESNull, for a null or deleted procedure. Otherwise the procedure is
	 * loaded, parsed with its parameters and variables, and called with non-null arguments.
	 */
	protected ESValue callProcedureImpl(ESObject thisObject, Procedure proc, ESValue[] arguments) throws EcmaScriptException
	{

		if (proc == null)
		{
			return null;
		}

		// Deleted procedures are not called
		if (!proc.getDeleted())
		{
			IncrementalLoader.loadProcedure( getObjdef(), proc );
			ESObject esfunc = getParsedJavascript(proc, getParameters(proc), getReferenceParameters(proc), getVars(proc), null);
			return esfunc.callFunction(thisObject, ArgumentsValidator.nonNull(arguments));
		}

		return null;
	}

	/**
	 * Resolves the reference by name through the superclass.
	 */
	public ESValue callProcedure(ProcedureReference proc, ESValue[] arguments) throws EcmaScriptException
	{
		return super.callProcedureByName(proc.getName(), arguments);
	}

	/**
	 * Returns one constructor per field selection, in selection order, found through the
	 * interpreter's session types. It throws if any record definition maps to a constructor that
	 * is not a DatabaseObjectConstructor.
	 */
	static DatabaseObjectConstructor[] createDatabaseObjectConstructors(Fetch fetch, IEcmascriptInterpreter interp) throws EcmaScriptException
	{
		// look up the constructors of all record definitions contained within the Fetch
		int numberTables = fetch.getNumberFieldSelections();
		DatabaseObjectConstructor[] doss = new DatabaseObjectConstructor[numberTables];

		for (int i = 0; i < numberTables; ++i)
		{
			FieldSelection fieldSelection = fetch.getFieldSelection(i);
			RecordDefinition recordDefinition = fieldSelection.getRecordDefinition();

			TypeDefinitionConstructor cons = (TypeDefinitionConstructor) interp.lookupSessionType(recordDefinition);
			if (!(cons instanceof DatabaseObjectConstructor))
			{
				throw new EcmaScriptException("Cannot use a non-DatabaseObject type within a Fetch");
			}
			doss[i] = (DatabaseObjectConstructor)cons;
		}
		return doss;
	}
	
	/**
	 * Merges the expando fields of every expando-enabled record definition into one new GTMap,
	 * mapping field name to database column name.
	 */
	private ESValue getExpandoFields() throws EcmaScriptException
	{
		GTMapPrototype map = (GTMapPrototype)((GtEvaluator)getGtEvaluator()).newBuiltInInstance(GTMap.getESClassname(), null);
		DatabaseObjectConstructor[] databaseObjectConstructors = getDatabaseObjectConstructors();
		for (DatabaseObjectConstructor databaseObjectConstructor : databaseObjectConstructors)
		{
			if (databaseObjectConstructor.hasExpando())
			{
				convertExpandoFieldMapToGTMap(databaseObjectConstructor.getExpando().getFields(), map);
			}
		}
		return map;
	}

	/**
	 * Each entry's map key is not used; the key in the GTMap comes from the field object's own
	 * name.
	 */
	private void convertExpandoFieldMapToGTMap(Map<String, IExpandoField> expandoFields, GTMapPrototype map)
	{
		for(Map.Entry<String, IExpandoField> entry : expandoFields.entrySet())
		{
			IExpandoField value = entry.getValue();
			addStringsToGTMap(map, value.getFieldName(), value.getDBColumnName());
		}
	}
	
	private void addStringsToGTMap(GTMapPrototype map, String key, String value)
	{
		map.put(ESString.valueOf(key), ESString.valueOf(value));
	}

}
