package com.norlabex.pk.ecmas.extensions.workflow;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.Activity;
import com.norlabex.common.bpd.base.DataFlow;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.bpd.base.OnUncaughtExceptionProcedure;
import com.norlabex.common.bpd.base.Parameter;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.RuleBook;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.UseCase;
import com.norlabex.common.bpd.base.UseCaseReference;
import com.norlabex.common.bpd.base.Workflow;
import com.norlabex.common.bpd.base.WorkflowNavigationNode;
import com.norlabex.common.bpd.base.WorkflowReference;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.metrics.IMetricData;
import com.norlabex.common.metrics.MetricData;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.workflow.constants.ReservedFieldNames;
import com.norlabex.pk.bpd.grasp.GraspWhenevers;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.AbstractProperty;
import com.norlabex.pk.ecmas.extensions.DataFlowEntryListener;
import com.norlabex.pk.ecmas.extensions.EcmascriptProcess;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ReadOnlyProperty;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RuleBookConstructor;
import com.norlabex.pk.ecmas.extensions.RuleBookPrototype;
import com.norlabex.pk.ecmas.extensions.RuleBookPrototypeReference;
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.client.PlatformConfigurationDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.client.StyleObjectPrototype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.pk.nav.ChildReference;
import com.norlabex.pk.nav.ExecutableReference;
import com.norlabex.pk.nav.ProcessTreeNode;
import com.norlabex.pk.nav.UseCaseChildReference;
import com.norlabex.pk.nav.WorkflowChildReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Script-facing prototype for a Workflow definition. It dispatches the workflow's built-in methods
 * and keeps the values of the process-instantiation fields in slots that follow the definition's
 * field order. On entry it instantiates the workflow through a GTWClientObject and reports the
 * outcome in the gtwStatus and gtwErrorMessage properties.
 */
public class WorkflowPrototype extends EcmascriptProcess implements IEcmascriptProcess, IEventTranslator
{

	private static final long serialVersionUID = -98967908881431278L;

	@SuppressWarnings("rawtypes")
	private List eventProcesses = null;
	private ESValue propagatingEvent;
	protected PlatformConfigurationDefinitionPrototype platformConfiguration = null;
	protected StyleObjectPrototype styleObject = null;
	/**
	 * Maps each DataFlowEntry to its DataFlowEntryListener. It is created by initialiseDataFlows
	 * and set back to null by clearDataFlowEntriesMap.
	 */
	protected Map dataFlowEntriesMap;
	private Workflow workflow;

	protected ChildReference childReference;
	protected WorkflowChildReference workflowChildReference;
	protected UseCaseChildReference useCaseChildReference;
	/**
	 * The username and password are used only by onEntry, to log in when no client is supplied.
	 */
	private String username;
	private String password;
	
	// Following array must be indexed to the array of Fields defined in the definition of the Workflow.
	private RecordDefinitionPrototype.MonitoredInstanceProperty processInstatiationVariables[] = null;

	/**
	 * Passed to onConstruction by callConstructor.
	 */
	private ESValue[] constructorArguments;

	/**
	 * Constructor for the <code>WorkflowPrototype</code> class.
	 *
	 * @param constructorFunction the workflow constructor
	 * @param prototype the prototype object
	 * @param evaluator the evaluator
	 * @exception EcmaScriptException thrown if exception occurs during
	 *            execution of script.
	 */
	public WorkflowPrototype(WorkflowConstructor constructorFunction, ESObject prototype, Evaluator evaluator)
							   throws EcmaScriptException
	{
		super(constructorFunction, prototype, evaluator);
	}

	/**
	 * @param constructorFunction the workflow constructor
	 * @param prototype the prototype object
	 * @param evaluator the evaluator
	 * @param arguments - Contains a Workflow definition 
	 * @exception EcmaScriptException thrown if exception occurs during
	 *            execution of script.
	 */
	public WorkflowPrototype(WorkflowConstructor constructorFunction, ESObject prototype, Evaluator evaluator, ESValue[] arguments)
							   throws EcmaScriptException
	{
		super(constructorFunction, prototype, evaluator, arguments);
		constructorArguments = arguments;
		workflow = (Workflow) getTypeDefinition();
		Workflow.ProcessInstantiationFields pif = workflow.getProcessInstantiationFields();
		FieldDefinition[] fields = null;
		if(pif != null) {
			fields = pif.getFields();
		}  
		// With no instantiation fields the slot array stays null. Otherwise it has one slot per
		// field, in the definition's field order, and each slot is filled on first use.
		if(fields != null && fields.length > 0) {
			processInstatiationVariables = new RecordDefinitionPrototype.MonitoredInstanceProperty[fields.length];
		} else {
			processInstatiationVariables = null;
		}
		// Every construction through this path sets a new empty RuleBook on the definition,
		// replacing whatever it held.
		initialiseRuleBook();
	}

