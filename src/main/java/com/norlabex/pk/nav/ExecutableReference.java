/*
 * Wraps an executable navigation node as an abstract stack reference. It keeps the interpreter,
 * the kernel session and the owner process, and it stores ECMAScript values by field name, some of
 * them pulled in through inward data flows. It records entry and exit metrics with timing. The
 * node's transitions serve as this reference's exits and decide which events it can take. Script
 * exceptions are logged, then either swallowed or rethrown, depending on a system property.
 */
package com.norlabex.pk.nav;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.ExecutableNavigationNode;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.metrics.MetricData;
import com.norlabex.common.metrics.MetricRuntimeUtilities;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.ISystemProperties;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public abstract class ExecutableReference extends StackBaseReference{
	/**
	 * The node whose name, transitions and inward data flows this reference exposes; only the full
	 * constructor sets it.
	 */
	private ExecutableNavigationNode executableNavigationNode;
	private static final long serialVersionUID = -4167475786083636429L;
	protected GtEvaluator evaluator;
	protected IEcmascriptProcess ownerProcess;
	protected IGtEvaluatorClient session;
	/**
	 * Entry time in milliseconds, set through setTimeIn by logNodeIn; it stays -1 until then.
	 */
	private long timestamp = -1;
	/**
	 * ECMAScript values keyed by field name, read by getFieldValue and appendMetricResults.
	 */
	protected Hashtable fieldValues = new Hashtable();
	
	public ExecutableReference(){		
	}
	
	/**
	 * The interpreter must be a GtEvaluator, since it is cast; the session comes from its kernel
	 * session and serves the metric, exception and getGtEvaluator methods.
	 */
	public ExecutableReference(ExecutableNavigationNode executableNavigationNode, IEcmascriptProcess ownerProcess, IEcmascriptInterpreter interpreter){
		super(executableNavigationNode);
		evaluator = (GtEvaluator) interpreter;
		session = ((GtEvaluator)interpreter).getKernelSession();
		this.ownerProcess = ownerProcess;
		this.executableNavigationNode = executableNavigationNode;
	}
	
	/**
	 * Returns null when nothing has been stored under the name.
	 */
	public ESValue getFieldValue(String fieldName) {
		return (ESValue)fieldValues.get(fieldName);
	}
	
	public void setFieldValue(String fieldName, ESValue value){
		// Null names or values are dropped silently, so a stored entry can't be cleared through
		// this method.
		if(fieldName != null && value != null){
			fieldValues.put(fieldName, value);
		}
	}

	/**
	 * Pulls each inward data flow of the node into this reference through the owner process
	 * prototype. A failing entry is logged and the loop goes on to the next one. Nothing is pulled
	 * when there is no owner process.
	 */
	protected void initialiseDataFlows(){
		ProcessDefinitionPrototype processDefinitionPrototype = (ProcessDefinitionPrototype)ownerProcess;
		ExecutableNavigationNode navigationNode = executableNavigationNode;
		for(int i = 0; i < navigationNode.getNumberInwardDataFlows(); i++){
			DataFlowEntry entry = navigationNode.getInwardDataFlow(i);
			if (ownerProcess != null) {
				try {
					processDefinitionPrototype.pullDataFlowEntry(entry, this);
				} catch (EcmaScriptException e) {
					ShipsLog.out.asError("Unable to get DataFlowEntry [" + entry + "]");
					ShipsLog.out.asError(e.toString());
				}
			}
		}
	}

	/**
	 * Records the exit metric before exit listeners are notified; the exception argument is not
	 * used here.
	 */
	public void exitingTree(IESException exceptionCurrentlyBeingThrown){
		ShipsLog.out.asDebug("CR001",getName() , "Attempting to call onExit for [{0}]");
		logNodeOut();
		fireExitEvent(new DebugNodeExitEvent(this));
	}

	/**
	 * Logs only when the session has metric logging enabled and the "KernelMetricProvider" check
	 * passes for this node and process; only then is the entry time stamped, and logNodeOut later
	 * subtracts it.
	 */
	protected void logNodeIn() {
		if (session.metricLoggingEnabledAndInstantiated()) {
			String instanceName = getNodeName();
			String processDefinition = getContainingProcessAddress();

			if (MetricRuntimeUtilities.shouldLog("KernelMetricProvider",instanceName,processDefinition)) {
				setTimeIn(System.currentTimeMillis());
				List metricsToLog = MetricRuntimeUtilities.getProcessExecutableNodeMetrics(instanceName,processDefinition);
				session.getMetricProvider().logNavigationNodeIn(getTimeIn(),session.getSessionID(), processDefinition,
						getNodeName(), getNodeName(), session.getUsername(),metricsToLog,null);
			}
		}
	}

	protected void logNodeOut() {
		if (session.metricLoggingEnabledAndInstantiated()) {
			String instanceName = getNodeName();
			String processDefinition = getContainingProcessAddress();

			if (MetricRuntimeUtilities.shouldLog("KernelMetricProvider",instanceName,processDefinition)) {
				List metrics = getMetrics();
				long timestamp = System.currentTimeMillis();
				// Elapsed time since entry: entry at 1000 ms and exit at 1250 ms gives 250.
				long duration = timestamp - getTimeIn();
				session.getMetricProvider().logNavigationNodeOut(getTimeIn(),session.getSessionID(), processDefinition,
						getNodeName(), getNodeName(), session.getUsername(),duration,metrics,null);
			}
		}
	}

	private List getMetrics() {
        return new ArrayList();
    }

    /**
     * Linear scan comparing names; every element must be a MetricData or the cast fails.
     */
    protected boolean doesListContainMetric(List list, String metric) {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
        	MetricData data = (MetricData) iter.next();
            if (data.getName().equals(metric)) return true;
        }
        return false;
    }

    /**
     * For each requested metric name, adds one MetricData for the first source field with that
     * name, unless a metric of that name is already in the result. The value is the field's
     * ECMAScript string form, or null when no value is stored. A null metric list or an empty
     * source array returns the result unchanged. For example, metrics ["total"] and a field
     * "total" holding 12 add ("total", "12").
     */
    protected List appendMetricResults(List resultList, FieldDefinitionReference[] sourceList, List metricsToLog) {

		if (metricsToLog != null && sourceList.length > 0){
            int metricsCount = metricsToLog.size();
            for (int i = 0; i < metricsCount; i++) {
                String metric = (String) metricsToLog.get(i);
                for (int j = 0; j < sourceList.length; j++) {
                    if (sourceList[j].getName().equals(metric) && !doesListContainMetric(resultList, metric)) {
                    	ESValue esvalue = getFieldValue(sourceList[j].getName());
                        String value = null;
                        if (esvalue != null) {
                        	value = esvalue.toESString().toString();
                        }
                        resultList.add(new MetricData(metric, value));
                        // Stops at the first matching field so each name is recorded once.
                        break;
                    }
                }
            }
        }
        return resultList;
    }
    
    public String getNodeName() {
        return getName();
    }
    
    public final void setTimeIn(long timestamp) { 
		this.timestamp = timestamp;
	}
    
    public final long getTimeIn() {
		return timestamp;
	}

    /**
     * Falls back to "<Empty>" when the owner process has no definition.
     */
    protected String getContainingProcessAddress() {
		ProcessDefinition pd = ownerProcess.getProcessDefinition();
        String processName;
        if (pd != null) {
            processName = Locator.getTypeDefinitionAddress(pd);
        }
        else {
            processName = "<Empty>";
        }
		return processName;
	}

	public boolean appearsInHistory(){
		return false;
	}
	
	public boolean canAddToHistory(){
		return false;
	}

	public boolean waitOnChildren(){
		return false;
	}
	
	public boolean waitOnParent(){
		return false;
	}
	
	/**
	 * The exit count equals the node's transition count, matching exitTransitions.
	 */
	public int numberExits(){
		return executableNavigationNode.getNumberTransitions();
	}
	
	public boolean represents(Object obj){
		return false;
	}

	public Transition[] exitTransitions(){
		return executableNavigationNode.getTransitions();
	}
	
	public boolean canPostEvent(IEcmascriptEvent event){
		return true;
	}
	
	/**
	 * True when any transition with an event type matches the given event; transitions without an
	 * event type are skipped.
	 */
	public boolean hasEventCapability(EventDefinition event){
		Transition[] transitions = executableNavigationNode.getTransitions();
		for(int i = 0; i < transitions.length; i++){
			if(transitions[i].getEventType() != null && Locator.eventMatches(transitions[i].getEventType().getEventDefinition(), event))
				return true;
		}
		return false;
	}
	
	public final ExecutableNavigationNode getExecutablenavigationNode() {
		return executableNavigationNode;
	}
	
	public String getName(){
		return executableNavigationNode.getName();
	}
	/**
	 * Text built on the first toString call and cached, so later changes to the owner process are
	 * not reflected.
	 */
	private String toString = null;
	public String toString() {
		if (toString == null) {
			// The hex hash code keeps references that share a node name apart.
			String childName = Integer.toHexString(hashCode()) + ":" + getName();
			String address = "unknown"; 
			if (ownerProcess != null && ownerProcess.getProcessDefinition() != null) {
				address = ownerProcess.getProcessDefinitionAddress();
			}
			toString = "ExecutableReference: " + childName + "(" + address + ")";
		}
		return toString;
	}

	public boolean debuggableLocation() {
		return true;
	}
	
    protected final IEcmascriptInterpreter getGtEvaluator() {
    	return session.getInterpreter();
    }
    
    public IEcmascriptProcess getCurrentProcessPrototype() {
        return ownerProcess;
    }
    
	/**
	 * Logs the exception through the session in both branches. When the backward-compatibility
	 * property is true it returns; otherwise it throws a kernel exception that names this node and
	 * wraps the original.
	 */
	protected void handleEcmaException(EcmaScriptException ese) {
		
		ISystemProperties systemProps = SystemProperties.getInstance();
		if (systemProps.getValueAsBoolean("kernel.backwardsCompatibility.executableNodeExceptionHandling")) {
			// Allow execution to continue instead of throwing exception.
			session.logEcmaException(ese);
			return;
		}
		session.logEcmaException(ese);
		throw ExceptionService.createException("Exception", "Exception when executing '" + getName() + "' : " + ese.toString(), getGtEvaluator(), ese);
	}
}
