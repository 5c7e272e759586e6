/*
 * Stands in for GtEvaluator in tests: every overridden interpreter method except getEvaluator logs
 * its call name and arguments in the private BaseMockObject and answers with whatever result the
 * test stored under that name, without running script or touching a database. A test stores
 * results and exceptions through mockSetResult and mockSetExceptionResult, then drives code that
 * uses this evaluator, then reads mockGetCallHistory or mockCheckMethodParameters to verify the
 * calls. Methods declaring EcmaScriptException rethrow a stored exception of that type before the
 * result is looked up. Overloads share one call name, so they share results, exceptions and
 * history.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.IObjectProfiler;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.ImportDeclaration;
import com.norlabex.common.bpd.base.JdbcSource;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.XMLObjectDefinition;
import com.norlabex.common.util.BaseMockObject;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IExecutable;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.jdbc.IDatabaseTransactionObject;
import com.norlabex.pk.jdbc.JdbcConnectionManager;
import com.norlabex.pk.nav.LookAheadPrototype;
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
import java.util.Vector;

/**
 * Extending GtEvaluator lets the mock be passed wherever the real evaluator is expected; the
 * overrides read and write only mocker, so a test controls behaviour entirely through the mock*
 * methods at the end.
 */
public class MockGtEvaluator extends GtEvaluator {

	private static final long serialVersionUID = 1L;

	/**
	 * None of the constructors pass anything to GtEvaluator; each relies on its implicit
	 * no-argument constructor and only logs under the shared name "MockGtEvaluator", so the
	 * overloads differ in the history only by how many parameters were recorded.
	 */
	public MockGtEvaluator() {
		mocker.mockBeginParameterSet("MockGtEvaluator");
	}

	public MockGtEvaluator(boolean productionMode) {
		mocker.mockBeginParameterSet("MockGtEvaluator");
		// productionMode is only recorded here, so the mock behaves the same whichever value is
		// passed.
		mocker.mockRecordMethodParameter("MockGtEvaluator", 0, productionMode);
	}

	/**
	 * The manager and session are kept only in the call history; getJdbcConnectionManager and
	 * getKernelSession do not hand them back but return whatever was stored under their own names.
	 */
	public MockGtEvaluator(JdbcConnectionManager jdbcConnectionManager, IGtEvaluatorClient kernelSession) {
		mocker.mockBeginParameterSet("MockGtEvaluator");
		mocker.mockRecordMethodParameter("MockGtEvaluator", 0, jdbcConnectionManager);
		mocker.mockRecordMethodParameter("MockGtEvaluator", 1, kernelSession);
	}

	/**
	 * Shared shape of every throwing method: open the call, record arguments by position, then
	 * check for a stored exception before the result, so a stored EcmaScriptException wins even
	 * when a result is also set.
	 */
	public IEcmascriptType newInstance(TypeDefinition objectDef,
			ESValue[] parameters) throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("newInstance");
		mocker.mockRecordMethodParameter("newInstance", 0, objectDef);
		mocker.mockRecordMethodParameter("newInstance", 1, parameters);
		
