package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.GtBpdContentException;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EndNode;
import com.norlabex.common.bpd.base.EndNodeReference;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventHandler;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.FromNode;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.Parameter;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.StartNodeReference;
import com.norlabex.common.bpd.base.ToNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.UseCase;
import com.norlabex.common.bpd.base.UseCaseNavigationNode;
import com.norlabex.common.bpd.base.UseCaseReference;
import com.norlabex.common.bpd.base.Workflow;
import com.norlabex.common.bpd.base.WorkflowReference;
import com.norlabex.common.bpd.base.initialise.Initialiser;
import com.norlabex.common.bpd.base.initialise.ProcessDefinitionInitialiser;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.metrics.IMetricData;
import com.norlabex.common.metrics.MetricData;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.nav.ChildReference;
import com.norlabex.pk.nav.UseCaseChildReference;
import com.norlabex.pk.nav.WorkflowChildReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is the prototype of the UseCaseRunner, which is used to run client use cases.
 */
public class UseCaseRunnerPrototype extends ProcessDefinitionPrototype {
    /**
     * Not assigned anywhere in this class, so it holds whatever value is set from outside.
     */
    private static final long serialVersionUID = -1035541072027506719L;
    private List eventProcesses = null;
    protected UseCaseRunnerStartNode useCaseRunnerStartNode;
    private UseCase useCase;
    private ESValue propagatingEvent;
    private ESValue[] constructorArguments;
    
    public UseCaseRunnerPrototype(UseCaseRunnerConstructor co, ESObject superprototype, Evaluator evaluator) throws EcmaScriptException {
    	super(co, superprototype, evaluator);
    }

    /**
     * Only this constructor records the use case from the constructor, so runners built any other
     * way return null from getUseCase.
     */
    public UseCaseRunnerPrototype(UseCaseRunnerConstructor co, ESObject superprototype, Evaluator evaluator, ESValue[] args)
            throws EcmaScriptException {
        super(co, superprototype, evaluator, args);
        useCase = co.getUseCase();
        constructorArguments = args;
	}

    public UseCaseRunnerPrototype(final ESObject prototype, final Evaluator evaluator) {
    	super(prototype, evaluator);
    }
    
    public UseCaseRunnerPrototype(final Evaluator evaluator) {
    	super(evaluator);
    }

    public boolean hasSuperclass() {
        return false;
    }

    protected void callConstructor() throws EcmaScriptException {
        super.onConstruction(constructorArguments,null);
    }

    /**
     * <p>Method to append the list of parameter and result metrics. The metrics will have their values set.</p>
     * @return         <b>List</b>  The list of metrics with values
     * @param  metrics The list of metrics with no values
     * @see            IMetricData
     */
    public List getMetrics(List metrics){
    	// Parameters are scanned before results, so parameter metrics come first. The result is a
    	// new list and never null, even when metrics is null.
    	List metricsList = new ArrayList();
    	
    	appendMetricResults(metricsList,getProcessDefinition().getParameters(),metrics);
        appendMetricResults(metricsList,getProcessDefinition().getResults(),metrics);
    	
    	return metricsList;
    }
    
    /**
     * <p>Method to append the list of fields to the list of metrics. The values of the list will be put on the metric as its values.</p>
     * @return         <b>List</b> Full list of metrics with values
     * @param  resultList  List of metrics to be added into.
     * @param  sourceList  List to be processed
     * @param  metricsToLog The list of metrics with no values
     * @see            IMetricData
     */
    private List appendMetricResults(List resultList, FieldDefinitionReference[] sourceList, List metricsToLog){
    	// With no metrics requested or no fields to match, resultList is returned unchanged. Output order
    	// follows metricsToLog, not the field order.
    	if (metricsToLog!=null&&sourceList.length>0) {
            int metricsCount = metricsToLog.size();
    		
    		for (int i=0;i<metricsCount;i++) {
    			IMetricData data = (IMetricData)metricsToLog.get(i);
    			String name = data.getName();
    			
    			for (int j=0;j<sourceList.length;j++) {
    				String resultName = sourceList[j].getName();
    				
    				if (resultName.equals(name)&&(!resultList.contains(data))) {
    					String value;
    					ESValue esvalue = getInstanceVariableValue(sourceList[j].getIndex());
    					// An unset instance variable is still reported, as a metric with a null
    					// value, rather than skipped.
    					if (esvalue==null) value = null;
    					else value = esvalue.toESString().toString();
    					resultList.add(new MetricData(name,value));
    				}
    			}
    		}
    	}
    	
    	return resultList;
    }


