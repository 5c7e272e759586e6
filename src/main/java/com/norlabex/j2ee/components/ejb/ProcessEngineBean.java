package com.norlabex.j2ee.components.ejb;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.client.soap.SapMessage;
import com.norlabex.common.comms.IProcessEngineValueHolder;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.StringProcessEngineValuesHolder;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.comms.testSuite.ITestCallback;
import com.norlabex.common.comms.testSuite.TestFailure;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.sap.SapEvent;
import com.norlabex.pk.bpd.soap.SoapEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.soap.SoapProcessPrototype;
import com.norlabex.pk.nav.AsynchronousProcessing;
import com.norlabex.pk.nav.ESValueDecoderWrapper;
import com.norlabex.pk.nav.ESValueEventsWrapper;
import com.norlabex.pk.nav.KernelSession;
import com.norlabex.pk.nav.StringProcessEngineParams;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.SessionContext;

/**
 * Session bean body that runs processes in one IKernelSession per bean instance; every public
 * entry point ends by closing the session's JDBC connections.
 */
public class ProcessEngineBean
{

   /**
    * Stores the bean context for this EJB. This can be used to ask the EJB container for runtime attributes such as
    * checking the current transaction status.
    */
   private SessionContext sessionContext;

   /**
    * An instance of a class that implements the interface for initialising, and running processes within the GTX7
    * kernel.
    */
	protected IKernelSession kernelSession;

	/**
	 * Create method required by the EJB Spec.
	 * 
	 * @throws CreateException	if the container failed to create an instance of this EJB.
	 */
	public void ejbCreate() throws CreateException
	{
        // Each bean instance gets its own kernel session, which setKernelSession can replace.
        kernelSession = new KernelSession();
	}

	/**
	 * Remove method required by the EJB Spec.
	 */
	public void ejbRemove()
	{
	}

    /**
     * A method that allows the client to pass in a application initialisation object. This is used to configure the
     * GTX7 kernel session.
     *
     * @param initialValues A class containing prepared values to initialise the GTX7 kernel within this session.
     * @param sessionID the ID of the session
     * @param release the release to initialise the session for
     */
    public void initialise(ProcEngEJBInitVals.KernelSessInitVals initialValues, String sessionID, String release)
    {
        kernelSession.init(initialValues, sessionID, release, sessionContext);
    }

    /**
     * Does nothing here; subclasses may override it to feed in events once the kernel has been
     * started.
     */
    protected void feedAsyncEvents() {
	}

    /**
	 * start a batch session.
	 * 
	 * @param processToRun	the name of the process to run
	 * @param params	parameters to execute this process with
	 * @param username	username for authentication
	 * @param password	password for authentication
	 * @param releaseName			the upvm release to run the process in
	 * @return	the results of running this process.
	 * @throws RemoteException	If an invocation has failed.
	 */
   public IProcessEngineValues startBatchSession(String processToRun, String params, String username, String password, String releaseName)
      throws RemoteException
   {
      // The container may hand over a new SessionContext between calls, so it is passed on before
      // the kernel is used.
      kernelSession.setSessionContext(sessionContext);

      IProcessEngineValues paramValues = new StringProcessEngineParams(params, kernelSession.getInterpreter());

      return executeProcess(processToRun, paramValues, username, password,
            new StringProcessEngineValuesHolder(),releaseName);
   }

