/*
 * Declares a running process instance inside the script interpreter. It holds a locale and a
 * definition, evaluates conditions and parameter assignments, carries result values, links itself
 * to parent and child references, and accepts events and system events. Results come in two parts:
 * getResultFields gives the field descriptors, getResults gives the values, and setResults takes
 * both arrays. Event work is split in two. testEventAndCondition, conditionMatches and
 * canHandleEvent test whether something matches, and handleEvent dispatches it. The process
 * reaches its interpreter through getGtEvaluator and carries its own data zone and topic scope
 * prototypes.
 */
package com.norlabex.pk.ecmas.common;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Condition;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventHandler;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.UseCase;
import com.norlabex.common.bpd.base.UseCaseReference;
import com.norlabex.common.bpd.base.Workflow;
import com.norlabex.common.bpd.base.WorkflowReference;
import com.norlabex.pk.bpd.grasp.GraspWhenevers;
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;
import com.norlabex.pk.nav.ChildReference;
import com.norlabex.pk.nav.ExecutableReference;
import com.norlabex.pk.nav.UseCaseChildReference;
import com.norlabex.pk.nav.WorkflowChildReference;

import java.util.List;

/**
 * Extends both the script object and the data source contracts, so a process can be passed
 * wherever either one is expected.
 */
public interface IEcmascriptProcess extends IEcmascriptObject, IEcmascriptDataSource {

	/**
	 * The locale is a plain String, not a java.util.Locale, so its format is whatever callers
	 * agree on.
	 */
	public abstract String getLocale();

	public abstract void setLocale(String newLocale);

	public abstract ProcessDefinition getProcessDefinition();

	/**
	 * Returns the exception strategy for this process definition.
	 */
	public abstract int getExceptionStrategy();

	/**
	 * Called when the Process Instance is entered.
	 */
	public abstract void onEntry() throws EcmaScriptException;

	/**
	 * Called immediately before the Process Node exits.
	 */
	public abstract void onExit() throws EcmaScriptException;

	/**
	 * Bottleneck for all uncaught exceptions within the process
	 */
	public abstract void onUncaughtException(IESException exceptionObj) throws EcmaScriptException;

	public abstract ESValue evaluateCondition(Condition cond) throws EcmaScriptException;

	/**
	 * Plural form of evaluateAssignment that returns the evaluated values as an ESValue array.
	 */
	public abstract ESValue[] evaluateAssignments(ParameterAssignment[] assignments) throws EcmaScriptException;

	public abstract ESValue evaluateAssignment(ParameterAssignment pass) throws EcmaScriptException;

	public abstract ESValue[] getResults() throws EcmaScriptException;

	public abstract Result[] getResultFields() throws EcmaScriptException;

	/**
	 * Takes field descriptors and values as two separate arrays, the same two kinds that
	 * getResultFields and getResults return.
	 */
	public abstract void setResults(Result[] resultFields, ESValue[] results) throws EcmaScriptException;

	/**
	 * Returns a raw List, so the element type is not fixed here and callers must cast.
	 */
	public abstract List refreshClient(IClient clientInterface);

	public abstract List getEventProcesses();

	public abstract void setChildReference(ChildReference newChildReference);

	/**
	 * Takes the parent process along with the reference, unlike setChildReference, which takes the
	 * reference alone.
	 */
	public abstract void setWorkflowChildReference(WorkflowChildReference result,
			IEcmascriptProcess myParentProcess);

	/**
	 * Same shape as setWorkflowChildReference, but for use case child references.
	 */
	public abstract void setUseCaseChildReference(UseCaseChildReference result, IEcmascriptProcess ecmaParent);

	public abstract ChildReference getChildReference();

	/**
	 * Resolve the supplied reference to the actual ProcessDefinition held in
	 * memory.
	 */
	public abstract ProcessDefinition resolveReference(ProcessDefinitionReference reference);

	/**
	 * Counterpart of resolveReference for workflow references.
	 */
	public abstract Workflow resolveWorkflowReference(WorkflowReference reference);

	/**
	 * Counterpart of resolveReference for use case references.
	 */
	public abstract UseCase resolveUseCaseReference(UseCaseReference reference);

	public abstract String getProcessDefinitionAddress();

	public abstract List getMetrics(List styles);

	/**
	 * Holds the event as a script value rather than as an IEcmascriptEvent;
	 * setPropagatingEventFromHandler offers a second way to set it, starting from an
	 * EventProcedure.
	 */
	public abstract void setPropagatingEvent(ESValue event);

	public abstract ESValue getPropagatingEvent();

	public abstract void putDataFlowEntry(DataFlowEntry dfEntry, ESValue value);

	/**
	 * Only the pull side declares EcmaScriptException and needs an ExecutableReference;
	 * putDataFlowEntry takes just the entry and the value.
	 */
	public abstract ESValue pullDataFlowEntry(DataFlowEntry dfEntry, ExecutableReference executableReference)
			throws EcmaScriptException;

	/**
	 * Takes a ChildReference, the same type as setChildReference and getChildReference.
	 */
	public abstract void setParent(ChildReference childReference);

	public abstract StartNode getStartNode();

	/**
	 * Takes the starting arguments as raw script values, the same type that
	 * IGtEvaluatorClient.getInitialArguments returns.
	 */
	public abstract void setInitialParameters(ESValue[] args);

	/**
	 * Generate a threading-model independent event from supplied names information from
	 * system
	 */
	public abstract void handleSystemEvent(String eventName, String[] nameKeys, String[] nameValues)
			throws EcmaScriptException;

	/**
	 * Resolve placeholders (data-bindings) in text using this
	 * process's data sources.
	 */
	public abstract String expandPlaceHolders(String text);

	/**
	 * Boolean evaluation on WHENEVER condition.
	 */
	public abstract boolean conditionMatches(EventHandler procedure) throws EcmaScriptException;

	/**
	 * Tests whether the supplied event and its source match the handler's
	 * event and condition.
	 */
	public abstract boolean testEventAndCondition(EventHandler handler, IEcmascriptEvent event, Object eventSource)
			throws EcmaScriptException;

	public abstract void setPropagatingEventFromHandler(EventProcedure procedure) throws EcmaScriptException;

	/**
	 * Handles the named event, returning whether it was handled.
	 */
	public abstract boolean handleEvent(String eventName, IEcmascriptEvent event) throws EcmaScriptException,
	NoSuchMethodException;

	/**
	 * Checks against an EventDefinition alone, with no event instance and no source, unlike
	 * testEventAndCondition.
	 */
	public abstract boolean canHandleEvent(EventDefinition eventDefinition);

	/**
	 * Gives the process access to its interpreter, whose getCallingEcmaProcess and getTopProcess
	 * lead back to process instances.
	 */
	public abstract IEcmascriptInterpreter getGtEvaluator();

	public abstract IEventTranslator getEventTranslator();

	public abstract void setGraspWhenevers(GraspWhenevers whenevers);

	public abstract boolean truncatesWheneverList();

	/**
	 * Same type that IGtEvaluatorClient.resolveTopicFromTopicScopeResolver returns.
	 */
	public abstract TopicScopePrototype getTopicScopePrototype();

	public abstract void setDataZonePrototype(IDataZone value);

	/**
	 * Typed as IDataZone here, while IGtEvaluatorClient keeps its own data zone prototype as a
	 * GTDataZonePrototype.
	 */
	public abstract IDataZone getDataZonePrototype();

}
