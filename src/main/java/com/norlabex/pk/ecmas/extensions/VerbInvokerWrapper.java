/*
 * Stands in for a verb invoker process. Nearly every overridden method forwards straight to the
 * wrapped invoker, so reads, writes, events, formatting and arithmetic all act on the invoker's
 * own state. Only initialisation differs. initialiseDataFlows first lets the invoker set up its
 * own flows, then copies the invoker's values for each inward data-flow target into a script map
 * stored as the invoker's 'parameterMap'. It may then swap a pending debugger interrupt for a
 * breakpoint on the verb's process, and finally stores the verb, found by calling getVerb on the
 * entity definition read from the invoker, as the invoker's 'verb'.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Interpreter.ScopeChain;

import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.Condition;
import com.norlabex.common.bpd.base.DataFlow;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.EntityInterfaceDefinitionReference;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventHandler;
import com.norlabex.common.bpd.base.EventProcedure;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.Format;
import com.norlabex.common.bpd.base.ILocator;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.bpd.base.OnEntryProcedure;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.base.UseCase;
import com.norlabex.common.bpd.base.UseCaseReference;
import com.norlabex.common.bpd.base.VerbRunner;
import com.norlabex.common.bpd.base.Workflow;
import com.norlabex.common.bpd.base.WorkflowReference;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.kdi.IKdiSession;
import com.norlabex.common.kdi.locations.LineLocation;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.locations.NavigationLocation;
import com.norlabex.common.kdi.requests.BreakpointRequest;
import com.norlabex.common.kdi.requests.InterruptRequest;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspWhenevers;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IDataZone;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.IFormatContext;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.client.DummyDataSetPrototype;
import com.norlabex.pk.ecmas.extensions.client.StyleObjectPrototype;
import com.norlabex.pk.ecmas.extensions.util.MapUtil;
import com.norlabex.pk.nav.ChildReference;
import com.norlabex.pk.nav.ExecutableReference;
import com.norlabex.pk.nav.StartReference;
import com.norlabex.pk.nav.UseCaseChildReference;
import com.norlabex.pk.nav.WorkflowChildReference;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A wrapper around a verb invoker process. The verb is discovered at runtime
 * and set as the instance variable 'verb' on the wrapped invoker; all other
 * calls are delegated to the invoker.
 */
@SuppressWarnings("PMD")
public class VerbInvokerWrapper extends ProcessDefinitionPrototype {

    /**
     * These names are read in the order verb, processDescriptorReference, processDescriptor,
     * repositoryPath by getProcessURL, and each is passed together with its String hashCode as the
     * property hash.
     */
    private static final String REPOSITORY_PATH = "repositoryPath";

    private static final String PROCESS_DESCRIPTOR_REFERENCE = "processDescriptorReference";

    private static final String PROCESS_DESCRIPTOR = "processDescriptor";

    private static final long serialVersionUID = 1L;

    /**
     * The wrapped process. Every delegating override and every field read or write in the
     * initialisation steps goes to it, and its evaluator runs the entity's getVerb call.
     */
    private final ProcessDefinitionPrototype verbInvoker;

    /**
     * Supplies the entity interface whose verb name is looked up, and the name used in the
     * exception thrown when no entity definition can be found.
     */
    private final VerbRunner verbRunner;

    /**
     * Cache of the verb object. It stays null until a lookup returns an object, so a failed lookup
     * is retried on the next getVerb call rather than remembered.
     */
    private ObjectDefinitionPrototype verb;

    /**
     * Create a wrapper.
     *
     * @param invoker the verb invoker.
     * @param runner the verb runner.
     */
    public VerbInvokerWrapper(final ProcessDefinitionPrototype invoker,
            final VerbRunner runner) {
        // Both references are stored as given and no lookup happens here; the verb is only
        // resolved once initialiseDataFlows or the debug path asks for it.
        this.verbInvoker = invoker;
        this.verbRunner = runner;
    }

    /**
     * The order of the three steps matters. handleDataFlows first runs the invoker's own
     * initialiseDataFlows, whose fields the entity lookups read afterwards. checkDebugRequests may
     * resolve and cache the verb, and setVerbOnInvoker then reuses that cached value or performs
     * the lookup itself.
     */
    @Override
    protected void initialiseDataFlows() throws EcmaScriptException {
        handleDataFlows();
        checkDebugRequests();
        // Runs last, so the verb property is set only after 'parameterMap' is in place; with the
        // debug property off, this is where the verb lookup first happens.
        setVerbOnInvoker();
    }