	/**
	 * Find a process definition based on its name
	 * @param name the name of the process
	 * @return the process definition, or null if it is not found or is not a process
	 */
	TypeDefinition findProcess(String name) {
		TypeDefinition pd;
		GtEvaluator eval = (GtEvaluator)this.getEvaluator();
		pd = eval.lookupProcess(name);
		if (pd == null) {
			// Whitespace-only names are logged as <unnamed> so the message is not blank. Both
			// failure cases log and return null, so callers must check for null.
			ShipsLog.out.asError("Could not find process " + ((name.trim().length()==0)?"<unnamed>":name));
			return null;
		}
		if (!(pd instanceof ProcessDefinition)) {
			ShipsLog.out.asError(name + " is not a process");
			return null;
		}
		return pd;
	}

    /**
     * Accessor to get the results fields from within this workflow,
     * and prepare em for passing them to the parent process
     * 
     * @return Array of ESValue fields to be directly set in the parent, according to the order
     *   provided in <code>getResultFields()</code>
     *   
     * @see #getResultFields()
     * @see #setResults(Result[], ESValue[])
     */
    public ESValue[] getResults() {
        // Returns null, not an empty array, when no results are defined. An entry stays null when
        // its result has no name or its lookup fails, which keeps the array index-aligned with
        // getResultFields.
        ESValue[] values = null;
        Result[] results = getResultFields();
        if (results != null) {
            int nresults = results.length;
            String fieldName = null;
            if (nresults != 0){
                values = new ESValue[nresults];
                for (int i=0;i<nresults;i++) {
                    fieldName = results[i].getName();
                    if (fieldName != null) {
                        try {
                            values[i] = this.getProperty(fieldName, fieldName.hashCode());
                        } catch (EcmaScriptException e) {
                            ShipsLog.out.asError("WorkflowEntry",e.toString());
                        }
                    }
                }
            }
        }
        return values;
    }
    
    /**
     * Get all of the result fields defined for this workflow
     * 
     * @return Array of resultFields
     */
    public Result[] getResultFields() {
        // Assumes the type definition is a ProcessDefinition; any other type fails on the cast.
        return ((ProcessDefinition)((this.getTypeDefinition()))).getResults();
    }
    
    public void onZeroListeners() {
       super.onZeroListeners();
    }

    /**
     * Used to set the results of this process
     * @param results an array of the result definitions
     * @param values the calculated values
     * @throws EcmaScriptException 
     */
    public void setResults(Result[] results, ESValue[] values ) throws EcmaScriptException{
        // A null results array is treated as no results. values must have at least as many entries
        // as results.
        int len = results != null ? results.length : 0;
        for (int i=0; i<len; i++){
            int index = results[i].getIndex();
            // A negative index means the result has no instance slot, so nothing is set for it.
            if (index >= 0) {
                setInstanceVariableValue(index, values[i]);
            }
        }
    }
    
    /** This method initialises the data flow entries for the workflow, pulling each inward data flow
     * of the use case navigation node from the parent process. */
    protected void initialiseDataFlows() throws EcmaScriptException {
        // The map is rebuilt on every call, discarding earlier entries. useCaseChildReference must
        // already be set.
        dataFlowEntriesMap = new HashMap();
        UseCaseNavigationNode ucnn = useCaseChildReference.getUseCaseNavigationNode();
        int numberInwardDataFlows = ucnn.getNumberInwardDataFlows();

        for(int i = 0; i < numberInwardDataFlows; i++)
        {
            DataFlowEntry entry = ucnn.getInwardDataFlow(i);
            IEcmascriptProcess parent = (IEcmascriptProcess)getProperty("parent",ProcessDefinition.esIFparentHash);

            // Without a parent the inward flows are skipped silently. A failure on one entry is
            // logged and the remaining entries are still pulled.
            if (parent!=null) {
                try { parent.pullDataFlowEntry(entry,this); }
                catch(EcmaScriptException e) {
                    ShipsLog.out.asError("Unable to get DataFlowEntry [" + entry + "]");
                    ShipsLog.out.asError(e.toString());
                }
            }
        }
    }

