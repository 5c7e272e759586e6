/*
 * Declares the session that ties one script interpreter to its process tree, transactions, forms,
 * events, external channels and settings. Processes are started with scheduleProcess from a
 * ProcessTreeNode, and the session exposes the top process and the calling process. getInterpreter
 * returns the IEcmascriptInterpreter, whose getKernelSession in turn returns this type. Events can
 * be queued with cacheEvent and read back through getKernelEventQueue, or passed on through
 * handleEvent. Transactions are bracketed by beginTransaction and commitTransaction, each called
 * on a focus process.
 */
package com.norlabex.pk.ecmas.common;

import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.api.so.IBrokerSession;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.SoapValue;
import com.norlabex.common.channel.dialogue.DisabledGrammarRulesManager;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.IRouterInterface;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.comms.v6server.IV6ServerRequestHandler;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.metrics.IMetricProvider;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.debug.IKernelDebug;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.ITelephonyChannelProviderInterface;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.interactionManager.InteractionManagerInterface;
import com.norlabex.pbx.IPBXInterface;
import com.norlabex.pk.ecmas.extensions.GTDataZonePrototype;
import com.norlabex.pk.ecmas.extensions.IFormInstance;
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;
import com.norlabex.pk.ecmas.extensions.subtypes.GTSubtype;
import com.norlabex.pk.nav.BinaryResourceCache;
import com.norlabex.pk.nav.CoverageMap;
import com.norlabex.pk.nav.FormSet;
import com.norlabex.pk.nav.ProcessTreeNode;
import com.norlabex.pk.nav.TopicScopeResolver;
import com.soltedex.aspects.AspectList;

import java.util.List;
import java.util.Map;

/**
 * Extending IKernelDebug means any implementation also has to satisfy that debug contract.
 */
public interface IGtEvaluatorClient extends IKernelDebug {

	public abstract ProcessTreeNode getBranchingNode();

	/**
	 * Initial arguments are offered both by position, in this array, and by name, in the
	 * String-keyed map below.
	 */
	public abstract ESValue[] getInitialArguments();

	public abstract Map<String, ESValue> getInitialArgumentsMap();

	public abstract IEcmascriptProcess getTopProcess();

	public abstract IEcmascriptProcess getCallingEcmaProcess();

	public abstract boolean metricLoggingEnabledAndInstantiated();

	public abstract IMetricProvider getMetricProvider();

	/**
	 * Clear the whole contents of this event cache.
	 */
	public abstract void clearEventCache();
	
	public abstract String getUsername();
	
	public abstract String getPassword();
	
	public abstract IBrokerSession getBrokerSession();
	
	/**
	 * Return the V6ServerInterface encapsulated by this kernel session.
	 */
	public abstract IV6ServerInterface getV6ServerInterface();
	
	/**
	 * Set the V6 Server Request Handler that is being serviced by this KernelSession.
	 */
	public abstract void setCurrentV6ServerRequestHandler(IV6ServerRequestHandler handler);
	
	public abstract String getSessionID();
	
	/**
	 * Cache the specified event in this session's event queue.
	 */
	public abstract void cacheEvent(IEcmascriptEvent proxyEvent);
	
	/**
	 * Returns a raw List, so callers must cast the queued entries.
	 */
	public abstract List getKernelEventQueue();
	
	/**
	 * Pass the specified event to the configured event handler.
	 */
	public abstract void handleEvent(IEvent event);

	public abstract TestResults getTestResultsObject();

	/**
	 * Returns nothing, so the new object can only be reached through getTestResultsObject.
	 */
	public abstract void newTestResultsObject();

	public abstract ISoapMessageResponse getSoapMessageResponse();

	public abstract SoapValue getSoapValue(String name, String parameterName);

	/**
	 * Overload of getSoapValue that looks up by name alone, without a parameter name.
	 */
	public abstract SoapValue getSoapValue(String name);

	/**
	 * Takes the values before the fields, which is the reverse of IEcmascriptProcess.setResults,
	 * so check the argument order at every call.
	 */
	public abstract void setFinalResults(ESValue[] result, Result[] fields);

	public abstract IProcessEngineValues getInitialParameters();

	/**
	 * The boolean decides whether the parent is set. Callers must handle both EcmaScriptException
	 * and SecurityViolationException.
	 */
	public abstract void scheduleProcess(ProcessTreeNode branchingNode, boolean setParent) throws EcmaScriptException,
	SecurityViolationException;

	/**
	 * A generally unique session number for external identification.
	 */
	public abstract int getNextUniqueSessionNumber();

	public abstract void deactivateProcessTree() throws EcmaScriptException;

	public abstract BinaryResourceCache getBinaryResourceCache();

	public abstract void checkBinaryResourceExpiry();

	public abstract boolean inTransaction();
	
	public abstract void rollbackTransaction();
	
	/**
	 * Status is a bare int; this contract defines no constants for its values.
	 */
	public abstract int getTransactionStatus();
	
	public abstract IEcmascriptInterpreter getInterpreter();
	
	public abstract void beginTransaction(IEcmascriptProcess focusProcess);
	
	/**
	 * Begin and commit both take the focus process, while rollbackTransaction takes none.
	 */
	public abstract void commitTransaction(IEcmascriptProcess focusProcess);
	
