package com.norlabex.pk.nav;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Util.EvaluatorAccess;
import FESI.Util.IAppendable;
import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Topic;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.channel.dialogue.DisabledGrammarRulesManager;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.common.util.DateUtil;
import com.norlabex.common.util.logging.NullLog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.ITelephonyChannelProviderInterface;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.GTDataZonePrototype;
import com.norlabex.pk.ecmas.extensions.GTSessionDataPrototype;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;
import com.norlabex.pk.ecmas.extensions.subtypes.GTSubtype;
import com.norlabex.pk.kdi.stack.IStackFrame;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.aspects.AspectInfo;
import com.soltedex.aspects.AspectList;
import com.soltedex.aspects.AspectManager;
import com.soltedex.aspects.IAspectManagerListener;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.collections.ReferenceMap;

/**
 * Per-session kernel state: named values, channel providers, data zone, time zone, aspect cache
 * and topic event routing. Only mux and aspectsCache are transient. readObject rebuilds
 * aspectsCache; mux stays null until setMuxInterface is called again.
 */
public class KernelSession implements IKernelSession, Serializable, ModificationListener, IAspectManagerListener {

	private ITelephonyChannelProviderInterface telephonyChannelProviderInterface;
	private Map workflowChannelProviderInterfaces;
	private SessionData sessionData = null;
	private final Map namedValues = new HashMap();
	private ITextChatChannelProviderInterface textChatChannelProviderInterface;
	private GTDataZonePrototype dataZonePrototype;
	public IEcmascriptInterpreter interpreter;
	protected ProcessTree processTree;
	protected String password;
	private int lastDisplayMessageGroupId = 0;
	private final TopicScopeResolver topicScopeResolver;
	private IProcessEngineValues initialParameters;
	private DisabledGrammarRulesManager disabledGrammarRulesManager;
	private CoverageMap coverageMap;
	private IDiallerChannelProviderInterface diallerChannelProviderInterface;
	private boolean recovering;
	private transient IMux mux;
	private boolean isBatch;

	/**
	 * Returns every node on any running process's path to the root that passes the scope check and
	 * is subscribed. Order is leaf first, per running process. This removes the topic scope entry
	 * from the caller's eventData map.
	 */
	private List getSubscribedActiveProcesses(Topic topicDefinition, String eventPath, Map eventData) {
		List subscribedProcesses = new LinkedList();

		/*
		 *  We check each ProcessTreeNode in the tree that contains a running process
		 *  to see if it is subscribed to the given type of event (which must be a
		 *  subtype of the event associated with the topic)
		 */
		Set seenNodes = new HashSet();
		Iterator runningProcesses = processTree.getRunningProcesses();
		while (runningProcesses.hasNext()) {
			// check each process and its ancestors, starting with the leaf and moving up to the root
			for (ProcessTreeNode node = (ProcessTreeNode) runningProcesses.next(); node != null;
					node = node.getParent()) {

				// if we have dealt with this node on another iteration, we should not
				// deal with it again, move onto the next running process
				if (seenNodes.contains(node)) {
					// The node was already walked from an earlier leaf. Its ancestors were either
					// visited or cut off by a failed scope check then, so going on would only
					// repeat work. A node is never listed twice.
					break;
				}

				// record the fact that we have now dealt with this node
				seenNodes.add(node);

				// check to see whether this node process should (based on the topic scopes
				// and subscriptions) be subscribed to this event
				if (shouldPublishTopicEvent(topicDefinition, node, eventPath, eventData) == false) {
					// stop searching up this branch of the tree
					break;
				}

				// Subscription is checked only after the scope check passes. A node that fails the
				// scope check also stops its ancestors from being considered.
				if (TopicSubscriptionVerifier.getInstance().isSubscribedToTopic(node, topicDefinition.getLogicalUrl(), eventPath)){
					subscribedProcesses.add(node);
				}
			}
		}
		// the topic scope is not passed on in the event data
		if (eventData.containsKey(EventDefinitionPrototype.topicscope)) {
			// Removed only after the walk, because shouldPublishTopicEvent is handed eventData for
			// every node. Events built later from this map will not carry the topic scope.
			eventData.remove(EventDefinitionPrototype.topicscope);
		}
		return subscribedProcesses;
	}

	/**
	 * This method takes a list of ProcessTreeNode objects. We return a list
	 * with an event for each of these target processes. Each event in the
	 * list is of the type derived from the event path that was passed in.
	 */