    /**
     * Fetch the inward data flows to this process and get the value for each
     * field from the verb invoker and put it into a map. Finally, attach the
     * map to the 'parameterMap' field on the verb invoker.
     *
     * @throws EcmaScriptException
     */
    private void handleDataFlows() throws EcmaScriptException {
        // The invoker initialises its own data flows first, so the field values copied below are
        // whatever that step left on it.
        verbInvoker.initialiseDataFlows();
        // getChildReference is delegated, so this is the invoker's child process and these are its
        // inward flows.
        ChildProcess cp = getChildReference().getChildProcess();
        // A new map is built on each call, using the evaluator from the delegated getEvaluator;
        // the cast assumes that evaluator is a GtEvaluator.
        ObjectDefinitionPrototype map = MapUtil
                .createMap((GtEvaluator) this.getEvaluator());
        // With no inward flows the map stays empty but is still attached below, so 'parameterMap'
        // is replaced on every call that gets that far.
        if (cp.getNumberInwardDataFlows() > 0) {
            DataFlowEntry[] flows = cp.getInwardDataFlows();
            for (DataFlowEntry flow : flows) {
                // The map key is the flow's target field name, and the value is read from the
                // invoker's field of the same name. For example, flows into 'customer' and
                // 'amount' give a map {customer: invoker.customer, amount: invoker.amount}. Two
                // flows into the same field put the same key and value twice.
                final String fieldName = flow.getToField().getField().getName();
                final ESValue value = getFieldFromVerbInvoker(fieldName);
                MapUtil.callPut(map, fieldName, value);
            }
        }
        // Written directly onto the invoker, with the name's String hashCode as the property hash,
        // the same convention used for every property access in this class.
        verbInvoker.putProperty("parameterMap", map,
                "parameterMap".hashCode());
    }

    /**
     * Stores the cached or freshly looked-up verb as the invoker's 'verb' property. When no verb
     * object was found, getVerb returns null and that null is what is passed to putProperty.
     */
    private void setVerbOnInvoker() throws EcmaScriptException {
        ESValue verb = getVerb();
        verbInvoker.putProperty("verb", verb, "verb".hashCode());
    }

    /**
     * Calls getVerb(verbName) on the entity definition through the invoker's evaluator. An ESNull
     * result is logged as an error but still returned, leaving getVerb to decide not to cache it.
     * A missing entity definition or missing getVerb procedure throws instead.
     */
    private ESValue callGetVerb(final ESString verbName)
            throws EcmaScriptException {
        // callProcedure either returns a value or throws, so this initial null is always
        // overwritten before the check below.
        ESValue verb = null;
        final ObjectDefinitionPrototype entityDefinition =
                getEntityDefinition();
        verb = callProcedure(entityDefinition, "getVerb", new ESValue[]{
            verbName
        });
        // Compared by identity with the shared ESNull instance, so an ESUndefined or Java null
        // result is returned without this log line.
        if (verb == ESNull.theNull) {
            ShipsLog.out.asError("Could not find verb: " + verbName.toString()
                    + " on " + ":"
                    + entityDefinition.getTypeDefinitionAddress());
        }
        return verb;
    }

    /**
     * The invoker's 'entityDefinition' field wins when it holds an object. Otherwise, if its
     * 'entity' field holds an object, that entity's getEntityDefinition() result is used. Java
     * null, ESNull and ESUndefined all count as absent. When both routes fail, an
     * EcmaScriptException naming the verb runner is thrown, so callers never receive null.
     */
    private ObjectDefinitionPrototype getEntityDefinition()
            throws EcmaScriptException {
        ESValue entityDefinitionValue = getFieldFromVerbInvoker(
                "entityDefinition");
        if (!isObject(entityDefinitionValue)) {
            final ESValue entityValue = getFieldFromVerbInvoker("entity");
            if (isObject(entityValue)) {
                // The entity's answer is checked with isObject again below, so a null or undefined
                // result from getEntityDefinition also ends in the exception.
                entityDefinitionValue = callProcedure(
                        (ObjectDefinitionPrototype) entityValue,
                        "getEntityDefinition", new ESValue[]{
                        });
            }
        }
        ObjectDefinitionPrototype entityDefinition = null;
        if (isObject(entityDefinitionValue)) {
            entityDefinition =
                    (ObjectDefinitionPrototype) entityDefinitionValue;
        }
        if (entityDefinition == null) {
            throw new EcmaScriptException(
                    "EntityDefinition is null for verb " + verbRunner.getName());
        }
        return entityDefinition;
    }

    /**
     * Treats exactly three values as absent: a Java null, the script null and the script
     * undefined. Any other value passes.
     */
    private boolean isObject(final ESValue value) {
        return (value != null) && (value != ESNull.theNull)
                && (value != ESUndefined.theUndefined);
    }

    /**
     * Get a field from the verb invoker.
     *
     * @param fieldName the field name.
     * @return the ESValue.
     * @throws EcmaScriptException
     */
    private ESValue getFieldFromVerbInvoker(final String fieldName)
            throws EcmaScriptException {
        // Reads through the invoker's getProperty directly, with the name's String hashCode as the
        // hash, so values come from the invoker itself.
        return verbInvoker.getProperty(fieldName, fieldName.hashCode());
    }

    /**
     * Looks the verb up only while the cache is empty. The name comes from the runner's entity
     * interface, is wrapped as a script string and is passed to callGetVerb. Only an object result
     * is cached, and the method returns the field, which stays null after a failed lookup.
     */
    private ObjectDefinitionPrototype getVerb() throws EcmaScriptException {
        if (verb == null) {
            final EntityInterfaceDefinitionReference entityInterface =
                    verbRunner.getEntityInterface();
            final ESString verbName = new ESString(entityInterface.getVerbName());
            // This local shadows the field only inside the if block; the return below reads the
            // field, not this value.
            final ESValue verb = callGetVerb(verbName);
            if (isObject(verb)) {
                this.verb = (ObjectDefinitionPrototype) verb;
            }
        }
        return verb;
    }

