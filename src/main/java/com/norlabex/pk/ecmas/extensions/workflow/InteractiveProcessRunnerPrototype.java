package com.norlabex.pk.ecmas.extensions.workflow;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.InteractiveProcessRunner;
import com.norlabex.common.bpd.base.ObjectField;
import com.norlabex.common.bpd.base.Parameter;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessRunner;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.util.InteractiveProcessSoapConstants;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.GtSOAPParser;
import com.norlabex.pk.ecmas.extensions.ProcessRunnerPrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.nav.KernelSession;
import com.norlabex.workflow.common.factories.SessionFieldFactory;
import com.norlabex.workflow.common.interfaces.IComplexSessionField;
import com.norlabex.workflow.common.interfaces.ISimpleSessionField;
import com.norlabex.workflow.common.interfaces.IWorkflowMessage;
import com.norlabex.workflow.common.interfaces.SessionField;

import java.util.HashMap;

/**
 * Javascript interface for an InteractiveProcessRunner. Interactive Process
 * Runners represent the Start node of a process and are responsible for
 * executing the start node processing items.
 */
public class InteractiveProcessRunnerPrototype
		extends ProcessRunnerPrototype
		implements InteractiveProcessSoapConstants
{
    ////
    // Data members

    /**
     * Holds the operation status code.
     */
    private int errorCode = 0;

    /**
     * Holds the operation status text.
     */
    private String description = "Success";

    /**
     * Name/value pairs pulled from the parent's inward data flows. An even index holds the target
     * field name as an ESString and the next index holds its value, so two flows give a length of
     * 4 laid out as name0, value0, name1, value1. It stays null when the child has no inward
     * flows.
     */
    private ESValue[] initialDataFlows = null;
	/**
	 * Set only once callConstructor has fetched a message. setResults adds result fields to its
	 * work data, and onExit submits it only when it is set.
	 */
	private GTWorkflowMessageObject gtWorkflowMessage;

	////
    // Constructors

	/**
	 * Prototype constructor.
	 * InteractiveProcessRunnerPrototype is created with references to its underlying
	 * type object, its parent, its symbol table, and an array of Ecmascript values
	 * representing its arguments.
	 * @param functionPrototype The prototype for functions.
	 * @param evaluator The current evaluator being used.
	 * @param arguments The arguments being passed to the constructor.
	 */
	public InteractiveProcessRunnerPrototype (InteractiveProcessRunnerConstructor constructor, ESObject functionPrototype, Evaluator evaluator, ESValue[] arguments)
			throws EcmaScriptException
	{
		super(constructor, functionPrototype, evaluator, arguments);
	}

	/**
	 * Constructor for the Prototype. This is required for proper functioning of
	 * the derived TypeDefinitionPrototypes.
	 * @param functionPrototype The prototype for functions.
	 * @param evaluator The current evaluator being used.
	 */
	public InteractiveProcessRunnerPrototype (ESObject functionPrototype, Evaluator evaluator)
	{
		super(functionPrototype, evaluator);
	}

	/**
	 * Gets the InteractiveProcessRunner associated with this prototype.
	 * @return The InteractiveProcessRunner associated with this Prototype.
	 */
	public final InteractiveProcessRunner getInteractiveProcessRunner()
	{
		return (InteractiveProcessRunner) getTypeDefinition();
	}

	////
    // ProcessDefinition Prototype implementation

	/**
	 * Called on construction of the Process. Overridden to fetch the workflow
	 * message and set up the interactive request and response before construction.
	 */
	protected void callConstructor()
			throws EcmaScriptException
	{
		// Order matters: resolve a workflow client, then a message, then the toRun process and its
		// parameters, and only then run the base constructor. Each failure writes a code and text
		// to the "status" property and returns without calling super.callConstructor, so the
		// process body does not run. The codes used here are 9 and 13 for login, 1 and 2 for the
		// client, 10 and 3 for the message, 8 for no work, 5 for no toRun, 12 for no start node, 6
		// for an unknown process and 11 for SOAP parsing.
		ESValue workflowClient = getProperty("workflowClient", WORKFLOW_CLIENT_HASH_CODE);

		// If the workflow client is not explicitly set then use the current user's credentials.
		// The session needs to have the appropriate workflow access rights.

		if ((workflowClient == null) || (workflowClient instanceof ESNull) || (workflowClient instanceof ESUndefined))
		{
			try
			{
				// This returns null when there is no GtEvaluator, no KernelSession or no username,
				// and the null check below then reports code 1. Storing the client as a property
				// lets onExit submit through the same client.
				workflowClient = loginAsCurrentUser();
				putProperty("workflowClient", workflowClient, WORKFLOW_CLIENT_HASH_CODE);
			}
			catch (EcmaScriptException e)
			{
				this.errorCode = 9;
				this.description = "Failed to log into workflow as current user " + e.getMessage();
				setOperationStatus();

				// Do no more.
				return;
			}
			catch (NoSuchMethodException e)
			{
				this.errorCode = 13;
				this.description = "An error occured whilst logging into workflow as current user " + e.getMessage();
				setOperationStatus();

				// Do no more.
				return;
			}
		}

		// Only Java null can reach this check, because ESNull and undefined were replaced by the
		// login result above.
		if (workflowClient == null)
		{
			this.errorCode = 1;
			this.description = "Cannot interact with workflow: 'workflowClient' is null";
			setOperationStatus();

			// Do no more.
			return;
		}
		if (!(workflowClient instanceof GTWClientObject))
		{
			this.errorCode = 2;
			this.description = "Cannot interact with workflow: 'workflowClient' is not of type GTWClient";
			setOperationStatus();

			// Do no more.
			return;
		}
		GTWClientObject workflowClientObject = (GTWClientObject) workflowClient;

		ESValue messageID = getProperty("messageID", MESSAGE_ID_HASH_CODE);
		ESValue esWorkflowMessage = getProperty("workflowMessage", WORKFLOW_MESSAGE_HASH_CODE);
		// An explicit workflowMessage property wins. Otherwise the lookup order is a messageID of
		// 1 or more, then a sessionID, and failing both the next message, with the timeout
		// property passed as found.
		if ((esWorkflowMessage == null) || (esWorkflowMessage instanceof ESNull) || (esWorkflowMessage instanceof ESUndefined))
		{
			// Message IDs below 1 are treated as absent and fall through to the session or queue
			// lookup.
			if ((messageID != null) && !(messageID instanceof ESNull) && !(messageID instanceof ESUndefined) && !(messageID.doubleValue() < 1))
			{
				esWorkflowMessage = workflowClientObject.getWorkflowMessage(new ESValue[]{messageID});
			}
			else
			{
				ESValue sessionID = getProperty("sessionID", SESSION_ID_HASH_CODE);
				if ((sessionID != null) && !(sessionID instanceof ESNull) && !(sessionID instanceof ESUndefined))
				{
					// Allow the use of SessionID instead of MessageID.
					// Attempt to get the message based on the SessionID.

					esWorkflowMessage = getMessageUsingSessionID(workflowClientObject, sessionID);
				}
				else
				{
					ESValue timeout = getProperty("timeout", TIMEOUT_HASH_CODE);
					esWorkflowMessage = workflowClientObject.getNextWorkflowMessage(new ESValue[]{timeout});
				}
			}
		}

		// Null means the fetch produced nothing at all. Any other value that is not a message
		// reports code 3 instead.
		if (esWorkflowMessage == null)
		{
			this.errorCode = 10;
			this.description = "Cannot communicate with workflow kernel";
			setOperationStatus();

			// Do no more.
			return;
		}
		else if (!(esWorkflowMessage instanceof GTWorkflowMessageObject))
		{
			this.errorCode = 3;
			this.description = "Cannot get workflow message";
			setOperationStatus();

			// Do no more.
			return;
		}
		else
		{
			gtWorkflowMessage = (GTWorkflowMessageObject) esWorkflowMessage;
			IWorkflowMessage workflowMessage = gtWorkflowMessage.getWorkflowMessage();
			IComplexSessionField work = workflowMessage.getWork();
			if (work == null)
			{
				this.errorCode = 8;
				this.description = "Cannot process workflow message: no work data specified.";
				setOperationStatus();

				// Do no more.
				return;
			}
			ESValue esToRun = work.getPropertyIfAvailable("toRun", ProcessRunner.esIFtoRunHash);
			// An empty string counts as missing, the same as null or undefined.
			if ((esToRun == null) || (esToRun == ESNull.theNull) || (esToRun == ESUndefined.theUndefined) || (esToRun.toString().length() == 0))
			{
				this.errorCode = 5;
				this.description = "Cannot process workflow message: 'toRun' is not specified";
				setOperationStatus();

				// Do no more.
				return;
			}
			putProperty("toRun", esToRun, ProcessRunner.esIFtoRunHash);

			// Set up the Request and Response objects.
			ESObject interactiveProcessRequest = ((GtEvaluator)getEvaluator()).newInteractiveProcessRequest();
			ESObject interactiveProcessResponse = ((GtEvaluator)getEvaluator()).newInteractiveProcessResponse();
			interactiveProcessRequest.putProperty("process", esToRun, PROCESS_HASH_CODE);
			interactiveProcessResponse.putProperty("process", esToRun, PROCESS_HASH_CODE);
			// Checked before the parameter loop because addParameterToDataFlow adds entries to
			// this start node.
			if (this.processRunnerStartNode == null)
			{
				this.errorCode = 12;
				this.description = "Unable to determine Process Runner start node";
				setOperationStatus();

				// Do no more.
				return;
			}
			ProcessDefinition processToRun = this.processRunnerStartNode.getProcessToRun();
			if (processToRun == null)
			{
				this.errorCode = 6;
				this.description = "Cannot process workflow message: 'process' [" + esToRun.toString() + "] is not found";
				setOperationStatus();

				// Do no more.
				return;
			}
			// Each parameter is read from the work data under its own name. Object fields come as
			// complex session fields, which are written to SOAP with the message's session ID and
			// parsed back against the process definition; any parse exception aborts with code 11.
			// An object field without a complex value stays ESNull. Simple fields are converted to
			// ESValues and a missing one becomes undefined, so every parameter gets a data flow
			// entry.
			Parameter[] parameters = processToRun.getParameters();
			for (int i = 0; i < parameters.length; i++)
			{
				String parameterName = parameters[i].getName();
				int fieldIndex  = parameters[i].getIndex();
				FieldDefinition fd = processToRun.getInstanceFields().getField(fieldIndex);
				ESValue parameter = ESNull.theNull;
				if(fd instanceof ObjectField) {
					ESValue gtObject = work.getPropertyIfAvailable(parameterName, parameterName.hashCode());
					if (gtObject != null && gtObject instanceof IComplexSessionField)
					{
						IComplexSessionField csfGtObject = (IComplexSessionField)gtObject;
						String soap = csfGtObject.toXML(parameterName,true,workflowMessage.getSessionId());
						GtSOAPParser soapParser = (GtSOAPParser)((GtEvaluator)getEvaluator()).getSoapParser();
						try {
							parameter = soapParser.fromSoap(soap, processToRun);
						} catch (Exception ex) {
							this.errorCode = 11;
							this.description = "Exception during SOAP parsing of parameter [" + parameterName + "]";
							setOperationStatus();
							//Do no more
							return;
						}
					}
				} else {
					parameter = work.getPropertyIfAvailable(parameterName,parameterName.hashCode());
					if(parameter instanceof ISimpleSessionField) {
						parameter = ((ISimpleSessionField)parameter).toESValue(this.getEvaluator());
					} else if(parameter == null) {
						parameter = ESUndefined.theUndefined;
					}
				}
				interactiveProcessRequest = addParameterToDataFlow(interactiveProcessRequest,parameterName,parameter);
			}
			// add the formholder to the request
			ESValue formHolder = getProperty("formHolder", FORMHOLDER_HASH_CODE);
			// Added like a parameter so the process can read it through
			// request.getParameter("formHolder").
			interactiveProcessRequest = addParameterToDataFlow(interactiveProcessRequest, "formHolder", formHolder);

			// Appends the pairs captured by initialiseDataFlows(). This does nothing when that
			// array is null or empty.
			this.initialiseDataFlows(interactiveProcessRequest);
			putProperty("request", interactiveProcessRequest, REQUEST_HASH_CODE);
			putProperty("response", interactiveProcessResponse, RESPONSE_HASH_CODE);
		}
		// Reached only when every step above succeeded.
		super.callConstructor();
	}

	/**
	 * Fetches the work list for the given session IDs and returns the first entry that has a
	 * positive message ID and can be fetched again by that ID. Script errors are printed and
	 * swallowed. When nothing matches, it returns whatever was last assigned: null for an empty or
	 * missing list, otherwise the last value examined.
	 */
	private ESValue getMessageUsingSessionID(GTWClientObject workflowClient, ESValue sessionID)
	{
		ESValue esWorkflowMessage = null;
		try
		{
			ESValue workList = workflowClient.doIndirectCall(getEvaluator(),workflowClient,"getWorkListBySIDs", new ESValue[]{sessionID});
			if((workList!=null)&&(workList instanceof ListDefinitionPrototype))
			{
				ListDefinitionPrototype list = (ListDefinitionPrototype)workList;
				for(int i=0; i<list.size(); i++)
				{
					esWorkflowMessage = list.getItem(i);
					if((esWorkflowMessage!=null)&&(esWorkflowMessage instanceof GTWorkflowMessageObject))
					{
						GTWorkflowMessageObject message = (GTWorkflowMessageObject)esWorkflowMessage;
						IWorkflowMessage workflowMessage = message.getWorkflowMessage();
						int messageID = workflowMessage.getMessageId();
						if(messageID>0)
						{
							esWorkflowMessage = workflowClient.getWorkflowMessage(new ESValue[]{ESNumber.valueOf(messageID)});
							if((esWorkflowMessage!=null)&&(esWorkflowMessage instanceof GTWorkflowMessageObject))
							{
								return esWorkflowMessage;
							}
						}
					}
				}
			}
		}
		catch (EcmaScriptException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchMethodException e)
		{
			e.printStackTrace();
		}
		return esWorkflowMessage;
	}

	/**
	 * Returns null without throwing when the evaluator is not a GtEvaluator, its session is not a
	 * KernelSession, or the username is null. Throws when the login call reports false.
	 */
	private ESValue loginAsCurrentUser() throws EcmaScriptException, NoSuchMethodException
	{
		GTWClientObject workflowClient = null;
		String username = null;
		String password = null;

		if (this.getEvaluator() instanceof GtEvaluator)
		{
			IGtEvaluatorClient client = ((GtEvaluator) this.getEvaluator()).getKernelSession();

			if (client instanceof KernelSession)
			{
				username = ((KernelSession) client).getUsername();
				password = ((KernelSession) client).getPassword();

				// Make sure there is a valid username or the login will fail.
				if (username != null)
				{
					// To login use the GTWClientObject.login() method. Obviously
					// to do this you need to have an appropriate GTWClient.

					// Create the GTWClientObject.
					workflowClient = new GTWClientObject(this.getEvaluator());

					ESValue[] loginDetails = { new ESString(username), new ESString(password) };
					ESBoolean loggedIn = (ESBoolean) workflowClient.doIndirectCall(this.getEvaluator(),
																				   workflowClient,
																				   "login",
																				   loginDetails);

					if (! loggedIn.booleanValue())
					{
						throw new EcmaScriptException("Failed to login to workflow as current user. \n");
					}
				}
			}
		}

		return workflowClient;
	}

	/**
	 * Only for a non-null value, this registers a start data flow entry that reads the literal
	 * expression request.getParameter("name") into the field of the same name. It then caches the
	 * value for that entry and calls putParameter on the request. ESNull and undefined are still
	 * added, and the same request object is returned.
	 */
	private ESObject addParameterToDataFlow(ESObject interactiveProcessRequest, String parameterName, ESValue parameter)
			throws EcmaScriptException
	{
		if (parameter != null)
		{
			DataFlowEntry dfe = new DataFlowEntry();

			//DataFlowEntry::FromField
			DataFlowEntry.FromField fromField = dfe.new FromField();

			//ParameterAssignment
			ParameterAssignment parameterAssignment = new ParameterAssignment();
			// For example, the name "amount" gives the text request.getParameter("amount"). The
			// name is inserted as is.
			parameterAssignment.setText("request.getParameter(\"" + parameterName + "\")");
			fromField.setLiteralValue(parameterAssignment);
			dfe.setFromField(fromField);

			//DataFlowEntry:ToField
			DataFlowEntry.ToField toField = dfe.new ToField();
			FieldDefinitionReference fdr = new FieldDefinitionReference();
			fdr.setName(parameterName);
			toField.setField(fdr);
			dfe.setToField(toField);

			//Add the data flow
			this.processRunnerStartNode.addStartDataFlowEntry(dfe);

			ESValue[] args = new ESValue[] {new ESString(parameterName),parameter};
			
			// Make the value available for expressions bound to this property
			this.putDataFlowEntry(dfe,parameter);
			try
			{
				interactiveProcessRequest.doIndirectCall(this.getEvaluator(), interactiveProcessRequest, "putParameter", args);
			}
			catch (NoSuchMethodException nsme)
			{
				throw new EcmaScriptException(nsme.getMessage());
			}
		}
		return interactiveProcessRequest;
	}

	/**
	 * Generate the results if successful. Overridden to write to the interactive response.
	 */
	public void setResults(Result[] ignored, ESValue[] values)
			throws EcmaScriptException
	{
		try
		{
			// Publishes the current code and text, which start as 0 and "Success". A failure here
			// is only logged, so the results are still written.
			setOperationStatus();
		}
		catch (EcmaScriptException ese)
		{
			ShipsLog.out.asError(ese);
		}
		ProcessDefinition toRun = this.processRunnerStartNode.getProcessToRun();
		// Names come from the process definition's results and are paired with the values by
		// position. The Result array passed in is not read.
		Result[] results = toRun.getResults(); //ignoredResults; Make sure we generate the results specified in the Process definition.

		try
		{
			ESObject interactiveProcessResponse = null;

			ESValue iprValue = this.getProperty("response", RESPONSE_HASH_CODE);

			if (iprValue instanceof ESObject)
			{
				interactiveProcessResponse = (ESObject) iprValue;
			}
			GtSOAPParser soapParser = (GtSOAPParser)((GtEvaluator)getEvaluator()).getSoapParser();
			for(int i=0; i<results.length; i++) {
				// Results without a name, or without a value at that position, are skipped. Record
				// values become SOAP text stored as a session field in the message, and other
				// values that have a Java object are stored directly. The result then goes to the
				// response, if one exists, whatever the outcome of the conversion, and a missing
				// putResult method is ignored.
				if((values != null && i < values.length) && (results[i].getName()!=null))
				{
					ESValue[] args = new ESValue[] {new ESString(results[i].getName()),values[i]};
					String parameterValue = "";
					if(values[i] instanceof RecordDefinitionPrototype) {
						// Convert the values to a SOAP message
						try {
							ESValue[] soapArgs  = new ESValue[] {values[i]};
							parameterValue = soapParser.doIndirectCall(null,null, "toSoap", soapArgs).toString();
							SessionField newField = SessionFieldFactory.createSessionField(parameterValue, true);
							gtWorkflowMessage.getWorkflowMessage().getWork().addSessionField(results[i].getName(), newField);
						} catch (Exception e) {
								ShipsLog.out.asError("KEY","Cannot translate object to a SOAP message");
								ShipsLog.out.asError(e);
						}
					} else if(values[i].toJavaObject()!=null) {
						parameterValue = values[i].toJavaObject().toString();
						SessionField newField = SessionFieldFactory.createSessionField(values[i]);
						gtWorkflowMessage.getWorkflowMessage().getWork().addSessionField(results[i].getName(), newField);
					}
					try {
						if(interactiveProcessResponse!=null) {
							interactiveProcessResponse.doIndirectCall(this.getEvaluator(), interactiveProcessResponse, "putResult", args);
						}
					}
					catch (NoSuchMethodException nsme) {
                    }
				}
			}
		}
		catch (EcmaScriptException ese)
		{
			ShipsLog.out.asError(ese);
		}
	}

	/**
	 * Called on exiting the Process. Overridden to submit the workflow message.
	 */

	public void onExit()
			throws EcmaScriptException
	{
		// The base exit runs first. The message is submitted only when callConstructor got as far
		// as fetching it.
		super.onExit();

		if (gtWorkflowMessage != null) {
			// -1 means not submitted. It stays -1 when no client is set, and a submit result of -1
			// is treated the same way; both give code 7.
			int result = -1;
	
			// Send the workflow message back to the workflow engine
			ESValue workflowClient = this.getProperty("workflowClient", WORKFLOW_CLIENT_HASH_CODE);
	
			if ((workflowClient != null) && !(workflowClient instanceof ESNull) && !(workflowClient instanceof ESUndefined))
			{
				GTWClientObject workflowClientObject = (GTWClientObject) workflowClient;
				ESValue[] args = new ESValue[] { gtWorkflowMessage };
				ESValue esResult = workflowClientObject.submitWorkflowMessage(args);
				result = esResult.toInt32();
			}
	
			if (result == -1)
			{
				this.errorCode = 7;
				this.description = "Cannot submit response to workflow kernel";
				setOperationStatus();
			}
		}
	}
	
	// Pulls the inward data flows from the parent and keeps them so they can be added to the interactive request.
	
	protected void initialiseDataFlows() throws EcmaScriptException 
	{
		// Resets the cached data flow values, then pulls each inward flow from the parent and
		// keeps name/value pairs for initialiseDataFlows(ESObject).
		this.dataFlowEntriesMap = new HashMap();

        ChildProcess cp = this.childReference.getChildProcess();
		
        int num = cp.getNumberInwardDataFlows();

        if (num > 0)
        {
		    initialDataFlows = new ESValue[num*2];
        }
        for (int i = 0; i < num; i++)
        {
            DataFlowEntry entry = cp.getInwardDataFlow(i);
            // recharge this property each time
            IEcmascriptProcess parent = (IEcmascriptProcess)this.getProperty("parent",ProcessDefinition.esIFparentHash);
            if(parent != null) {
            	ESValue value = parent.pullDataFlowEntry(entry, this);
                // Once we have pulled the data flow we need to store it against the inwardDataFlowEntries name (if we want to use it again)

                this.putDataFlowEntry(entry,value);
                // For example, flow 1 writes its name at index 2 and its value at index 3.
                initialDataFlows[i*2] = new ESString(entry.getToField().getField().getName());
                initialDataFlows[1+i*2] = value;                
            }
        }
	}
	
	protected void initialiseDataFlows(ESObject interactiveProcessRequest) throws EcmaScriptException
	{
        if ((initialDataFlows != null) &&  (initialDataFlows.length > 0))
        {
            // i counts pairs, so a length of 4 gives two calls.
            for (int i = 0;  i<initialDataFlows.length/2; i++)
            {                
            	addParameterToDataFlow(interactiveProcessRequest,initialDataFlows[i*2].toString(),initialDataFlows[1+i*2]);            	
        	}
        }
	}

	/**
	 * Replaces the "status" property with a new OperationStatus object holding the current code
	 * and description. It is called after each failure and also from setResults and onExit.
	 */
	private void setOperationStatus()
			throws EcmaScriptException
	{
		ESObject operationStatus = ((GtEvaluator) getEvaluator()).newOperationStatus();

		operationStatus.putProperty("code", ESNumber.valueOf(errorCode), "code".hashCode());
		operationStatus.putProperty("description", new ESString(description), "description".hashCode());

		putProperty("status", operationStatus, "status".hashCode());
	}

	////
	// Data members.

	/**
	 * Needed for serialization to work.
	 */
	private static final long serialVersionUID = -7264996767235359145L;
}