	/**
	 * Constructor for internal use.
	 *
	 * @param prototype the prototype object
	 * @param evaluator the evaluator
	 * @param odef the workflow definition
	 * @param username the login user name
	 * @param password the login password
	 */
	public WorkflowPrototype(ESObject prototype, Evaluator evaluator, Workflow odef, String username, String password)
	{
		super(prototype, evaluator);
		workflow = odef;
		this.username = username;
		this.password = password;
		Workflow.ProcessInstantiationFields pif = workflow.getProcessInstantiationFields();
		FieldDefinition[] fields = null;
		if(pif != null) {
			fields = pif.getFields();
		}
		if(fields != null && fields.length > 0) {
			processInstatiationVariables = new RecordDefinitionPrototype.MonitoredInstanceProperty[fields.length];
		} else {
			processInstatiationVariables = null;
		}
		initialiseRuleBook();
	}
	/**
	 * Constructor for internal use.
	 *
	 * @param prototype the prototype object
	 * @param evaluator the evaluator
	 * @param odef the workflow definition
	 */
	public WorkflowPrototype(ESObject prototype, Evaluator evaluator, Workflow odef)
	{
		super(prototype, evaluator);
		workflow = odef;
		username = null;
		Workflow.ProcessInstantiationFields pif = (workflow == null ? null : workflow.getProcessInstantiationFields());
		FieldDefinition[] fields = (pif == null ? null : pif.getFields());
		if(fields != null && fields.length > 0) {
			processInstatiationVariables = new RecordDefinitionPrototype.MonitoredInstanceProperty[fields.length];
		}
		// Unlike the other constructors that take a definition, this one does not reset the
		// rule book.
		password = null;
	}

	/**
	 * Constructor for internal use.
	 *
	 * @param evaluator the evaluator
	 */
	public WorkflowPrototype(Evaluator evaluator)
	{
		super(evaluator);
	}

	/**
	 * Does nothing when no definition is held.
	 */
	private void initialiseRuleBook() {
		if(workflow != null) {
			workflow.setRuleBook(new RuleBook());
		}
	}