    /**
     * Invokes a named script procedure on the given object, using the invoker's evaluator and the
     * object itself as target. A NoSuchMethodException is logged and rethrown as an
     * EcmaScriptException carrying it as cause, so callers only handle script exceptions; other
     * EcmaScriptExceptions pass through unchanged.
     */
    private ESValue callProcedure(final ObjectDefinitionPrototype object,
            final String procName, final ESValue[] arguments)
            throws EcmaScriptException {
        try {
            return object.doIndirectCall(verbInvoker.getEvaluator(), object,
                    procName, arguments);
        } catch (final NoSuchMethodException e) {
            ShipsLog.out.asError("No procedure called " + procName + " on "
                    + object.getTypeDefinitionAddress());
            throw new EcmaScriptException(
                    "No procedure called " + procName + " on "
                            + object.getTypeDefinitionAddress(),
                    e);
        }
    }

    @Override
    public void onEntry() throws EcmaScriptException {
        // Passes the wrapper itself, not the invoker, to the invoker's one-argument onEntry, so
        // the invoker's entry handling receives this wrapper as its argument.
        verbInvoker.onEntry(this);
    }

    /**
     * If the 'verbInvocation.debug.skip' system property is 'true' and
     * debugging is enabled, replace a pending interrupt request with a
     * breakpoint request for the verb's process.
     */
    private void checkDebugRequests() throws EcmaScriptException {
        // The system property is tested first, so the evaluator cast and the session lookups only
        // happen when it is set.
        if (SystemProperties
                .getValueAsBoolean("verbInvocation.debug.skip")) {
            // Assumes the invoker's evaluator is a GtEvaluator.
            final GtEvaluator evaluator =
                    (GtEvaluator) verbInvoker.getEvaluator();
            final IGtEvaluatorClient kernelSession =
                    evaluator.getKernelSession();
            if (kernelSession.debugEnabled()) {
                final IKdiSession debuggerSession =
                        kernelSession.getDebuggerSession();
                final InterruptRequest request =
                        debuggerSession.getInterruptRequest();
                if (request != null) {
                    // The breakpoint is built first, and the interrupt request is only removed when
                    // a breakpoint on the verb's process can replace it.
                    final BreakpointRequest breakpointRequest =
                            getProcessBreakpointRequest();
                    // A null here comes from a verb that could not be found or from a repository
                    // path that does not resolve to a process definition. Deletion runs before the
                    // add, so the interrupt is gone by the time the breakpoint is registered.
                    if (breakpointRequest != null) {
                        debuggerSession.deleteEventRequest(request);
                        debuggerSession.addBreakpointRequest(breakpointRequest);
                    }
                }
            }
        }
    }

    /**
     * Get a breakpoint request for the verb's process.
     *
     * @return the request.
     * @throws EcmaScriptException
     */
    private BreakpointRequest getProcessBreakpointRequest()
            throws EcmaScriptException {
        // Builds the request in two stages, either of which can end it with null: first the verb's
        // repository path, then the location resolved from that path.
        final String processURL = getProcessURL();
        if (processURL == null) {
            return null;
        }
        final Location location = getProcessLocation(processURL);
        if (location == null) {
            return null;
        }
        final BreakpointRequest breakpointRequest =
                new BreakpointRequest(location);
        breakpointRequest.setDeleteOnMaturity(true);
        return breakpointRequest;
    }

    /**
     * Get the repository path of the verb's process descriptor.
     *
     * @return the URL.
     * @throws EcmaScriptException
     */
    private String getProcessURL() throws EcmaScriptException {
        // May trigger and cache the verb lookup, so on the debug path the verb is resolved here,
        // before setVerbOnInvoker runs. Returns null only when no verb was found.
        final ObjectDefinitionPrototype verb = getVerb();
        if (verb == null) {
            return null;
        }
        // Follows verb.processDescriptorReference.processDescriptor.repositoryPath; each
        // intermediate property must hold an ObjectDefinitionPrototype for these casts to succeed.
        final ObjectDefinitionPrototype processDescriptorReference = (ObjectDefinitionPrototype) verb
                .getProperty(PROCESS_DESCRIPTOR_REFERENCE,
                        PROCESS_DESCRIPTOR_REFERENCE.hashCode());
        final ObjectDefinitionPrototype processDescriptor = (ObjectDefinitionPrototype) processDescriptorReference
                .getProperty(PROCESS_DESCRIPTOR,
                        PROCESS_DESCRIPTOR.hashCode());
        final ESValue repositoryPath = processDescriptor
                .getProperty(REPOSITORY_PATH, REPOSITORY_PATH.hashCode());
        // The path value is turned into text with toString and handed to the locator as a
        // qualified type name.
        return repositoryPath.toString();
    }