   /**
    * Starts an execution of a comma separated list of test processes. More than one process is run through
    * the TestRunner process, which is reloaded until all listed processes have run or no progress is made.
    * 
    * @param processNames			the comma separated names of the test processes to run
    * @param username				username for authentication
    * @param password				password for authentication
    * @param releaseName			the upvm release to run the process in
    * @param callback				a callback object (or null) for "continuous feeding in" of the test result
    * @return	the results of the executed test processes.
    * @throws RemoteException	If an invocation has failed.
    */
   public TestResults startTestSuiteSession(String processNames, String username, String password, String releaseName,
         ITestCallback callback)
      throws RemoteException
   {
	   
	  kernelSession.newTestResultsObject();
	  
	   
      TestResults results = kernelSession.getTestResultsObject();
      results.setCallback(callback);
      
      // The separator also eats trailing whitespace, so "A, B,C" gives the three names A, B and C.
      List<String> processList = Arrays.asList(processNames.split(",\\s*"));
      int numProcesses = processList.size();
      int processesRun = 0;
      
      final String testRunner = "GT.Runtime.Processes.TestRunner.TestRunner";
      // Only a label for errors and callbacks: TestRunner is always the process loaded below, even
      // for a single name.
      String process = processList.size() > 1 ? testRunner : processNames;
      
      ///////////// Check for duplicate entries.
      Set<String> s = new HashSet<String>(processList);
      ShipsLog.out.asDebug("Running "+numProcesses+" test processes");
      try {
         // A repeated name makes the set smaller than the list ("A,B,A" gives 2 against 3), and then
         // nothing is run.
         if (s.size()==processList.size())
         {
            int last = 0;
            while(processesRun<numProcesses)	{
        	 
                // Each pass hands TestRunner only the processes not yet run; with 3 names and 2 done,
                // subList(2,3) leaves the third.
                kernelSession.setTestProcessList(processList.subList(processesRun,numProcesses));
             
             
                // A TestRunner that cannot be loaded ends the loop; the JDBC connections are still
                // closed below.
                if (!kernelSession.reActivateInitialProcess(testRunner,null)) {
               	 results.setErrorString("Failed to load Test Suite : " + process);
               	 break;
                } 
             
                kernelSession.reinit(username, password, sessionContext, releaseName);
                kernelSession.start();
                feedAsyncEvents();
                // Overwritten on every pass, so only the last run's result error remains.
                results.setErrorString(kernelSession.getResultError());

                // A session still active after start() did not terminate, so the run is reported as
                // blocked.
                if (kernelSession.isActive()) {
              	  results.addError(process, new TestFailure(process,"Tests did not complete, process navigation blocked in ["+kernelSession.getProcessLocation()+"]") );
                    if (null !=  callback) {
                  		callback.onTestCompleted(results,process);
                    }	
                }
                processesRun = results.getTotalNumberOfTestProcesses();			// includes current process "TestRunner"
                // Example: TestRunner plus two tests recorded gives a total of 3, which counts as 2
                // processes run.
                if (results.isTestProcess(testRunner)) processesRun--;
                ShipsLog.out.asDebug("processesRun: "+processesRun+"   numProcesses: "+numProcesses);
             
                // no progress since the last run: stop
           	 if (last==processesRun) {
              	  results.addError(process, new TestFailure(process,"Tests did not complete, process navigation halted in ["+kernelSession.getProcessLocation()+"]") );
                    if (null !=  callback) {
                  		callback.onTestCompleted(results,process);
                    }	
           		 break;
           	 }
        				     
                last = processesRun;
        	 
            }
	   
         } else {
       	  results.addError(process, new TestFailure(process,"Tests not started due to duplicate entries in the list of processes to run") );
         }
      
      } finally {
         // Reached on every path, including the duplicate case, a failed load and a kernel that
         // throws.
         kernelSession.closeJdbcConnections();
      }
      return results;
   }