    /**
     * Create an event instance/prototype from a client event and this process as its originator
     *
     * @param event       the nativeEvent passed
     * @see com.norlabex.pk.ecmas.common.IEcmascriptInterpreter#translateEvent(IEvent)
     * @return the newly created event, or null if the event is not translated
     */
    public IEcmascriptEvent translateEvent(IEvent event) throws EcmaScriptException {
        // The event must be an IClientInterfaceEvent. Null is returned unless this is a client
        // process and the event type matches.
        IClientInterfaceEvent clientEvent = (IClientInterfaceEvent)event;
        IEcmascriptInterpreter interp = getGtEvaluator();

        if (getProcessDefinition().getIsClientProcess()) {
            if (clientEvent.getEventType()==101) {
                // If it's a pop out send of results set the results on the pop out usecase
                // prototype rather than creating a new event.
                String resultsString = clientEvent.getParam1();
                RecordDefinition.InstanceFields instancefields = getProcessDefinition().getInstanceFields();
                int numFields=0;
                if (instancefields!=null)
                    numFields=instancefields.getNumberFields();
                // Field values are communicated through a string (ClientEvent.PARAM1) using the field delimiter \u001C
                if (numFields>0) {
                    char rs = new String(new byte[] { 0x1C }).charAt(0);
                    int resultsStringLength = resultsString.length();
                    int start = 0;
                    int fieldIndex = -1;
                    String token = "";
                    int i = 0;
                    // Tokens fill instance fields by position from 0 and empty tokens become null.
                    // With 3 fields, "a<RS><RS>c" sets field 0 to "a", field 1 to null and field 2
                    // to "c". Fields past the last token keep their values, so "a<RS>" sets only
                    // field 0.
                    while (i<resultsStringLength) {
                        if (resultsString.charAt(i)==rs || (resultsStringLength-1)==i) {
                            // the last field has no trailing delimiter, so keep its final character
                            int end = resultsString.charAt(i)==rs ? i : i+1;
                            token = resultsString.substring(start,end);
                            start = i+1;
                            fieldIndex++;
                            if (token.length() == 0)
                                this.setInstanceVariableValue(fieldIndex,ESNull.theNull);
                            else
                                this.setInstanceVariableValue(fieldIndex, token);
                            // Stop once every field has a value; extra tokens are ignored.
                            if (numFields == fieldIndex+1)
                                break;
                        }
                        i++;
                    }
                }
                return interp.newClientEventInstance(clientEvent,this,this);
            }
        }
        return null;
    }



    /**
     * Resolves a workflow reference relative to the type definition of this use case runner.
     * @param workflowReference The workflow reference to resolve. 
     * @return The workflow this reference represents.
     */
    public Workflow resolveWorkflowReference(WorkflowReference workflowReference) {
        return (Workflow) Locator.getInstance().resolveReference(workflowReference, this.getTypeDefinition());
    }

    /**
     * Special resolver for use case reference runtime processing.
     * Always resolves to the use case held by this runner's constructor.
     * @param usecaseReference The use case reference to resolve. 
     * @return The appropriate use case this use case prototype represents.
     */
    public UseCase resolveUseCaseReference(UseCaseReference usecaseReference) {
        return ((UseCaseRunnerConstructor)this.getConstructor()).getUseCase();
   }

    public void setPropagatingEvent(ESValue e) {
        this.propagatingEvent=e;
        // Null and ESNull are stored without touching an event. Any other value must be an
        // EventDefinitionPrototype, and it gets this runner as its process.
        if (e!=null && e!=ESNull.theNull)
            ((EventDefinitionPrototype)e).setProcess(this);
    }
    
    public ESValue getPropagatingEvent() {
        return propagatingEvent;
    }
    
    public void setChildReference(ChildReference childReference) {
        this.childReference = childReference;
    }

    public void setWorkflowChildReference(final WorkflowChildReference wcr, IEcmascriptProcess p) {
        if (wcr != this.workflowChildReference) {
            this.workflowChildReference = wcr;
        }
    }

    public void setUseCaseChildReference(final UseCaseChildReference wcr, IEcmascriptProcess p) {
        if (wcr != this.useCaseChildReference) {
            this.useCaseChildReference = wcr;
        }
    }

    public List getEventProcesses() {
    	return this.eventProcesses;
    }

    public ChildReference getChildReference() {
    	return this.childReference;
    }

	public UseCase getUseCase() {
		return useCase;
	}

