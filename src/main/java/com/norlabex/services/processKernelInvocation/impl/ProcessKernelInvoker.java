/*
 * Runs either one procedure of a named type definition or a whole named process inside a kernel
 * session from the default factory. Java arguments are converted to script values first, and
 * results are converted back to Java objects. Each call saves the thread's SessionData and
 * installs a fresh one; closing the kernel session restores the saved data. The kernelSession,
 * originalSessionData and statelessEventHandler fields carry state between these steps, so calls
 * on one instance must not overlap. A debugger interface is attached only when DebuggerUtil
 * reports a debugger, and it is removed when the call ends.
 */
package com.norlabex.services.processKernelInvocation.impl;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ProcedureCall;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.IUniversalControllerDebugger;
import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.session.SessionData;
import com.norlabex.j2ee.comms.StatelessDebuggerInterface;
import com.norlabex.j2ee.comms.StatelessEventHandler;
import com.norlabex.pk.comms.workflow.ProcessEngineValues;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.nav.KernelSession;
import com.norlabex.pk.nav.KernelSessionFactory;
import com.norlabex.pk.nav.ProcedureCallNodeReference;
import com.norlabex.pk.nav.ProcessTreeManipulator;
import com.norlabex.services.processKernelInvocation.IProcessKernelInvoker;
import com.norlabex.services.processKernelInvocation.util.ESValueFactory;
import com.norlabex.systemProperties.SystemProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for invoking procedure and processes in the process Kernel.
 */

public class ProcessKernelInvoker implements IProcessKernelInvoker
{
	/**
	 * The caller's session id is stored under this key in the client runtime parameters passed to
	 * kernel session init.
	 */
	private static final String              SESSION_ID_KEY            = "SESSION_ID";
	private static final String              INITIALISATION_USER_NAME  = "SystemUser";
	/**
	 * Created only when a debugger is attached; detachDebugger acts only when it is set.
	 */
	private IUniversalControllerDebugger     statelessEventHandler;
	/**
	 * Holds the thread's SessionData between resetSessionData and the matching restoreSessionData.
	 */
	private SessionData                      originalSessionData;
	/**
	 * Replaced by createKernelSession on each call; every later step of that call works on this
	 * session.
	 */
	protected IKernelSession                 kernelSession;

	/**
	 * Steps run in order: save session data, build the session (getGtEvaluator), attach the
	 * debugger, look up the type, switch to the kernel's own SessionData, convert the arguments,
	 * then call the procedure.
	 */
	public Object invokeProcedure( String sessionId, String objectDefinitionName, String procedureName, Object[] procedureParameters ) throws ProcessKernelInvocationException,
	                                                                                                                           NoSuchMethodException
	{

		resetSessionData();
		
		ESValue[] values;
		ESValue result = ESNull.theNull;

		// Sets kernelSession, so it must come before attachDebugger and every other use of the
		// field.
		IEcmascriptInterpreter gtEvaluator = getGtEvaluator( sessionId );
		attachDebugger();

		try {
			ESObject objectDefinition = getObjectDefintion( gtEvaluator, objectDefinitionName );
			Evaluator evaluator = kernelSession.getInterpreter().getEvaluator();
			// Replaces the fresh SessionData from resetSessionData with the kernel session's data
			// while the procedure runs.
			SessionData.setSessionData( kernelSession.getSessionData() );
			values = getProcedureParameters( procedureParameters, evaluator );
			result = invokeProcedureImpl( objectDefinition, gtEvaluator, procedureName, values );

		} finally {

			// Runs on failure too, so the JDBC connections are closed and the saved session data
			// is restored even if lookup, conversion or the call throws.
			closeSession( (IKernelSession) gtEvaluator.getKernelSession() );
			detachDebugger();
		}
		// doIndirectCall may return null; the result is then null rather than a converted value.
		if( result != null ) {
			return result.toJavaObject();
		} else
			return null;
	}

	public Map<String, Object> invokeProcess( String sessionId, String processToRun, Map<String, Object> processParameters ) throws ProcessKernelInvocationException,
	                                                                                                                        IllegalArgumentException {
		resetSessionData();

		// Closing the session and restoring data happen in invokeProcessImpl's finally block, or
		// here if parameter conversion fails.
		createKernelSession( sessionId );
		// The session's evaluator is needed to convert the input map into script values.
		Evaluator evaluator = kernelSession.getInterpreter().getEvaluator();

		attachDebugger();
		ProcessEngineValues inputValues = null;
		try {
			inputValues = getProcessParameters( processParameters, evaluator );
		} finally {
			// getProcessParameters never returns null, so null here means it threw.
			if( inputValues == null ) {
				closeSession( kernelSession );
				detachDebugger();
			}
		}

		return invokeProcessImpl( processToRun, inputValues );
	}

