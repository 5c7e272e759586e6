/*
 * Runs database queries for a script interpreter and keeps the resulting rows in the inherited
 * list. doFetch turns each result row into one database object per field selection. When there is
 * more than one selection, those objects are grouped in a DBObjectHolder keyed by selection name.
 * Paging wraps the select in a ROW_NUMBER() subquery bounded by two trailing bind parameters.
 * nextPage, previousPage and setPage change the page field and refetch, and the page count comes
 * from a COUNT(*) query cached in pageCount. SQL errors are stored in errorStatus and errorDesc,
 * passed to the evaluator, and rethrown as a script DatabaseException when a system property asks
 * for it.
 */
package com.norlabex.pk.ecmas.extensions.jdbc;

import FESI.Data.DatePrototype;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;
import FESI.Util.IAppendable;

import com.norlabex.common.bpd.base.Fetch;
import com.norlabex.common.bpd.base.FieldSelection;
import com.norlabex.common.bpd.base.JoinCondition;
import com.norlabex.common.bpd.base.RequiredField;
import com.norlabex.common.bpd.base.ViewDefinition;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.logging.jdbc.IDelayedLog;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.GTDecimalPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.expando.IExpando;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.tpl.functions.fetch.IFetchAlignmentListener;
import com.norlabex.systemProperties.SystemProperties;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FetchPrototype extends ListDefinitionPrototype {
    private static final long serialVersionUID = 5515391347045683806L;
    /**
     * Property key read on every call to handleSQLException; when true, SQL errors are thrown to
     * the script instead of only being recorded.
     */
    private static final String THROW_DATABASE_EXCEPTIONS = "kernel.backwardsCompatibility.throwAllDatabaseExceptions";

    /**
     * Read once at class load; when true, prepareStatement logs the constructed SQL and its bind
     * values.
     */
    private static boolean shouldLogQueries = SystemProperties.getInstance().getValueAsBoolean("database.jdbc.logging.query");

	private static final String DATABASE_EXCEPTION = "DatabaseException";
    
	/**
	 * Zero means success (see success()); doFetch sets -1 when it has no statement, and
	 * handleSQLException stores the driver's vendor error code.
	 */
	protected int errorStatus = 0;
	private String errorDesc = null;

	private IFetchAlignmentListener m_listener;
	
    /**
     * Set only by the full constructor; prepareStatement and getRowCount dereference it to turn
     * placeholders into bind markers and values.
     */
    private GTSQLPlaceHoldExpander expander = null;
    private IEcmascriptObject object = null;
    private String where = null;
    private String orderBy = null;
    private boolean paged = false;
    /**
     * Rows per page; fetchPageCount divides by it, so a paged fetch needs a positive value.
     */
    private int pageSize;
    /**
     * One-based page number, used to compute the ROW_NUMBER range in prepareStatement.
     */
    private int page = 1;
    /**
     * Computed by fetchPageCount on first need and then kept for the life of this object.
     */
    private Integer pageCount = null;
    /**
     * Parallel to the fetch's field selections: entry i builds the objects for selection i, both
     * in doFetch and when adding expando join conditions.
     */
    private DatabaseObjectConstructor[] databaseObjectConstructors;


	public FetchPrototype() {}
    /**
     * Stores the query, paging and placeholder state that prepareStatement and the page navigation
     * methods use later.
     */
    public FetchPrototype(
    	FetchConstructor constructor, 
    	ESObject prototype, 
    	IEcmascriptInterpreter evaluator,
        ESValue[] arguments,
        GTSQLPlaceHoldExpander expander,
        IEcmascriptObject object,
        String where,
        String orderBy,
        boolean paged,
        int pageSize,
        DatabaseObjectConstructor[] databaseObjectConstructors
    ) throws EcmaScriptException {
    	
    	super(constructor, prototype, evaluator.getEvaluator(), arguments);
    	this.expander = expander;
    	this.object = object;
    	this.where = where;
    	this.orderBy = orderBy;
    	this.paged = paged;
    	this.pageSize = pageSize;
    	this.databaseObjectConstructors = databaseObjectConstructors;  
    }

    /**
     * Leaves expander, object, where and orderBy null and paged false, so only non-paged fetching
     * fits this form.
     */
    public FetchPrototype(
    	FetchConstructor constructor, 
    	ESObject prototype, 
    	Evaluator evaluator,
        ESValue[] arguments,
        DatabaseObjectConstructor[] databaseObjectConstructors
    ) throws EcmaScriptException {
    	
    	super(constructor, prototype, evaluator, arguments);
    	this.databaseObjectConstructors = databaseObjectConstructors;  
    }
    
    /**
     * The modification number is updated only when doFetch recorded no error.
     */
    public void performFetch(IEcmascriptInterpreter evaluator, IGTPreparedStatement preparedStatement, Fetch fetch) throws EcmaScriptException {
    	
    	doFetch(evaluator, preparedStatement, fetch);
    	if (success()) {
        	updateModificationNumber(null);
    	}
    }

    /**
     * Adapts a plain JDBC statement to the wrapper interface that doFetch reads from.
     */
    public void performFetch(IEcmascriptInterpreter evaluator, PreparedStatement preparedStatement, Fetch fetch) throws EcmaScriptException {
    	
    	performFetch(evaluator, PreparedStatementWrapper.wrap(preparedStatement), fetch);
    }

	public boolean success() {
    	return errorStatus == 0;
    }

	/**
	 * Columns are consumed left to right: selection i starts after the required fields of all
	 * earlier selections, and expando columns follow the last selection. Example: selections with
	 * 3 and 2 required fields read columns 1–3 and 4–5, and the first expando starts at position
	 * 5, that is column 6. The result set is closed here, but the statement stays owned by the
	 * caller.
	 */
	protected void doFetch(IEcmascriptInterpreter evaluator, IGTPreparedStatement preparedStatement, Fetch fetch) throws EcmaScriptException {
		// A missing statement is reported through errorStatus -1 and the log, with no exception
		// thrown.
		if (preparedStatement == null) {
			errorDesc = "Could not create fetch no prepared statement available";
			errorStatus = -1;
			ShipsLog.out.asError(errorDesc);
			return;
		}

		IGTResultSet resultSet = null;
    	try {

            final int numberTables = fetch.getNumberFieldSelections();
	    	resultSet = preparedStatement.executeQuery();
	    	DatabaseObjectPrototype databaseObject = null;
            int rowCount = 0;
	    	while (resultSet.next()) {
	    		// With a single selection, the row's object is added directly; with several, they
	    		// are grouped in a holder so script code can reach each by selection name.
	    		boolean composite = numberTables > 1;
	            ObjectPrototype objectPrototype = null;
	            ++rowCount;
	            if (composite) {
	            	objectPrototype = new DBObjectHolder(evaluator.getObjectPrototype(), evaluator.getEvaluator());
	    		}

	    		int columnPosition = 0;
                ArrayList<DatabaseObjectPrototype> dboList = new ArrayList<DatabaseObjectPrototype>();
	            
	    		for (int i = 0; i < numberTables; i++) {

		    		DatabaseObjectConstructor databaseObjectConstructor = databaseObjectConstructors[i];
		    		FieldSelection fieldSelection = fetch.getFieldSelection(i);
		    		// databaseObject keeps the last selection's object, which in the non-composite
		    		// case is the row's only object and is what gets added below.
		    		databaseObject = populateDatabaseObject(resultSet, columnPosition, databaseObjectConstructor, fieldSelection);
                    dboList.add(databaseObject);
		            columnPosition += fieldSelection.getNumberRequiredFields();
		            
		            if (composite) {
		            	objectPrototype.putProperty(fieldSelection.getName(), databaseObject, fieldSelection.getRecordNameHash());
		            }
	    		}

                // If Expando is used user's Expando columns are populated after all of the main columns
            for (int i = 0; i < numberTables; i++) {
                    DatabaseObjectConstructor databaseObjectConstructor = databaseObjectConstructors[i];
                    IExpando expando = databaseObjectConstructor.getExpando();
                    if (expando != null) {
                        DatabaseObjectPrototype databaseObjectPrototype = dboList.get(i);
                        // populate returns the next unread position, so each expando continues
                        // where the previous one stopped.
                        columnPosition = expando.populate(databaseObjectPrototype, columnPosition, resultSet, databaseObjectPrototype.initialiseRowLog());
                    }
                }
	            
	            if (composite) {
	            	getList().add(objectPrototype);
		    	} else {
		    		add(databaseObject);
		    	}
	    	}

            ShipsLog.out.asTrace("SQL Result: returned " + rowCount + " rows.");

            // A row count equal to the statement's max-row limit means the limit may have cut the
            // result, so a warning names where that limit was configured.
            if (rowCount > 0 && rowCount == preparedStatement.getMaxRows()) {
                ShipsLog.out.asWarning("MR004", "Fetch["+fetch.getLogicalUrl()+"] returned " + rowCount +
                        " rows which is equals to " +  ((FetchConstructor) getConstructor()).getMaxRecordsSource() +
                        " configuration");

            }
    	} catch (SQLException e) {
    		// Errors are recorded rather than propagated unless handleSQLException throws because
    		// of the compatibility property.
    		handleSQLException(e);
    	} finally {
    		close(resultSet);
    	}
	}

	/**
	 * JDBC columns are one-based, hence the +1; required field j fills the record field named by
	 * its field index rather than position j.
	 */
	private DatabaseObjectPrototype populateDatabaseObject(IGTResultSet resultSet, int baseColumnPosition, DatabaseObjectConstructor databaseObjectConstructor, FieldSelection fieldSelection) throws EcmaScriptException, SQLException {
		DatabaseObjectPrototype databaseObject;
		IDelayedLog log;
		databaseObject = (DatabaseObjectPrototype) databaseObjectConstructor.doConstruct(this, null);
		log = databaseObject.initialiseRowLog();
		RequiredField[] requiredFields = fieldSelection.getRequiredFields();
		for (int j = 0; j < fieldSelection.getNumberRequiredFields(); j++) {
		    RequiredField requiredField = requiredFields[j];
		    int fieldIndex = requiredField.getFieldIndex();
		    databaseObject.setValueFromResult(resultSet, baseColumnPosition + j + 1, fieldIndex, log);
		}
	
		// Runs after every column is set, so the primary key values come from the loaded row.
		databaseObject.setPrimaryKeyValues();
		return databaseObject;
	}

    /**
     * Constructor used to create the prototype object itself, with no query state.
     */
    public FetchPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}
    
    // Fetch instance methods dealing with error state and pagination
    @Override
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
        if (hash == Fetch.esIMerrorStatusHash && functionName.equals("errorStatus"))
            return ESNumber.valueOf(errorStatus);
        if (hash == Fetch.esIMerrorDescriptionHash && functionName.equals("errorDescription"))
            return new ESString(errorDesc);
        if (hash == Fetch.esIMnextPageHash && functionName.equals("nextPage"))
        	{
        	nextPage();
            return ESUndefined.theUndefined;
        	}
        if (hash == Fetch.esIMpreviousPageHash && functionName.equals("previousPage"))
        	{
        	previousPage();
            return ESUndefined.theUndefined;
        	}
        if (hash == Fetch.esIMgetPageHash && functionName.equals("getPage"))
            return getPage();
        if (hash == Fetch.esIMsetPageHash && functionName.equals("setPage"))
        	{
        	setPage(arguments);
            return ESUndefined.theUndefined;
        	}
        if (hash == Fetch.esIMgetPageSizeHash && functionName.equals("getPageSize"))
            return getPageSize();
        if (hash == Fetch.esIMgetPageCountHash && functionName.equals("getPageCount"))
            return getPageCount();
        if (hash == Fetch.esIMgetRowCountHash && functionName.equals("getRowCount"))
            return ESNumber.valueOf(getRowCount());
        return super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
    }

    /**
     * Guards every page operation; a fetch built without paging rejects them with a script
     * exception.
     */
    private void assertPaged() throws EcmaScriptException {
    	if (!isPaged()) {
    		throw new EcmaScriptException("Fetch does not have paging enabled");
    	}
    }
    
    /**
     * The bounds check may run the COUNT query the first time. The page only advances after the
     * check passes, and fetchPage then replaces the list contents.
     */
    private void nextPage() throws EcmaScriptException {
    	assertPaged();
    	if (page == getCurrentPageCount()) {
    		throw new EcmaScriptException("Fetch is on the last page, there is no next page");
    	}
    	++page;
    	fetchPage();
    }
    
	/**
	 * Builds the SQL, expands placeholders into bind markers, binds their values, and for paging
	 * binds the row range after them. Example: startPage 3 with pageSize 20 gives rows 41–60, and
	 * with 2 expander values the range goes to parameters 3 and 4. Returns null when expansion
	 * fails or an SQL error is handled.
	 */
	public PreparedStatement prepareStatement(
			String selectCondition, 
			String joinCondition, 
            String whereCondition,
            String orderedBy,
            int maxRecords, 
            boolean paged, 
            int pageSize,
            int startPage)
	{
		PreparedStatement preparedStatement = null;
		
		Fetch fetch = getFetch();
		String sqlStatement = createFetchSQL(fetch, selectCondition, joinCondition, whereCondition, orderedBy, paged);
		try {
	        boolean expanderResult = false;
	        try {
	        	expanderResult = expander.processString(sqlStatement, object, getGtEvaluator());
	        } catch (EcmaScriptException ese) {
	        	// Rethrown as SQLException so expansion failures go through the same handler as
	        	// database errors.
	        	throw new SQLException(ese.toString());
	        }
			if (expanderResult) {
	        	// The connection is chosen by the fetch's logical connection name through the
	        	// evaluator.
	        	preparedStatement = getConnection(fetch).prepareStatement(expander.expandedString);
	        	DatabaseObjectConstructor.prepareArguments(preparedStatement, expander.getBindValues(), 0);
	        	if (paged) {
	        		int startRow = (startPage - 1) * pageSize + 1;
	        		int endRow = startPage * pageSize;
		        	// The range parameters come after all expander values because createFetchSQL
		        	// appends "RN BETWEEN ? AND ?" as the final text.
		        	int parameterIndex = expander.getNumberBindValues() + 1;
	        		preparedStatement.setInt(parameterIndex, startRow);
	        		preparedStatement.setInt(parameterIndex + 1, endRow);
	        	}
	        	if (shouldLogQueries) {
	        		ShipsLog.out.asDebug("FC001", sqlStatement, expander.expandedString, "Constructed SQL: [{0}]]");
	        		ShipsLog.out.asTrace("SQL Query: " + new BindLogWrapper(expander.getValueString(), expander.getBindValues()));
	        	}

				// A positive maxRecords caps the rows and zero lifts the cap to Integer.MAX_VALUE;
				// a negative value leaves the driver default. Paged statements skip both branches
				// because the RN range already bounds them.
				if (maxRecords > 0 && !paged) {
					preparedStatement.setMaxRows(maxRecords);
				} else if (maxRecords == 0 && !paged) {
					preparedStatement.setMaxRows(Integer.MAX_VALUE);
				}
			} else {
				ShipsLog.out.asError("Fail to create execute prepared statement [" + sqlStatement + "]");
			}
    	} catch (SQLException sqle) {
    		ShipsLog.out.asError("Could not prepare " + expander.expandedString);
       		handleSQLException(sqle);
    	}
    	
		return preparedStatement;
	}

    /**
     * Only used inside ROW_NUMBER() OVER(...); when the property is off or there is no ordering,
     * the OVER clause stays empty.
     */
    private void appendOrderBy(IAppendable sqlStatement, String orderedBy) {
    	if (SystemProperties.getValueAsBoolean("database.supportsRowNumberOver") && orderedBy != null && !orderedBy.equals("")) {
			sqlStatement.append("ORDER BY ").append(orderedBy);
    	}
	}

	/**
	 * Non-paged SQL starts with the caller's selectCondition; paged SQL opens a subquery numbering
	 * rows as RN and closes it with the range filter. Example: join "a.id=b.id" and where "a.x>1"
	 * give " WHERE (a.id=b.id) AND (a.x>1)", while a where alone gives " WHERE a.x>1" without
	 * parentheses.
	 */
	protected String createFetchSQL(Fetch fetch, String selectCondition, String joinCondition, String whereCondition, String orderedBy, boolean paged) {
		IAppendable sqlStatement = AppendableFactory.createAppendable(32, 256);
		if (paged) {
			sqlStatement.append("SELECT ");
			// The outer select reads from the aliased subquery x, so its column list comes from
			// FetchHelper rather than the qualified list used inside.
			sqlStatement.append(FetchHelper.unqualifiedColumns(fetch.getColumns()));
			sqlStatement.append(" FROM (");
				sqlStatement.append("SELECT ROW_NUMBER() OVER (");
				appendOrderBy(sqlStatement, orderedBy);
				sqlStatement.append(") AS RN, ");
				sqlStatement.append(fetch.getColumns());
				sqlStatement.append(" FROM ");
				sqlStatement.append(fetch.getTables());
		} else {
			sqlStatement.append(selectCondition);
		}
    	boolean bWhereKeywordAdded = false;
		if (joinCondition!=null && !joinCondition.equals("")) {
			sqlStatement.append(" WHERE (");
			sqlStatement.append(joinCondition);
			sqlStatement.append(")");
			bWhereKeywordAdded = true;
		}
		if (whereCondition!=null && !whereCondition.equals("")) {
			sqlStatement.append(bWhereKeywordAdded ? " AND (" : " WHERE ");
			sqlStatement.append(whereCondition);
			if (bWhereKeywordAdded) {
				sqlStatement.append(")");
			}
			bWhereKeywordAdded = true;
		}
		
		// Each expando joins its table to the main table on every primary key column. Example: key
		// [ID, SEQ] gives "T.ID=E.ID AND T.SEQ=E.SEQ", wrapped in parentheses only when an earlier
		// condition exists.
		for (DatabaseObjectConstructor constructor : databaseObjectConstructors) {
			IExpando expando = constructor.getExpando();
			if (expando != null) {
            	sqlStatement.append(bWhereKeywordAdded ? " AND (" : " WHERE ");

				// Converted to an array for indexed access; the column order follows the key
				// collection's iteration order.
				Object[] primaryKey = expando.getPrimaryKey().toArray();
				
				for (int i = 0; i < primaryKey.length; ++i) {
					String columnName = (String)primaryKey[i];
					if (i != 0)
					{
						sqlStatement.append(" AND ");
					}

					sqlStatement.append(constructor.getTableName());
					sqlStatement.append(".");
					sqlStatement.append(columnName);
					sqlStatement.append("=");
					sqlStatement.append(expando.getTableName());
					sqlStatement.append(".");
					sqlStatement.append(columnName);
				}
				
				if (bWhereKeywordAdded) {
					sqlStatement.append(")");
				}
				bWhereKeywordAdded = true;
			}
		}
		
		// Non-paged ordering goes at the end; paged ordering was already placed inside the OVER
		// clause by appendOrderBy.
		if (!paged && orderedBy != null && !orderedBy.equals("")) {
			sqlStatement.append(" ORDER BY ").append(orderedBy);
		}
		if (paged) {
			sqlStatement.append(") x WHERE RN BETWEEN ? AND ?");
		}
		return sqlStatement.toString();
	}
	
	/**
	 * The list is cleared first, so a failed prepare leaves it empty. The select condition is
	 * empty because the paged branch of createFetchSQL builds its own select. doFetch closes the
	 * result set, and the statement is closed here.
	 */
	private void fetchPage() throws EcmaScriptException {
    	clear();
    	PreparedStatement statement = null;
    	try {
    		statement = prepareStatement("", getJoin(), getWhere(), orderBy, 0, true, pageSize, page);
    		if (statement != null) {
    			doFetch(getGtEvaluator(), PreparedStatementWrapper.wrap(statement), getFetch());
    		}
    	} finally {
    		close(statement);
    	}
	}

	private Connection getConnection(Fetch fetch) {
		String logicalDatabaseConnection = fetch.getLogicalDatabaseConnection();
		return getGtEvaluator().getJdbcConnection(logicalDatabaseConnection);
	}

	/**
	 * Mirrors nextPage; the first page is 1, so moving back from it is rejected before page
	 * changes.
	 */
	private void previousPage() throws EcmaScriptException {
		assertPaged();
		if (page == 1) {
			throw new EcmaScriptException("Fetch is on the first page, there is no previous page");
		}
		--page;
		fetchPage();
	}

	private boolean isPaged() {
		return paged;
	}

	private ESValue getPage() {
		return ESNumber.valueOf(page);
	}

	/**
	 * Exactly one argument is required, converted with toInt32 and checked against 1..page count
	 * before page is changed and refetched.
	 */
	private void setPage(ESValue[] args) throws EcmaScriptException {
		assertPaged();
		if (args.length != 1) {
			throw new EcmaScriptException("Page argument is missing");
		}
		int newPage = args[0].toInt32();
		if (newPage < 1 || newPage > getCurrentPageCount()) {
			throw new EcmaScriptException("Invalid page number: " + newPage);
		}
		page = newPage;
		fetchPage();
	
	}

	private ESValue getPageSize() {
		return ESNumber.valueOf(pageSize);
	}

	private ESValue getPageCount() throws EcmaScriptException {
		int pageCount = getCurrentPageCount();
		return ESNumber.valueOf(pageCount);
	}

	/**
	 * Lazily fills pageCount, so only the first call pays for the COUNT query.
	 */
	private int getCurrentPageCount() throws EcmaScriptException {
		if (pageCount == null)
		{
			pageCount = fetchPageCount();
		}
		return pageCount.intValue();
	}
	
    /**
     * Ceiling division written with integers. Example: 45 rows at 20 per page gives 44/20+1 = 3,
     * and 40 rows gives 39/20+1 = 2. Zero rows gives -1/20+1 = 1, because Java division truncates
     * toward zero.
     */
    private int fetchPageCount() throws EcmaScriptException {
		assertPaged();
    	int rows = getRowCount();
    	
    	return ((rows - 1) / pageSize) + 1;
    }
    
    /**
     * Counts with the same join and where clause as the fetch but without expando conditions. It
     * returns 0 when no row comes back or an SQL error is handled. Placeholder expansion runs
     * before the try, so its EcmaScriptException propagates to the caller.
     */
    private int getRowCount() throws EcmaScriptException {
    	Fetch fetch = getFetch();
		Connection connection = getConnection(fetch);
		String sql = "SELECT COUNT(*) FROM " + fetch.getTables() + buildWhereClause();
		expander.processString(sql, object, getGtEvaluator());
    	PreparedStatement statement = null;
    	ResultSet resultSet = null;
    	int rows = 0;
		try {
			statement = connection.prepareStatement(expander.expandedString);
			DatabaseObjectConstructor.prepareArguments(statement, expander.getBindValues(), 0);
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
        		rows = resultSet.getInt(1);
			}
    	} catch (SQLException sqle) {
    		handleSQLException(sqle);
    	} finally {
    		close(resultSet);
    		close(statement);
    	}
		return rows;
	}
    
	/**
	 * State is recorded before the optional throw, so errorStatus and errorDescription stay
	 * readable after the script catches the exception.
	 */
	private void handleSQLException(SQLException sqle) {
		errorStatus = sqle.getErrorCode();
		errorDesc = sqle.getMessage();

		getGtEvaluator().onDatabaseException(sqle);
		ShipsLog.out.asError(sqle);
        
        if (SystemProperties.getInstance().getValueAsBoolean(THROW_DATABASE_EXCEPTIONS)) {
        	String errorMessage = "Could not execute Fetch " + getTypeDefinitionAddress();
        	throw ExceptionService.createException(DATABASE_EXCEPTION, errorMessage, (GtEvaluator) getEvaluator(), sqle);
        }
	}

    /**
     * Close failures are only reported to the evaluator, so cleanup never hides the original
     * outcome.
     */
    private void close(IGTResultSet resultSet) {
        if (resultSet != null) {
        	try {
        		resultSet.close();
			} catch (SQLException sqle) {
				getGtEvaluator().onDatabaseException(sqle);
			}
        }
    }

    private void close(ResultSet resultSet) {
        if (resultSet != null) {
        	try {
        		resultSet.close();
			} catch (SQLException sqle) {
				getGtEvaluator().onDatabaseException(sqle);
			}
        }
    }

	private void close(PreparedStatement statement) {
        if (statement != null) {
        	try {
        		statement.close();
			} catch (SQLException sqle) {
				getGtEvaluator().onDatabaseException(sqle);
			}
        }
	}

	/**
	 * Repeats createFetchSQL's join and where combination, with the same parenthesizing, for the
	 * COUNT query.
	 */
	private String buildWhereClause() {
        IAppendable sqlStatement = AppendableFactory.createAppendable(16, 128);
        String joinCondition = getJoin();
        String whereCondition = getWhere();
        boolean whereKeywordAdded = false;
        if (joinCondition!=null && !joinCondition.equals("")) {
        	sqlStatement.append(" WHERE (").append(joinCondition).append(")");
        	whereKeywordAdded = true;
        }
        if (whereCondition!=null && !whereCondition.equals("")) {
        	if (whereKeywordAdded) {
     		   sqlStatement.append(" AND (").append(whereCondition).append(")");
        	} else {
        		sqlStatement.append(" WHERE ").append(whereCondition);
        	}
        }
        return sqlStatement.toString();
    }

    /**
     * Returns an empty string when the fetch has no join condition, which callers treat as no
     * condition.
     */
    private String getJoin() {
        Fetch fetch = getFetch();
        String join = "";
        JoinCondition joinCondition = fetch.getJoinCondition();
        if (joinCondition != null) {
            join = joinCondition.getCondition();
        }
        return join;
    }

    private String getWhere() {
        return where;
    }

    /**
     * The type definition of a fetch object is its Fetch, which supplies selections, tables and
     * the connection name.
     */
    protected final Fetch getFetch() {
    	return (Fetch)getTypeDefinition();
    }

    // Class for sorting fetch/query objects. Sorts on a single field, 
    // and handles comparisons among ESString, ESNumber, Date, and 
    // BigDecimal field types.
    private static class FieldComparator implements Comparator {

        /**
         * Names the selection to unwrap from a DBObjectHolder row; plain record rows ignore it.
         */
        private final String m_tableName;
        private final boolean m_descending;
        private final int m_fieldIndex;

        public FieldComparator(
                int fieldIndex, String tableName, boolean descending) {
            m_fieldIndex = fieldIndex;
            m_tableName = tableName;
            m_descending = descending;
        }

        /**
         * Descending order just negates the ascending result of the same comparison.
         */
        @Override
        public int compare(Object o1, Object o2) {
            RecordDefinitionPrototype record1 = getRecordDefinitionPrototype(o1);
            RecordDefinitionPrototype record2 = getRecordDefinitionPrototype(o2);
            ESValue v1 = record1.getVariableValue(m_fieldIndex);
            ESValue v2 = record2.getVariableValue(m_fieldIndex);
            int result = doCompare(v1, v2);
            return m_descending ? -result : result;
        }

        /**
         * Chooses the comparison by v1's type. A null v1 is compared as the empty string, zero,
         * the epoch date or zero decimal matching v2's type. Example: null against "b" gives
         * "".compareTo("b"), which is negative. Two nulls, or types not listed, compare as equal.
         */
        private int doCompare(ESValue v1, ESValue v2) {
            int result = 0;
            if (v1 instanceof ESString) {
                result = stringCompare((ESString) v1, v2);
            } else if (v1 instanceof ESNumber) {
                result = numberCompare((ESNumber) v1, v2);
            } else if (v1 instanceof DatePrototype) {
                result = dateCompare((Date) v1.toJavaObject(), v2);
            } else if (v1 instanceof GTDecimalPrototype) {
                result = decimalCompare((BigDecimal) v1.toJavaObject(), v2);
            } else if (v1 == ESNull.theNull) {
                if (v2 instanceof ESString) {
                    result = stringCompare(new ESString(""), v2);
                } else if (v2 instanceof ESNumber) {
                    result = numberCompare(ESNumber.valueOf(0L), v2);
                } else if (v2 instanceof DatePrototype) {
                    result = dateCompare(new Date(0), v2);
                } else if (v2 instanceof GTDecimalPrototype) {
                    result = decimalCompare(new BigDecimal(0), v2);
                }
            }
            return result;
        }

        /**
         * Composite rows hold one record per selection, so the record named by m_tableName is
         * pulled out before reading the field.
         */
        private RecordDefinitionPrototype getRecordDefinitionPrototype(Object o) {
        	if (o instanceof DBObjectHolder) {
        		try {
					return (RecordDefinitionPrototype)((DBObjectHolder)o).getProperty(m_tableName, m_tableName.hashCode());
				} catch (EcmaScriptException e) {
					e.printStackTrace();
				}
        	}
        	return (RecordDefinitionPrototype)o;
        }

        /**
         * A null second value counts as zero; any other value is read as a BigDecimal.
         */
        private int decimalCompare(BigDecimal decimal1, ESValue val2) {
        	
            BigDecimal decimal2;
            
            if (val2 == ESNull.theNull) {
            	decimal2 = new BigDecimal(0);
            } else {
            	decimal2 = (BigDecimal) val2.toJavaObject();
            }

            return decimal1.compareTo(decimal2);
        }
        
        private int dateCompare(Date d1, ESValue val2) {
            Date d2;
            if (val2 == ESNull.theNull) {
                d2 = new Date(0);
            } else {
                d2 = (Date) val2.toJavaObject();
            }
            return d1.compareTo(d2);
        }

        private int numberCompare(ESNumber v1, ESValue value2) {
            ESNumber v2;
            if (value2 == ESNull.theNull) {
                v2 = ESNumber.valueOf(0L);
            } else {
                v2 = (ESNumber) value2;
            }

            // Only the sign of the difference is used. Example: 2.5 against 3 gives -0.5, so -1; a
            // NaN difference fails both tests and gives 0.
            double comp = v1.doubleValue() - v2.doubleValue();
            if (comp > 0.0) {
                return 1;
            } else if (comp < 0.0) {
                return -1;
            } else {
                return 0;
            }
        }

        /**
         * Uses String.compareTo, so ordering is by UTF-16 code unit and case-sensitive: "B" sorts
         * before "a".
         */
        private int stringCompare(ESString v1, ESValue value2) {
            String v2;
            if (value2 == ESNull.theNull) {
                v2 = "";
            } else {
                v2 = value2.toString();
            }
            return v1.toString().compareTo(v2);
        }

    }

    /**
     * Applies the field comparators in the order added and returns the first nonzero result; with
     * none added, every pair is equal.
     */
    static class CompositeFieldComparator implements Comparator {

        private final List m_comparators = new ArrayList();

        @Override
        public int compare(Object o1, Object o2) {
            int result = 0;
            Iterator iterator = m_comparators.iterator();
            Comparator comparator;
            while (iterator.hasNext() && result == 0) {
                comparator = (Comparator) iterator.next();
                result = comparator.compare(o1, o2);
            }
            return result;
        }

        public void addComparator(Comparator comparator) {
            m_comparators.add(comparator);
        }

    }

    // Extracts list of sort arguments, creates appropriate comparators, and sorts the Fetch
    public void sort(List args) {
        if(list.isEmpty()) return;
        
        Comparator comparator = createCompositeFieldComparator(args);
        Set selected = getSelectedObjects();
        ESValue current = getCurrentItem();
        Collections.sort(list, comparator);
        for (int i  = 0; i < list.size(); ++i) {
            if (list.get(i) == current) {
                setCurrentItem(i);
            }
        }
        selectObjects(selected);
    }

    // Takes list of SortArg and creates FieldComparator for each field to be sorted on. 
    // Return composite comparator, which iterates over other comparators.
    private Comparator createCompositeFieldComparator(List args) {
        CompositeFieldComparator compositeComparator = new CompositeFieldComparator();
        Iterator iterator = args.iterator();
        while (iterator.hasNext()) {
            SortArg arg = (SortArg) iterator.next();
            String fieldName = arg.m_fieldName;
            boolean descending = arg.m_descending;
            String tableName = arg.m_tableName;
            int field = findTable(getFetch().getFieldSelections(), tableName);
            if (field != -1) {
                int attributeIndex = -1;
                attributeIndex = getAttributeIndex(fieldName, tableName);

                FieldComparator comparator = new FieldComparator(
                        attributeIndex, tableName, descending);
                compositeComparator.addComparator(comparator);
            }
        }
        return compositeComparator;
    }
    
    // Gets index of requested field from the first item in the list,
    // which is either a record or a DBObjectHolder
    private int getAttributeIndex(String fieldName, String tableName) {
        int attributeIndex;
        if(getItem(0) instanceof RecordDefinitionPrototype) {
            attributeIndex = getAttrIndexFromRecordDef(fieldName); 
        } else {
            attributeIndex = getAttrIndexFromDBOHolder(fieldName, tableName);
        }
        return attributeIndex;
    }

    // Gets first DBObjectHolder,
    // Returns attribute index from RecordDefinitionPrototype
    private int getAttrIndexFromDBOHolder(String fieldName, String tableName) {
        int attributeIndex = -1;
        DBObjectHolder holder = (DBObjectHolder) getItem(0);
        RecordDefinitionPrototype recordDef = null;
        try {
            recordDef = (RecordDefinitionPrototype) holder.getProperty(
                    tableName, tableName.hashCode());
            attributeIndex = recordDef.findInstanceAttributeIndex(fieldName.hashCode(), fieldName);
        } catch (EcmaScriptException e) {
            e.printStackTrace();
        }
        return attributeIndex;
    }

    // Returns attribute index from the first item in the list
    private int getAttrIndexFromRecordDef(String fieldName) {
        return ((RecordDefinitionPrototype) getItem(0)).findInstanceAttributeIndex(
                fieldName.hashCode(), fieldName);
    }
    
    /**
     * Linear scan returning the first selection with a matching name, or -1 when none matches.
     */
    private int findTable(FieldSelection[] selection, String name) {
        for (int i = 0; i < selection.length; i++) {
            if(selection[i].getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
    
    
    // method to return list view data
    @Override
    public List getStringValues(ViewDefinition viewDef) {
    	List values = new ArrayList();

        for(int i = 0; i < this.size(); i++) {
            
            int nListColumns = viewDef.getListColumns().length;
            IAppendable value = AppendableFactory.createAppendable(nListColumns*2, 100);
            String separator = "";
            
            for (int j = 0; j < nListColumns; j++) {
                int columnIndex = viewDef.getListColumn(j).getFieldIndex();
                DatabaseObjectPrototype obj = null;
                if (this.getItem(i) instanceof DatabaseObjectPrototype) {
                    obj = (DatabaseObjectPrototype) this.getItem(i);
                } else if (this.getItem(i) instanceof DBObjectHolder) {
                    DBObjectHolder objHolder = (DBObjectHolder) this.getItem(i);
                    String tableName = viewDef.getListColumn(j).getFileName();
                    try {
                        obj = objHolder.getDBObject(tableName);
                    } catch (EcmaScriptException e) {
                        e.printStackTrace();
                    }
                }
    
                ESValue columnValue = (obj == null) ? 
                                        ESString.valueOf("") : 
                                        obj.getInstanceVariableValue(columnIndex);
                value.append(separator).append(columnValue.toString());
                separator = " ";
            }
            values.add(value.toString());
        }
        return values;
    }

    public String getErrorDesc() {
        return this.errorDesc;
    }
    
    public int getErrorStatus() {
        return this.errorStatus;
    }
    
    public void setSelectListener(IFetchAlignmentListener listener) {
        m_listener = listener;
    }
    
    /**
     * After the base selection, the selected row also becomes the current item, and then any
     * registered alignment listener is notified.
     */
    @Override
    public void selectItem(int index, boolean clientDriven) throws EcmaScriptException
    {
    	super.selectItem(index, clientDriven);
    	setCurrentItem(index);
        if (m_listener != null) {
            m_listener.notifySelected();
        }
    }
    
    /**
     * Freezing a fetch is always refused with the service's cannot-be-frozen error.
     */
    @Override
    public void freeze() throws TypeError {
    	ExceptionService.throwCannotBeFrozen();
    }
}
