package com.norlabex.interactionManager.workRouter;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.services.processKernelInvocation.IProcessKernelInvoker;
import com.norlabex.services.processKernelInvocation.impl.ProcessKernelInvocationException;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes work by invoking the verb invoker process through the process kernel and reading the
 * destination from the map it returns.
 */
public class WorkRouterImpl implements IWorkRouter {

	//The result map key to retrieve from when work routing completes.
	public static final String RESULT_MAP_TO_RETURN = "resultMapToReturn";
	// Path of the verb invoker process that handles the routing process flow.
	public static final String VERB_INVOKER_SERVICE_PATH = "FrameworkEVA.API.Processes.VerbInvokerService";
	/**
	 * This key and the verb key below are sent with every invocation, asking for the "route" verb
	 * on "WorkRouterED".
	 */
	public static final String ENT_DEF_KEY = "entityDefinitionName";
	public static final String ENT_DEF_NAME = "WorkRouterED"; //TODO: which we need to set on ED side. 
	
	public static final String VERB_NAME_KEY = "verbName";
	public static final String VERB_NAME = "route";
	
	public static final String PROCESS_PARAM_MAP_KEY = "parameterMap";
	public static final String ROUTABLE_INTERACTION_PARAM_NAME = "routableInteraction";
	
	public static final String EXCEPTION_RESULT_KEY = "Exception";
	public static final String EXCEPTION_TYPE_KEY = "ExceptionType";

	
	//Map represent in-params to topLevel process (when accessed from single ProcessKernel)
	private static final Map <String, Object> processInputValues = 
		new HashMap<String, Object>();

	//These values are common to all work routing process evaluations so get set statically.
	static {
		// These entries are put once, when the class loads, into a map shared by every instance.
		// routeWork copies this map on each call and adds its own parameter map to the copy.
		processInputValues.put(ENT_DEF_KEY, ENT_DEF_NAME);
		processInputValues.put(VERB_NAME_KEY, VERB_NAME);
		
		// TODO: other properties that need to be passed e.g. contractName, versionNumber
	}
	
	///////////////////////////////////////////////////////////////
	///////////// Constants ///////////////////////////////////////
	///////////////////////////////////////////////////////////////
	//TODO: needs to acually be derived from the process itself.
	public static final String DESTINATION_RESULT_KEY = 
		"Destination";
	
	///////////////////////////////////////////////////////////////
	///////////// Instance Variables //////////////////////////////
	///////////////////////////////////////////////////////////////
    private final IProcessKernelInvoker processKernelInvoker;
    
	private ILog logger;
	
	
	///////////////////////////////////////////////////////////////
	///////////// Constructor /////////////////////////////////////
	///////////////////////////////////////////////////////////////
	public WorkRouterImpl(IProcessKernelInvoker processKernelInvoker) {
		// The invoker is required. routeWork calls it without a null check.
		this.processKernelInvoker = processKernelInvoker;	
	}
    ///////////////////////////////////////////////////////////////
	///////////// Business Methods ////////////////////////////////
	///////////////////////////////////////////////////////////////
	
	public String routeWork(RoutableInteraction routableInteraction) 
	   throws WorkRoutingException
	{
		
		//TODO: I need to add that parameters contractName and versionNumber if we are expecting
		//multiple processes to route work.
		
		// The complete set of parameters to be used for this invocation.
		final Map <String, Object> processParameterMap = 
			new HashMap<String, Object>();
		
		// Setup the parameters to be sent to the process as a map.
		processParameterMap.put(ROUTABLE_INTERACTION_PARAM_NAME, routableInteraction);

		//Add parameterMap to a per-call copy of the processInputValues map
		final Map<String, Object> invocationInputValues = new HashMap<String, Object>(processInputValues);
		invocationInputValues.put(PROCESS_PARAM_MAP_KEY, processParameterMap);
		
		// Both invoker failures are logged when a logger is set, then rethrown as
		// WorkRoutingException with the exception's simple class name as the type.
		final Map<String, Object> resultMap; 
    	try {
    		// The process must put a HashMap under RESULT_MAP_TO_RETURN. A missing entry gives a
    		// NullPointerException at the containsKey below.
    		resultMap = this.processKernelInvoker.invokeProcess(
    				routableInteraction.getSource(),//source of work address used as evaluator. 
    				WorkRouterImpl.VERB_INVOKER_SERVICE_PATH, // static ref to the WorkRouter process/model.
    				invocationInputValues);
    		
    	} catch (IllegalArgumentException illegalArgumentException) {
    		// The logger is optional, because setLogger may never have been called.
    		if (logger != null) {
    			logger.asError(illegalArgumentException);
    		}
			throw new WorkRoutingException(illegalArgumentException.getMessage(), "IllegalArgumentException");
		} catch (ProcessKernelInvocationException processKernelInvocationException) {
			if (logger != null) {
				logger.asError(processKernelInvocationException);
			}
			throw new WorkRoutingException(processKernelInvocationException.getMessage(), "ProcessKernelInvocationException");
		}
    	
    	// Determine whether there was an exception thrown in the process invocation.
    	final HashMap resultMapToReturn = (HashMap)resultMap.get(RESULT_MAP_TO_RETURN);
    	// An "Exception" entry means the process itself failed. Its message and ExceptionType
    	// values must be Strings, since they are cast before the WorkRoutingException is built.
    	if (resultMapToReturn.containsKey(EXCEPTION_RESULT_KEY)) {
    		// There was an exception in the evaluation of the routing process.
    		final String exceptionMessage = (String) resultMapToReturn.get(EXCEPTION_RESULT_KEY);
    		final String exceptionType = (String) resultMapToReturn.get(EXCEPTION_TYPE_KEY);
    		throw new WorkRoutingException(exceptionMessage, exceptionType);
    	}
    	
    	//Get routing decision from routing process.
    	final String result = (String) resultMapToReturn.get(DESTINATION_RESULT_KEY);
    	
		// Null when the process returned neither an exception nor a Destination entry.
		return result;
	}

	
    ///////////////////////////////////////////////////////////////
	///////////// Getters & Setters ///////////////////////////////
	///////////////////////////////////////////////////////////////
	public void setLogger(ILog log) {
		this.logger = log;
	}



}