	/**
	 * Calls the named procedure on the given object definition.
	 */
	protected ESValue invokeProcedureImpl( ESObject objectDefintion, IEcmascriptInterpreter gtEvaluator, String procedureName, ESValue[] procedureParameters ) throws ProcessKernelInvocationException,
	                                                                                                                                                              NoSuchMethodException {
		// Script errors are wrapped; NoSuchMethodException passes through unchanged.
		try {
			return objectDefintion.doIndirectCall( gtEvaluator.getEvaluator(), objectDefintion, procedureName, procedureParameters );
		} catch( EcmaScriptException ecmaException ) {
			throw new ProcessKernelInvocationException( "Error invoking procedure.", ecmaException );
		}
	}

	/**
	 * Runs the given process in batch mode and returns its final results.
	 */
	protected Map<String, Object> invokeProcessImpl( String processToRun, IProcessEngineValues inputValues )
	                                                 throws IllegalArgumentException {
		try {
		// The check sits inside the try, so an unknown process name still closes the session and
		// detaches the debugger.
		if( !isProcessValid( processToRun ) ) {
			throw new IllegalArgumentException( "Cannot locate processToRun: [" + processToRun + "]" );
		}
		kernelSession.reActivateInitialProcess( processToRun, inputValues );
		// In batch mode the process starts from the supplied inputs, and marshalResults reads its
		// final results once start returns.
		kernelSession.setBatch( true );
		kernelSession.start();

			return marshalResults();
		} finally {

			closeSession( kernelSession );
			detachDebugger();
		}
	}
	
	protected void resetSessionData()
	{
		// Must be paired with restoreSessionData; a second call before restoring overwrites the
		// saved data.
		originalSessionData = SessionData.getSessionData();
		SessionData.setSessionData( new SessionData() );
	}

	protected void restoreSessionData()
	{
		//put back the data we found at the beginning of the process
		if( originalSessionData == null ) {
			// nothing saved, start over with fresh session data
			SessionData.setSessionData( new SessionData() );
		} else {
			SessionData.setSessionData( originalSessionData );
			// Cleared so that a repeated restore installs fresh data instead of reinstating the
			// same saved object.
			originalSessionData = null;
		}
	}
	
	/**
	 * The parameter shadows the field; callers pass the session to close. Session data is restored
	 * last, after the connections are closed and the session is reset.
	 */
	private void closeSession( IKernelSession kernelSession )
	{
		kernelSession.closeJdbcConnections();
		kernelSession.reset();
		restoreSessionData();
	}


	private ProcessEngineValues getProcessParameters( Map<String, Object> parameters, Evaluator evaluator )
	                                                 throws ProcessKernelInvocationException {
		ProcessEngineValues params = new ProcessEngineValues();
		try {
			// Entries are converted one by one; the first failure aborts the whole conversion as a
			// ProcessKernelInvocationException, and an empty map gives empty values.
			for( Map.Entry<String, Object> entry: parameters.entrySet() ) {
				ESValue esValue = ESValueFactory.createESValue( entry.getValue(), evaluator );
				params.addValue( entry.getKey(), esValue );
			}
			return params;
		} catch( EcmaScriptException ecmaException ) {

			throw new ProcessKernelInvocationException( ecmaException );
		}
	}

	private ESValue[] getProcedureParameters( Object[] parameters, Evaluator evaluator )
	                                         throws ProcessKernelInvocationException {
		// The array keeps the argument order; zero arguments give an empty array.
		ESValue[] values = new ESValue[parameters.length];
		try {
			for( int i = 0; i < parameters.length; i++ ) {
				values[i] = ESValueFactory.createESValue( parameters[i], evaluator );
			}
			return values;
		} catch( EcmaScriptException ecmaException ) {
			throw new ProcessKernelInvocationException( "Error getting procedure parameters.", ecmaException );
		}
	}
	
	private boolean isProcessValid( String processToRun )
	{
		ILocator locator = Locator.getInstance();
		Object qualifiedObject = locator.findQualifiedObject( processToRun );
		// True only when the name resolves to a ProcessDefinition; a null lookup fails the
		// instanceof test anyway.
		return ((qualifiedObject != null) && (qualifiedObject instanceof ProcessDefinition));
	}