	/**
	 * Method to set the initial parameters in the Client Use Case as properties of this process.
	 * @param ecmaParams the initial parameters from the process node and/or route map level
	 */
    public void setInitialParameters(ESValue[] ecmaParams) {
        // Values are matched to declared parameters by position, so ecmaParams needs at least as
        // many entries as there are parameters. A null entry leaves that property as it was. A
        // failure on one parameter is logged and the rest are still set.
        Parameter[] params = ((Workflow)getTypeDefinition()).getParameters();
        for (int i = 0; i < params.length; i++) {
            ESValue parameterValue = ecmaParams[i];
            //Put parameter value only if a parameter has been passed through
            if (parameterValue != null) {
                try {
                    putProperty(params[i].getName() , ecmaParams[i], params[i].getName().hashCode());
                } catch (EcmaScriptException ese) {
                    ShipsLog.out.asError("KEY", "Cannot set initial parameter [" + params[i].getName() + "]");
                }
            }
        }
    }
    
    public void pushOnClient(IClient client) throws ClientCommunicationException {
        // With no client attached, nothing is pushed.
        if (client != null) {
            client.pushProcess(null, this, this.getProcessDefinition(), null);
        }
    }
    
    protected IClient getClientInterface() {
        return ((GtEvaluator)getEvaluator()).getClientInterface();
    }

    public class UseCaseRunnerStartNode extends StartNode {
		private static final long serialVersionUID = -1506787037335067699L;
		private StartNodeReference snr;
        private EndNodeReference enr;
        private EndNode en;
        private Fork fork;
        private int numProcesses;
        private ChildProcess[] toRunProcesses;
        
        /**
         * Builds a start node graph. With no non-null processes it goes straight from start to
         * end; otherwise it goes start, fork, each child, then one shared end node. The owner is
         * the definition found by name, which is null if the lookup fails.
         */
        public UseCaseRunnerStartNode(TypeDefinition[] processesToRun) throws GtBpdContentException {
            super();
            int processesAdded = 0;
            ProcessDefinition pd = (ProcessDefinition)findProcess("GT.Runtime.Scripts.ProcessRunner.RunProcess");
            setOwner(pd);
            // A null array counts as zero processes and leaves toRunProcesses null.
            if (processesToRun == null) {
                numProcesses = 0;
            } else {
                numProcesses = processesToRun.length;
                toRunProcesses =  new ChildProcess[numProcesses]; 
            }
            for (int i = 0; i < numProcesses; i++) {
                ChildProcess cp;
                ProcessDefinitionReference pdr;
                // Null entries are skipped and stay null in toRunProcesses, so processesAdded can
                // be lower than numProcesses.
                if (processesToRun[i] != null) {
                    cp = new ChildProcess();
                    pdr = new ProcessDefinitionReference();
                    cp.setName(processesToRun[i].getName());
                    pdr.setName(processesToRun[i].getName());
                    pdr.setObject(processesToRun[i]);
                    cp.setProcessDefinition(pdr);
                    toRunProcesses[i] = cp;
                    processesAdded++;
                    //Set the event capabilities of the ChildProcess
                    setEventCapabilities(toRunProcesses[i], (ProcessDefinition)processesToRun[i]);
                }
            }
            if (processesAdded == 0) {
                setStraightThroughTransition();
            } else {
                fork = new Fork();
                fork.setContainer(fork);
                setTransitions();
            }
        }

        void setStraightThroughTransition() {
            Transition trans = new Transition();
            snr = new StartNodeReference();
            this.snr.setObject(this);
            enr = new EndNodeReference();
            en = new EndNode();
            this.en.setOwner(UseCaseRunnerPrototype.this.getProcessDefinition());
            this.enr.setObject(this.en);
            trans.setFromProcess(this.snr);
            trans.setToProcess(this.enr);
            addTransition(trans);
        }
        
        /**
         * The fork and its pre-transition are added before any post-transition is attached to it.
         */
        void setTransitions() {
            addStartToForkPreTransition();
            addForkToProcessToRunTransitions();
            addProcessToRunToEndTransitions();
        }

        void addStartToForkPreTransition() {
            Transition trans = new Transition();
            Fork.PreTransition pre = fork.new PreTransition();
            
            snr = new StartNodeReference();
            this.snr.setObject(this);
            trans.setContainer(this.fork);
            trans.setFromProcess(this.snr);
            this.fork.setFromProcess(this.snr);
            pre.setTransition(trans);
            fork.setPreTransition(pre);
            addTransition(this.fork);
        }
        