   /**
    * onMessage method required because a soap message can now be seen as a message to augment the functionality of
    * the processengine. The onMessage method implemented here can be used to invoke processes if the GTX7 
    * instance deployed is 'SOAP-enabled'.
    *
    * @param soapMessage  A GTX7 SOAP or SAP message.
    * @return An reply to the SOAP message containing any relevant SOAP fault details, or null if the
    *     initial process is not a SOAP process.
    * @throws RemoteException	If an invocation has failed.
    */
   public ISoapMessageResponse onSoapMessage(ISoapMessage soapMessage)
      throws RemoteException
   {
	   
      ISoapMessageResponse res = null;

      kernelSession.setSessionContext(sessionContext);

      try {
         // The kernel is started and the service request opened before it is known whether the
         // initial process handles SOAP; both are closed below in either case.
         kernelSession.start();
         kernelSession.beginServiceRequest();

         IEcmascriptProcess initialProcess = kernelSession.getInitialProcess();
         // Any other initial process leaves res null, and null is returned.
         if(initialProcess instanceof SoapProcessPrototype) {

            IEventTranslator translator = (IEventTranslator)initialProcess;
            IEvent aEvent;

            if (soapMessage instanceof SapMessage) {
       		SapMessage thisMessage = (SapMessage) soapMessage;
       	    aEvent = new SapEvent(thisMessage.getTID(), thisMessage.getMessageBodyString(), thisMessage.getSapAction(), translator);
    	    
       	    // A SAP message gets a SAP-specific response object; getSoapMessageResponse below
       	    // returns whichever was just created.
       	    kernelSession.newSapMessageResponse();
    	    
       	} else {
       		aEvent = new SoapEvent(soapMessage.getSoapAction(), soapMessage.getEnvelopeString(), translator);
    		
       	    kernelSession.newSoapMessageResponse();
       	}
       	res = kernelSession.getSoapMessageResponse();
       	res.setFaultActor("SERVER");
    	
         	//return result, running within our own exception handler.
           String soapErrorMessage;

           // Throwable is caught so that endServiceRequest and closeJdbcConnections are still
           // reached.
           try {
               kernelSession.handleEvent(aEvent);
               feedAsyncEvents();
               soapErrorMessage = kernelSession.getResultError();
           } catch (Throwable err) {
               err.printStackTrace();
               // The result error may well be null here; fall back to the exception message.
               soapErrorMessage = kernelSession.getResultError();
               if (soapErrorMessage == null) soapErrorMessage = err.getMessage();
           }

           // An error string already set on the response during handling takes precedence over this
           // one.
           if ((null != soapErrorMessage) && !res.hasErrorString()) {
               res.setErrorString(soapErrorMessage);
           }
         }

      } finally {
         // Also reached when the kernel throws outside the handler below.
         kernelSession.endServiceRequest();
         kernelSession.closeJdbcConnections();
      }
      return res;
   }

   /**
    * This method will be called by the container when the EJB is being allocated into this session context.
    *
    * @param sessionContext	The new SessionContext from the container.
    */
   public void setSessionContext(SessionContext sessionContext)
   {
      this.sessionContext = sessionContext;
   }

   /**
    * This is an accessor method, to obtain the SessionContext object
    * from the EJB container e.g. To risk-assess transaction status.
    *
    * @return sessionContext The SessionContext object for this ProcessEngine EJB.
    */
   protected SessionContext getSessionContext()
   {
      return sessionContext;
   }

   /**
    * Major-function method required by the ProcessEngine EJB's interface.
    * This method accepts the username and password so that the session can be
    * re-initialised for that user.
    *
    * @param processToRun The name of the process to kick-off
    * @param inValues Name value pairs which can be set up to be processed as initial ECMAScript variables in
    *                 the root machine of the hosted ecmascript process to execute.
    * @param userName The username to run against (semantics are application specific)
    * @param password The password of the user
    * @param outValues Holder for the name value pairs retrieved once the execution has finished, or null.
    * @param releaseName the release to run the process in
    * @return the 'terminated' process's outgoing values, or null if outValues is null
    */
   public IProcessEngineValues executeProcess(String processToRun, IProcessEngineValues inValues, String userName,
                               String password, IProcessEngineValueHolder outValues, String releaseName)
         throws RemoteException
   {
      // The session is reinitialised for this user and release before the process is activated.
      kernelSession.reinit(userName, password, sessionContext, releaseName);

      checkBrokerJMSLink();
      
      try {
         // A process that cannot be loaded is not started; the caller gets the failure.
         if (!kernelSession.reActivateInitialProcess(processToRun, inValues)) {
            throw new RemoteException("Failed to load process : " + processToRun);
         }
         kernelSession.setBatch(true);
         kernelSession.start();
      
         feedAsyncEvents();

         IProcessEngineValues toValues = null;
         // With no holder, the process still runs and the session is still reset, but null is
         // returned.
         if (null != outValues) {
            /* Get the values of the result variables and - if there are any - push the values
             * into the value holder, and return them to the client
             */
            ESValue[] esResults = kernelSession.getFinalResultValues();
            Result[] resultFields = kernelSession.getFinalResults();
            if (esResults != null)
               for(int i = 0; i < esResults.length; i++)
               {
                  // Result names and values are matched by index, so both arrays must be the same
                  // length and order.
                  String valueName = resultFields[i].getName();
                  ESValue esVal = esResults[i];
                  outValues.addValue(valueName, esVal);
               }

            if (kernelSession.getResultError() != null) {
               outValues.setResultError(kernelSession.getResultError());
            }

            /* Convert the holder into the values object which gets sent to the client */
            toValues = outValues.toValues((GtEvaluator) kernelSession.getInterpreter());
         }
         return toValues;
      } finally {
         // Reset comes after the results are read out of the kernel, and also follows a process
         // that failed, so the pooled bean keeps no open JDBC connections or session state.
         kernelSession.reset ();
         kernelSession.closeJdbcConnections();
      }
   }