	public abstract ISecurityStore getSecurityStore();
	
	public abstract int getNextFormID();
	
	public abstract int getOid();
	
	public abstract boolean isAuthorised(ProcessDefinition pd);
	
	public abstract void setAuthorisationUsername(String userName);

	public abstract void setCurrentLocation(Location location); 
	
	public abstract Location getCurrentLocation();
	
	public abstract List getProcessStack();

	/**
	 * Each push carries the FESI Evaluator, the executable and the current object.
	 * popExecutableFromStack takes no argument, so callers pair each push with one pop in reverse
	 * order. getProcessStack and getStackTrace read the same stack.
	 */
	public abstract void pushExecutableOnStack(Evaluator delegate, IExecutable currentExecutable, ESObject currentObject);

	public abstract void popExecutableFromStack();

	public abstract String getStackTrace();

	public abstract void logEcmaException(EcmaScriptException ee);

	public abstract void ignoreExceptions(List attributeValueList);

	public abstract void ignoreException(GTXException exception);
	
	/**
	 * Unlike popExecutableFromStack, popForm is told which form instance to remove.
	 */
	public abstract void pushForm(IFormInstance formInstance);
	public abstract void popForm(IFormInstance formInstance);
	
	public void refreshForms();
	
	public abstract IRouterInterface getRouterInterface();
	
	public abstract IMux getMuxInterface();
	
	public abstract IPBXInterface getPBXInterface();
	
	public abstract void setPBXInterface(IPBXInterface pbxInterface);
	
	public abstract void postBuiltInEvent(String eventName, Map attributeMap);
	
	/**
	 * Sourced variant of postBuiltInEvent that also names the process the event comes from.
	 */
	public abstract void postBuiltInEventSourced(String eventName, Map attributeMap, IEcmascriptProcess sourceElement);
	
	public abstract void throwBuiltInException(String className, String fullDetail, String messageDetail);
	
	public abstract void postTopicEvent(String topicName, String workflowName, Map sessionParameters);
	
	/**
	 * Remote variant of postTopicEvent that takes a remote handle, a typed parameter map and a TPL
	 * context string.
	 */
	public abstract void postRemoteTopicEvent(String remoteHandle, String topicName, Map<String, Object> sessionParameters, String tplContext);
	
    public abstract InteractionManagerInterface getInteractionManager();
    
    public abstract void setInteractionManager(InteractionManagerInterface imi);
	
	/**
	 * Although this is a setter, it returns a String.
	 */
	public abstract String setNamedValue(String namedValue, String dataValue);
	
	public abstract String getNamedValue(String namedValueField);
	
	public abstract DisabledGrammarRulesManager getDisabledGrammarRulesManager();

	public abstract ITelephonyChannelProviderInterface getTelephonyChannelProviderInterface();

	public abstract Map getWorkflowChannelProviderInterfaces();
	
	public abstract FormSet getFormSet();
	
    /**
     * GTDataZonePrototype here, while IEcmascriptProcess types its data zone prototype as
     * IDataZone.
     */
    public abstract GTDataZonePrototype getDataZonePrototype();
    
    public abstract void setDataZonePrototype(GTDataZonePrototype dataZonePrototype);
    
    public abstract TopicScopeResolver getTopicScopeResolver();
    
    /**
     * May throw EcmaScriptException while the topic is being resolved.
     */
    public abstract TopicScopePrototype resolveTopicFromTopicScopeResolver() throws EcmaScriptException;
    
    public abstract String getClientRuntimeParam(String paramName);
    
    public abstract void handleNavigationRequestInterrupt(NavigationRequestInterrupt interrupt);

	public abstract ITextChatChannelProviderInterface getTextChatChannelProviderInterface();
	
	public abstract IDiallerChannelProviderInterface getDiallerChannelProviderInterface();
	
	public abstract void setBatch(boolean value);
	
	public abstract boolean isBatch();

	public abstract boolean isCoverageRecording();

	public abstract CoverageMap getCoverageMap();

	public abstract boolean isRecovering();

	public abstract ESValue getDistributableSessionData();

	public abstract void retainFormsOnExit();

	/**
	 * retainFormsOnExit takes no argument, and nothing here switches the flag back off.
	 */
	public abstract boolean shouldRetainFormsOnExit();

	public abstract void requestExit();

	public abstract void setDefaultValidationSubtype(GTSubtype sub);

	public abstract GTSubtype getDefaultValidationSubtype();

	public abstract void suspendSession();

	/**
	 * The time zone is held both as an int offset and as a String. setTimeZone and
	 * setTimeZoneOffset are separate setters, and IEcmascriptInterpreter declares a setTimeZone of
	 * its own.
	 */
	public abstract int getTimeZoneOffset();

	public abstract String getTimeZoneString();

	public abstract void setTimeZone(String timeZone);

	public abstract void setTimeZoneOffset(int offset);

	public abstract boolean getAspectsEnabled();

	public abstract void setAspectsEnabled(boolean value);

	public abstract AspectList getAspectsForProcedure(String procName);

	/**
	 * Two lookups: by procedure name alone, or by procedure name and layer.
	 */
	public abstract AspectList getAspectsForProcedure(String procName, String layer);

}