		// Only an EcmaScriptException is thrown; an exception of any other type stored under this
		// name is ignored and the stored result is returned instead.
		Exception e = mocker.mockGetException("newInstance");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		// The stored result must be an IEcmascriptType or null, otherwise the cast throws
		// ClassCastException.
		return ((IEcmascriptType)mocker.mockGetResult("newInstance"));
	}

	/**
	 * The stored value must be an Integer: a result of another type fails the cast, and a null
	 * result fails at intValue() with NullPointerException, so a test must set it before code
	 * reads the line number.
	 */
	public int getLineNumber() {
		mocker.mockBeginParameterSet("getLineNumber");
		return ((Integer)mocker.mockGetResult("getLineNumber")).intValue();
	}

	/**
	 * The only override that neither logs a call nor consults mocker, so calls to it never appear
	 * in the history and the mock always hands itself out as the FESI Evaluator.
	 */
	public Evaluator getEvaluator() {
		return this;
	}

	/**
	 * Returns the stored ESObject rather than creating one, so scopeObject is never changed by the
	 * mock.
	 */
	public ESObject createVariableObject(ESObject scopeObject, String variableName) {
		mocker.mockBeginParameterSet("createVariableObject");
		mocker.mockRecordMethodParameter("createVariableObject", 0, scopeObject);
		mocker.mockRecordMethodParameter("createVariableObject", 1, variableName);
		
		return ((ESObject)mocker.mockGetResult("createVariableObject"));
	}

	public ESObject getCallingObject() {
		mocker.mockBeginParameterSet("getCallingObject");
		
		return ((ESObject)mocker.mockGetResult("getCallingObject"));
	}

	public JdbcConnectionManager getJdbcConnectionManager() {
		mocker.mockBeginParameterSet("getJdbcConnectionManager");
		
		return ((JdbcConnectionManager)mocker.mockGetResult("getJdbcConnectionManager"));
	}

	/**
	 * Shares the call name "getJdbcConnection" with the one-argument overload; a test telling them
	 * apart must check whether a parameter was recorded at position 0.
	 */
	public Connection getJdbcConnection() {
		mocker.mockBeginParameterSet("getJdbcConnection");
		
		return ((Connection)mocker.mockGetResult("getJdbcConnection"));
	}

	/**
	 * Returns the same stored Connection for every source name, since results are keyed by call
	 * name only: getJdbcConnection("a") and getJdbcConnection("b") yield one object.
	 */
	public Connection getJdbcConnection(String strJdbcSourceName) {
		mocker.mockBeginParameterSet("getJdbcConnection");
		mocker.mockRecordMethodParameter("getJdbcConnection", 0, strJdbcSourceName);
		
		return ((Connection)mocker.mockGetResult("getJdbcConnection"));
	}

	public JdbcSource getJdbcSource(String strJdbcSourceName) {
		mocker.mockBeginParameterSet("getJdbcSource");
		mocker.mockRecordMethodParameter("getJdbcSource", 0, strJdbcSourceName);
		
		return ((JdbcSource)mocker.mockGetResult("getJdbcSource"));
	}

	/**
	 * Nothing is closed; both overloads log under "closeJdbcConnection", so position 0 in the
	 * history holds either a String or a Connection depending on which one ran.
	 */
	public void closeJdbcConnection(String strJdbcSourceName) {
		mocker.mockBeginParameterSet("closeJdbcConnection");
		mocker.mockRecordMethodParameter("closeJdbcConnection", 0, strJdbcSourceName);
	}

	public void closeJdbcConnection(Connection objConnection) {
		mocker.mockBeginParameterSet("closeJdbcConnection");
		mocker.mockRecordMethodParameter("closeJdbcConnection", 0, objConnection);
	}

	/**
	 * Only logged, because the mock holds no connections of its own to close.
	 */
	public void closeAllJdbcConnections() {
		mocker.mockBeginParameterSet("closeAllJdbcConnections");
	}

	/**
	 * The session is only recorded; a later getKernelSession does not echo it back.
	 */
	public void setKernelSession(IGtEvaluatorClient kernelSession) {
		mocker.mockBeginParameterSet("setKernelSession");
		mocker.mockRecordMethodParameter("setKernelSession", 0, kernelSession);
	}

	public IGtEvaluatorClient getKernelSession() {
		mocker.mockBeginParameterSet("getKernelSession");
		
		return ((IGtEvaluatorClient)mocker.mockGetResult("getKernelSession"));
	}

	public ESValue getSoapParser() {
		mocker.mockBeginParameterSet("getSoapParser");
		
		return ((ESValue)mocker.mockGetResult("getSoapParser"));
	}

	/**
	 * As with the other setter and getter pairs, the event passed here is not what getCurrentEvent
	 * returns; that comes from the stored result.
	 */
	public void setCurrentEvent(IEcmascriptEvent currentEvent) {
		mocker.mockBeginParameterSet("setCurrentEvent");
		mocker.mockRecordMethodParameter("setCurrentEvent", 0, currentEvent);
	}

	public IEcmascriptEvent getCurrentEvent() {
		mocker.mockBeginParameterSet("getCurrentEvent");
		
		return ((IEcmascriptEvent)mocker.mockGetResult("getCurrentEvent"));
	}

	public IEcmascriptProcess getCallingEcmaProcess() {
		mocker.mockBeginParameterSet("getCallingEcmaProcess");
		
		return ((IEcmascriptProcess)mocker.mockGetResult("getCallingEcmaProcess"));
	}

	public IEcmascriptProcess getTopProcess() {
		mocker.mockBeginParameterSet("getTopProcess");
		
		return ((IEcmascriptProcess)mocker.mockGetResult("getTopProcess"));
	}

	public String getCurrentEvaluationSourceText() {
		mocker.mockBeginParameterSet("getCurrentEvaluationSourceText");
		
		return ((String)mocker.mockGetResult("getCurrentEvaluationSourceText"));
	}

	public String getCurrentFunctionName() {
		mocker.mockBeginParameterSet("getCurrentFunctionName");
		
		return ((String)mocker.mockGetResult("getCurrentFunctionName"));
	}

	/**
	 * No script runs: the executable, scope and arguments are recorded as given, with the whole
	 * arguments array logged as one parameter at position 2.
	 */
	public ESValue evaluateExecutable(IExecutable executableObject,
			ESObject effectiveScope, ESValue[] arguments)
			throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("evaluateExecutable");
		mocker.mockRecordMethodParameter("evaluateExecutable", 0, executableObject);
		mocker.mockRecordMethodParameter("evaluateExecutable", 1, effectiveScope);
		mocker.mockRecordMethodParameter("evaluateExecutable", 2, arguments);
		
		Exception e = mocker.mockGetException("evaluateExecutable");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESValue)mocker.mockGetResult("evaluateExecutable"));
	}

	/**
	 * code is logged at position 0 and nothing else happens, so debug requests have no effect
	 * under the mock.
	 */
	public void checkDebugRequests(int code) {
		mocker.mockBeginParameterSet("checkDebugRequests");
		mocker.mockRecordMethodParameter("checkDebugRequests", 0, code);
	}

	public void doReset() {
		mocker.mockBeginParameterSet("doReset");
	}

	/**
	 * Unaffected by incrementModificationNumber or updateModificationNumber; it returns the stored
	 * Integer, which must be set just as for getLineNumber.
	 */
	public int getModificationNumber() {
		mocker.mockBeginParameterSet("getModificationNumber");
		
		return ((Integer)mocker.mockGetResult("getModificationNumber")).intValue();
	}

	public void incrementModificationNumber() {
		mocker.mockBeginParameterSet("incrementModificationNumber");
	}

	public IEcmascriptType newJavaObjectInstance(String strClassName,
			ESValue[] paramsList) throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("newJavaObjectInstance");
		mocker.mockRecordMethodParameter("newJavaObjectInstance", 0, strClassName);
		mocker.mockRecordMethodParameter("newJavaObjectInstance", 1, paramsList);
		
		Exception e = mocker.mockGetException("newJavaObjectInstance");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((IEcmascriptType)mocker.mockGetResult("newJavaObjectInstance"));
	}

	public IDatabaseTransactionObject getDatabaseTransactionObject() {
		mocker.mockBeginParameterSet("getDatabaseTransactionObject");
		
		return ((IDatabaseTransactionObject)mocker.mockGetResult("getDatabaseTransactionObject"));
	}

	/**
	 * throwEx is only recorded; whatever its value, no exception is thrown and the stored result
	 * is returned.
	 */
	public ESValue lookupGlobal(String name, int throwEx) {
		mocker.mockBeginParameterSet("lookupGlobal");
		mocker.mockRecordMethodParameter("lookupGlobal", 0, name);
		mocker.mockRecordMethodParameter("lookupGlobal", 1, throwEx);
		
		return ((ESValue)mocker.mockGetResult("lookupGlobal"));
	}

	/**
	 * Returns the stored ISessionTypes, not the argument, and does not install sessionTypes
	 * anywhere.
	 */
	public ISessionTypes setSessionTypesForTest(ISessionTypes sessionTypes) {
		mocker.mockBeginParameterSet("setSessionTypesForTest");
		mocker.mockRecordMethodParameter("setSessionTypesForTest", 0, sessionTypes);
		
		return ((ISessionTypes)mocker.mockGetResult("setSessionTypesForTest"));
	}

	public ESValue newSessionType(TypeDefinition typeDefinition)
			throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("newSessionType");
		mocker.mockRecordMethodParameter("newSessionType", 0, typeDefinition);
		
		Exception e = mocker.mockGetException("newSessionType");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESValue)mocker.mockGetResult("newSessionType"));
	}

	/**
	 * No placeholder substitution happens; the returned String is the stored result and does not
	 * depend on src.
	 */
	public String expandPlaceholders(String src, IEcmascriptObject variableObject) {
		mocker.mockBeginParameterSet("expandPlaceholders");
		mocker.mockRecordMethodParameter("expandPlaceholders", 0, src);
		mocker.mockRecordMethodParameter("expandPlaceholders", 1, variableObject);
		
		return ((String)mocker.mockGetResult("expandPlaceholders"));
	}

	/**
	 * Both overloads share the call name and position 0, so the recorded parameter is a
	 * TypeDefinition or an ImportDeclaration depending on which ran, while the stored result and
	 * exception serve both.
	 */
	public ESValue lookupSessionType(TypeDefinition typeDefinition)
			throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("lookupSessionType");
		mocker.mockRecordMethodParameter("lookupSessionType", 0, typeDefinition);
		
		Exception e = mocker.mockGetException("lookupSessionType");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESValue)mocker.mockGetResult("lookupSessionType"));
	}

	public ESValue lookupSessionType(ImportDeclaration importDeclaration)
			throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("lookupSessionType");
		mocker.mockRecordMethodParameter("lookupSessionType", 0, importDeclaration);
		
		Exception e = mocker.mockGetException("lookupSessionType");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESValue)mocker.mockGetResult("lookupSessionType"));
	}

	public ESValue lookupDefaultDocument(String documentName)
			throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("lookupDefaultDocument");
		mocker.mockRecordMethodParameter("lookupDefaultDocument", 0, documentName);
		
		Exception e = mocker.mockGetException("lookupDefaultDocument");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESValue)mocker.mockGetResult("lookupDefaultDocument"));
	}

	public IEcmascriptEvent newEventInstance(EventDefinition eventDef,
			IEcmascriptType process) throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("newEventInstance");
		mocker.mockRecordMethodParameter("newEventInstance", 0, eventDef);
		mocker.mockRecordMethodParameter("newEventInstance", 1, process);

		Exception e = mocker.mockGetException("newEventInstance");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((IEcmascriptEvent)mocker.mockGetResult("newEventInstance"));
	}

	public ProcessDefinition getInitialProcess() {
		mocker.mockBeginParameterSet("getInitialProcess");
		
		return ((ProcessDefinition)mocker.mockGetResult("getInitialProcess"));
	}

	public IObjectProfiler getObjectProfiler() {
		mocker.mockBeginParameterSet("getObjectProfiler");
		
		return ((IObjectProfiler)mocker.mockGetResult("getObjectProfiler"));
	}

	/**
	 * The two overloads differ in recorded arity: this one logs two parameters, the one-argument
	 * form logs only position 0.
	 */
	public TypeDefinition lookupProcess(String strActProcName,
			ProcessDefinition currentProcess) {
		
		mocker.mockBeginParameterSet("lookupProcess");
		mocker.mockRecordMethodParameter("lookupProcess", 0, strActProcName);
		mocker.mockRecordMethodParameter("lookupProcess", 1, currentProcess);
		
		return ((TypeDefinition)mocker.mockGetResult("lookupProcess"));
	}

	public TypeDefinition lookupProcess(String strActProcName) {
		mocker.mockBeginParameterSet("lookupProcess");
		mocker.mockRecordMethodParameter("lookupProcess", 0, strActProcName);
		
		return ((TypeDefinition)mocker.mockGetResult("lookupProcess"));
	}

	public TypeDefinition lookupObject(String typeName,
			ObjectDefinition currentObject) {
		
		mocker.mockBeginParameterSet("lookupObject");
		mocker.mockRecordMethodParameter("lookupObject", 0, typeName);
		mocker.mockRecordMethodParameter("lookupObject", 1, currentObject);
		
		return ((TypeDefinition)mocker.mockGetResult("lookupObject"));
	}

	public TypeDefinition lookupScopedType(String typeName,
			ObjectDefinition currentObject) {
		
		mocker.mockBeginParameterSet("lookupScopedType");
		mocker.mockRecordMethodParameter("lookupScopedType", 0, typeName);
		mocker.mockRecordMethodParameter("lookupScopedType", 1, currentObject);
		
		return ((TypeDefinition)mocker.mockGetResult("lookupScopedType"));
	}

	public XMLObjectDefinition lookupXMLObject(String strObjName,
			XMLObjectDefinition currentObjDef) {
		
		mocker.mockBeginParameterSet("lookupXMLObject");
		mocker.mockRecordMethodParameter("lookupXMLObject", 0, strObjName);
		mocker.mockRecordMethodParameter("lookupXMLObject", 1, currentObjDef);
		
		return ((XMLObjectDefinition)mocker.mockGetResult("lookupXMLObject"));
	}

	/**
	 * All three arguments are recorded in declaration order, positions 0 to 2, before the stored
	 * exception is checked.
	 */
	public IEcmascriptEvent newClientEventInstance(IClientInterfaceEvent clientEvtDef, IEcmascriptType sourceProcess, IEcmascriptProcess ownerProcess)
			throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("newClientEventInstance");
		mocker.mockRecordMethodParameter("newClientEventInstance", 0, clientEvtDef);
		mocker.mockRecordMethodParameter("newClientEventInstance", 1, sourceProcess);
		mocker.mockRecordMethodParameter("newClientEventInstance", 2, ownerProcess);
		
		Exception e = mocker.mockGetException("newClientEventInstance");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((IEcmascriptEvent)mocker.mockGetResult("newClientEventInstance"));
	}

	public LookAheadPrototype newLookAheadInstance(ProcessDefinition processDefinition, ESValue[] paramList)
			throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("newLookAheadInstance");
		mocker.mockRecordMethodParameter("newLookAheadInstance", 0, processDefinition);
		mocker.mockRecordMethodParameter("newLookAheadInstance", 1, paramList);
		
		Exception e = mocker.mockGetException("newLookAheadInstance");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((LookAheadPrototype)mocker.mockGetResult("newLookAheadInstance"));
	}

	public IEcmascriptType newBeanInstance(String beanName, ESValue[] paramTypes)
			throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("newBeanInstance");
		mocker.mockRecordMethodParameter("newBeanInstance", 0, beanName);
		mocker.mockRecordMethodParameter("newBeanInstance", 1, paramTypes);
		
		Exception e = mocker.mockGetException("newBeanInstance");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((IEcmascriptType)mocker.mockGetResult("newBeanInstance"));
	}

	public IClient getClientInterface() {
		mocker.mockBeginParameterSet("getClientInterface");
		
		return ((IClient)mocker.mockGetResult("getClientInterface"));
	}

	public void setClientInterface(IClient clientInterface) {
		mocker.mockBeginParameterSet("setClientInterface");
		mocker.mockRecordMethodParameter("setClientInterface", 0, clientInterface);
	}

	/**
	 * The SQLException is only logged so a test can find it in the history; it is not rethrown or
	 * wrapped.
	 */
	public void onDatabaseException(SQLException sqlE) {
		mocker.mockBeginParameterSet("onDatabaseException");
		mocker.mockRecordMethodParameter("onDatabaseException", 0, sqlE);
	}

	/**
	 * Warnings are handled like exceptions in onDatabaseException: logged at position 0 and
	 * otherwise dropped.
	 */
	public void onDatabaseWarning(SQLWarning sqlW) {
		mocker.mockBeginParameterSet("onDatabaseWarning");
		mocker.mockRecordMethodParameter("onDatabaseWarning", 0, sqlW);
	}

	public DateFormat getDateFormatter() {
		mocker.mockBeginParameterSet("getDateFormatter");
		
		return ((DateFormat)mocker.mockGetResult("getDateFormatter"));
	}

	/**
	 * Three overloads log under "newDate"; position 0 holds a Date, a String or the tick count, so
	 * the recorded type shows which overload was called, while all three return the one stored
	 * result.
	 */
	public ESValue newDate(Date javaDate) {
		mocker.mockBeginParameterSet("newDate");
		mocker.mockRecordMethodParameter("newDate", 0, javaDate);
		
		return ((ESValue)mocker.mockGetResult("newDate"));
	}

	public ESValue newDate(String dateTxt) {
		mocker.mockBeginParameterSet("newDate");
		mocker.mockRecordMethodParameter("newDate", 0, dateTxt);
		
		return ((ESValue)mocker.mockGetResult("newDate"));
	}

	public ESValue newDate(long dateTicks) {
		mocker.mockBeginParameterSet("newDate");
		mocker.mockRecordMethodParameter("newDate", 0, dateTicks);
		
		return ((ESValue)mocker.mockGetResult("newDate"));
	}

	public ESValue newDecimal(BigDecimal bigDec) {
		mocker.mockBeginParameterSet("newDecimal");
		mocker.mockRecordMethodParameter("newDecimal", 0, bigDec);
		
		return ((ESValue)mocker.mockGetResult("newDecimal"));
	}

	/**
	 * No argument is recorded, so only the opened call marks this invocation in the history; the
	 * stored exception check still applies.
	 */
	public ESObject newStringList() throws EcmaScriptException {
		mocker.mockBeginParameterSet("newStringList");
		
		Exception e = mocker.mockGetException("newStringList");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESObject)mocker.mockGetResult("newStringList"));
	}

	public ESObject newOperationStatus() throws EcmaScriptException {
		mocker.mockBeginParameterSet("newOperationStatus");
		
		Exception e = mocker.mockGetException("newOperationStatus");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESObject)mocker.mockGetResult("newOperationStatus"));
	}

	public ESObject newInteractiveProcessRequest() throws EcmaScriptException {
		mocker.mockBeginParameterSet("newInteractiveProcessRequest");
		
		Exception e = mocker.mockGetException("newInteractiveProcessRequest");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESObject)mocker.mockGetResult("newInteractiveProcessRequest"));
	}

	public ESObject newInteractiveProcessResponse()
			throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("newInteractiveProcessResponse");
		
		Exception e = mocker.mockGetException("newInteractiveProcessResponse");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESObject)mocker.mockGetResult("newInteractiveProcessResponse"));
	}

	public ESObject newGTList() throws EcmaScriptException {
		mocker.mockBeginParameterSet("newGTList");
		
		Exception e = mocker.mockGetException("newGTList");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESObject)mocker.mockGetResult("newGTList"));
	}

	public ESValue newGTAgent() throws EcmaScriptException {
		mocker.mockBeginParameterSet("newGTAgent");
		
		Exception e = mocker.mockGetException("newGTAgent");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESValue)mocker.mockGetResult("newGTAgent"));
	}

	public ESValue newGTGroup() throws EcmaScriptException {
		mocker.mockBeginParameterSet("newGTGroup");
		
		Exception e = mocker.mockGetException("newGTGroup");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESValue)mocker.mockGetResult("newGTGroup"));
	}

	public ESValue newBlob(Blob blob) throws EcmaScriptException {
		mocker.mockBeginParameterSet("newBlob");
		mocker.mockRecordMethodParameter("newBlob", 0, blob);
		
		Exception e = mocker.mockGetException("newBlob");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESValue)mocker.mockGetResult("newBlob"));
	}

	/**
	 * Unlike newBlob, this method declares no EcmaScriptException, so an exception stored under
	 * "newClob" is never consulted.
	 */
	public ESValue newClob(Clob clob) {
		mocker.mockBeginParameterSet("newClob");
		mocker.mockRecordMethodParameter("newClob", 0, clob);
		
		return ((ESValue)mocker.mockGetResult("newClob"));
	}

	/**
	 * The list is logged as a single parameter at position 0, not element by element.
	 */
	public ESValue newArray(List objList) {
		mocker.mockBeginParameterSet("newArray");
		mocker.mockRecordMethodParameter("newArray", 0, objList);
		
		return ((ESValue)mocker.mockGetResult("newArray"));
	}

	public ESValue newIntegerHolder(int intVal) {
		mocker.mockBeginParameterSet("newIntegerHolder");
		mocker.mockRecordMethodParameter("newIntegerHolder", 0, intVal);
		
		return ((ESValue)mocker.mockGetResult("newIntegerHolder"));
	}

	public ESValue newFloatHolder(double floatVal) {
		mocker.mockBeginParameterSet("newFloatHolder");
		// floatVal is wrapped in a Double before recording, so a test checking parameter 0
		// compares against a Double: a call with 2.5 is logged as Double 2.5.
		mocker.mockRecordMethodParameter("newFloatHolder", 0, new Double(floatVal));
		
		return ((ESValue)mocker.mockGetResult("newFloatHolder"));
	}

	/**
	 * The expression text is never parsed; a test sees it in the history and gets back the stored
	 * ESValue or the stored EcmaScriptException.
	 */
	public ESValue evaluateExpression(String expression)
			throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("evaluateExpression");
		mocker.mockRecordMethodParameter("evaluateExpression", 0, expression);
		
		Exception e = mocker.mockGetException("evaluateExpression");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
		return ((ESValue)mocker.mockGetResult("evaluateExpression"));
	}

	/**
	 * The only void override that checks for a stored exception, as it is the only one declaring
	 * EcmaScriptException; with none stored it returns after logging.
	 */
	public void createVariable(String name, int throwExceptionFlag)
			throws EcmaScriptException {
		
		mocker.mockBeginParameterSet("createVariable");
		mocker.mockRecordMethodParameter("createVariable", 0, name);
		mocker.mockRecordMethodParameter("createVariable", 1, throwExceptionFlag);
		
		Exception e = mocker.mockGetException("createVariable");
		if (e != null && e instanceof EcmaScriptException) {
			throw (EcmaScriptException)e;
		}
	}

	public void setTheThisObject(TypeDefinitionPrototype theThisObject) {
		mocker.mockBeginParameterSet("setTheThisObject");
		mocker.mockRecordMethodParameter("setTheThisObject", 0, theThisObject);
	}

	public TypeDefinitionPrototype getTheThisObject() {
		mocker.mockBeginParameterSet("getTheThisObject");
		
		return ((TypeDefinitionPrototype)mocker.mockGetResult("getTheThisObject"));
	}

	public TypeDefinition findDefinitionInEventsPackage(String eventFileName) {
		mocker.mockBeginParameterSet("findDefinitionInEventsPackage");
		mocker.mockRecordMethodParameter("findDefinitionInEventsPackage", 0, eventFileName);
		
		return ((TypeDefinition)mocker.mockGetResult("findDefinitionInEventsPackage"));
	}

	public ESObject getSuperObject() {
		mocker.mockBeginParameterSet("getSuperObject");
		
		return ((ESObject)mocker.mockGetResult("getSuperObject"));
	}

	/**
	 * Does not affect getLineNumber, which keeps returning its stored Integer.
	 */
	public void setLineNumber(int lineNumber) {
		mocker.mockBeginParameterSet("setLineNumber");
		mocker.mockRecordMethodParameter("setLineNumber", 0, lineNumber);
	}

	public void updateModificationNumber() {
		mocker.mockBeginParameterSet("updateModificationNumber");
	}

	public IEcmascriptInterpreter getGtEvaluator() {
		mocker.mockBeginParameterSet("getGtEvaluator");
		
		return ((IEcmascriptInterpreter)mocker.mockGetResult("getGtEvaluator"));
	}

	/**
	 * Only logged; the mock triggers no heap marking.
	 */
	public void markHeap() {
		mocker.mockBeginParameterSet("markHeap");
	}

	/**
	 * Only logged; the mock starts no collection.
	 */
	public void performGc() {
		mocker.mockBeginParameterSet("performGc");
	}

	public void setTplContext(ITplContext tplContext) {
		mocker.mockBeginParameterSet("setTplContext");
		mocker.mockRecordMethodParameter("setTplContext", 0, tplContext);
	}

	public ITplContext getTplContext() {
		mocker.mockBeginParameterSet("getTplContext");
		
		return ((ITplContext)mocker.mockGetResult("getTplContext"));
	}

	/**
	 * Returns the stored GtEvaluator, not this; a test wanting the mock itself must store it as
	 * the result for "getImplementationType".
	 */
	public GtEvaluator getImplementationType() {
		mocker.mockBeginParameterSet("getImplementationType");
		
		return ((GtEvaluator)mocker.mockGetResult("getImplementationType"));
	}



	// BaseMockObject methods
	private final BaseMockObject mocker = new BaseMockObject();

	/**
	 * These methods expose the private mocker to tests; they forward directly and do not call
	 * mockBeginParameterSet, so they open no call set of their own.
	 */
	public String mockCheckMethodParameters(String call_name, int invocation, Object[] parameters) {
		return mocker.mockCheckMethodParameters( call_name, invocation, parameters );
	}
	
	public Object[] mockGetMethodParameters( String call_name, int invocation, StringBuffer msg ){
		return mocker.mockGetMethodParameters(call_name, invocation, msg );
	}
	
	/**
	 * The same lookup the overrides use, so a test can read back what an override would return for
	 * call_name.
	 */
	public Object mockGetResult(String call_name) {
		return mocker.mockGetResult( call_name );
	}
	
	public Exception mockGetException(String call_name) {
		return mocker.mockGetException( call_name );
	}
	
	/**
	 * Results are keyed by call name only, so mockSetResult("newDate", v) serves all three newDate
	 * overloads and both lookupProcess overloads share "lookupProcess".
	 */
	public void mockSetResult( String call_name, Object result_value) {
		mocker.mockSetResult( call_name, result_value );
	}
	
	/**
	 * A stored exception takes effect only if it is an EcmaScriptException and only for names
	 * whose override declares that exception; the other overrides never look it up.
	 */
	public void mockSetExceptionResult( String call_name, Exception exception_value) {
		mocker.mockSetExceptionResult( call_name, exception_value );
	}
	
	public void mockReset() {
		mocker.mockReset();
	}
	
	/**
	 * getEvaluator calls never appear in the history returned here, since that override bypasses
	 * mocker.
	 */
	public Vector mockGetCallHistory() {
		return mocker.mockGetCallHistory();
	}


}