    /**
     * Get the location for a process given its URL.
     *
     * @param processURL the URL of the process.
     * @return the location.
     */
    private Location getProcessLocation(final String processURL) {
        // Returns null when the path does not resolve to a ProcessDefinition, and then no
        // BreakpointRequest is built.
        Location location = null;
        // Resolves the path through the shared locator instance. An unknown path gives no type
        // definition, and instanceof is false for null, so that case also ends with a null
        // location.
        final ILocator locator = Locator.getInstance();
        final TypeDefinition typeDef =
                locator.findQualifiedTypeDefinition(processURL);
        if (typeDef instanceof ProcessDefinition) {
            ProcessDefinition processDef = (ProcessDefinition) typeDef;
            OnEntryProcedure onEntryProc = processDef.getOnEntryProcedure();
            if (onEntryProc != null) {
                final String onEntryURL = processURL + "." + onEntryProc.getName();
                location = new LineLocation(onEntryURL, 1);
            } else {
                // Without an on-entry procedure, the break is placed on the process's start node,
                // identified by the name of a StartReference built around it.
                final StartNode startNode = processDef.getStartNode();
                final StartReference startRef = new StartReference(startNode);
                location = new NavigationLocation(processURL, startRef.getName());
            }
        }
        return location;
    }

    /**
     * From here on, each override forwards its arguments unchanged to the invoker and returns its
     * result, so the wrapper holds no state of its own beyond the verb cache. Listeners registered
     * here are therefore held by the invoker.
     */
    @Override
    public void addModificationListener(ModificationListener listener) {
        verbInvoker.addModificationListener(listener);
    }

    @Override
    public ESValue addValue(ESValue v2) throws EcmaScriptException {
        return verbInvoker.addValue(v2);
    }

    @Override
    public String applyFormat(Format format, int index,
            boolean useCurrentValue, IFormatContext context) {
        return verbInvoker
                .applyFormat(format, index, useCurrentValue, context);
    }

    @Override
    public String applyFormat(Format format, String name,
            IFormatContext context) {
        return verbInvoker.applyFormat(format, name, context);
    }

    @Override
    public boolean booleanValue() throws EcmaScriptException {
        return verbInvoker.booleanValue();
    }

    @Override
    public ESValue callBuiltInMethod(Evaluator evaluator, ESObject self,
            String functionName, int functionNameHash, ESValue[] arguments)
            throws EcmaScriptException, NoSuchMethodException {
        // The evaluator and self are forwarded as given, so the invoker acts on whatever target
        // the caller named, which may be this wrapper.
        return verbInvoker.callBuiltInMethod(evaluator, self, functionName,
                functionNameHash, arguments);
    }

    @Override
    public ESValue callFunction(ESObject thisObject, ESValue[] arguments)
            throws EcmaScriptException {
        return verbInvoker.callFunction(thisObject, arguments);
    }

    @Override
    public ESValue callInstanceBuildInMethod(String functionName, int functionHash,
            ESValue[] arguments) throws EcmaScriptException {
        return verbInvoker.callInstanceBuildInMethod(functionName, functionHash, arguments);
    }