   /**
    * Does nothing here; subclasses may override it to check the broker link before a process
    * starts.
    */
   protected void checkBrokerJMSLink() {
   }

protected void setKernelSession(IKernelSession kernelSession) {
	this.kernelSession = kernelSession;
}

public Map<String, ESValue> executeAsyncProcess(String processToRun, String username,
		String password, String releaseName, Map<String, ESValue> fields) throws RemoteException {
    kernelSession.reinit(username, password, sessionContext, releaseName);
    AsynchronousProcessing state = new AsynchronousProcessing(); 
    // The asynchronous state must be installed before start() so that it collects the exception
    // and published events; the default state is restored afterwards.
    kernelSession.setProcessingTypeState(state);
    Map<String, ESValue> valueMap;
    try {
        checkBrokerJMSLink();
        
        kernelSession.reActivateAsyncProcess(processToRun, fields);
        kernelSession.setBatch(true);
        kernelSession.start();

        ESValue[] esResults = kernelSession.getFinalResultValues();
        Result[] resultFields = kernelSession.getFinalResults();
        valueMap = getMapFromResults(esResults, resultFields);
        // Put after the results, so a result named "ESValueAsyncException" is overwritten; the same
        // holds for "_ESValueEventsWrapper_" below.
        valueMap.put("ESValueAsyncException", state.getESValueAsyncException());
    } finally {
        // Also after a failed run, so no JDBC connection stays open and the asynchronous state is
        // not left installed for later calls on this bean.
        kernelSession.reset ();
        kernelSession.closeJdbcConnections();
        kernelSession.setDefaultProcessingTypeState();
    }
    loadPublishedEvents(valueMap, state.getEventList());
    return valueMap;
}

private void loadPublishedEvents(Map<String, ESValue> valueMap, List<IEvent> list) {
	valueMap.put("_ESValueEventsWrapper_", new ESValueEventsWrapper(list));
}

private Map<String, ESValue> getMapFromResults(ESValue[] esResults,
		Result[] resultFields) {
	Map<String, ESValue> valueMap = new HashMap<String, ESValue>();
	// An EcmaScriptException is only logged, and the entries added before it are returned.
	try {
		 // No result values gives an empty map rather than null.
		 if (esResults == null)
			 return valueMap;
         for(int i = 0; i < esResults.length; i++) {
             String valueName = resultFields[i].getName();
             ESValue esVal = esResults[i];
             valueMap.put(valueName, createWrapper(esVal));
         }
	} catch (EcmaScriptException e) {
		ShipsLog.out.asError("EcmaScriptException in executeAsyncProcess(...): " + e.toString());
	}
	return valueMap;
}

/**
 * Kept as a separate method so that subclasses can override how each result value is wrapped.
 */
protected ESValue createWrapper(ESValue esVal) throws EcmaScriptException {
	return ESValueDecoderWrapper.createWrapper(esVal);
}
   
}