	/**
	 * @param evaluator -
	 * @param target -
	 * @param func -
	 * @param hash -
	 * @param arguments -
	 * @return  An ECMAScript object
	 * @exception EcmaScriptException -
	 */
	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target, String func, int hash, ESValue[] arguments) throws EcmaScriptException
	{
		ESValue retVal = null;
		Workflow workflow = (Workflow) getTypeDefinition();
		// A built-in runs only when both its name and its precomputed hash match. Anything else
		// returns null, as does setRuleBook.
		if(func.equals("getActivities") && hash == Workflow.esIMgetActivitiesHash) {
			RecordDefinitionPrototype list = getActivities(evaluator, workflow);
			retVal = list;
		} else if(func.equals("getRuleBook") && hash == Workflow.esIMgetRuleBookHash) {
			retVal = getRuleBook();
		} else if(func.equals("setRuleBook") && hash == Workflow.esIMsetRuleBookHash) {
			setRuleBook(arguments);
		} else if(func.equals("update") && hash == Workflow.esIMupdateHash) {
			retVal = updateWorkflow();
		}
		return retVal;
	}

    /**
     * @return boolean
     */
    private ESValue updateWorkflow()
    {
        // A new client is created on each call rather than reusing the one stored in gtwClientAPI.
        GTWClientObject client = new GTWClientObject(getEvaluator());
        return ESBoolean.makeBoolean(client.updateWorkflow(this));
    }

	/**
	 * @return an instance of the rulebook prototype
	 * @throws EcmaScriptException
	 */
	private ESValue getRuleBook() throws EcmaScriptException {
		// Get RuleBook from workflow
		Workflow workflow = (Workflow) getTypeDefinition();
		RuleBook rBook = workflow.getRuleBook();

		// Use Rulebook to generate a new instance of Rulebook prototype
		RuleBookConstructor cons = (RuleBookConstructor) RuleBookConstructor.initializeConstructor(rBook, getEvaluator());
		// A new constructor and prototype instance are built on each call, around the RuleBook the
		// definition currently holds.
		RuleBookPrototypeReference ref = (RuleBookPrototypeReference) cons.doConstruct(null, new ESValue[0]);

		// return instance of the rulebook prototype
		return ref.getInstance();
	}

	/**
	 * @param arguments -
	 * @throws EcmaScriptException -
	 */
	private void setRuleBook(ESValue[] arguments) throws EcmaScriptException {		
		// Convert ESValue arguments into RuleBook and set it on workflow
		if(arguments.length > 0) {
			Workflow workflow = (Workflow) getTypeDefinition();
			// Accepts a rule book reference or prototype as the first argument and ignores extra
			// arguments. No argument, or an argument of another type, throws.
			if(arguments[0] instanceof RuleBookPrototypeReference) {
				workflow.setRuleBook(((RuleBookPrototypeReference)arguments[0]).getInstance().getRuleBook());				
			} else if(arguments[0] instanceof RuleBookPrototype) {
				workflow.setRuleBook(((RuleBookPrototype)arguments[0]).getRuleBook());
			} else {
				throw new EcmaScriptException("wrong parameter type for setRuleBook");
			}
		} else {
			throw new EcmaScriptException("setRuleBook expects one argument of type GTRuleBook");
		}
	}

	/**
	 * @param evaluator -
	 * @param workflow -
	 * @return  An ECMAScript object
	 * @throws EcmaScriptException -
	 */
	private RecordDefinitionPrototype getActivities(Evaluator evaluator, Workflow workflow) throws EcmaScriptException {
		// Get the Activities from the workflow definition and add them to the returned List object
		ListDefinitionPrototype list = (ListDefinitionPrototype) ((GtEvaluator) evaluator).newGTList();
		NavigationNode[] activities = workflow.getNavigationNodes();
		for(int i = 0; i < activities.length; i++) {
			// Every navigation node is cast to Activity, so a node of another kind throws
			// ClassCastException.
			Activity activity = (Activity) (Object) activities[i];
			GTWorkflowActivityObject activityObj = new GTWorkflowActivityObject(evaluator, activity);
			list.add(activityObj);
		}
		return list;
	}

	/**
	 *  
	 * Set the specified property to the given value.
	 *
	 * @param propertyName the Name of the property to set.
	 * @param propertyValue the Value to set the property to.
	 * @param hash the hash code of the property.
	 * @throws EcmaScriptException If the property can't be set.
	 */
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {
		// Instantiation fields take precedence, so an assignment to such a name never reaches the
		// superclass property table.
		int index = findProcessInstantiationAttributeIndex(hash, propertyName);
		if(index != -1) {
			setProcessInstantiationVariableValue(index, propertyValue);
		} else {
			super.putProperty(propertyName, propertyValue, hash);
		}	
	}

	/**
	 * Returns the position of the first instantiation field whose name hash and name both match,
	 * or -1. The hash is compared first and the name confirms it.
	 */
	private int findProcessInstantiationAttributeIndex(int hash, String name) {
		// The corresponding instance variable entry is -1 if this is not an instantiation variable
		int retval = -1;
		if(workflow != null) {
			Workflow.ProcessInstantiationFields pief = workflow.getProcessInstantiationFields();
			FieldDefinition[] fields = (pief==null ? null : pief.getFields());
			if(fields != null) {
				for(int i = 0; i < fields.length; i++) {
					String fieldname = fields[i].getName();
					if(hash == fields[i].getNameHash() && name.equals(fieldname)) {
						retval = i;
						break;
					}
				}
			}
		}
		return retval;
	}

	/**
	 * @param index
	 * @param value
	 */
	public void setProcessInstantiationVariableValue(int index, ESValue value) {
		// The slot is created on first use. index must be below the number of instantiation
		// fields.
		if(processInstatiationVariables[index] == null) {
			processInstatiationVariables[index] = new RecordDefinitionPrototype.MonitoredInstanceProperty();
		}
		processInstatiationVariables[index].setValue(value, this);		
	}

	/**
	 * Returns the specified property's value only if the property in question
	 * is available within the object, including the prototypes.<br>
	 * That is, it doesn't search the scope chain for the property.
	 *
	 * @param propertyName the The property to get.
	 * @param hash the hash
	 * @return The property's value.
	 * @throws EcmaScriptException if the property is not available.
	 */
	public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException  {
		ESValue property;
		// An instantiation field shadows any ordinary property of the same name. A null result
		// falls through to the superclass lookup, whether no field matched or the matched slot
		// holds no value.
		property = getProcessInstantiationField(propertyName, hash);
		if (property == null) {
			property = super.getPropertyIfAvailable(propertyName, hash);
		}
		return property; 
	}

	/**
	 * Returns the specified property's value only if the property in question
	 * is available within the object or any of the objects in the scope chain
	 * (excluding the Global object).
	 *
	 * @param identifierName the Name of the property to get.
	 * @param previousScope the Scope previously searched
	 * @param hash the hash
	 * @return The property's value.
	 * @throws EcmaScriptException if the property is not available.
	 */
	public ESValue getPropertyInScope(String identifierName, ScopeChain previousScope, int hash) throws EcmaScriptException  {
		ESValue property;
		property =  getProcessInstantiationField(identifierName, hash);
		if (property == null) {
			property = super.getPropertyInScope(identifierName, previousScope, hash);
		}
		return property; 
	}
	
	/**
	 * @param propertyName
	 * @param hash
	 * @return the value of the process instantiation field, or null if there is no such field
	 */
	public ESValue getProcessInstantiationField(String propertyName, int hash) {
		RecordDefinitionPrototype.MonitoredInstanceProperty mp = null;
		int index = -1;
		Workflow.ProcessInstantiationFields processinstantiationFields = (workflow == null ? null : workflow.getProcessInstantiationFields());
		if(processinstantiationFields != null) {
			FieldDefinition[] fields = processinstantiationFields.getFields();
			if(fields != null) {
				for(int i = 0; i < fields.length; i++) {
					String fieldname = fields[i].getName();
					if(hash == fields[i].getNameHash() && propertyName.equals(fieldname)) {
						index = i;
						break;
					}
				}
			}
		}
		if (index != -1) {
			// Reading a field allocates its slot, so a read alone leaves a
			// MonitoredInstanceProperty behind.
			if(processInstatiationVariables[index] == null) {
				processInstatiationVariables[index] = new RecordDefinitionPrototype.MonitoredInstanceProperty();
			}
			mp = processInstatiationVariables[index];
		}
		if(mp != null) {
			return mp.getValue();
		} else {
			return null;
		}
	}

	/**
	 * Returns an instance property with the given name and hash.
	 *
	 * @param propertyName the property name
	 * @param hash the property name hash
	 * @return an instance property with the given name and hash.
	 * @exception EcmaScriptException thrown if exception occurs during
	 *            execution of script.
	 */
	protected AbstractProperty findInstanceProperty(String propertyName, int hash) throws EcmaScriptException
	{ 
		AbstractProperty retval = null;

		// Both properties are read-only and recomputed on each read. A null current or propagating
		// event reads as ESNull.
		if (hash == ProcessDefinition.esIFeventHash && propertyName.equals("event"))
		{
			retval =
				new ReadOnlyProperty(propertyName)
				{
					public ESValue getValue() throws EcmaScriptException
					{
						ESValue retval = (ESValue)WorkflowPrototype.this.getGtEvaluator().getCurrentEvent();

						if (retval==null)
						{
							retval = ESNull.theNull;
						}

						return retval;
					}
				};
		}
		else if (hash == ProcessDefinition.esIFpropagatingEventHash && propertyName.equals("propagatingEvent"))
		{
			retval =
				new ReadOnlyProperty(propertyName)
				{
					public ESValue getValue() throws EcmaScriptException
					{
						ESValue retval = WorkflowPrototype.this.propagatingEvent;

						if (retval==null)
						{
							retval = ESNull.theNull;
						}

						return retval;
					}
				};
		}

		if (retval==null)
		{
			retval = super.findInstanceProperty(propertyName, hash);
		}

		return retval;
	}

	/**
	 * Returns whether or not this process has a superclass.
	 *
	 * @return false.
	 */
	public boolean hasSuperclass()
	{
		return false;
	}

	/**
	 * Calls the constructor of the BPD or superclass (if applicable).
	 *
	 * @exception EcmaScriptException thrown if exception occurs during
	 *            execution of script.
	 */
	protected void callConstructor() throws EcmaScriptException
	{
		super.onConstruction(constructorArguments, null);
	}

	/**
	 * Retrieves a pre-configured list of metrics for this Process.
	 *
	 * @return a list IESMetricData elements.
	 */
	public List getMetrics(List metrics)
	{
		List metricsList = new ArrayList();
		FieldDefinitionReference[] sourceFields = new FieldDefinitionReference[0];
		appendMetricResults(metricsList, sourceFields, metrics);
		FieldDefinitionReference[] instanceFields = new FieldDefinitionReference[0];
		appendMetricResults(metricsList, instanceFields, metrics);
		return metricsList;
	}

	/**
	 * Adds a metric result for each of the given source fields whose name
	 * matches one of the {@link IMetricData} instances to log.
	 *
	 * @param resultList a list of IESMetricData elements to be returned.
	 */
	private List appendMetricResults(List resultList, FieldDefinitionReference[] sourceList, List metricsToLog)
	{
		IMetricData data;
		String esStringValue;
		int i, j, metricsCount;
		ESValue esvalue;
		String value;
		String name;
		
		// Each configured metric is added at most once, which the contains check ensures. An
		// instance variable that is null gives a null metric value.
		if (metricsToLog != null && sourceList.length > 0)
		{
			// Iterate through those that have metrics configured
			metricsCount = metricsToLog.size();
			for ( i=0; i < metricsCount; i++ )
			{
				data = (IMetricData)metricsToLog.get(i);
				name = data.getName();
				for ( j=0; j < sourceList.length; j++ )
				{
					if(sourceList[j].getName().equals(name) && !(resultList.contains(data)))
					{
						esvalue = getInstanceVariableValue(sourceList[j].getIndex());
						value = null;
						if(esvalue != null)
						{
							esStringValue = esvalue.toESString().toString();
							value = esStringValue;
						}
						resultList.add(new MetricData(name, value));
					}
				}
			}
		}
		return resultList;
	}

	/**
	 * Logs in to the workflow client if none was supplied and instantiates the workflow.
	 *
	 * @exception EcmaScriptException -
	 */
	public void onEntry() throws EcmaScriptException {
		// Login etc to workflow
		String errorMessage = "";
		// The outcome is reported through gtwStatus: 0 on success and -1 when login fails or
		// throws. It is -3 for a wrong client type, a failed message setup, a failed instantiation
		// or a missing session id. Each failure path writes gtwErrorMessage and gtwStatus and
		// returns without touching gtwClientAPI or gtwSessionId.
		int status = 0;

		workflow = (Workflow) getTypeDefinition();
		// Data flows are pulled before the client login, so inputs arrive even when login or
		// instantiation later fails.
		initialiseDataFlows();
				
		// Get the client - from the gtwObject if passed, else create a new gtwClientObject and login using username and password auth details passed in
		GTWClientObject client = null;
		ESValue clientProvided = getProperty("gtwClientAPI", ReservedFieldNames.CLIENT_FIELD_NAME_HASH);
		// A missing value, or type code 1 or 2, means no client was supplied. A new client is then
		// created and logs in with the stored username and password.
		if(clientProvided == null || clientProvided.getTypeOf() == 2 || clientProvided.getTypeOf() == 1) {
			client = new GTWClientObject(getEvaluator());
			try {
				// No gtwObject passed, therefore create a new gtwClientObject, and call login
				ESValue[] loginDetails = {new ESString(username), new ESString(password)};
				// A login result that is not boolean fails the cast and is reported by the catch
				// below as a login error.
				ESBoolean loggedIn = (ESBoolean)client.doIndirectCall(getEvaluator(), client, "login", loginDetails);
				if(!loggedIn.booleanValue()) {
					errorMessage += "Failed to login with details provided. \n";
					status = -1;
					putProperty("gtwErrorMessage", new ESString(errorMessage), ReservedFieldNames.ERROR_MESSAGE_FIELD_NAME_HASH);
					putProperty("gtwStatus", ESNumber.valueOf(status), ReservedFieldNames.STATUS_FIELD_NAME_HASH);
					return;
				}	        	
			} catch (Exception e) {
				errorMessage += "Error occured whilest trying to login: " + e.toString() + "\n";
				ShipsLog.out.asWarning(e);
				status = -1;
				putProperty("gtwErrorMessage", new ESString(errorMessage), ReservedFieldNames.ERROR_MESSAGE_FIELD_NAME_HASH);
				putProperty("gtwStatus", ESNumber.valueOf(status), ReservedFieldNames.STATUS_FIELD_NAME_HASH);
				return;
			}              
		} else {

			// A supplied value that is not a GTWClientObject stops entry with status -3.
			if(clientProvided instanceof GTWClientObject) {
				client = (GTWClientObject)clientProvided;
			} else {
				ShipsLog.out.asWarning("WorkflowPrototype", "Workflow client is not of correct type");
				errorMessage += "Workflow client passed is not of the type GTWClient. Unable to instantiate workflow \n";
				status = -3;
				putProperty("gtwErrorMessage", new ESString(errorMessage), ReservedFieldNames.ERROR_MESSAGE_FIELD_NAME_HASH);
				putProperty("gtwStatus", ESNumber.valueOf(status), ReservedFieldNames.STATUS_FIELD_NAME_HASH);
				return;
			}
		}  
		// Get the WorkflowName from the gtwWorkflowName property (the name of the workflow to spawn), create the workflow message with this
        GTWorkflowMessageObject message = new GTWorkflowMessageObject(getEvaluator());
		String sessionId = null;
		try {
            String workflowName = workflow.getName();
            // The definition's own name is the default; gtwWorkflowName overrides it only when it
            // holds a string.
            ESValue esWorkflowName = getProperty("gtwWorkflowName", ReservedFieldNames.WORKFLOW_NAME_FIELD_NAME_HASH);
			if(esWorkflowName != null && esWorkflowName instanceof ESString) {
				workflowName = esWorkflowName.toString();
			}
			ESValue[] wfName = {new ESString(workflowName)};
			message.doIndirectCall(getEvaluator(), client, "setWorkflowName", wfName);
			// Set the current workflowprototype on the message
			message.doIndirectCall(getEvaluator(), client, "setWork", new ESValue[]{this});
		} catch (Exception e) {
			errorMessage += "Error occured when trying to set up an initial workflow message: " + e.toString() + "\n";
			status = -3;
			ShipsLog.out.asWarning(e);         
			putProperty("gtwErrorMessage", new ESString(errorMessage), ReservedFieldNames.ERROR_MESSAGE_FIELD_NAME_HASH);
			putProperty("gtwStatus", ESNumber.valueOf(status), ReservedFieldNames.STATUS_FIELD_NAME_HASH);
			return;
		}
		try {			
			// Instantiate the workflow
			ESValue[] msg = {message};
			ESValue sid = client.doIndirectCall(getEvaluator(), client, "instantiateWorkflow", msg);
			// A null or ESNull session id leaves sessionId null, which is treated as a failure
			// below.
			if(sid != null && sid != ESNull.theNull) {			
				sessionId = sid.toString();
			}
		} catch (Exception e) {
			ShipsLog.out.asError(e);
			errorMessage += "Error occured when trying instantiate workflow: " + e.toString() + "\n";
			status = -3;
			putProperty("gtwErrorMessage", new ESString(errorMessage), ReservedFieldNames.ERROR_MESSAGE_FIELD_NAME_HASH);
			putProperty("gtwStatus", ESNumber.valueOf(status), ReservedFieldNames.STATUS_FIELD_NAME_HASH);
			return;
		}
		if( sessionId == null) {
			errorMessage += "Error occured when trying instantiate workflow \"" + message.getWorkflowMessage().getWorkflowName() + "\" \n";
			status = -3;
			putProperty("gtwErrorMessage", new ESString(errorMessage), ReservedFieldNames.ERROR_MESSAGE_FIELD_NAME_HASH);
			putProperty("gtwStatus", ESNumber.valueOf(status), ReservedFieldNames.STATUS_FIELD_NAME_HASH);
			return;
		}
		// The client is stored only on success, so a later onEntry finds it in gtwClientAPI and
		// skips the login.
		putProperty("gtwClientAPI", client,  ReservedFieldNames.CLIENT_FIELD_NAME_HASH);
		putProperty("gtwSessionId", new ESString(sessionId), ReservedFieldNames.SESSION_ID_FIELD_NAME_HASH);
		putProperty("gtwErrorMessage", new ESString(errorMessage), ReservedFieldNames.ERROR_MESSAGE_FIELD_NAME_HASH);
		putProperty("gtwStatus", ESNumber.valueOf(status), ReservedFieldNames.STATUS_FIELD_NAME_HASH);
	}

	/**
	 * Removes the platform configuration overrides and clears the pending data flow entries.
	 *
	 * @exception EcmaScriptException thrown if exception occurs during
	 *            execution of script.
	 */
	public void onExit() throws EcmaScriptException{
		// Platform configuration overrides are removed before the pending data flow entries are
		// cleared.
		removePlatformConfigurationOverrides(platformConfiguration);
		clearDataFlowEntriesMap();
	}

	/**
	 * Calls the onUncaughtException procedure of the process definition, if there is one
	 * and it has not been deleted.
	 *
	 * @exception EcmaScriptException thrown if exception occurs during
	 *            execution of script.
	 */
	public void onUncaughtException(IESException exceptionCurrentlyBeingThrown) throws EcmaScriptException
	{
		ProcessDefinition processDefinition = getProcessDefinition();
		if (processDefinition == null) {
			return;
		}
		OnUncaughtExceptionProcedure onUncaughtExceptionProcedure = processDefinition.getOnUncaughtExceptionProcedure();	
		IncrementalLoader.loadProcedure(processDefinition, onUncaughtExceptionProcedure);

		if (onUncaughtExceptionProcedure!=null && !onUncaughtExceptionProcedure.getDeleted() )
		{
			callProcedure(onUncaughtExceptionProcedure, new ESValue[0]);
		}
	} // end of onUncaughtException

	/**
	 * The map is dropped once every listener is cleared, so entries can be put again only after
	 * initialiseDataFlows runs.
	 */
	private void clearDataFlowEntriesMap() {
		if(dataFlowEntriesMap != null) {
			Iterator iter = dataFlowEntriesMap.values().iterator();
			while(iter.hasNext()) {
				DataFlowEntryListener dfel = (DataFlowEntryListener)iter.next(); 
				dfel.clear();
			}
			dataFlowEntriesMap = null;
		}
	}

	/**
	 * Gets the values of the result fields of this workflow.
	 *
	 * @return the result values, or null if there are no result fields
	 */
	public ESValue[] getResults()
	{
		// Returns null when there are no result fields. An entry stays null when its name is null
		// or when reading it fails, which is logged. Properties are looked up with String.hashCode
		// as the hash.
		ESValue values[] = null;
		Result[] results = getResultFields();
    
		if (results!=null)
		{
			int numberResults = results.length;

			if (numberResults!=0)
			{
				values = new ESValue[numberResults];

				for (int i = 0; i < numberResults; i++)
				{
					String name = results[i].getName(); 
      
					if (name!=null)
					{
						try
						{
							values[i] = this.getProperty(name, name.hashCode());
						}
						catch (EcmaScriptException e)
						{
							ShipsLog.out.asError("WorkflowEntry", e.toString());
						}
					}
				}
			}
		}
    
		return values;
	}
	/**
	 * Gets the result fields defined by the workflow.
	 * @return the result fields.
	 */
	public Result[] getResultFields()
	{
		return ((Workflow)getTypeDefinition()).getResults();
	}

	/**
	 * This method is called when the object has no more listeners.
	 */
	public void onZeroListeners() {
		super.onZeroListeners();
	}

    /**
     * @param results -
     * @param values -
     * @throws EcmaScriptException -
     */
    public void setResults(Result[] results, ESValue values[]) throws EcmaScriptException {
        //index in -ve for output fields
        for (int i = 0, len = results != null ? results.length : 0; i < len; ++i) {
            // A negative index marks an output field and is skipped. values must have an entry at
            // every position whose index is non-negative.
            int index = results[i].getIndex();
            if (index >= 0) {
                setInstanceVariableValue(index, values[i]);
            }
        }
    }

    /**
     *  
     * Put data flow entry on the process (called on the process that's completing)
     */
	public void putDataFlowEntry(DataFlowEntry entry, ESValue value) {		
		// Reuses an existing listener for the same entry, so the latest value wins. The map must
		// already be initialised, which onEntry does through initialiseDataFlows.
		DataFlowEntryListener dfel = (DataFlowEntryListener)dataFlowEntriesMap.get(entry);
		if(dfel == null) {
			dfel = new DataFlowEntryListener(value);
		} else {
			dfel.setValue(value);
		}
		dataFlowEntriesMap.put(entry, dfel);
	}

	/**
	 *  
	 * Pull a data flow entry (pulls from '(this)' or from a parent
	 *
	 * @param entry the data flow entry
	 * @param target The target process the data is pulled to
	 * @return a data flow entry (pulls from '(this)' or from a parent
	 * @throws EcmaScriptException if an error occurs
	 */
	public ESValue pullDataFlowEntry(DataFlowEntry entry, TypeDefinitionPrototype target) throws EcmaScriptException {
		ESValue value = ESNull.theNull;
		String fieldName = entry.getToField().getField().getName();
		// An entry marked fromThis reads either a field of this process or, when no field is
		// given, the evaluated literal. It writes that value to the target on every call.
		if(entry.getFromThis()) {
			ESValue fromValue = null;
			FieldDefinitionReference fdr = entry.getFromField().getField();
			if(fdr != null) {
				String name = fdr.getName();
				fromValue = getProperty(name, name.hashCode());
			} else {
				ParameterAssignment pa = entry.getFromField().getLiteralValue();
				fromValue = evaluateAssignment(pa);
			}
			value = fromValue;
			target.putProperty(fieldName, value, fieldName.hashCode());
        } else {
			// A pushed entry is consumed only once. It is removed from the map and its listener
			// cleared, so a second pull of the same entry returns ESNull and leaves the target
			// untouched. This branch needs dataFlowEntriesMap to be set, which holds only between
			// initialiseDataFlows and clearDataFlowEntriesMap.
			DataFlowEntryListener dfel = (DataFlowEntryListener)dataFlowEntriesMap.remove(entry);
			if(dfel != null) {
				value = dfel.getValue();
				target.putProperty(fieldName, value, fieldName.hashCode());
				dfel.clear();
			}
		}
		String from;
		// When the entry has no source field, the trace names the literal text instead.
		if(entry.getFromField().getField() == null) {
			from = entry.getFromField().getLiteralValue().getText();
		} else {
			from = entry.getFromField().getField().getName();
		}
		ShipsLog.out.asTrace("PDP000", new Object[] { from, value, fieldName, getChildReference()},
								  "Pulling from [{0}], value [{1}], to [{2}], on process [{3}]");
		return value;
	}

	/**
	 * @throws EcmaScriptException -
	 */
	protected void initialiseDataFlows() throws EcmaScriptException {
		// Replaces the map on every call. Each inward flow is pulled from the parent into this
		// process. A failure is logged and the remaining entries are still pulled.
		// workflowChildReference must be set before this runs.
		dataFlowEntriesMap = new HashMap();
		WorkflowNavigationNode wnn = workflowChildReference.getWorkflowNavigationNode();
		int nDataFlowEntries = wnn.getNumberInwardDataFlows();  
		for(int i = 0; i < nDataFlowEntries; i++) {
			DataFlowEntry entry = wnn.getInwardDataFlow(i);
			IEcmascriptProcess parent = (IEcmascriptProcess)getProperty("parent", ProcessDefinition.esIFparentHash);
			if(parent != null) {
				try {
					parent.pullDataFlowEntry(entry, this);
				} catch (EcmaScriptException e) {
					ShipsLog.out.asError("Unable to get DataFlowEntry [" + entry + "]");
					ShipsLog.out.asError(e.toString());
				}
			}
		}
	}

	/**
	 *  
	 * translate an event into a clientinterface event
	 *
	 * @param event - An event to be translated. 
	 * @return an ecmascript event
	 * @throws EcmaScriptException if an error occured
	 */
	public IEcmascriptEvent translateEvent(IEvent event) throws EcmaScriptException {
		IEcmascriptEvent result = null;
		IClientInterfaceEvent clientEvent = (IClientInterfaceEvent)event;
		IEcmascriptInterpreter interp = getGtEvaluator();  

		// Only interested in temporary events of type server completed
		if(getProcessDefinition() != null && getProcessDefinition().getIsClientProcess() && clientEvent.getEventType() == 101 ) {
			// Get the instanceFields from the type definition and iterate through them
			String resultsString = clientEvent.getParam1();
			RecordDefinition.InstanceFields instanceFields = getProcessDefinition().getInstanceFields();
			int instanceFieldsCount = 0;
			if(instanceFields != null) {
				instanceFieldsCount = instanceFields.getNumberFields();
			}
			if(instanceFieldsCount > 0) {
				byte[] b = {28};
				char delim = new String(b).charAt(0);
				int start = 0;
				int fieldIndex = -1;
				String token = "";
				int resultsStringLength = resultsString.length();
				for(int i = 0; i < resultsStringLength; i++ ) {
					char videoChar = resultsString.charAt(i);
					if(videoChar == delim || resultsStringLength - 1 == i) {
						// Found a field separator or the end of the string, store the token in the next field
						if(videoChar == delim) {
							token = resultsString.substring(start, i);
						} else {
							token = resultsString.substring(start, i + 1);
						}
						start = i + 1;
						fieldIndex++;
						if(token.length() == 0) {
							setInstanceVariableValue(fieldIndex, ESNull.theNull);
						} else {
							setInstanceVariableValue(fieldIndex, token);
						}
						if(instanceFieldsCount == fieldIndex + 1) {
							break;
						}							
					}
				}
			}   
			result = interp.newClientEventInstance(clientEvent, this, this);
		}
		return result;
	}

	/**
	 * @param childReference
	 * @return A process definition
	 */
	public ProcessDefinition resolveReference(ProcessDefinitionReference childReference) {
		return null;
	}

	/**
	 * @param workflowReference -
	 * @return  A process definition
	 */
	public Workflow resolveWorkflowReference(WorkflowReference workflowReference) {
		return (Workflow)Locator.getInstance().resolveReference(workflowReference, getTypeDefinition());
	}

	/**
	 * @param useCaseReference -
	 * @return  A process definition
	 */
	public UseCase resolveUseCaseReference(UseCaseReference useCaseReference)
	{
		return null;
	}

	/**
	 * Set the propagating event.
	 *
	 * @param propagatingEvent the propagating event
	 */
	public void setPropagatingEvent(ESValue propagatingEvent) {
		this.propagatingEvent = propagatingEvent;
		// Only a non-null, non-ESNull event is linked back to this process, and that value must be
		// an EventDefinitionPrototype.
		if(propagatingEvent != null && propagatingEvent != ESNull.theNull) {
			((EventDefinitionPrototype)propagatingEvent).setProcess(this);
		} 
	}

	/**
	 * Returns the propagating event.
	 *
	 * @return the propagating event
	 */
	public ESValue getPropagatingEvent() {
		return propagatingEvent;
	}

	/**
	 * @return A start node
	 */
	public StartNode getStartNode() {
		ProcessDefinition proDef = getProcessDefinition();
		return proDef.getStartNode();
	}

	public TopicScopePrototype getTopicScopePrototype() {
		return null;
	}

	public void setChildReference(ChildReference childReference) {
		this.childReference= childReference;
	}

	/**
	 * @param childReference -
	 */
	public void setWorkflowChildReference(WorkflowChildReference childReference, IEcmascriptProcess ecmaParentProcess) {
		// Compared by identity. ecmaParentProcess is not used.
		if (childReference != this.workflowChildReference) {
			this.workflowChildReference = childReference;
		}
	}

	/**
	 * @param childReference -
	 */
	public void setUseCaseChildReference(UseCaseChildReference childReference, IEcmascriptProcess ecmaParentProcess) {
		if (childReference != this.useCaseChildReference) {
			this.useCaseChildReference = childReference;
		}
	}

	/**
	 * @return processes for events to be executed by
	 */
	public List getEventProcesses() {
		return eventProcesses;
	}

	/**
	 * @return The Child reference
	 */
	public ChildReference getChildReference() {
		return childReference;
	}

	/**
	 * Records the chain of parent processes and sets the hidden parent property.
	 *
	 * @param parentReference -
	 */
	public void setParent(ChildReference parentReference) {
		// Walks up from parentReference to the root, inserting each node at the front, so
		// eventProcesses ends up root first and parentReference last. For a chain root, A,
		// parentReference the list is [root, A, parentReference]. parentReference must not be
		// null, since its process is read below.
		ProcessTreeNode parentNode = parentReference;
		eventProcesses = new LinkedList();
		while(parentNode != null) {
			eventProcesses.add(0, parentNode);
			parentNode = parentNode.getParent();
		}
		// Add a hidden property to the process object for the parent object
		ESValue val = (parentReference.getProcess() != null? (ESValue)parentReference.getProcess(): ESNull.theNull);
		try
		{
			// Goes to the superclass directly, so "parent" is never matched against the
			// instantiation fields. A failure to set it is ignored.
			super.putProperty("parent", val, ProcessDefinition.esIFparentHash);
		}
		catch (EcmaScriptException e)
		{
			
		}
	}

	public String getProcessDefinitionAddress() {
		return getConstructor().getTypeDefinitionAddress();
	}

    /**
     * Gets the process definition for this prototype instance; a workflow prototype has none.
     *
     * @return always null.
     */
    public final ProcessDefinition getProcessDefinition()
    {
        return null;
    }
    
    public Workflow getWorkflow() {
    	return workflow;
    }
	
	/**
	 *  
	 * Push this process object to the client, if there is one.
	 *
	 * @param client the client
	 * @throws ClientCommunicationException thrown if a client communications error occurs which interferes with the process operation.
	 */
	protected void pushOnClient(IClient client) throws ClientCommunicationException {
		if(client != null) {
			client.pushProcess(null, this, getProcessDefinition(), null);
		}
	}
	
	/**
	 *  
	 * Set the initial parameters on the Process.
	 *
	 * @param ecmaParams -
	 */
	public void setInitialParameters(ESValue[] ecmaParams) {
		// ecmaParams must be at least as long as the parameter list. Null entries are skipped, and
		// a failing assignment is logged without stopping the rest. Going through putProperty lets
		// a parameter land in an instantiation field of the same name.
		Parameter[] params = ((Workflow)getTypeDefinition()).getParameters();
		for(int i = 0; i < params.length; i++) {
			ESValue parameterValue = ecmaParams[i];
			if(parameterValue != null) {
				try {
					putProperty(params[i].getName(), ecmaParams[i], params[i].getName().hashCode());
				} catch (EcmaScriptException ese) {
					ShipsLog.out.asError("KEY", "Cannot set initial parameter [" + params[i].getName() + "]");
				}
			}
		}
		
	}
	
	/**
	 * @param uname The username to set.
	 */
	public void setUsername(String uname) {
	    this.username = uname;
	}

	/**
	 * @param pword The password to set.
	 */
	public void setPassword(String pword) {
	    this.password = pword;
	}

	public int getExceptionStrategy() {
		return getProcessDefinition().getExceptionStrategy();
	}

	public List refreshClient(IClient pClient) {
		return null;
	}
	
	public boolean canHandleEvent(EventDefinition eventDef) {
		return false;
	}
	
	public IEventTranslator getEventTranslator() {
		return this;
	}

	public void setGraspWhenevers(GraspWhenevers processWhenevers) {
	}

	public ESValue pullDataFlowEntry(DataFlowEntry entry, ExecutableReference target) throws EcmaScriptException {
		return null;
	}

	public DataFlow[] getDataFlowsToNode(NavigationNode node) {
		return null;
	}
}