	private List createEventsForTargetProcesses(List targetProcessList, String eventPath, Map eventData) {
		// createEvent returns null when the path doesn't resolve to an event or instantiation
		// fails. Such nulls are added as entries, so the list length always equals the target
		// count.
		ArrayList eventsList = new ArrayList(targetProcessList.size());
		Iterator processIter = targetProcessList.iterator();
		while (processIter.hasNext()) {
			ProcessTreeNode process = (ProcessTreeNode) processIter.next();
			ShipsLog.out.asDebug("KS116", eventPath, process.toString(), "Creating topic event [{0}] for process tree node {1}");
			IEvent event = createEvent(eventPath, eventData, process);
			eventsList.add(event);
		}
		return eventsList;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#runProcess(java.lang.String)
	 */
	@Override
	public void runProcess(String processURL) {
		Map eventData = createRunProcessEventData(processURL);
		postBuiltInEvent("RunProcessEvent", eventData);
	}

	private static Map createRunProcessEventData(String processURL) {
		Map eventData = new HashMap();
		eventData.put("processURL", new ESString(processURL));
		return eventData;
	}

	protected IEvent createEvent(String eventPath, Map eventData, IEcmascriptProcess sourceProcess) {
		EventDefinition eventDef = getEventDefinition(eventPath);
		if (eventDef == null) {
			return null;
		}
		return createEvent(eventDef, eventData, sourceProcess);
	}

	/**
	 *
	 * Gets the EventDefinition from the locator using the given path.
	 *
	 */
	private static EventDefinition getEventDefinition(String eventPath) {
		TypeDefinition typeDef = Locator.getInstance().findQualifiedTypeDefinition(eventPath);
		if (typeDef == null) {
			ShipsLog.out.asError("Could not find event at path " + eventPath);
			return null;
		}

		if (!(typeDef instanceof EventDefinition)) {
			ShipsLog.out.asError("Type definition at path " + eventPath + " is not an event");
			return null;
		}
		EventDefinition eventDef = (EventDefinition) typeDef;
		return eventDef;
	}

	protected IEvent createEvent(String eventPath, Map eventData, ProcessTreeNode sourceProcessNode) {
		EventDefinition eventDef = getEventDefinition(eventPath);
		if (eventDef == null) {
			return null;
		}
		return createEvent(eventDef, eventData, sourceProcessNode);
	}


	/**
	 *  This method creates the built-in event with the given name. eventName can consist of an event type
	 *  name or can be the full "url" path of the event type. For example "someOtherPackage.someEvent"
	 */
	protected IEvent createBuiltInEvent(String eventName, Map eventData) {
		return createBuiltInEvent(eventName, eventData, getTopProcess());
	}

	protected IEvent createBuiltInEvent(String eventName, Map eventData, IEcmascriptProcess sourceProcess) {
		EventDefinition eventDef = null;

		// A name with no dot is looked up in the built-in events package. Anything with a dot goes
		// through the internal-object lookup, e.g. "someOtherPackage.someEvent".
		if (eventName.indexOf(".") == -1) {
			// assume it's the name of an event - look up the package first and then the event itself
			KernelPackage eventsPackage = getEventsPackage();
			eventDef = (EventDefinition) Locator.getInstance().findInPackage(eventsPackage, eventName);
		} else {
			// assume it's a fully qualified name - lookup using fully qualified name
			eventDef = Locator.getInstance().findEventInInternalObject(eventName);
		}

		if (eventDef == null) {
			ShipsLog.out.asError("Could not find " + eventName + " in list of built-in events");
			return null;
		}

		return createEvent(eventDef, eventData, sourceProcess);
	}

	/**
	 * Returns null if the interpreter throws; the exception is only logged. Fields are copied
	 * before process and source are set. Both are set to the same sourceProcess.
	 */
	private IEvent createEvent(EventDefinition eventDef, Map eventData, IEcmascriptProcess sourceProcess) {
		EventDefinitionPrototype eventProto = null;
		try {
			IEcmascriptInterpreter interpreter = getInterpreter();
			eventProto = (EventDefinitionPrototype) interpreter.newInstance(eventDef, null);
		} catch (EcmaScriptException e) {
			logEcmaException(e);
		}

		if (eventProto != null) {
			setEventFields(eventData, eventProto);
			eventProto.setProcess(sourceProcess);
			eventProto.setSource(sourceProcess);
			return eventProto;
		}
		return null;
	}

	/**
	 * This method packages up the given eventDef and eventData into an event and
	 * also sets the source ProcessTreeNode on the event rather than just the
	 * IEcmascriptProcess prototype.
	 */
	private IEvent createEvent(EventDefinition eventDef, Map eventData, ProcessTreeNode sourceProcessNode) {
		// The node's current prototype becomes the event's source. The node itself is attached as
		// well, so handlers can reach the tree position.
		IEcmascriptProcess sourceProcess = sourceProcessNode.getCurrentProcessPrototype();

		IEvent event = createEvent(eventDef, eventData, sourceProcess);
		if (event != null && (event instanceof EventDefinitionPrototype)) {
			((EventDefinitionPrototype) event).setProcessNode(sourceProcessNode);
		}

		return event;
	}

	/**
	 * A null map leaves the event with no fields set. Later entries override earlier ones only if
	 * the map has duplicate keys, which a Map cannot.
	 */
	private static void setEventFields(Map<String, ESValue> eventData, EventDefinitionPrototype eventProto) {
		// Set the fields on the event prototype
		if (eventData != null) {
			Set<Map.Entry<String,ESValue>> entrySet = eventData.entrySet();
			for (Map.Entry<String,ESValue> entry : entrySet) {
				eventProto.setField(entry.getKey(), entry.getValue());
			}
		}
	}

	protected KernelPackage getEventsPackage() {
		return BusinessProcess.getBusinessProcess().getEventsPackage();
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#setNamedValue(java.lang.String, java.lang.String)
	 */
	@Override
	public String setNamedValue(String name, String value) {
		// The old value is read under a separate lock acquisition from the put. It comes back as
		// "" rather than null when the name was unset.
		String oldValue = getNamedValue(name);
		synchronized(namedValues) {
			ShipsLog.out.asDebug("Setting session name value pair [n:" + name + " v:" + value + "]");
			namedValues.put(name,value);
		}
		return oldValue;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#getNamedValue(java.lang.String)
	 */
	@Override
	public String getNamedValue(String name) {

		String value = null;
		synchronized(namedValues) {
			value = (String)namedValues.get(name);
			ShipsLog.out.asDebug("Getting session name value pair [n:" + name + " v:" + value + "]");
		}

		// return an empty string rather than null
		if(value == null)
			value = "";

		return value;
	}


	public void setDisabledGrammarRulesManager(DisabledGrammarRulesManager manager) {
		disabledGrammarRulesManager = manager;
	}
	@Override
	public DisabledGrammarRulesManager getDisabledGrammarRulesManager() {
		return disabledGrammarRulesManager;
	}

	@Override
	public ITelephonyChannelProviderInterface getTelephonyChannelProviderInterface() {
		return telephonyChannelProviderInterface;
	}

	@Override
	public ITextChatChannelProviderInterface getTextChatChannelProviderInterface() {
		return textChatChannelProviderInterface;
	}

	@Override
	public IDiallerChannelProviderInterface getDiallerChannelProviderInterface() {
		return diallerChannelProviderInterface;
	}

	@Override
	public Map getWorkflowChannelProviderInterfaces() {
		return workflowChannelProviderInterfaces;
	}

	@Override
	public SessionData getSessionData() {
		return sessionData;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#changePassword(java.lang.String, java.lang.String)
	 */
	@Override
	public int changePassword(String oldPassword, String newPassword) {
		// Return codes: the security store's result when the old password matches, 12 when
		// oldPassword is null or differs, and 0 on any exception. The cached password changes only
		// when the store returns 1.
		int clientResponse;
		try{
			// check the provided old password against the current one
			if (oldPassword!=null && oldPassword.equals(password)) {
				clientResponse = getSecurityStore().changePassword(getUsername(), newPassword);
				if( 1 == clientResponse )
					this.password = newPassword;
			}
			else {
				clientResponse = 12;
			}
		} catch( Exception e ) {
			ShipsLog.out.asError("Unable to change password.");	//$NON-NLS-1$
			ShipsLog.out.asError(e);
			clientResponse = 0;
		}
		return clientResponse;
	}

	@Override
	public void setMuxInterface(IMux mux) {
		this.mux = mux;
	}

	@Override
	public IMux getMuxInterface() {
		return mux;
	}

	@Override
	public GTDataZonePrototype getDataZonePrototype() {
		// Lazy default. If the property is empty or the lookup or instantiation fails, the field
		// stays null and every later call retries.
		if (dataZonePrototype == null) {
			// always default to default dataZone if we do not have one set
			setDefaultDataZonePrototype();
		}
		return dataZonePrototype;
	}

	private void setDefaultDataZonePrototype() {
		String singleDataZone = SystemProperties.getValue("kernel.defaultDataZone"); //$NON-NLS-1$

		// An empty property means no default data zone is configured; the field is left null.
		if (!"".equals(singleDataZone)) //$NON-NLS-1$
		{
			TypeDefinition dataZoneDefinition = (TypeDefinition) Locator.getInstance().findQualifiedObject(singleDataZone);
			if (dataZoneDefinition != null) {
				try {
					dataZonePrototype = (GTDataZonePrototype) getGtEvaluator().newInstance(dataZoneDefinition);
					ShipsLog.out.asDebug("Set default datazone on kernel session - " + singleDataZone);
				} catch (EcmaScriptException e) {
					ShipsLog.out.asError("Failed to set default datazone on kernel session - " + singleDataZone);
					ShipsLog.out.asError(e);
				}
			} else {
				ShipsLog.out.asError("Failed to locate configured default datazone - " + singleDataZone);
			}
		}
	}

	@Override
	public void setDataZonePrototype(GTDataZonePrototype dataZonePrototype) {
		this.dataZonePrototype = dataZonePrototype;
	}

	@Override
	public TopicScopeResolver getTopicScopeResolver() {
		return topicScopeResolver;
	}

	@Override
	public TopicScopePrototype resolveTopicFromTopicScopeResolver() throws EcmaScriptException {
		TopicScopePrototype topicScopePrototype = null;
		if (topicScopeResolver != null) {
			topicScopePrototype = topicScopeResolver.resolveTopicScope();
		}
		return topicScopePrototype;
	}

	@Override
	public String getStackTrace() {
		int stackSize = getStackSize();
		// Frames are written from the highest index down to 0, each prefixed by a newline and "@
		// ". With stackSize 3 the output is frames 2, 1, 0 in that order.
		IAppendable stackTrace = AppendableFactory.createAppendable(stackSize * 2, 1024);

		// now output a number of frames
		for (int i = stackSize - 1; i >= 0; i--) {
			IStackFrame stackFrame = getStackFrame(i);
			stackTrace.append("\n@ ").append(stackFrame.getDescription()); //$NON-NLS-1$
		}
		return stackTrace.toString();
	}

	@Override
	public IProcessEngineValues getInitialParameters() {
		return initialParameters;
	}

	public void setInitialParameters(IProcessEngineValues initialParameters) {
		this.initialParameters = initialParameters;
	}

	@Override
	public int getNextDisplayMessageGroupId() {
		// Pre-increment, so ids start at 1 and 0 is never returned until the int wraps past
		// Integer.MAX_VALUE.
		return (++lastDisplayMessageGroupId);
	}

	@Override
	public String getSessionLogLevel() {
		return getSessionLog().getThreshold();

	}

	@Override
	public void setSessionLogLevel(String logLevel) {
		ILog sessionLog = getSessionLog();
		sessionLog.setThreshold(logLevel);
	}

	private ILog getSessionLog() {
		SessionData sessionData = getSessionData();
		// When no session log is stored, a fresh NullLog with threshold "Unknown" is returned.
		// setSessionLogLevel on that fallback is not kept, and the next read reports "Unknown"
		// again.
		ILog sessionLog = (ILog) sessionData.getProperty("##INTERNAL_PROPERTY##PK_SESSION_LOG");
		if (sessionLog == null) {
			sessionLog = new NullLog();
			sessionLog.setThreshold("Unknown");
		}
		return sessionLog;
	}

	@Override
	public void setBatch(boolean isBatch) {
		this.isBatch = isBatch;
	}

	@Override
	public boolean isBatch() {
		return this.isBatch;
	}

	@Override
	public boolean isCoverageRecording() {
		return (this.coverageMap != null);
	}

	@Override
	public CoverageMap getCoverageMap() {
		return this.coverageMap;
	}

	@Override
	public boolean isRecovering() {
		return recovering;
	}

	private boolean retainFormsOnExit = false;

	@Override
	public void retainFormsOnExit() {
		retainFormsOnExit = true;
	}

	@Override
	public boolean shouldRetainFormsOnExit() {
		return retainFormsOnExit;
	}

	private boolean suspendSession = false;

	@Override
	public void suspendSession() {
		suspendSession = true;
	}

	public boolean shouldSuspendSession(){
		return suspendSession;
	}

	@Override
	public ESValue getDistributableSessionData() {
		return distributableSessionData;
	}

	private GTSessionDataPrototype distributableSessionData;

	@Override
	public int getModificationNumber() {
		// Reports 0 while no interpreter is attached.
		return interpreter == null ? 0  : interpreter.getModificationNumber();
	}

	@Override
	public void setTestProcessList(List<String> processList) {
		// Appends rather than replaces, so repeated calls accumulate entries, duplicates included.
		testProcessList.addAll(processList);
	}

	@Override
	public List<String> getTestProcessList() {
		return testProcessList;
	}
	private final List<String> testProcessList = new ArrayList<String>();

	@Override
	public boolean reActivateAsyncProcess(String initialProcess, Map<String, ESValue> fields) {
		try {
			if (!setInitialProcess(initialProcess)) {
				return false;
			}
			// Values are decoded before reActivate so the process sees ESValues rather than
			// wrapper objects. Any exception from these steps is logged as fatal and reported as
			// false.
			setInitialArgumentsMap(getDecodedESValues(fields));
			reActivate();
			return true;
		} catch (Exception e) {
			ShipsLog.out.asFatal("KS300", "Could not initialize process stack");
			ShipsLog.out.asFatal(e);
		}

		return false;
	}

	private Map<String, ESValue> getDecodedESValues(Map<String, ESValue> encodedESValues) {
		// LinkedHashMap keeps the arguments in the iteration order of the incoming map.
		Map<String, ESValue> decodedESValues = new LinkedHashMap<String, ESValue>();
		for (Map.Entry<String, ESValue> entry : encodedESValues.entrySet()) {
			decodedESValues.put(entry.getKey(), getEsValue(entry.getValue()));
		}

		return decodedESValues;
	}

	/**
	 * Retrieves the ESValue from the given ValueWrapper if possible.
	 * Handles the decoding of wrapper objects into ESValues.
	 */
	protected ESValue getEsValue(ESValue field) {
		return ESValueDecoderWrapper.getESValue(field, getGtEvaluator());
	}


	private GTSubtype defaultValidationSubtype;

	@Override
	public void setDefaultValidationSubtype(GTSubtype subtype) {
		defaultValidationSubtype = subtype;
	}

	@Override
	public GTSubtype getDefaultValidationSubtype() {
		return defaultValidationSubtype;
	}

	/**
	 * Whether procedure aspects have been enabled.
	 */
	private boolean aspectsEnabled;

	/**
	 * Gets whether procedure aspects have been enabled.
	 */
	@Override
	public boolean getAspectsEnabled() {
		return aspectsEnabled;
	}

	/**
	 * Sets whether procedure aspects have been enabled.
	 */
	@Override
	public void setAspectsEnabled(boolean enabled) {
		this.aspectsEnabled = enabled;

		// AspectManager caches the list of registered aspects for procedures.
		// Clear the cache to make sure AspectManager returns the list of
		// registered aspects
		AspectManager.defaultAspectManager.clearProcedureAspectCache();

		if (!enabled){
			// If we're disabling aspects, clear the cache that stores
			// aspects for procedures, to purge unused objects
			synchronized (aspectsCache) {
				aspectsCache.clear();
			}
		}
	}

	/**
	 * A map that stores aspects for all procedures enabled in the session.
	 *
	 * The values (AspectLists) are held by soft references so that they
	 * can be garbage collected when memory is low.
	 */
	private transient ReferenceMap aspectsCache = new ReferenceMap();

	static {
		// Runs once per class load and registers the session data accessor for all sessions.
		EvaluatorAccess.setAccessor(new SessionDataEvaluatorAccess());
	}

	private void readObject(ObjectInputStream in)
		 throws IOException, ClassNotFoundException {
		 in.defaultReadObject();
		 aspectsCache = new ReferenceMap();
	}

	/**
	 * Gets the list of aspects for a procedure that are
	 * registered with the AspectManager.
	 *
	 * This method will return null if aspects are not enabled
	 * in this session.
	 *
	 * @param packagePath: Package in which the procedure resides
	 * @param procedureName: Name of the procedure
	 */
	@Override
	public AspectList getAspectsForProcedure(String packagePath, String procedureName) {
		// Do nothing if aspects are not enabled
		if (!getAspectsEnabled())
			return null;

		return getAspectsForProcedure(packagePath + "." + procedureName);
	}

	/**
	 * Gets the list of aspects for a procedure that are
	 * registered with the AspectManager.
	 *
	 * This method will return null if aspects are not enabled
	 * in this session.
	 *
	 * @param procedurePath: Full path of the procedure
	 */
	@Override
	public AspectList getAspectsForProcedure(String procedurePath) {
		// Do nothing if aspects are not enabled
		if (!getAspectsEnabled())
			return null;

		// The lock is held across the AspectManager lookup, so concurrent misses for the same path
		// are serialized. A null result is not cached; a procedure with no aspects queries
		// AspectManager on every call.
		synchronized (aspectsCache) {
			// check for aspects for this procedure in the cache
			AspectList aspects = (AspectList) aspectsCache.get(procedurePath);
			if (null != aspects)
				return aspects;

			aspects = AspectManager.defaultAspectManager.getAspects(procedurePath);

			// ASPECTS: only add to the cache if aspects have been registered
			if (null != aspects) {
				aspectsCache.put(procedurePath, aspects);
			}

			return aspects;
		}
	}

	/*
	 * Implementation of IAspectManagerListener interface
	 */

	/**
	 * This method is invoked when an aspect has been added on
	 * AspectManager.
	 *
	 * We invalidate the aspect info cache for procedures.
	 */
	@Override
	public void onAspectAdded(AspectInfo aspect) {
		// Any added aspect may apply to any procedure, so all cached lists are dropped rather than
		// just the affected path.
		synchronized (aspectsCache) {
			aspectsCache.clear();
		}
	}

	/**
	 * This method is invoked when an aspect has been removed from the
	 * AspectManager.
	 *
	 * We invalidate the aspect info cache for procedures.
	 */
	@Override
	public void onAspectRemoved(AspectInfo aspect) {
		synchronized (aspectsCache) {
			aspectsCache.clear();
		}
	}

	/**
	 * This method is invoked when aspects have been enabled for the
	 * AspectManager.
	 *
	 * We enable aspects for this session.
	 */
	@Override
	public void onAspectsEnabled() {
		setAspectsEnabled(true);
	}

	/**
	 * This method is invoked when aspects have been disabled for the
	 * AspectManager.
	 *
	 * We disable aspects for this session.
	 */
	@Override
	public void onAspectsDisabled() {
		setAspectsEnabled(false);
	}

	/************************************************************************************************
	 * Time-Zone aware code
	 */
	private int timeZoneOffset;
	private String timeZoneString;

	/**
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#getTimeZoneOffset()
	 */
	@Override
	public int getTimeZoneOffset() {
		return timeZoneOffset;
	}

	/**
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#getTimeZoneString()
	 */
	@Override
	public String getTimeZoneString() {
		return timeZoneString;
	}

	public void setTimeZoneString(String timeZoneString){
		this.timeZoneString = timeZoneString;
	}

	/**
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#setTimeZone(String)
	 */
	@Override
	public void setTimeZone(String timeZoneID) {
		setTimeZoneString(timeZoneID);
		ShipsLog.out.asInfo("TimeZone set to " + timeZoneID + " JVM Default " + TimeZone.getDefault().getID());

		IEcmascriptInterpreter gtEvaluator = getGtEvaluator();
		gtEvaluator.setTimeZone(timeZoneID);

		// offset in minutes
		timeZoneOffset = gtEvaluator.getEvaluator().getDefaultTimeZone().getOffset(System.currentTimeMillis()) / 60000;
	}

	@Override
	public void setTimeZoneOffset(int timeZoneOffset) {
		// The offset is turned into a zone ID and routed through setTimeZone. timeZoneOffset is
		// then recomputed from that zone rather than stored directly.
		setTimeZone(DateUtil.asTimeZoneID(timeZoneOffset));
	}

	/**
	 * Whether search results debugging is on.
	 */
	@Override
	public boolean isSearchResultsDebugOn() {
		return searchDebugging;
	}
	private boolean searchDebugging;

	@Override
	public void setSearchResultsDebug(boolean value) {
		this.searchDebugging = value;
	}


}