	/**
	 * @return Map of results
	 */
	private Map<String, Object> marshalResults()
	{
		// Values and result fields are paired by index: with values [v0, v1] and fields named "a"
		// and "b" the map is {a=v0, b=v1}. A repeated name keeps the later value, and null values
		// give an empty map.
		Map<String, Object> theMap = new HashMap<String, Object>();
		ESValue[] esResults = kernelSession.getFinalResultValues();
		Result[] resultFields = kernelSession.getFinalResults();
		if( esResults != null ) {
			for( int i = 0; i < esResults.length; i++ ) {
				theMap.put( resultFields[i].getName(), esResults[i].toJavaObject() );
			}
		}
		return theMap;
	}

	/**
	 * Creates the kernel session and sets up a procedure call node as the branching node.
	 */
	protected IEcmascriptInterpreter getGtEvaluator( String sessionId ) {
		// The initial process is cleared, and a branching node wrapping an empty ProcedureCall is
		// installed, so the session is used for a single procedure call.
		createKernelSession( sessionId );
		((KernelSession) kernelSession).setInitialProcess( null );
		IEcmascriptInterpreter gtEvaluator = ((KernelSession) kernelSession).getGtEvaluator();
		ProcedureCallNodeReference procedureCallNodeReference = new ProcedureCallNodeReference( new ProcedureCall(), null, gtEvaluator );
		ProcessTreeManipulator.setBranchingNode( (KernelSession) kernelSession, procedureCallNodeReference );
		return gtEvaluator;
	}

	private void createKernelSession( String sessionId ) {
		KernelSessionFactory factory = KernelSessionFactory.getDefault();
		// The factory supplies the session for this id, and init runs straight after on the newly
		// set field.
		kernelSession = factory.getInstance( sessionId );
		initialiseSession( sessionId );
	}

	private void initialiseSession( String sessionId )
	{
		ProcEngEJBInitVals.KernelSessInitVals initVals = setupInitialisationValues( sessionId );
		// The kernel release comes from the "kernel.releases.default" system property.
		kernelSession.init( initVals, sessionId, SystemProperties.getValue( "kernel.releases.default" ), new FakeSessionContext() );

	}


	private ProcEngEJBInitVals.KernelSessInitVals setupInitialisationValues( String sessionId ) {
		ProcEngEJBInitVals.KernelSessInitVals initialisationValue = new ProcEngEJBInitVals.KernelSessInitVals();

		initialisationValue.username = INITIALISATION_USER_NAME;
		initialisationValue.clientRuntimeParams = new HashMap<>();
		initialisationValue.clientRuntimeParams.put( SESSION_ID_KEY, sessionId );

		return initialisationValue;
	}

	/**
	 * Looks up the session object for the named type definition.
	 */
	protected ESObject getObjectDefintion( IEcmascriptInterpreter gtEvaluator, String interfaceTypeName ) throws ProcessKernelInvocationException, IllegalArgumentException {
		// An unknown type name fails with IllegalArgumentException before the evaluator is
		// touched.
		TypeDefinition typeDefinition = Locator.getInstance().findQualifiedTypeDefinition( interfaceTypeName );
		if( typeDefinition == null ) {
			throw new IllegalArgumentException( "An entityDefinition was not found matching Entity " + "Definition name: " + interfaceTypeName );
		}

		try {
			// The session object found for the type definition is cast to ESObject so the
			// procedure can be called on it.
			return (ESObject) gtEvaluator.lookupSessionType( typeDefinition );
		} catch( EcmaScriptException ecmaException ) {
			throw new ProcessKernelInvocationException( "Error getting object definition.", ecmaException );
		}
	}

	private void attachDebugger() {
		if( DebuggerUtil.getInstance().isAttached() ) {
			statelessEventHandler = new StatelessEventHandler();
			IDebuggerInterface statelessDebuggerInterface = new StatelessDebuggerInterface( statelessEventHandler );
			kernelSession.setDebuggerInterface( statelessDebuggerInterface );
			// The kernel session takes the event handler's session id, replacing the caller's id.
			kernelSession.setSessionID( statelessEventHandler.getSessionID() );
		}
	}

	private void detachDebugger() {
		// Does nothing unless a handler has been created by this instance.
		if( statelessEventHandler != null ) {
			statelessEventHandler.clear();
			kernelSession.setDebuggerInterface( null );
		}
	}

}