        void addForkToProcessToRunTransitions() {
            for (int i = 0; i < numProcesses; i++) {
                Transition trans = new Transition();
                trans.setContainer(this.fork);
                ChildProcess cp = toRunProcesses[i];
                if (cp == null) continue;
                ToNode toNode = new ToNode();
                toNode.setObject(cp);
                trans.setToProcess(toNode);
                this.fork.addPostTransition(trans);
            }
        }
        
        void addProcessToRunToEndTransitions() {
            // One end node is shared by every child, so all child transitions point at the same
            // end.
            this.enr = new EndNodeReference();
            this.en = new EndNode();
            for (int i = 0; i < numProcesses; i++) {
                Transition trans = new Transition();
                ChildProcess cp = toRunProcesses[i];
                if (cp == null) continue;
                FromNode ptrFromNode = new FromNode();
                this.en.setOwner(UseCaseRunnerPrototype.this.getProcessDefinition());
                this.enr.setObject(this.en);
                trans.setToProcess(this.enr);
                ptrFromNode.setObject(cp);
                trans.setFromProcess(ptrFromNode);
                cp.addTransition(trans);
            }
        }
        
        /**
         * Only the first child's definition is returned, and toRunProcesses must be non-null.
         */
        public ProcessDefinition getProcessToRun() {
            ProcessDefinition ptorun = null;
            if (toRunProcesses[0] != null) {
                ptorun = toRunProcesses[0].getProcessDefinition().getProcessDefinition();
            }
            return ptorun;
        }
        
        /**
         * The same entry is outward from the start node and inward to every child.
         */
        public void addStartDataFlowEntry(DataFlowEntry dfe) {
            addOutwardDataFlow(dfe);
            for (int i = 0; i < numProcesses; i++) {
                if (toRunProcesses[i] != null) toRunProcesses[i].addInwardDataFlow(dfe);
            }
        }

        /**
         * Relies on en, which both transition builders create, so this is usable after
         * construction.
         */
        void addEndDataFlowEntry(DataFlowEntry dfe) {
            for (int i = 0; i < numProcesses; i++) {
                if (toRunProcesses[i] != null) toRunProcesses[i].addOutwardDataFlow(dfe);
            }
            this.en.addInwardDataFlow(dfe);
        }

      
        void setEventCapabilities(ChildProcess childProcess, ProcessDefinition processDef) throws GtBpdContentException {
            
            ProcessDefinition childPD = childProcess.getProcessDefinition().getProcessDefinition();
            // Handlers are read from the definition that validateDefinition returns, not from the
            // one on the reference.
            childPD = Locator.getInstance().validateDefinition(childPD);
            EventHandler[] ehArray = childPD.getEventHandlers();
            for (int i = 0; i < ehArray.length; i++) {
                ProcessDefinitionInitialiser.addEventCapability(childProcess, ehArray[i].getEventType().getEventDefinition());
            }
            Transition[] trArray = childProcess.getTransitions();
            if (trArray != null) {
                for (int i = 0; i < trArray.length; i++) {
                    if (trArray[i].getEventType() != null) {
                        // The reference is resolved first so that getEventDefinition has an object
                        // to return.
                        initializeEventReference(trArray[i].getEventType(), processDef);
                        ProcessDefinitionInitialiser.addEventCapability(childProcess, trArray[i].getEventType().getEventDefinition());
                    }
                }
            }
        }

        /**
         * Resolution is tried relative to obj first, then by name in the business process events
         * package. It throws if neither finds anything or if the match is not an EventDefinition.
         * References rejected by nonNullReference are left untouched.
         */
        void initializeEventReference(EventDefinitionReference edr, ObjectDefinition obj) throws GtBpdContentException {
            KernelPackage eventsPackage;

            if(Initialiser.nonNullReference(edr)) {
                Object ed = Locator.getInstance().resolveEventDefinitionReference(edr, obj);
                if (ed == null) {
                    eventsPackage = BusinessProcess.getBusinessProcess().getEventsPackage();
                    ed = Locator.getInstance().findInPackage(eventsPackage, edr.getName());
                }
                if (ed == null) {
                    throw new GtBpdContentException("Could not find event definition " + edr.getName(),null);
                }
                if (!(ed instanceof EventDefinition))
                    throw new GtBpdContentException("Type named " + edr.getName() + " incorrectly referenced as an EventDefinition", null);
                else
                    edr.setObject(ed);
            }
        }
    } 

}