    @Override
    public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject target,
            String functionName, int hash, ESValue[] arguments) throws EcmaScriptException {
        return verbInvoker
                .callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
    }

    @Override
    public ESValue callInstanceUserDefinedMethodWithInheritance(Evaluator evaluator,
            ESObject target, String functionName, int hash, ESValue[] arguments)
            throws EcmaScriptException {
        return verbInvoker.callInstanceUserDefinedMethodWithInheritance(evaluator,
                target, functionName, hash, arguments);
    }

    @Override
    public ESValue callMatchActionProcedure(ProcedureReference procRef,
            ESValue[] arguments) throws EcmaScriptException {
        return verbInvoker.callMatchActionProcedure(procRef, arguments);
    }

    @Override
    public ESValue callProcedure(Procedure proc, ESValue[] arguments)
            throws EcmaScriptException {
        // Differs from the private callProcedure above by its parameters. This overload runs a
        // Procedure on the invoker, while the private one calls a named procedure on another
        // object.
        return verbInvoker.callProcedure(proc, arguments);
    }

    @Override
    public boolean canHandleEvent(EventDefinition toFind) {
        return verbInvoker.canHandleEvent(toFind);
    }

    @Override
    public int compareNumbers(ESValue v2) throws EcmaScriptException {
        return verbInvoker.compareNumbers(v2);
    }

    @Override
    public boolean conditionMatches(EventHandler eventHandler)
            throws EcmaScriptException {
        return verbInvoker.conditionMatches(eventHandler);
    }

    @Override
    public ESValue convertStringForInstanceVariable(int index, String value,
            String locString) {
        return verbInvoker.convertStringForInstanceVariable(index, value, locString);
    }

    @Override
    public ESValue convertStringForInstanceVariable(int index, String value) {
        return verbInvoker.convertStringForInstanceVariable(index, value);
    }

    @Override
    public ESValue convertStringForVariable(FieldDefinition fdef, String value,
            String locString) {
        return verbInvoker.convertStringForVariable(fdef, value, locString);
    }

    @Override
    public ESValue convertStringForVariable(FieldDefinition fdef, String value) {
        return verbInvoker.convertStringForVariable(fdef, value);
    }

    @Override
    public ESValue convertStringForVariable(int index, String value, String locale) {
        return verbInvoker.convertStringForVariable(index, value, locale);
    }

    @Override
    public void copyRecordIgnoreCase(RecordDefinitionPrototype oldRecord)
            throws EcmaScriptException {
        verbInvoker.copyRecordIgnoreCase(oldRecord);
    }

    @Override
    public ESValue decrement() throws EcmaScriptException {
        return verbInvoker.decrement();
    }

    @Override
    public boolean deleteProperty(String propertyName, int hash)
            throws EcmaScriptException {
        return verbInvoker.deleteProperty(propertyName, hash);
    }

    @Override
    public ESValue divide(ESValue v2) throws EcmaScriptException {
        return verbInvoker.divide(v2);
    }

    @Override
    public ESObject doConstruct(ESObject thisObject, ESValue[] arguments)
            throws EcmaScriptException {
        return verbInvoker.doConstruct(thisObject, arguments);
    }

    @Override
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName,
            ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException {
        // The private callProcedure calls doIndirectCall on other objects, not on this one; calls
        // made on the wrapper itself land here and go to the invoker.
        return verbInvoker.doIndirectCall(evaluator, target, functionName, arguments);
    }

    @Override
    public ESValue doIndirectCallInScope(Evaluator evaluator, ScopeChain previousScope,
            ESObject thisObject, String functionName, int hash, ESValue[] arguments)
            throws EcmaScriptException {
        return verbInvoker
                .doIndirectCallInScope(evaluator, previousScope, thisObject, functionName, hash, arguments);
    }

    @Override
    public double doubleValue() throws EcmaScriptException {
        return verbInvoker.doubleValue();
    }

    @Override
    public IRecord duplicate() throws EcmaScriptException {
        // The copy comes from the invoker's duplicate, not from constructing a new wrapper.
        return verbInvoker.duplicate();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode both follow the invoker, which keeps them consistent with each
        // other. wrapper.equals(x) answers as invoker.equals(x) does.
        return verbInvoker.equals(obj);
    }

    @Override
    public boolean equalsSameType(ESValue v2) throws EcmaScriptException {
        return verbInvoker.equalsSameType(v2);
    }

    @Override
    public ESValue evaluateAssignment(ParameterAssignment parameterAssignment)
            throws EcmaScriptException {
        return verbInvoker.evaluateAssignment(parameterAssignment);
    }

    @Override
    public ESValue[] evaluateAssignments(ParameterAssignment[] params)
            throws EcmaScriptException {
        return verbInvoker.evaluateAssignments(params);
    }

    @Override
    public ESValue evaluateCondition(Condition cond)
            throws EcmaScriptException {
        return verbInvoker.evaluateCondition(cond);
    }

    @Override
    public String expandPlaceHolders(String str) {
        return verbInvoker.expandPlaceHolders(str);
    }

    @Override
    public int findAttributeIndex(int hash, String name) {
        return verbInvoker.findAttributeIndex(hash, name);
    }

    @Override
    public FormPrototype findFormPrototype(int formHashCode) {
        return verbInvoker.findFormPrototype(formHashCode);
    }

    @Override
    public int findInstanceAttributeIndex(int hash, String name) {
        return verbInvoker.findInstanceAttributeIndex(hash, name);
    }

    @Override
    public MonitoredProperty findInstanceOrStaticMonitoredProperty(
            String fieldName) {
        return verbInvoker.findInstanceOrStaticMonitoredProperty(fieldName);
    }

    @Override
    public RecordDefinitionPrototype findPrototypeWithField(String name) {
        return verbInvoker.findPrototypeWithField(name);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Enumeration getAllDescriptions() {
        return verbInvoker.getAllDescriptions();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getAllFields() {
        return verbInvoker.getAllFields();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getAllInstanceFields() {
        return verbInvoker.getAllInstanceFields();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Enumeration getAllProperties() {
        return verbInvoker.getAllProperties();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getChangeListeners() {
        return verbInvoker.getChangeListeners();
    }

    @Override
    public ChildReference getChildReference() {
        // handleDataFlows reads its inward flows through this override, so they are the flows of
        // the invoker's child process.
        return verbInvoker.getChildReference();
    }

    @Override
    public ObjectDefinitionConstructor getConstructor() {
        return verbInvoker.getConstructor();
    }

    @Override
    public String getCurrentPath() {
        return verbInvoker.getCurrentPath();
    }

    @Override
    public DataFlow[] getDataFlowsToNode(NavigationNode node) {
        return verbInvoker.getDataFlowsToNode(node);
    }

    @Override
    public ESValue getDefaultValue() throws EcmaScriptException {
        return verbInvoker.getDefaultValue();
    }

    @Override
    public ESValue getDefaultValue(int hint) throws EcmaScriptException {
        return verbInvoker.getDefaultValue(hint);
    }

    @Override
    public ValueDescription getDescription() {
        return verbInvoker.getDescription();
    }

    @Override
    public ValueDescription getDescription(String name) {
        return verbInvoker.getDescription(name);
    }

    @Override
    public List getDialogueInfo() {
        return verbInvoker.getDialogueInfo();
    }

    @Override
    public DummyDataSetPrototype getDummyDataSet() {
        return verbInvoker.getDummyDataSet();
    }

    @Override
    public String getESClassName() {
        return verbInvoker.getESClassName();
    }

    @Override
    public Evaluator getEvaluator() {
        // handleDataFlows obtains its evaluator through this override, so it uses the same
        // evaluator that the debug check and the private callProcedure take from the invoker
        // directly.
        return verbInvoker.getEvaluator();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getEventProcesses() {
        return verbInvoker.getEventProcesses();
    }

    @Override
    public IEventTranslator getEventTranslator() {
        return verbInvoker.getEventTranslator();
    }

    @Override
    public int getExceptionStrategy() {
        return verbInvoker.getExceptionStrategy();
    }

    @Override
    public FieldDefinition getField(int index) {
        return verbInvoker.getField(index);
    }

    @Override
    public Iterator getFieldNames() {
        return verbInvoker.getFieldNames();
    }

    @Override
    public Map getFieldsAsMap() {
        return verbInvoker.getFieldsAsMap();
    }

    @Override
    public Form getForm(String formNm) {
        return verbInvoker.getForm(formNm);
    }

    @Override
    public String getFormattedInstanceVariable(int index, String locString,
            IFormatContext context) {
        return verbInvoker.getFormattedInstanceVariable(index, locString, context);
    }

    @Override
    public String getFormattedVariable(int index, String locString,
            boolean useCurrentValue, IFormatContext context) {
        return verbInvoker
                .getFormattedVariable(index, locString, useCurrentValue, context);
    }

    @Override
    public String getFormattedVariable(String name, String locString,
            IFormatContext context) {
        return verbInvoker.getFormattedVariable(name, locString, context);
    }

    @Override
    public IEcmascriptInterpreter getGtEvaluator() {
        return verbInvoker.getGtEvaluator();
    }

    @Override
    public String getIdentifiableName() {
        return verbInvoker.getIdentifiableName();
    }

    @Override
    public ESValue getInstanceVariableValue(int index) {
        return verbInvoker.getInstanceVariableValue(index);
    }

    @SuppressWarnings({
            "rawtypes", "unchecked"
    })
    @Override
    public List getMetrics(List metrics) {
        return verbInvoker.getMetrics(metrics);
    }

    @Override
    public int getModificationNumber() {
        return verbInvoker.getModificationNumber();
    }

    @Override
    public long getObjectId() {
        return verbInvoker.getObjectId();
    }

    @Override
    public ObjectInputStream getObjectInputStream(InputStream is)
            throws IOException {
        return verbInvoker.getObjectInputStream(is);
    }

    @Override
    public ProcessDefinition getProcessDefinition() {
        return verbInvoker.getProcessDefinition();
    }

    @Override
    public String getProcessDefinitionAddress() {
        return verbInvoker.getProcessDefinitionAddress();
    }

    @Override
    public ESValue getPropagatingEvent() {
        return verbInvoker.getPropagatingEvent();
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Enumeration getProperties() {
        return verbInvoker.getProperties();
    }

    @Override
    public ESValue getPropertyIfAvailable(int index)
            throws EcmaScriptException {
        return verbInvoker.getPropertyIfAvailable(index);
    }

    @Override
    public ESValue getPropertyIfAvailable(String propertyName, int hash)
            throws EcmaScriptException {
        return verbInvoker.getPropertyIfAvailable(propertyName, hash);
    }

    @Override
    public ESValue getPropertyInScope(String propertyName, ScopeChain previousScope, int hash)
            throws EcmaScriptException {
        return verbInvoker.getPropertyInScope(propertyName, previousScope, hash);
    }

    @Override
    public ESObject getPrototype() {
        return verbInvoker.getPrototype();
    }

    @Override
    public Result[] getResultFields() {
        return verbInvoker.getResultFields();
    }

    @Override
    public ESValue[] getResults() {
        return verbInvoker.getResults();
    }

    @Override
    public String getScopedName(Object context) {
        return verbInvoker.getScopedName(context);
    }

    @Override
    public String[] getSpecialPropertyNames() {
        return verbInvoker.getSpecialPropertyNames();
    }

    @Override
    public StartNode getStartNode() {
        return verbInvoker.getStartNode();
    }

    @Override
    public StyleObjectPrototype getStyleObject() {
        return verbInvoker.getStyleObject();
    }

    @Override
    public IConstrainedType getSubtype(int index) throws EcmaScriptException {
        return verbInvoker.getSubtype(index);
    }

    @Override
    public TopicScopePrototype getTopicScopePrototype() {
        return verbInvoker.getTopicScopePrototype();
    }

    @Override
    public TypeDefinition getTypeDefinition() {
        return verbInvoker.getTypeDefinition();
    }

    @Override
    public String getTypeDefinitionAddress() {
        return verbInvoker.getTypeDefinitionAddress();
    }

    @Override
    public int getTypeOf() {
        return verbInvoker.getTypeOf();
    }

    @Override
    public String getTypeofString() {
        return verbInvoker.getTypeofString();
    }

    @Override
    public ESValue getVariableValue(int index) {
        return verbInvoker.getVariableValue(index);
    }

    @Override
    public boolean handleEvent(String reportingContext, IEcmascriptEvent e)
            throws EcmaScriptException, NoSuchMethodException {
        // Events are handled by the invoker with its own handlers; the wrapper adds no event logic
        // of its own.
        return verbInvoker.handleEvent(reportingContext, e);
    }

    @Override
    public void handleSystemEvent(String eventName, String[] names, String[] values) {
        verbInvoker.handleSystemEvent(eventName, names, values);
    }

    @Override
    public boolean hasFields() {
        return verbInvoker.hasFields();
    }

    @Override
    public int hashCode() {
        // Matches equals, so the wrapper hashes as the invoker does.
        return verbInvoker.hashCode();
    }

    @Override
    public boolean hasSuperclass() {
        return verbInvoker.hasSuperclass();
    }

    @Override
    public ESValue increment() throws EcmaScriptException {
        return verbInvoker.increment();
    }

    @Override
    public boolean isBooleanValue() {
        return verbInvoker.isBooleanValue();
    }

    @Override
    public boolean isCallAgainstMasterPrototype() {
        return verbInvoker.isCallAgainstMasterPrototype();
    }

    @Override
    public boolean isComposite() {
        return verbInvoker.isComposite();
    }

    @Override
    public boolean isDateField(int index) {
        return verbInvoker.isDateField(index);
    }

    @Override
    public boolean isDirectEnumerator() {
        return verbInvoker.isDirectEnumerator();
    }

    @Override
    public boolean isHiddenProperty(String propertyName, int hash) {
        return verbInvoker.isHiddenProperty(propertyName, hash);
    }

    @Override
    public boolean isIntegerValue() {
        return verbInvoker.isIntegerValue();
    }

    @Override
    public boolean isNumberValue() {
        return verbInvoker.isNumberValue();
    }

    @Override
    public boolean isStringValue() {
        return verbInvoker.isStringValue();
    }

    @Override
    public long longValue() throws EcmaScriptException {
        return verbInvoker.longValue();
    }

    @Override
    public ESValue modulo(ESValue v2) throws EcmaScriptException {
        return verbInvoker.modulo(v2);
    }

    @Override
    public ESValue multiply(ESValue v2) throws EcmaScriptException {
        return verbInvoker.multiply(v2);
    }

    @Override
    public void onExit() throws EcmaScriptException {
        // Unlike onEntry, which passes the wrapper along, exit is forwarded with no argument.
        verbInvoker.onExit();
    }

    @Override
    public void onUncaughtException(IESException exceptionCurrentlyBeingThrown)
            throws EcmaScriptException {
        verbInvoker.onUncaughtException(exceptionCurrentlyBeingThrown);
    }

    @Override
    public void onZeroListeners() {
        verbInvoker.onZeroListeners();
    }

    @Override
    public ESValue pullDataFlowEntry(DataFlowEntry dataFlowEntry,
            ExecutableReference parent) throws EcmaScriptException {
        // Data-flow pulls and puts also run against the invoker, separately from the copy into
        // 'parameterMap' that handleDataFlows makes.
        return verbInvoker.pullDataFlowEntry(dataFlowEntry, parent);
    }

    @Override
    public ESValue pullDataFlowEntry(DataFlowEntry to,
            TypeDefinitionPrototype currentInstance)
            throws EcmaScriptException {
        return verbInvoker.pullDataFlowEntry(to, currentInstance);
    }

    @Override
    public void pushOnClient(IClient client) throws ClientCommunicationException,
            EcmaScriptException {
        verbInvoker.pushOnClient(client);
    }

    @Override
    public void putDataFlowEntry(DataFlowEntry entry, ESValue value) {
        verbInvoker.putDataFlowEntry(entry, value);
    }

    @Override
    public void putHiddenProperty(String propertyName, ESValue propertyValue)
            throws EcmaScriptException {
        verbInvoker.putHiddenProperty(propertyName, propertyValue);
    }

    @Override
    public void putProperty(int index, ESValue propertyValue)
            throws EcmaScriptException {
        verbInvoker.putProperty(index, propertyValue);
    }

    @Override
    public void putProperty(String pname, ESValue value, int pnameHash)
            throws EcmaScriptException {
        // A property written through the wrapper lands on the invoker, so it is visible to
        // getFieldFromVerbInvoker and to the invoker's own code.
        verbInvoker.putProperty(pname, value, pnameHash);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List refreshClient(IClient client) {
        return verbInvoker.refreshClient(client);
    }

    @Override
    public void removeModificationListener(ModificationListener listener) {
        verbInvoker.removeModificationListener(listener);
    }

    @Override
    public ProcessDefinition resolveReference(
            ProcessDefinitionReference childDefinitionReference) {
        return verbInvoker.resolveReference(childDefinitionReference);
    }

    @Override
    public UseCase resolveUseCaseReference(UseCaseReference useCaseReference) {
        return verbInvoker.resolveUseCaseReference(useCaseReference);
    }

    @Override
    public Workflow resolveWorkflowReference(WorkflowReference workflowReference) {
        return verbInvoker.resolveWorkflowReference(workflowReference);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void sendLookAheadEvents(int formID, HashMap componentEvents) {
        verbInvoker.sendLookAheadEvents(formID, componentEvents);
    }

    @Override
    public void setChildReference(ChildReference childReference) {
        // The reference is stored on the invoker, which is where getChildReference reads it back
        // for handleDataFlows.
        verbInvoker.setChildReference(childReference);
    }

    @Override
    public void setGraspWhenevers(GraspWhenevers gw) {
        verbInvoker.setGraspWhenevers(gw);
    }

    @Override
    public void setInitialParameters(ESValue[] namedParamValues) {
        // Initial parameters go to the invoker and are separate from the 'parameterMap' property
        // that handleDataFlows builds.
        verbInvoker.setInitialParameters(namedParamValues);
    }

    @Override
    public void setInstanceVariableValue(int index, ESValue value,
            Boolean isValid, GTFormControl control) throws EcmaScriptException {
        verbInvoker.setInstanceVariableValue(index, value, isValid, control);
    }

    @Override
    public void setInstanceVariableValue(int index, ESValue value)
            throws EcmaScriptException {
        verbInvoker.setInstanceVariableValue(index, value);
    }

    @Override
    public void setInstanceVariableValue(int index, String value, Boolean isValid)
            throws EcmaScriptException {
        verbInvoker.setInstanceVariableValue(index, value, isValid);
    }

    @Override
    public void setInstanceVariableValue(int index, String value)
            throws EcmaScriptException {
        verbInvoker.setInstanceVariableValue(index, value);
    }

    @Override
    public void setParent(ChildReference parentReference) {
        verbInvoker.setParent(parentReference);
    }

    @Override
    public void setPerInstanceStartNode(StartNode sn) {
        verbInvoker.setPerInstanceStartNode(sn);
    }

    @Override
    public void setPropagatingEvent(ESValue propagatingEvent) {
        verbInvoker.setPropagatingEvent(propagatingEvent);
    }

    @Override
    public void setPropagatingEventFromHandler(EventProcedure evHandler)
            throws EcmaScriptException {
        verbInvoker.setPropagatingEventFromHandler(evHandler);
    }

    @Override
    public void setResults(Result[] results, ESValue[] values)
            throws EcmaScriptException {
        verbInvoker.setResults(results, values);
    }

    @Override
    public void setTheThis(TypeDefinitionPrototype theThis) {
        verbInvoker.setTheThis(theThis);
    }

    @Override
    public void setUseCaseChildReference(
            UseCaseChildReference useCaseChildReference,
            IEcmascriptProcess parent) {
        verbInvoker.setUseCaseChildReference(useCaseChildReference, parent);
    }

    @Override
    public void setVariableValue(int index, ESValue value, Boolean isValid, GTFormControl from)
            throws EcmaScriptException {
        verbInvoker.setVariableValue(index, value, isValid, from);
    }

    @Override
    public void setVariableValue(int index, ESValue value)
            throws EcmaScriptException {
        verbInvoker.setVariableValue(index, value);
    }

    @Override
    public void setVariableValueByName(String fieldName, ESValue value)
            throws EcmaScriptException {
        verbInvoker.setVariableValueByName(fieldName, value);
    }

    @Override
    public void setWorkflowChildReference(
            WorkflowChildReference workflowChildReference,
            IEcmascriptProcess eventSource) {
        verbInvoker.setWorkflowChildReference(workflowChildReference,
                eventSource);
    }

    @Override
    public ESValue subtract(ESValue v2) throws EcmaScriptException {
        return verbInvoker.subtract(v2);
    }

    @Override
    public boolean testEventAndCondition(EventHandler handler, IEcmascriptEvent event,
            Object theThis) throws EcmaScriptException {
        return verbInvoker.testEventAndCondition(handler, event, theThis);
    }

    @Override
    public String toDetailString() {
        return verbInvoker.toDetailString();
    }

    @Override
    public ESValue toESBoolean() throws EcmaScriptException {
        return verbInvoker.toESBoolean();
    }

    @Override
    public ESValue toESNumber() throws EcmaScriptException {
        return verbInvoker.toESNumber();
    }

    @Override
    public ESValue toESString() {
        return verbInvoker.toESString();
    }

    @Override
    public int toInt32() throws EcmaScriptException {
        return verbInvoker.toInt32();
    }

    @Override
    public double toInteger() throws EcmaScriptException {
        return verbInvoker.toInteger();
    }

    @Override
    public Object toJavaObject() {
        return verbInvoker.toJavaObject();
    }

    @Override
    public String toString() {
        // Text forms, including toString and toDetailString, are the invoker's, so log messages
        // that print this wrapper show the invoker's text.
        return verbInvoker.toString();
    }

    @Override
    public short toUInt16() throws EcmaScriptException {
        return verbInvoker.toUInt16();
    }

    @Override
    public int toUInt32() throws EcmaScriptException {
        return verbInvoker.toUInt32();
    }

    @Override
    public IEcmascriptEvent translateEvent(IEvent event) throws EcmaScriptException {
        return verbInvoker.translateEvent(event);
    }

    @Override
    public boolean truncatesWheneverList() {
        return verbInvoker.truncatesWheneverList();
    }

    @Override
    public void updateModificationNumber(Object source) {
        verbInvoker.updateModificationNumber(source);
    }

    @Override
    public void setDataZonePrototype(final IDataZone dataZone) {
        // Data zone and locale settings are also kept only on the invoker; the wrapper stores
        // neither.
        verbInvoker.setDataZonePrototype(dataZone);
    }

    @Override
    public IDataZone getDataZonePrototype() {
        return verbInvoker.getDataZonePrototype();
    }

    @Override
    public void setLocale(final String locale) {
        verbInvoker.setLocale(locale);
    }

    @Override
    public String getLocale() {
        return verbInvoker.getLocale();
    }
}
