/*
 * Runs one business-process session: it holds the process tree, the event queues, the ECMAScript
 * interpreter and the channel interfaces that callers hand in. Callers set it up with init or
 * reinit, then seed the tree through setInitialProcess and reActivate. After that, start posts a
 * StartExecutionEvent. handleEvent and processQueue drain client events into runOnEvent, which
 * translates each event, fires it at the tree and calls runUntilGuarded until no node can move.
 * fireEvent and checkImmediateTransitions choose transitions and push data flows, topic
 * publications and exceptions along the way. The branching node, cached events, pending SOAP event
 * and frame stack are shared across calls, so cleanup or reset must run before the instance is
 * reused.
 */
package com.norlabex.pk.nav;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.channel.dialogue.DisabledGrammarRulesManager;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.comms.DebuggerInterfaceException;
import com.norlabex.common.comms.IBrokerInterface;
import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.comms.IMessengerInterface;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.IRouterInterface;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.comms.v6server.IV6ServerRequestHandler;
import com.norlabex.common.comms.v6server.IV6ServerRequestProcessor;
import com.norlabex.common.comms.v6server.V6ServerResponse;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.kdi.events.EventSet;
import com.norlabex.common.kdi.locations.InitialLocation;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.requests.ProcessState;
import com.norlabex.common.metrics.IMetricProvider;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.logging.vxml.VxmlLog;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.ITelephonyChannelProviderInterface;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.interactionManager.InteractionManagerInterface;
import com.norlabex.j2ee.utils.DebuggerLogger;
import com.norlabex.pbx.IPBXInterface;
import com.norlabex.pk.comms.HotUpdateSession;
import com.norlabex.pk.ecmas.common.FormIdGenerator;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IIdGenerator;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.common.ProcessingTypeState;
import com.norlabex.pk.ecmas.extensions.GTDataZonePrototype;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.kdi.DebuggerSession;
import com.norlabex.pk.kdi.stack.IKernelStack;
import com.norlabex.pk.kdi.stack.KernelStack;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.aspects.AspectManager;
import com.soltedex.aspects.IAspectManagerListener;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionContext;
import javax.transaction.NotSupportedException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import FESI.Data.ESNull;
import FESI.Interpreter.Evaluator;
import com.norlabex.api.broker.implementationChooser.GtBrokerSessionChoiceWrapper;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.GTCacheManager;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Parameter;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.SOAPProcess;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.broker.BrokerConnectionDetails;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.metrics.MetricProviderException;
import com.norlabex.common.metrics.MetricRuntimeUtilities;
import com.norlabex.common.security.SecurityStoreFactory;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiserFactory;
import com.norlabex.j2ee.comms.mux.jms.JMSTopicPublisher;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.ISoapEvent;
import com.norlabex.pk.ecmas.extensions.GTLogPrototype;
import com.norlabex.pk.ecmas.extensions.GTSessionDataPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.cache.GTCacheManagerObject;
import com.norlabex.pk.ecmas.extensions.soap.SoapProcessPrototype;
import com.norlabex.pk.jdbc.JdbcConnectionManager;
import com.norlabex.pk.jdbc.UnitTestProcessJdbcConnectionManager;
import java.util.ArrayList;
import java.util.Set;
import javax.jms.JMSException;
import org.apache.commons.collections.ReferenceMap;
import FESI.Data.ESObject;
import com.norlabex.common.client.soap.SapMessageResponse;
import com.norlabex.common.client.soap.SoapMessageResponse;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.bpd.runtime.FontString;
import com.norlabex.pk.ecmas.common.GTXError;
import com.norlabex.pk.ecmas.common.IAffirmationResponseEvent;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventHandler;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.common.NavigationRequestInterrupt;
import com.norlabex.pk.ecmas.extensions.FormPrototype;
import com.norlabex.pk.runtime.Question;
import FESI.Data.ESUndefined;
import com.norlabex.common.bpd.base.AllPrompts;
import com.norlabex.common.bpd.base.BinaryURL;
import com.norlabex.common.bpd.base.Button;
import com.norlabex.common.bpd.base.DialogueExtension;
import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormComponent;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.Grammar;
import com.norlabex.common.bpd.base.GrammarReference;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.MatchActionProcedure;
import com.norlabex.common.bpd.base.MatchActionProcedures;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureReference;
import com.norlabex.common.bpd.base.Prompt;
import com.norlabex.common.bpd.base.Representation;
import com.norlabex.common.bpd.base.TextField;
import com.norlabex.common.bpd.base.TextLabel;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.bpd.interfaces.IRepresentationReference;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.MatchActionInfo;
import com.norlabex.common.channel.dialogue.MatchActionParameters;
import com.norlabex.common.channel.dialogue.MatchActionResult;
import com.norlabex.common.channel.grasp.RepresentationFinder;
import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.common.comms.testSuite.TestFailure;
import com.norlabex.common.kdi.state.IStateData;
import com.norlabex.common.kdi.state.ProcessFieldPrimitive;
import com.norlabex.common.util.dialogue.ExternalDialoguePropertiesUtil;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptObject;
import com.norlabex.pk.ecmas.extensions.ObjectDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.ProcessDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.util.IRefreshCompleteListener;
import java.util.Iterator;
import java.util.Stack;
import com.norlabex.common.bpd.base.AssignNode;
import com.norlabex.common.bpd.base.DataZoneNode;
import com.norlabex.common.bpd.base.DoNothingNode;
import com.norlabex.common.bpd.base.EJBMethodCall;
import com.norlabex.common.bpd.base.EndNode;
import com.norlabex.common.bpd.base.EventPost;
import com.norlabex.common.bpd.base.ExceptionDefinition;
import com.norlabex.common.bpd.base.ExceptionDefinitionReference;
import com.norlabex.common.bpd.base.ExceptionHandler;
import com.norlabex.common.bpd.base.ExecutableNavigationNode;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.NavigationNode;
import com.norlabex.common.bpd.base.NavigationNodeReference;
import com.norlabex.common.bpd.base.OrSplitTransition;
import com.norlabex.common.bpd.base.PluginStructureGraphNode;
import com.norlabex.common.bpd.base.PluginStructureRunner;
import com.norlabex.common.bpd.base.PopupMessageNode;
import com.norlabex.common.bpd.base.PopupQuestionNode;
import com.norlabex.common.bpd.base.ProcedureCall;
import com.norlabex.common.bpd.base.RemotePluginStructureMonitorConnection;
import com.norlabex.common.bpd.base.RemotePluginStructureRunner;
import com.norlabex.common.bpd.base.RemotePluginStructureRunnerConnection;
import com.norlabex.common.bpd.base.RuleBookNode;
import com.norlabex.common.bpd.base.SOAPMethodCall;
import com.norlabex.common.bpd.base.ServiceObjectMethodCall;
import com.norlabex.common.bpd.base.Switch;
import com.norlabex.common.bpd.base.ToNode;
import com.norlabex.common.bpd.base.UseCaseNavigationNode;
import com.norlabex.common.bpd.base.VerbRunner;
import com.norlabex.common.bpd.base.WebPlatformConfigurationNode;
import com.norlabex.common.bpd.base.WorkflowNavigationNode;
import java.util.ConcurrentModificationException;
import FESI.Data.ESNumber;
import com.norlabex.broker.RequestQueueListener;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.EventDefinitionReference;
import com.norlabex.common.bpd.base.EventSignature;
import com.norlabex.common.bpd.base.EventSignatureList;
import com.norlabex.common.bpd.base.HistoryNavigationEvent;
import com.norlabex.pk.ecmas.extensions.MonitoredPrototype;
import java.util.Hashtable;
import FESI.Data.ValueDescription;
import FESI.Util.IAppendable;
import com.norlabex.common.bpd.base.DataFlowEntry;
import com.norlabex.common.bpd.base.FieldDefinitionReference;
import com.norlabex.common.bpd.base.ParameterAssignment;
import com.norlabex.common.bpd.base.ProcessRunner;
import com.norlabex.common.bpd.base.RemoteTopic;
import com.norlabex.common.bpd.base.SimpleAssignment;
import com.norlabex.common.bpd.base.SoapDeploymentDescriptor;
import com.norlabex.common.bpd.base.SoapValue;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.Topic;
import com.norlabex.common.bpd.base.TopicNode;
import com.norlabex.common.bpd.base.TopicPublication;
import com.norlabex.common.util.AppendableFactory;
import com.norlabex.pk.ecmas.extensions.EventDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.RecordDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.TopicScopePrototype;
import com.norlabex.pk.ecmas.extensions.util.MapUtil;
import com.norlabex.pk.kdi.stack.IStackFrame;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import javax.swing.tree.TreeModel;
import com.norlabex.common.bpd.base.AuthorisationCondition;
import com.norlabex.common.bpd.base.IdentityConstraint;
import com.norlabex.common.bpd.base.IdentityDefinition;
import com.norlabex.common.bpd.base.InteractiveProcessRunner;
import com.norlabex.common.bpd.base.NoConstraint;
import com.norlabex.common.bpd.base.SecurityConstraint;
import com.norlabex.common.bpd.base.SecurityRoleConstraint;
import com.norlabex.common.bpd.base.SecurityRoleDefinition;
import com.norlabex.common.comms.IBusinessProcessContext;
import com.norlabex.common.kdi.IDataGraphState;
import com.norlabex.common.kdi.IKdiSession;
import com.norlabex.common.kdi.locations.ProcessLocation;
import com.norlabex.common.kdi.locations.TypeLocation;
import com.norlabex.debug.command.NavigationCommand;
import com.norlabex.pk.bpd.so.SOEvent;
import com.norlabex.pk.ecmas.common.IExecutable;
import com.norlabex.pk.ecmas.extensions.dataAdapter.GTDataAdapter;
import com.norlabex.pk.kdi.stack.ProcedureStackFrame;
import FESI.Data.ESString;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.StringField;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.kdi.state.ContextStateInformation;
import com.norlabex.common.kdi.state.IContextStateInformation;
import com.norlabex.common.kdi.state.IProcessFieldPrimitive;
import com.norlabex.common.kdi.state.IProcessStateInformation;
import com.norlabex.common.kdi.state.IRulebookStateInformation;
import com.norlabex.common.kdi.state.ProcessFieldObject;
import com.norlabex.common.kdi.state.ProcessStateInformation;
import com.norlabex.common.kdi.state.RulebookStateInformation;
import com.norlabex.common.kdi.state.StateData;
import com.norlabex.j2ee.comms.jms.ObjectSerialiserDeserializer;
import com.norlabex.pk.ecmas.extensions.IFormInstance;
import com.norlabex.pk.ecmas.extensions.PluginContextPrototype;
import com.norlabex.pk.ecmas.extensions.RuleBookPrototype;
import com.norlabex.pk.ecmas.extensions.RuleBookPrototypeReference;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionPrototype;
import com.norlabex.pk.ecmas.extensions.subtypes.GTSubtype;
import java.util.Collection;
import FESI.Util.EvaluatorAccess;
import com.norlabex.common.util.DateUtil;
import com.norlabex.common.util.logging.NullLog;
import com.soltedex.aspects.AspectInfo;
import com.soltedex.aspects.AspectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * The session registers itself with the default aspect manager in its constructor and unregisters
 * in cleanup. It receives modification callbacks through ModificationListener, and it is
 * serializable, so every transient field comes back null after deserialization except
 * aspectsCache, which readObject rebuilds.
 */
public class KernelSession implements IKernelSession, Serializable, ModificationListener, IAspectManagerListener
{
    /**
     * pushExecutableOnStack pushes frames onto this stack and popExecutableFromStack pops them.
     * reinit resets it. The procedure name, procedure URL, stack trace, expression evaluation and
     * graph state are all read from its top frame.
     */
    private final IKernelStack stack;
	/**
	 * Session-wide string pairs. Every access locks on the map itself, and getNamedValue turns a
	 * missing entry into an empty string rather than null.
	 */
	private final Map namedValues = new HashMap();

	private static final long serialVersionUID = 1674175178514148533L;

	/**
	 * The same key also appears as a literal in init, publishEventsToTopics and postTopicEvent, so
	 * renaming this constant alone does not change which property those methods read.
	 */
	public static final String REMOTE_EVENT_TOPIC_ENABLED = "remoteEventTopic.enabled";

	/**
	 * Transient, so it is null after deserialization until reinit or setSessionContext supplies it
	 * again. Every transaction method and the security fallbacks dereference it without a null
	 * check.
	 */
	private transient SessionContext sessionContext = null;

	/**
	 * Remote interfaces handed in by callers through the setters below. Nothing else in this class
	 * assigns them, so each stays null until its setter runs; code that uses them checks for null
	 * in some places but not all.
	 */
	private IDebuggerInterface debuggerInterface;
	private IBrokerInterface brokerInterface;
	private IMessengerInterface messengerInterface;
	private IRouterInterface routerInterface;
	private IPBXInterface pbxInterface;
	private IV6ServerInterface v6serverInterface;
	private ITelephonyChannelProviderInterface telephonyChannelProviderInterface;
	/**
	 * Replaced as a whole by setWorkflowChannelProviderInterfaces. The empty HashMap is only the
	 * value before that setter is first called.
	 */
	private Map workflowChannelProviderInterfaces = new HashMap();
	/**
	 * The handler that onV6ServerRequest dispatches to. When it is null, requests are answered
	 * with an error response instead of being processed.
	 */
	private IV6ServerRequestHandler v6serverRequestHandler;
	/**
	 * init reads this from the Kernel.stateless.broker.asyncTimeout property. getNextAsyncEvent
	 * passes it to the broker session as the wait limit for an asynchronous event.
	 */
	private long statelessSessionBrokerTimeout = 0;

	private IMetricProvider metricProvider;
	/**
	 * Set true only after initialiseMetricProvider has loaded the metric descriptor. processQueue
	 * clears it once the tree goes inactive, so the session end is logged and flushed only once
	 * per activation.
	 */
	private boolean metricLoggingEnabledAndInstantiated = false;

	/**
	 * Built once by the first setSessionData call and reused after that. Later calls only
	 * reinstall it as the current SessionData, so the properties captured at creation are not
	 * rebuilt when reinit runs again.
	 */
	private SessionData sessionData = null;

	private HotUpdateSession hotUpdateSession;

	/**
	 * Final per-session cache of binary resources. Expiry is only checked when
	 * checkBinaryResourceExpiry is called; nothing here schedules it.
	 */
	private final BinaryResourceCache m_binaryResourceCache;

	private ITextChatChannelProviderInterface textChatChannelProviderInterface;
	private InteractionManagerInterface interactionManager;

	private GTDataZonePrototype dataZonePrototype;

	/**
	 * Level selectors for passLookAheadData. The child level takes the from node's future start;
	 * the sibling level takes its future sibling for the given id.
	 */
	public static final int LA_CHILD_LEVEL = 1;
	public static final int LA_SIBLING_LEVEL = 2;

	/**
	 * When true, setSessionData uses specialLog instead of creating a session log. setSpecialLog
	 * must therefore run before the first setSessionData call, which reinit makes.
	 */
	private boolean haveSetSpecialLog = false;
	private ILog specialLog = null;

	private IEcmascriptProcess initialProcessDefinition;
	private static final String securityViolation = "SecurityViolation";
	/**
	 * Precomputed hash of the event name. isSecurityViolationEvent compares it first so that most
	 * names are rejected without a full string comparison.
	 */
	private static final int securityViolationHash = securityViolation.hashCode();

	public KernelSession()
	{
		// eventQueue holds events produced inside the session, such as exits and navigation
		// requests; processQueue drains it after each client event. tempQueue is scratch space
		// that handleNextEvent uses to reorder client events.
		eventQueue = createEventQueue();
		tempQueue = createEventQueue();
		stack = new KernelStack();
		m_binaryResourceCache = new BinaryResourceCache();

        // A fresh manager per session. AppDialogueInfo objects built in getCurrentDialogueState
        // share it, and setDisabledGrammarRulesManager can replace it.
        disabledGrammarRulesManager = new DisabledGrammarRulesManager();

        // The resolver keeps a reference back to this session. isEventWithinProcessTopicScope uses
        // it to expand a process's topic scope into its related scopes.
        topicScopeResolver = new TopicScopeResolver(this);

        // setAspectsEnabled also clears the aspect manager's procedure cache and, when disabling,
        // this session's aspectsCache. Field initialisers run before the constructor body, so
        // aspectsCache already exists here.
        setAspectsEnabled(
                        SystemProperties.getInstance().getValueAsBoolean("Kernel.aspects.enabled"));

        setSearchResultsDebug(SystemProperties.getInstance() .getValueAsBoolean("Kernel.searchlogging.logsearchresultdetails"));

        // Paired with removeListener in cleanup. Neither init nor reinit registers again, so a
        // cleaned-up instance stops getting aspect callbacks.
        AspectManager.defaultAspectManager.addListener(this);

        // SynchronousProcessing is the default strategy. runOnEvent and runUntilGuarded route
        // exceptions through the state, and publishEventsToTopics routes publish events through
        // it, so setProcessingTypeState changes both behaviours.
        setDefaultProcessingTypeState();
	}

    /**
     * The constructor calls this hook for both eventQueue and tempQueue. An override runs before
     * the subclass's own fields are initialised, so it must not depend on them.
     */
    protected EventQueue createEventQueue()
	{
		return new EventQueue();
	}

	/**
	 * {@inheritDoc}
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#setSessionContext(javax.ejb.SessionContext)
	 */
	@Override
    public void setSessionContext(SessionContext sessionContext)
	{
		this.sessionContext = sessionContext;
	}

	/**
	 * Runs on every reinit. Only the first call builds the SessionData; later calls make the
	 * stored one current again for static SessionData lookups.
	 */
	private void setSessionData()
	{
		if (sessionData != null)
		{
			SessionData.setSessionData(sessionData);
			return;
		}
		sessionData = new SessionData();

		// Internal identity properties are recorded first, so sessionID must already be set; init
		// calls setSessionID before reinit for this reason.
		sessionData.setProperty("##INTERNAL_PROPERTY##ID", sessionID);
		sessionData.setProperty("##INTERNAL_PROPERTY##ALTERNATIVE_SESSION_ID", alternativeSessionID);
		
		sessionData.setProperty("##INTERNAL_PROPERTY##USERNAME", username);

		// Copies every client runtime parameter in. init must have called setClientRuntimeParams
		// beforehand, otherwise a null map is passed.
		sessionData.setProperties(clientRuntimeParams);
		
		// The assertion only fires when assertions are enabled. init creates the GtEvaluator
		// before calling reinit so that this property is set.
		assert interpreter != null;
		sessionData.setProperty(SessionData.EVALUATOR, interpreter);
		
		ILog sessionLog;
		// A special log replaces the generated one entirely and is never wrapped for the debugger;
		// only the created log gets the debugger wrapper.
		if (haveSetSpecialLog)
		{
			sessionLog = specialLog;
		}
		else
		{
			sessionLog = ShipsLog.createPKSessionLog(clientRuntimeParams, sessionID);
			if (debuggerInterface != null)
			{
				sessionLog = DebuggerLogger.wrapIfNeeded(this, sessionLog, debuggerInterface);
			}
		}

		sessionData.setProperty("##INTERNAL_PROPERTY##PK_SESSION_LOG", sessionLog);

		// The VXML log is only created and stored when vxml.log.allowlogging is true; otherwise no
		// VXML_LOG property exists.
		if (SystemProperties.getInstance().getValueAsBoolean("vxml.log.allowlogging"))
		{
			ILog vxmlLog = VxmlLog.createVxmlLog(sessionID);
			sessionData.setProperty("##INTERNAL_PROPERTY##VXML_LOG", vxmlLog);
		}
		ShipsLog.kernel.asInfo("New session data created. " + sessionData.toString());
		// Makes this data current so that static helpers, such as
		// SessionData.setSessionDataProperty in setSessionID and getSessionDataProperty in
		// cleanup, act on it.
		SessionData.setSessionData(sessionData);

	}

	/**
	 * {@inheritDoc}
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#beginTransaction(com.norlabex.pk.ecmas.common.IEcmascriptProcess)
	 */
	@Override
    public void beginTransaction(IEcmascriptProcess process)
	{
		// Begins a JTA user transaction and records the process as its owner, but only when none
		// is active. Only the recorded owner may later commit. If begin fails, rollbackTransaction
		// finds no owner and just logs.
		ShipsLog.out.asTrace("KEY", "About to begin JTA transaction");
		try
		{
			if (sessionContext.getUserTransaction() != null)
			{
				// When a transaction is already active, this returns without recording the
				// process. A nested request therefore never becomes the owner, and its later
				// commit is ignored.
				if (sessionContext.getUserTransaction().getStatus() == Status.STATUS_NO_TRANSACTION)
				{
					sessionContext.getUserTransaction().begin();
					// The owner is recorded only after begin succeeds, so a failed begin leaves
					// the previous owner, usually null, in place.
					this.transactionDemarcationDefiner = process;
					ShipsLog.out.asTrace("KEY", process.getProcessDefinitionAddress(), "JTA transaction for process {0} began successfully.");
				}
			}
			else
			{
				ShipsLog.out.asError("KEY", process.getProcessDefinitionAddress(), "Cannot begin JTA transaction for process {0}. A JTA transaction is already in progress.");
			}
		} catch (SystemException se)
		{
			ShipsLog.out.asError("KEY", se.getLocalizedMessage());
			ShipsLog.out.asError(se);
			// On a begin failure the owner has not been recorded yet, so rollbackTransaction
			// normally logs that there is nothing to roll back and returns.
			this.rollbackTransaction();
		} catch (NotSupportedException nse)
		{
			ShipsLog.out.asError("KEY", nse.getLocalizedMessage());
			ShipsLog.out.asError(nse);
			this.rollbackTransaction();
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#commitTransaction(com.norlabex.pk.ecmas.common.IEcmascriptProcess)
	 */
	@Override
    public void commitTransaction(IEcmascriptProcess process)
	{
		// Identity comparison, not equals. Only the exact process instance that began the
		// transaction can commit it; any other process's commit is logged and skipped.
		if (this.transactionDemarcationDefiner != process)
		{
			ShipsLog.out.asError("KEY", process.getProcessDefinitionAddress(), "Ignoring commit request as no JTA transaction is associated with process {0}");
			return;
		}
		ShipsLog.out.asTrace("KEY", "About to commit JTA transaction");
		try
		{
			this.sessionContext.getUserTransaction().commit();
			ShipsLog.out.asTrace("KEY", process.getProcessDefinitionAddress(), "JTA transaction for process {0} committed successfully.");
		} catch (Exception e)
		{
			// handleCommitFailure always throws. The finally block still clears the owner before
			// the exception leaves this method.
			handleCommitFailure(process.getProcessDefinitionAddress(), e);
		} finally
		{
			this.transactionDemarcationDefiner = null;
		}
	}

	/**
	 * Rolls back while the owner is still recorded, because the caller's finally has not run yet,
	 * so rollbackTransaction proceeds. It then always throws a TransactionCommitException wrapping
	 * the cause.
	 */
	private void handleCommitFailure(String processAddress, Exception e)
	{
		ShipsLog.out.asError("KEY", e.getLocalizedMessage(), "Error occurred during commit {0}");
		ShipsLog.out.asError(e);
		if(inTransaction())
		{
			rollbackTransaction();
		}
		throw ExceptionService.createException("TransactionCommitException", "Failed to commit JTA Transaction for process " + processAddress, interpreter, e);
	}

	/**
	 * {@inheritDoc}
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#rollbackTransaction()
	 */
	@Override
    public void rollbackTransaction()
	{
		// Without a recorded owner, this logs and returns without touching the container's
		// transaction.
		if (this.transactionDemarcationDefiner == null)
		{
			ShipsLog.out.asError("KEY", "Can't rollback as there is no active JTA transaction");
			return;
		}

		ShipsLog.out.asTrace("KEY", "About to rollback JTA transaction");

		try
		{
			this.sessionContext.getUserTransaction().rollback();
			ShipsLog.out.asTrace("KEY", this.transactionDemarcationDefiner.getProcessDefinitionAddress(), "JTA transaction for process {0} rolled back successfully.");
			this.transactionDemarcationDefiner = null;
		}
		catch (Exception e)
		{
			// handleRollbackFailure reads the owner's address before the finally block clears it;
			// reordering these steps would make that read hit null.
			handleRollbackFailure(e);
		}
		finally
		{
			this.transactionDemarcationDefiner = null;
		}
	}

	/**
	 * Throws a TransactionRollbackException only when inTransaction still reports a transaction
	 * after the failed rollback; otherwise the failure is only logged.
	 */
	private void handleRollbackFailure(Exception e)
	{
		String processAddress = transactionDemarcationDefiner.getProcessDefinitionAddress();
		ShipsLog.out.asError("Error during rollback of JTA transaction for " + processAddress + ". " + e.getLocalizedMessage());
		if (inTransaction())
		{
			ShipsLog.out.asError(e);
			throw ExceptionService.createException("TransactionRollbackException", "Failed to rollback JTA Transaction for process " + processAddress, interpreter, e);
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#inTransaction()
	 */
	@Override
    public boolean inTransaction()
	{
		// Returns false only when a user transaction exists and reports STATUS_NO_TRANSACTION. A
		// null user transaction, or a SystemException while reading the status, both yield true.
		boolean noTransaction = false;
		try
		{
			if (this.sessionContext.getUserTransaction() != null && this.sessionContext.getUserTransaction().getStatus() == Status.STATUS_NO_TRANSACTION)
			{
				noTransaction = true;
			}
		} catch (SystemException se)
		{
			ShipsLog.out.asError("KEY", se.getLocalizedMessage());
			ShipsLog.out.asError(se);
		}
		return !noTransaction;
	}

	/**
	 * {@inheritDoc}
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#getTransactionStatus()
	 */
	@Override
    public int getTransactionStatus()
	{
		// A null user transaction and a SystemException are both reported as
		// STATUS_NO_TRANSACTION, so callers cannot tell them apart from the idle state.
		try
		{
			if (this.sessionContext.getUserTransaction() == null)
			{
				return Status.STATUS_NO_TRANSACTION;
			}
			return this.sessionContext.getUserTransaction().getStatus();
		} catch (SystemException se)
		{
			ShipsLog.out.asError("KEY", se.getLocalizedMessage());
			ShipsLog.out.asError(se);
			return Status.STATUS_NO_TRANSACTION;
		}
	}

	@Override
    public void setDebuggerInterface(IDebuggerInterface debuggerInterface)
	{
		this.debuggerInterface = debuggerInterface;
	}

	@Override
    public void setBrokerInterface(IBrokerInterface brokerInterface)
	{
		this.brokerInterface = brokerInterface;
	}

	@Override
    public void setMessengerInterface(IMessengerInterface messengerInterface)
	{
		this.messengerInterface = messengerInterface;
	}

	@Override
    public void setRouterInterface(IRouterInterface routerInterface)
	{
		this.routerInterface = routerInterface;
	}

	@Override
    public void setPBXInterface(IPBXInterface pbxInterface)
	{
		this.pbxInterface = pbxInterface;
	}

	@Override
    public void setTelephonyChannelProviderInterface(ITelephonyChannelProviderInterface channelProviderInterface)
	{
		this.telephonyChannelProviderInterface = channelProviderInterface;
	}

	@Override
    public void setTextChatChannelProviderInterface(ITextChatChannelProviderInterface channelProviderInterface)
	{
		this.textChatChannelProviderInterface = channelProviderInterface;
	}

	@Override
    public void setDiallerChannelProviderInterface(IDiallerChannelProviderInterface channelProviderInterface)
	{
		this.diallerChannelProviderInterface = channelProviderInterface;
	}

	@Override
    public void setWorkflowChannelProviderInterfaces(Map workflowChannelProviderInterfaces)
	{
		this.workflowChannelProviderInterfaces = workflowChannelProviderInterfaces;
	}

	@Override
    public void setV6ServerInterface(IV6ServerInterface v6serverInterface)
	{
		this.v6serverInterface = v6serverInterface;
	}

	@Override
    public IBrokerInterface getBrokerInterface()
	{
		return brokerInterface;
	}

	/**
	 * Takes the next event from the debugger interface, processes it and reports the reply.
	 * @throws DebuggerInterfaceException
	 */
	public void processNextDebuggerEvent() throws RemoteException, DebuggerInterfaceException
	{
		// A null command from the interface is treated as an interruption and raised as
		// DebuggerInterfaceException. The command is processed against the debugger session that
		// setAllowsDebugging created, and its reply is reported back together with the command.
		IDebuggerCommand debuggerEvent = debuggerInterface.getNextDebuggerEvent();
		if (debuggerEvent == null)
		{
			throw new DebuggerInterfaceException("Interrupted waiting for the next debugger event");
		}

		ShipsLog.out.asDebug("Session ID: " + sessionID + " debugger Interface: " + debuggerInterface);

		IDebuggerCommandReply debuggerEventResponse = debuggerEvent.processDebugRequest(debuggerSession);

		debuggerInterface.debuggerEventProcessed(debuggerEvent, debuggerEventResponse);
	}

	/**
	 * Does nothing when no debugger interface is set. A RemoteException is logged and swallowed,
	 * so notification failures never reach the caller.
	 */
	public void sendDebuggerNotification(EventSet notification)
	{
		try
		{
			if (debuggerInterface != null)
			{
				debuggerInterface.sendDebuggerNotification(notification);
			}
		}catch (RemoteException e)
		{
			ShipsLog.out.asError(e);
		}
	}

	public IMessengerInterface getMessengerInterface()
	{
		return messengerInterface;
	}

	@Override
    public IRouterInterface getRouterInterface()
	{
		return routerInterface;
	}

	@Override
    public IPBXInterface getPBXInterface()
	{
		return pbxInterface;
	}

	@Override
    public IV6ServerInterface getV6ServerInterface()
	{
		return v6serverInterface;
	}

	@Override
    public InteractionManagerInterface getInteractionManager()
	{
		return interactionManager;
	}

	@Override
    public void setInteractionManager(InteractionManagerInterface interactionManager)
	{
		this.interactionManager = interactionManager;
	}

	/**
	 * {@inheritDoc}
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#setCurrentV6ServerRequestHandler(com.norlabex.common.comms.v6server.IV6ServerRequestHandler)
	 */
	@Override
    public void setCurrentV6ServerRequestHandler(IV6ServerRequestHandler v6serverRequestHandler)
	{
		this.v6serverRequestHandler = v6serverRequestHandler;
	}

	/**
	 * {@inheritDoc}
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#onV6ServerRequest(com.norlabex.common.comms.v6server.IV6ServerRequestProcessor)
	 */
	@Override
    public V6ServerResponse onV6ServerRequest(IV6ServerRequestProcessor processor)
	{
		// Without a current handler this answers with an error response rather than throwing. A
		// response built with no arguments signals that the processor ran.
		if (v6serverRequestHandler == null)
		{
			ShipsLog.out.asError("KS007",
					"V6 Server Request could not be processed because there is no current V7 Classic Process");
			return new V6ServerResponse("V6 Server Request could not be processed because there is no current V7 Classic Process");
		}

		processor.process(v6serverRequestHandler);

		return new V6ServerResponse();
	}

	/**
	 * Created at the end of init with eventCacheSize. handleNextEvent adds translated events here
	 * that fired nothing, and checkCachedEvents retries them later in first-in order.
	 */
	private EventCache cachedEvents;

	private final FormIdGenerator formIdGenerator = new FormIdGenerator();

	/**
	 * {@inheritDoc}
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#getFormIdGenerator()
	 */
	@Override
    public IIdGenerator getFormIdGenerator()
	{
		return formIdGenerator;
	}

	/**
	 * Tells the generator which form ids are already taken, so that getNextFormID can skip them.
	 */
	@Override
    public void setFormIDsInUse(int[] formIDsInUse)
	{
		formIdGenerator.setFormIDsInUse(formIDsInUse);
	}

	@Override
    public int getNextFormID()
	{
		return formIdGenerator.getNextId();
	}

	@Override
    public void deactivateProcessTree() throws EcmaScriptException
	{
		processTree.deActivate();
	}

	/**
	 * runUntilGuarded reads this flag only when no scheduled node is left; it then deactivates the
	 * tree and ends the run loop.
	 */
	@Override
    public void requestExit()
	{
		exitRequested = true;
	}

	/**
	 * @return the broker session's oid, or -1 when there is no broker session
	 */
	@Override
    public int getOid()
	{
		// -1 is the sentinel for having no broker session; checkBrokerJMSLink relies on it to
		// return early.
		int oid = -1;
		if (brokerSession != null)
		{
			oid = brokerSession.getOid();
		}
		return oid;
	}

	@Override
    public int getNextUniqueSessionNumber()
	{
		// Post-increment starting at Integer.MIN_VALUE, so the first call returns -2147483648 and
		// the second -2147483647.
		return nextUniqueSessionNumber++;
	}

	@Override
    public void setBreakOnStart(boolean breakInitial)
	{
		// start reads this flag and calls debuggerSession.onStart only when a debugger session
		// exists.
		this.breakInitial = breakInitial;
	}

	@Override
    public BinaryResourceCache getBinaryResourceCache()
	{
		return m_binaryResourceCache;
	}

	@Override
    public void checkBinaryResourceExpiry()
	{
		m_binaryResourceCache.checkBinaryResourceExpiry();
	}

	@Override
    public IBrokerSession getBrokerSession()
	{
		return brokerSession;
	}

	@Override
    public String getUsername()
	{
		return username;
	}

	@Override
    public String getPassword()
	{
		return password;
	}

	@Override
    public Location getCurrentLocation()
	{
		return currentLocation;
	}

	@Override
    public void setCurrentLocation(Location loc)
	{
		currentLocation = loc;
	}

	@Override
    public List getProcessStack()
	{
		// Only a ProcessState branching node can report names; for any other node type this
		// returns null.
		if (processTree.branchingNode() instanceof ProcessState)
		{
			return ((ProcessState) processTree.branchingNode()).getProcessNamesOnStack();
		}
		return null;
	}

	public List getProcessProcedureStack()
	{
		if (processTree.branchingNode() instanceof ProcessState)
		{
			return ((ProcessState) processTree.branchingNode()).getProcessNamesOnStack();
		}
		return null;
	}

	@Override
    public IEcmascriptProcess getInitialProcess()
	{
		// Requires reActivate to have seeded the tree, since the initial node is cast to
		// ChildReference and dereferenced directly.
		return ((ChildReference) processTree.getInitialTreeNode()).getProcess();
	}

	@Override
    public Map getClientRuntimeParams()
	{
		return clientRuntimeParams;
	}

	@Override
    public String getClientRuntimeParam(String paramName)
	{
		// Returns the stored object's toString, or null when the name is absent.
		Object parameter = clientRuntimeParams.get(paramName);
		if (parameter != null)
		{
			return parameter.toString();
		}
		return null;
	}

	@Override
    public void setClientRuntimeParams(Map clientRuntimeParams)
	{
		this.clientRuntimeParams = clientRuntimeParams;
	}

	protected BusinessProcess getLoadedProcesses()
	{
		return businessProcess;
	}

	/**
	 * Replaced wholesale by createProcessTree each time setInitialProcess runs, together with the
	 * look-ahead finder bound to it.
	 */
	protected ProcessTree processTree;

	// at start up the location is an InitialLocation
	private Location currentLocation = new InitialLocation();

	private final EventQueue eventQueue;
	private final EventQueue tempQueue;

	private boolean exitRequested = false;

	/**
	 * init sets this to an empty array that is shared by every caller of getNoArgs.
	 */
	private ESValue[] noArgs;

	private Map clientRuntimeParams;

	/**
	 * reinit assigns this from BusinessProcess.getBusinessProcess only while it is null. Most
	 * lookups of the KDD and the initial process go through it.
	 */
	public BusinessProcess businessProcess;

	/**
	 * Set by exit events and by events without a translator. handleNextEvent's loop stops on it;
	 * cleanup does not clear it.
	 */
	private boolean sessionExited = false;

	/**
	 * Transient and built lazily by getSecurityStore, so a deserialized session rebuilds it on
	 * first use.
	 */
	private transient ISecurityStore securityStore;

	private String sessionID = null;

	/**
	 * True when init received serialized session values. processQueue clears it in its finally
	 * block, so only the first queue pass sees a recovering session.
	 */
	private boolean recovering;

	/**
	 * Stored by init and applied later, in initialiseIfRecovering, once reActivate has seeded the
	 * tree.
	 */
	private String jsonDistributedSessionValues;

	private TestResults testResultsObject;

	private ISoapMessageResponse soapResponseObject;

	private ESValue[] finalResultValues;

	private Result[] finalResults;

	/**
	 * Holds the message of the last uncaught GTXException, or the timeout text set by
	 * getNextAsyncEvent; that text is only written when the field is still null.
	 */
	private String resultError;

	private String username;

	protected String password;

	/**
	 * The identity used for role and identity checks. reinit resets it to username, and
	 * setAuthorisationUsername can override it.
	 */
	private String authorisationUsername;

	private boolean breakInitial;

    private final TopicScopeResolver topicScopeResolver;

	private String alternativeSessionID;

	/**
	 * Default size of the event cache. init replaces it only with a positive KDD value, so a KDD
	 * value of 0 keeps 3.
	 */
	private int eventCacheSize = 3;

	/**
	 * getNextDisplayMessageGroupId pre-increments this, so the first id handed out is 1. cleanup
	 * resets it to 0.
	 */
	private int lastDisplayMessageGroupId = 0;

	/**
	 * Starts at the lowest int so that numbers run upward through the full int range before
	 * wrapping.
	 */
	private int nextUniqueSessionNumber = Integer.MIN_VALUE;

	private IProcessEngineValues initialParameters;

	public static final String DRE_INITIAL_PROCESS = "Resources.DialogueResources.DRE.Main";

	private DisabledGrammarRulesManager disabledGrammarRulesManager;

	/**
	 * Exists only when profiling.coverage.enabled was true at reinit. cleanup dumps it once and
	 * drops it, and isCoverageRecording tests it for null.
	 */
	private CoverageMap coverageMap;

	private boolean searchDebugging;

    /**
     * The current processing strategy. runOnEvent, runUntilGuarded and publishEventsToTopics
     * delegate exception handling and topic publishing to it.
     */
    private ProcessingTypeState state;

    /**
     * Decoded arguments for an asynchronous reactivation, kept in the order their keys arrived.
     */
    private Map<String, ESValue> initialArgumentsMap;

    @Override
    public void setDefaultProcessingTypeState()
    {
        state = new SynchronousProcessing(this);
    }

    @Override
    public void setProcessingTypeState(ProcessingTypeState state)
    {
        this.state = state;
    }
	
	// Private class members
	private IBrokerSession brokerSession;

	/**
	 * The same key is written as a literal in setDefaultDataZonePrototype.
	 */
	static final String KERNEL_DEFAULT_DATA_ZONE = "kernel.defaultDataZone";

	/**
	 * Non-null exactly when debugging is on; debugEnabled and allowsDebugging only test this
	 * reference.
	 */
	private DebuggerSession debuggerSession = null;

	/**
	 * init builds a GtEvaluator here. Several methods cast it to Evaluator or GtEvaluator, so
	 * other implementations would fail those casts.
	 */
	public IEcmascriptInterpreter interpreter;

	/**
	 * The process that began the current JTA transaction. Commit and rollback act only while it is
	 * set, and both clear it.
	 */
	private IEcmascriptProcess transactionDemarcationDefiner;

	private IDiallerChannelProviderInterface diallerChannelProviderInterface;

	/**
	 * Set by runOnEvent for an ISoapEvent together with its process. refreshClientIfNeeded clears
	 * both once the reply is sent, and cleanup clears them too.
	 */
	private ISoapEvent pendingSoapEvent = null;

	private ChildReference pendingSoapProcess = null;

	/**
	 * Bound to the process tree that existed when createProcessTree last ran; getLookAheadForm
	 * asks it for forms by id.
	 */
	private LookAheadFormFinder finder;

	/**
	 * Transient and only created in init when remote topics are enabled and available. A null
	 * value makes postRemoteTopicEvent ignore requests.
	 */
	private transient JMSTopicPublisher publisher;

	private GTSessionDataPrototype distributableSessionData;
	
	/**
	 * Per-session cache of procedure aspects, keyed by procedure path. Every access locks on the
	 * map itself, and readObject recreates it because it is transient.
	 */
	private transient ReferenceMap aspectsCache = new ReferenceMap();
	
	/**
	 * setTestProcessList appends to this list instead of replacing it; cleanup empties it.
	 */
	private final List<String> testProcessList = new ArrayList<String>();
	
	
	/**
	 * Lazily creates the security store, from the KDD security provider when one is configured,
	 * otherwise from the default system properties.
	 */
	@Override
	public ISecurityStore getSecurityStore() {
		// Built once, on first use. The KDD's provider is used only when its class name is
		// non-empty. If the factory returns null the field stays null, so the next call tries
		// again.
		if (securityStore == null) {
			// Depends on businessProcess, which reinit sets, so this must not be called before
			// init.
			KernelDeploymentDescriptor deploymentDescriptor = businessProcess.getKernelDeploymentDescriptor();
			if (deploymentDescriptor.getSecurityProvider() != null
					&& deploymentDescriptor.getSecurityProvider().getClassname() != null
					&& deploymentDescriptor.getSecurityProvider().getClassname().length() > 0) {
				ShipsLog.out.asDebug("KS111", "Initialising a security provider using kdd settings");
				securityStore = SecurityStoreFactory.createStore(deploymentDescriptor.getSecurityProvider());
				if (securityStore == null) {
					ShipsLog.out.asWarning("", "Security provider was not initialised");
				}
			} else {
				ShipsLog.out.asDebug("KS112", "Initialising a security provider with the default system properties");
				securityStore = SecurityStoreFactory.createStore();
				if (securityStore == null) {
					ShipsLog.out.asWarning("KS204", "No security provider available");
				}
			}
		}
		return securityStore;
	}

	public void setSecurityStore(final ISecurityStore securityStore) {
		this.securityStore = securityStore;
	}

	@Override
	public IEcmascriptInterpreter getInterpreter() {
		return interpreter;
	}

	/**
	 * Reset the activators for the initial process.
	 * @param initialProcess the name of the initial process
	 * @param initialParameters the initial parameters for the process
	 * @return true if the activators were reset successfully.
	 */
	@Override
	public boolean reActivateInitialProcess(final String initialProcess, final IProcessEngineValues initialParameters) {
		// Ordering matters. setInitialProcess rebuilds the tree and registers the definition, the
		// parameters are then converted against that definition, and reActivate seeds the new
		// tree. Any failure returns false; exceptions from reActivate are logged as fatal.
		if (!setInitialProcess(initialProcess)) {
			return false;
		}

		setInitialParameters(initialParameters);
		// createESValuesForInitialParameters reads the initial process registered for this
		// session, so it must follow a successful setInitialProcess.
		setInitialArguments(createESValuesForInitialParameters(initialParameters));
		try {
			reActivate();
			return true;
		} catch (Exception e) {
			ShipsLog.out.asFatal("KS300", "Could not initialize process stack");
			ShipsLog.out.asFatal(e);
			return false;
		}
	}
	
	@Override
	public void setInitialSoapProcess(String initialProcess) {
		// The boolean result is ignored here. reActivate then uses whatever initial process the
		// business process holds for this session, and its exceptions are only logged.
		setInitialProcess(initialProcess);
		try {
			reActivate();
		} catch (Exception e) {
			ShipsLog.out.asFatal("KS300", "Could not initialize process stack");
			ShipsLog.out.asFatal(e);
		}
	}

	/**
	 * Always builds a new process tree and finder before resolving the name, so even a failed
	 * lookup leaves a fresh, empty tree. A null name falls back to the KDD's initial process, and
	 * a missing KDD throws GTXException.
	 */
	public boolean setInitialProcess(final String initialProcess) {
		KernelDeploymentDescriptor kernelDeploymentDescriptor = businessProcess.getKernelDeploymentDescriptor();
		
		if(kernelDeploymentDescriptor == null) {				
			throw new GTXException("Failed to load the Kernel Deployment Descriptor", null);
		}

		createProcessTree(kernelDeploymentDescriptor);
		
		// Set the initial process.
		String processToUse = initialProcess;
		if(processToUse == null) {
			processToUse = kernelDeploymentDescriptor.getInitialProcessName();
			ShipsLog.out.asInfo("KS", processToUse, "Using initial process specified in the KDD {0}");
		}
		
		Object located = Locator.getInstance().findQualifiedObject(processToUse);
		
		if(located == null) {
			ShipsLog.out.asError("KS", processToUse, "Failed to find the initial process [{0}]");
			return false;
		}
		
		// The qualified lookup can return any referenceable object; only a ProcessDefinition is
		// accepted as the initial process.
		if(! (located instanceof ProcessDefinition)) {
			ShipsLog.out.asError("KS", processToUse, "Attempting to use a non process type as the initial process [{0}]");
			return false;
		}

		// Registered under this session's id so that reActivate and
		// createESValuesForInitialParameters read back the same definition.
		businessProcess.setInitialProcess(getSessionID(), (ProcessDefinition) located);
		return true;
	}

	ProcessTree getProcessTree() {
		return processTree;
	}
	
	/**
	 * Replaces the process tree.
	 * @param processTree
	 */
	void setProcessTree(ProcessTree processTree) {
		this.processTree = processTree;
	}

	/**
	 * The finder is tied to one tree instance, so it is replaced in the same step; otherwise
	 * look-ahead searches would run on a discarded tree.
	 */
	public void createProcessTree(KernelDeploymentDescriptor kernelDeploymentDescriptor) {
		this.processTree = new ProcessTree(this, kernelDeploymentDescriptor);
		setLookAheadFormFinder(new LookAheadFormFinder(this.processTree));
	}

	/**
	 * Replaces the look ahead form finder.
	 * @param finder
	 */
	protected void setLookAheadFormFinder(LookAheadFormFinder finder) {
		this.finder = finder;
	}

	/**
	 * Reset the session to an unused state.
	 * Resets the session data and uses the username and password provided.
	 *
	 * @param username
	 *            the username the session will use for authentication
	 * @param password
	 *            the password the session will use for authentication
	 */
	@Override
	public void reinit(final String username, final String password, final SessionContext sessionContext, final String release) {
		// authorisationUsername is reset to the login name on every reinit, which discards any
		// earlier setAuthorisationUsername value.
		this.username = username;
		this.password = password;
		this.authorisationUsername = username;	
		setSessionContext(sessionContext);
		// The session context and session data are set before setRelease, because setRelease may
		// read the release from the session data when none is passed in.
		setSessionData();
		setRelease(release);
		// The bootstrap runs on every reinit, but the field is only filled while null, so a reused
		// instance keeps the BusinessProcess it got first.
		BusinessProcess.getBusinessProcess().bootstrap();
		
        if (this.businessProcess == null) {
            this.businessProcess = BusinessProcess.getBusinessProcess();
        }
        // Coverage recording is decided per reinit; a map left over from an earlier run is only
        // discarded by cleanup.
        final boolean coverageEnabled = SystemProperties.getInstance().getValueAsBoolean("profiling.coverage.enabled");
        if (coverageEnabled) {
			coverageMap = new CoverageMap();
		}
        
        // Drops any frames left from previous use, so a reinitialised session starts with an empty
        // stack.
        stack.reset();
	}

	private void setRelease(final String release) {
		// Resolution order: the argument, then the RELEASE session property, then an empty string.
		// For example, a null argument with no property pins the session to the release named "".
		String releaseName = release;
		if (releaseName == null) {
			// We may have been given the release as a session property.
			releaseName = (String) sessionData.getProperty("##INTERNAL_PROPERTY##RELEASE");
			if (releaseName == null) {
				releaseName = "";
			}
		}
		
		// Pin this user to the current version
		BusinessProcessInitialiserFactory.getInitialiser().setReleaseForSession(sessionID, releaseName);
		// The release is pinned with the initialiser before this guard is checked, so pinning
		// happens even when no session data exists.
		if (sessionData != null) {
			sessionData.setProperty("##INTERNAL_PROPERTY##RELEASE", releaseName);
		}
	}

	/**
	 * Assumes setSessionData has run, because the session data is dereferenced without a check.
	 */
	private void unsetRelease() {
		// Unpin this user from their set version
		BusinessProcessInitialiserFactory.getInitialiser().unsetReleaseForSession(sessionID);
		sessionData.setProperty("##INTERNAL_PROPERTY##RELEASE", null);
	}

	/**
	 * Initialise the Kernel Session bean.
	 * Uses the username and password that were supplied to the bean.
	 * @param initVals the initialisation parameters for this kernel session.
	 */
	@Override
	public void init(final ProcEngEJBInitVals.KernelSessInitVals initVals, final String sessionID, final String release, final SessionContext sessionContext) {
		// Ordering matters. The interpreter must exist before reinit, because setSessionData
		// asserts it. Runtime params and the session id must be in place before reinit copies
		// them, and reinit sets businessProcess, which the rest of init reads.
		statelessSessionBrokerTimeout = SystemProperties.getInstance().getValueAsLong("Kernel.stateless.broker.asyncTimeout");

		final JdbcConnectionManager jdbcConnectionManager = createJdbcConnectionManager(initVals);
		interpreter = new GtEvaluator(jdbcConnectionManager, this);
		setClientRuntimeParams(initVals.clientRuntimeParams);
		setSessionID(sessionID);
		reinit(initVals.username, initVals.password, sessionContext, release);

		// Presence of serialized values alone marks the session as recovering; their content is
		// applied later, in reActivate.
		recovering = (initVals.jsonDistributedSessionValues != null);

		// Needs the interpreter, because setTimeZone configures it and reads its default time zone
		// back.
		this.setTimeZone(initVals.tzId);
		
		try {
			GTSessionDataPrototype sessionDataPrototype = new GTSessionDataPrototype((Evaluator) interpreter);
			distributableSessionData = sessionDataPrototype;
			if (recovering) {
				this.jsonDistributedSessionValues = initVals.jsonDistributedSessionValues;
			}
			
		} catch (EcmaScriptException e) {
			ShipsLog.out.asError("Failed to initialise distributable session data");
			ShipsLog.out.asError(e);
		}

		KernelProperties.init();
		if (KernelProperties.getAllowHotUpdates()) {
			hotUpdateSession = HotUpdateSession.newInstance();
		}
		
		// setAllowsDebugging creates or drops the debugger session, and that decides what
		// debugEnabled and setSessionData's log wrapping see.
		final boolean allowsDebugging = SystemProperties.getInstance().getValueAsBoolean("session.debugging.enabled");
		setAllowsDebugging(allowsDebugging);
		noArgs = new ESValue[0];
		final KernelDeploymentDescriptor deploymentDescriptor = businessProcess.getKernelDeploymentDescriptor();

		// Try and create a broker session -- not necessary for engine stand-alone operation and so we don't allow the operation to fail            
        createBrokerConnection();
       
        // The publisher needs both the system property and the caller's remoteTopicsAvailable
        // flag. If initialisation fails, it is reset to null, so remote posting is later ignored
        // rather than failing.
        if (SystemProperties.getInstance().getValueAsBoolean("remoteEventTopic.enabled")
                && initVals.remoteTopicsAvailable) {
            ShipsLog.out.asInfo("Remote topics are enabled.");
            try {
                publisher = new JMSTopicPublisher();
                publisher.initialise();
            } catch (final Exception e) {
                ShipsLog.out.asError("Error occured while initialising JMSTopicPublisher" + e.getMessage());
                publisher = null;
            }
        }
        if (publisher == null) {
            ShipsLog.out.asInfo("Remote topics are not available.");
        }
        this.password = initVals.password;
        // A missing KDD counts as 0. For example, a KDD size of 10 gives a 10-event cache, while 0
        // or a negative value keeps the default of 3.
        final int ecache = deploymentDescriptor != null ? deploymentDescriptor.getEventCacheSize() : 0;
		if (ecache > 0) {
			eventCacheSize = ecache;
		}
		cachedEvents = new EventCache(eventCacheSize, interpreter);
	}

	/**
	 * Determine if this kernel session is a test session.  We look for the unit test key in the initialisation
	 * parameters.
	 * @param initVals the initialisation parameters for this kernel session.
	 * @return true if this session is a unit test session false otherwise
	 */
	private static boolean isTestSession(ProcEngEJBInitVals.KernelSessInitVals initVals) {
		// Only the key's presence matters; the value stored under UNIT_TEST_SESSION is never read.
		return initVals.clientRuntimeParams.containsKey("UNIT_TEST_SESSION");
	}

	/**
	 * Create the connection manager.
	 * Determine which manager is required based on the session type and whether the "kernel.unittestprocess.full.transactions"
	 * properties is set.
	 * @param initVals the initialisation parameters for this kernel session.
	 * @return the appropriate ships connection manager for this kernel session.
	 */
	private JdbcConnectionManager createJdbcConnectionManager(ProcEngEJBInitVals.KernelSessInitVals initVals) {
		JdbcConnectionManager jdbcConnectionManager;
		// The unit-test manager is chosen only when the session is a test session and the
		// full-transactions property is on; either condition alone gives the normal manager.
		if (isTestSession(initVals) && SystemProperties.getValueAsBoolean("kernel.unittestprocess.full.transactions")) {
			jdbcConnectionManager = new UnitTestProcessJdbcConnectionManager(this);
		} else {
			jdbcConnectionManager = new JdbcConnectionManager(this);
		}
		return jdbcConnectionManager;
	}

	private void createBrokerConnection() {
		// Only try and pick the library (native or Java specific) if the choice is not already frozen
		if (!GtBrokerSessionChoiceWrapper.isLibraryImplementationChoiceFrozen()) {
			boolean useNativeLibrary = SystemProperties.getValueAsBoolean("Kernel.backwardsCompatibility.useNativeBrokerLibrary");
			ShipsLog.kernel.asInfo("Using " + (useNativeLibrary ? "native" : "Java") + " broker library.");
			GtBrokerSessionChoiceWrapper.setUseNativeLibraryIfPossible(useNativeLibrary);
		}

		ShipsLog.out.asDebug("Retrieving Broker Connection Settings From SystemProperties");
		BrokerConnectionDetails brokerConnectionsDetails = KernelSession.retrieveValuesFromSPAdmin();
		// Only a session controller hands a broker interface on; a session without one (a Java
		// caller's, a stateless bean's) has no broker session.
		if (brokerConnectionsDetails != null && brokerInterface != null) {
			brokerSession = new BrokerSession(sessionID, brokerConnectionsDetails, this);
		}
	}

	EventCache getCachedEventCache() {
		return cachedEvents;
	}

	private static BrokerConnectionDetails retrieveValuesFromSPAdmin() {
		String brokerHost = SystemProperties.getValue("BrokerConnection.brokerHost");
		String portName = SystemProperties.getValue("BrokerConnection.brokerPort");
		String className = SystemProperties.getValue("BrokerConnection.className");
		
		// Returns null if any setting is missing, or for the default triple "", "", "GT_KERNEL".
		// For example, an empty host and port with class "GT_KERNEL" gives null, while port "1234"
		// with the same host and class yields details.
		boolean settingsNotDefined = (brokerHost == null || portName == null || className == null);
		
		if (settingsNotDefined || (brokerHost.equals("") && portName.equals("") && className.equals("GT_KERNEL"))) {
			// With the default values no BrokerSession is created
			return null;
		}
		
		return new BrokerConnectionDetails(brokerHost, portName, className);
	} 
	
	private void initialiseMetricProvider(String sessionID) {
		// Runs only when metric logging is allowed for KernelMetricProvider. It calls
		// getInitialProcess, so it must follow setInitialTreeNode, as reActivate does. A
		// MetricProviderException leaves the enabled flag false.
		if(MetricRuntimeUtilities.allowMetricLogging("KernelMetricProvider")) {
			try {
				MetricRuntimeUtilities.loadMDD();
				if(MetricRuntimeUtilities.isLoaded()) {
					
					this.metricProvider = MetricRuntimeUtilities.getKernelMetricProvider();
					
					// Dashboard update sessions do not log a session begin, but still count as
					// metric-enabled for transitions and client events.
					if(!isDashboardUpdate()){
						metricProvider.logSessionBegin(System.currentTimeMillis(), sessionID.toString(), getInitialProcess().getProcessDefinitionAddress(), username);
					}
					this.metricLoggingEnabledAndInstantiated = true;
				} else {
					this.metricLoggingEnabledAndInstantiated = false;
				}
			} catch (MetricProviderException e) {
				ShipsLog.out.asError("KS110", "KernelSession is running without Metric support due to error in instantiating the metric provider");
				ShipsLog.out.asError(e);
			}
		} else {
			ShipsLog.out.asDebug("KS110", "KernelSession is running without Metric support");
		}
	}
	
	protected boolean isDashboardUpdate() {
		IEcmascriptProcess initialProcess = getInitialProcess();
		// Both conditions are needed: the initial process must be a SOAP process prototype and its
		// address must contain "Dashboard".
		return initialProcess instanceof SoapProcessPrototype && initialProcess.getProcessDefinitionAddress().indexOf("Dashboard") >= 0;
	}

	/**
	 * Reset the session.
	 */
	@Override
	public void reset() {
		
		// Detaches the listener and resets the interpreter before cleanup. cleanup looks up the
		// cache manager as a global afterwards, so it must still be defined after doReset.
		removeInitialProcessListener();

		interpreter.doReset();
		cleanup();
	}

	/**
	 * Clean the Session of all data so that it can be used again.
	 */
	@Override
	public void cleanup() {
		// The coverage map is dumped and dropped, so a second cleanup does not dump again.
		if (coverageMap != null) {
			coverageMap.dump();
			coverageMap = null;
		}
		// Unpins the release first; this needs sessionData to exist.
		unsetRelease();
		finalResults = null;
		finalResultValues = null;
		resultError = null;
		testResultsObject = null;
		soapResponseObject = null;
		initialProcessDefinition = null;
		pendingSoapEvent = null;
		pendingSoapProcess = null;
		lastDisplayMessageGroupId = 0;
		// Clean up the interaction manager.
		if (interactionManager != null) {
			try {
				interactionManager.logoutCleanup();
			} catch (final Exception e) {
				ShipsLog.out.asWarning("Error cleaning up interaction manager");
			}
		}
		
		if (publisher != null) {
            try {
                publisher.tearDown();
            } catch (final JMSException e) {
                ShipsLog.out.asError("Error occured while tearing down JMSTopicPublisher, error message "
                        + e.getMessage());
            }
            publisher = null;
        }

		// Reads the application logs from whichever SessionData is current, which setSessionData
		// last installed.
		final Set<GTLogPrototype> applicationLogs = (Set<GTLogPrototype>) SessionData.getSessionDataProperty("##INTERNAL_PROPERTY##APPLICATION_LOGS");
		GTLogPrototype.releaseApplicationLogs(applicationLogs);
		// Invalidate the session caches held by the cache manager.
		final GTCacheManagerObject cacheManager = (GTCacheManagerObject) this.interpreter.lookupGlobal(GTCacheManager.getESClassname(),
				GTCacheManager.getESClassname().hashCode());
		cacheManager.invalidateSessionCaches();
		
		dataZonePrototype = null;
		
		testProcessList.clear();
		// Nothing in init or reinit registers the listener again, so after cleanup this instance
		// no longer follows aspect enable, disable or change events.
		AspectManager.defaultAspectManager.removeListener(this);
		
		synchronized(aspectsCache) {
			aspectsCache.clear();
		}		
	}
	
	public ESValue[] getNoArgs() {
		return noArgs;
	}
	
	protected void reActivate() throws EcmaScriptException {

		// Seeds the tree only when it is inactive and has no initial node, so calling this twice
		// is a no-op. It wraps the initial definition in a synthetic ChildProcess with no
		// transitions and then starts metrics and recovery, in that order.
		if (businessProcess != null) {
			ProcessDefinition initialProcess = businessProcess.getInitialProcess(sessionID);

			if (initialProcess != null) {
				if ((processTree.active() == false) && (processTree.getInitialTreeNode() == null)) {
					ProcessDefinitionReference pdr = new ProcessDefinitionReference();
					pdr.setName(initialProcess.getName());
					pdr.setObject(initialProcess);
					
					ChildProcess cp = new ChildProcess();
					cp.setName(initialProcess.getName());
					cp.setProcessDefinition(pdr);
					// With no transitions, the root child never follows a transition; it can only
					// end by exiting.
					cp.setTransitions(new Transition[0]);
					
					// A SOAP process always waits on its parent
					boolean waitOnParent = businessProcess.getKernelDeploymentDescriptor().getWaitOnParent();
					if (initialProcess instanceof SOAPProcess){
						waitOnParent = true;
					}						
					cp.setWaitOnParent( waitOnParent);

					// Seed a child reference
					ChildReference cr = new ChildReference(cp, null, interpreter);

					// The initial node must be set before initialiseMetricProvider, because that
					// method reads getInitialProcess.
					processTree.setInitialTreeNode(cr);
					initialiseMetricProvider(sessionID);
					initialiseIfRecovering();
				}
			}
		}
	}

	public void initialiseIfRecovering() throws EcmaScriptException {
		
		// Restores distributable session data from the JSON saved in init; without saved values
		// this does nothing.
		if (jsonDistributedSessionValues != null) {
			distributableSessionData.fromJson(jsonDistributedSessionValues);
		}
		
	}
	

	/**
	 * Matches supplied values to the initial process's parameters by name and places each at its
	 * parameter position. For example, with parameters [a, b, c] and values given for c and a, the
	 * result is [aVal, null, cVal]; unsupplied slots stay Java null.
	 */
	private ESValue[] createESValuesForInitialParameters(IProcessEngineValues initialParameters) {
		ProcessDefinition initialProcess = businessProcess.getInitialProcess(sessionID);
		ESValue[] esValues = new ESValue[0];
		Parameter[] parameters = initialProcess.getParameters();
		
		// Returns an empty array when no values are given or the process declares no parameters,
		// even if names were supplied.
		if (initialParameters != null && parameters != null && parameters.length > 0) {
			esValues = new ESValue[parameters.length];
			String[] names = initialParameters.getNames();
			
			for (int i = 0; i < names.length; i++) {
				String parameterName = names[i];
				int parameterIndex = getParameterIndex(parameters, parameterName);
				Parameter parameter = null;
				
				if (parameterIndex < 0) {
					// An unknown name is warned about and skipped; its value is not placed
					// anywhere.
					ShipsLog.out.asWarning("KEY", "Unspecified parameter ["+parameterName+"] ignored.");
				}
				else {
					parameter = parameters[parameterIndex];
					int fieldIndex = parameter.getIndex();
					FieldDefinition fieldDefinition = initialProcess.getInstanceFields().getField(fieldIndex);
					try {
						// Value i belongs to names[i]. The field definition taken from the
						// parameter's index tells getValue which type to convert to.
						ESValue value = initialParameters.getValue(i, fieldDefinition);
						if (value == null) {
							// A null value becomes ESNull, unlike unsupplied or failed slots,
							// which stay Java null.
							esValues[parameterIndex] = ESNull.theNull;
						}
						else {
							esValues[parameterIndex] = value;
						}
					}
					catch (Throwable t) {
						ShipsLog.out.asWarning("KS203", fieldDefinition.getName(), "Parameter to initial process is not of the expected type. Field: [{0}]");
						ShipsLog.out.asWarning("KS203", t.getMessage());
					}
				}
			}
		}
		return esValues;
	}

	/**
	 * Linear search returning the first parameter with that name, or -1 when there is none.
	 */
	private static int getParameterIndex(Parameter[] params, String name)
	{
		int index = -1;
		for (int i = 0; i < params.length; i++)
		{
			Parameter aParam = params[i];
			if (aParam.getName().equals(name))
			{
				index = i;
				break;
			}
		}

		return index;
	}

	@Override
	public void setClientInterface(IClient forClient)
	{
		// A null client is ignored, so the previously registered client stays in place. Locales
		// and font tags are sent before the client becomes the interpreter's client.
		if (null != forClient)
		{
			forClient.setLocales(BusinessProcess.getBusinessProcess().getGTLocales());

			FontString.sendQuestionAreaFontTags(forClient, forClient.getPlatformName());
			interpreter.setClientInterface(forClient);
		}
	}

	private void sendScriptingError(final Exception e, final int lineNumber)
	{
		final IClient client = interpreter.getClientInterface();
		if (null != client)
		{
			// The fixed code 999 and the "User Code" source go to the client; the exception is
			// logged even when no client is attached.
			client.sendError(e.getLocalizedMessage(), "Scripting Error", 999, "User Code", lineNumber);
		}
		ShipsLog.out.asError(e);
	}

	@Override
	public TestResults getTestResultsObject() {
		return testResultsObject;
	}

	@Override
	public void newTestResultsObject() {
		testResultsObject = new TestResults();
	}

	@Override
	public ISoapMessageResponse getSoapMessageResponse() {
		return soapResponseObject;
	}

	@Override
	public void newSoapMessageResponse() {
		soapResponseObject = new SoapMessageResponse();
	}

	@Override
	public void newSapMessageResponse() {
		soapResponseObject = new SapMessageResponse();
	}

	/**
	 * Pulls client events one at a time, passes each through the handler, and translates and
	 * caches the result. It returns false when there is no client, waiting fails, or an event is
	 * out of sequence. It returns true when the handler consumes an event or asks to stop, or when
	 * the session exits.
	 */
	@Override
	public boolean handleNextEvent(final IEventHandler handler, final long timeout) {
		while (!sessionExited) {
			IEvent event = null;
			// Without a client interface, the waiting block is skipped and the method returns
			// false at once.
			boolean canContinue = interpreter.getClientInterface() != null;
			waitForEvent:
			if (interpreter.getClientInterface() != null) {
				do {

					// Reached again with canContinue false after a failed wait; breaking out of
					// the labelled block leaves event null so that the method returns false.
					if (!canContinue) break waitForEvent;

					//See if we already have an affirmation response
					IEvent e = null, eTemp = null;

					boolean affResponse = false;

					//See if there are any events in the queue pending
					if (!clientEventQueue.isEmpty()) {
						//Go through the event queue and look for an affirmation response. Also ensure that we maintain all events

						while (!clientEventQueue.isEmpty()) {
							eTemp = clientEventQueue.getNextEvent();
							tempQueue.postEvent(eTemp);
							if (eTemp instanceof IAffirmationResponseEvent) {
								affResponse = true;
								e = eTemp;
							}
						}

						while (!tempQueue.isEmpty()) {
							eTemp = tempQueue.getNextEvent();
							if (!(eTemp instanceof IAffirmationResponseEvent))
								clientEventQueue.postEvent(eTemp);
						}

						//We found an affirmation event - post it to the front so it will be processed immediately
						if (affResponse) {
							clientEventQueue.postEventToFront(e);
						}
					}

					//If the last response was not an affirmation response then wait for the client
					if (!(e instanceof IAffirmationResponseEvent)) {
						ShipsLog.out.asInfo("Waiting for affirmation");
						canContinue = interpreter.getClientInterface().waitForNextEvent(timeout);
						ShipsLog.out.asInfo("Affirmation received: " + canContinue);
					}
					else {
						// An affirmation is already at the front, so the loop ends because the
						// queue is not empty. canContinue is restored to true below when that
						// affirmation is taken.
						canContinue = false;
						ShipsLog.out.asInfo("canContinue: " + canContinue);
					}
				} while (clientEventQueue.isEmpty());

				event = clientEventQueue.getNextEvent();

				//If there is a valid event and it is an affirmation response then continue
				if (null != event) {
					if (event instanceof IAffirmationResponseEvent) canContinue = true;
					ShipsLog.out.asInfo("Event: " + event.toString());
				}

			}
			// Reached with canContinue false when there is no client to wait for or waiting for it
			// failed.
			if (!canContinue) return false;

			// With no event available but a client still present, the outer loop starts over and
			// waits again.
			if (event == null) continue;


			else {
				//Otherwise send the event to the handler for pre processing
				ShipsLog.out.asInfo("event != null");
				final IEvent returnedEvent = handler.handleEvent(event);

				// A null result means the handler consumed the event; the loop ends and the method
				// returns true.
				if (returnedEvent == null) {
					break;
				}

				final IEventTranslator translator = returnedEvent.getEventTranslator();
				// An event without a translator cannot be interpreted, so the session is marked
				// exited and false is returned.
				if (translator == null) {
					ShipsLog.out.asInfo("translator == null");
					ShipsLog.out.asFatal("KS330", "Event out of sequence: " + returnedEvent.toString());
					sessionExited = true;
					return false;
				}
				IEcmascriptEvent translatedEvent = null;
				try {
					translatedEvent = translator.translateEvent(returnedEvent);

					//If the handler is an instance of Question prototype and the event is not an IAffirmationResponseEvent and this is a GraspEvent, then don't cache yet.
					if ((handler instanceof Question) && !(returnedEvent instanceof IAffirmationResponseEvent) && (returnedEvent instanceof GraspEvent)) {
						ShipsLog.out.asInfo("PopupQuestionPrototype");
						handleEvent(returnedEvent);
					}
					else if (translatedEvent != null) {
						ShipsLog.out.asInfo("cacheEvent");
						// Other translated events go into the event cache, where checkCachedEvents
						// will try them once the tree next looks for work.
						cacheEvent(translatedEvent);
					}

					if (translatedEvent instanceof ExitEvent) {
						ShipsLog.out.asInfo("ExitEvent");
						sessionExited = true;
					}
					else if (translatedEvent != null) {
						ShipsLog.out.asDebug("KS100", translatedEvent, "Handle next event cached event [{0}]");
					}
				} catch (final EcmaScriptException ese) {
					ShipsLog.out.asError("KS002", returnedEvent, "Handle next event failed to cache event [{0}]");
					ShipsLog.out.asError(ese);
				}

				// allows the handler to break out of the event loop if necessary.
				if (!handler.continueCheck()) break;
			}
		}
		return true;
	}

	@Override
	public String getResultError() {
		return resultError;
	}

	@Override
	public void setFinalResults(final ESValue[] finalResultValues, final Result[] finalResults) {
		this.finalResultValues = finalResultValues;
		this.finalResults = finalResults;
	}

	@Override
	public ESValue[] getFinalResultValues() {
		return finalResultValues;
	}

	@Override
	public Result[] getFinalResults() {
		return finalResults;
	}

	private ESValue[] initialArgs = new ESValue[0];

	public void setInitialArguments(final ESValue[] initialArgs) {
		this.initialArgs = initialArgs;
	}
	@Override
	public ESValue[] getInitialArguments() {
		return initialArgs;
	}

	/**
	 * Set this session's ID and store it in the session data.
	 * @param sessionID
	 */
	@Override
	public void setSessionID(final String sessionID) {
		this.sessionID = sessionID;
		SessionData.setSessionDataProperty("##INTERNAL_PROPERTY##ID", sessionID);
	}

	//This is set to true when processing the event queue
	private boolean processing = false;

	public boolean isProcessing() {
		return processing;
	}

	//Queue of events from the client
	private final EventQueue clientEventQueue = new EventQueue();

	/**
	 * Accumulated with OR across every event of one processQueue call and reset at the start of
	 * each call.
	 */
	private boolean refreshRequired;

	@Override
	public void handleEvent(final IEvent ev) {
		//Post the event to the client event queue
		clientEventQueue.postEvent(ev);

		//Process the queue
		processQueue();
	}

	@Override
	public void handleEvents(final List<IEvent> events) {

		//Post all events to the client event queue
		for (final IEvent event : events) {
			clientEventQueue.postEvent(event);
		}

		//Process the queue
		processQueue();
	}

	private void processQueue()
	{
		// Clearing the flag here means one processQueue call can trigger at most one end-of-burst
		// refresh.
		refreshRequired = false;

		// A nested call, made while an event is being handled, only adds to clientEventQueue. The
		// outer loop drains it, so the nested event runs after the current one.
		if (!processing) {
			processing = true;
			try {
				while (!clientEventQueue.isEmpty()) {
					// Each client event is moved into eventQueue, and eventQueue is then fully
					// drained. Exits and navigation requests raised while handling it therefore
					// run before the next client event.
					postEvent(clientEventQueue.getNextEvent());

					while (!eventQueue.isEmpty()) {
						final IEvent currentEvent = eventQueue.getNextEvent();
						handleEventImpl(currentEvent);
					}
				}
			}
			finally {
				// The finally block makes sure an exception cannot leave the session stuck in the
				// processing state; recovering also ends after the first pass.
				processing = false;
				recovering = false;
			}
		}

		// once the session is no longer active, report the session end and flush the metrics
		if (metricLoggingEnabledAndInstantiated)
		{
			if (!isActive())
			{
				// sessions whose initial process is a "Dashboard" process do not log a session end
				if (getInitialProcess().getProcessDefinitionAddress().indexOf("Dashboard") < 0)
				{
					metricProvider.logSessionEnd(System.currentTimeMillis(), sessionID);
				}
				metricProvider.flush();
				metricLoggingEnabledAndInstantiated = false;
			}
		}
	}

	@Override
	public boolean isActive() {
		return processTree.active();
	}

	@Override
	public BrokerEvent getNextAsyncEvent()
	{
		 // Waits on the broker session for up to statelessSessionBrokerTimeout. A missing session
		 // or a timeout returns null and records the timeout text, unless an error was already
		 // recorded.
		 BrokerEvent asyncEvent = null;
		 if(brokerSession != null)
		 {
			asyncEvent = ((BrokerSession)brokerSession).getNextAsyncEvent(statelessSessionBrokerTimeout);
		 }
		 if(asyncEvent!=null)
		 {
			return asyncEvent;
		 }
		 if(resultError==null)
		 {
			resultError ="Timed out waiting for an asynch broker event";
		 }
		 return null;
	}
	/**
	 * Handles an event that is pulled off the event queue and marks the
	 * session as exited when it is an exit event.
	 * @param ev
	 */
	private void handleEventImpl(final IEvent ev) {
		// runOnEvent runs before the exit check, so an ExitEvent is still translated and fired
		// before the session is marked exited and the debugger told.
		runOnEvent(ev);

		if (ev != null && ev instanceof ExitEvent) {

			ShipsLog.out.asTrace("KEY", ev.toString(), "Now Exiting session because of {0}");
			sessionExited = true;
			// Notify the debugger session
			if (debuggerSession != null) {
				debuggerSession.onExit();
			}
			return;
		}
	}

	@Override
	public final IMetricProvider getMetricProvider()
	{
		return metricProvider;
	}


	@Override
	public final boolean metricLoggingEnabledAndInstantiated()
	{
		return metricLoggingEnabledAndInstantiated;
	}


	/**
	 * Marks a refresh as due once any event is handled or modifies data, but only reports it when
	 * both queues are empty. For example, with three queued events where only the first modifies
	 * data, the refresh happens after the third.
	 */
	private boolean weNeedToRefreshClient(final IEvent event, final boolean eventHandled)
	{
		refreshRequired |= (eventHandled || event.isDataModificationEvent() || event.hasModifiedData());

		return (refreshRequired && eventQueue.isEmpty() && clientEventQueue.isEmpty());
	}

	/**
	 * Translates one queued event, finds the tree node it leads to and runs the tree until stable.
	 * Each failure kind is logged, reported to the client and may post an exit; the client refresh
	 * and SOAP reply always follow.
	 */
	private void runOnEvent(final IEvent event) {

		// Events are ignored while the tree is inactive, except the StartExecutionEvent that
		// begins a run.
		if (processTree.active() || event instanceof StartExecutionEvent) {
			// Bumps the interpreter's modification number so that code comparing modification
			// numbers can see this event's changes.
			interpreter.incrementModificationNumber();

			boolean eventHandled = true;
			boolean exceptionOcurred = false;
			ProcessTreeNode pTreeNode = null;
			final Evaluator evaluator = (Evaluator)interpreter;
			Object[] startProfile = null;
			String eventSourceLogicalUrl = "";
			try {
				final IEventTranslator translator = event.getEventTranslator();
				// A translator-less event deactivates the tree and marks the session exited; the
				// refresh below then sends the client the exit.
				if (translator == null) {
					ShipsLog.out.asFatal("KS330", "Event out of sequence: " + event.toString());
					sessionExited = true;
					processTree.deActivate();
					eventHandled = false;
				} else {
					// For form events, the form's process becomes the target node before
					// translation, so that code run during translation acts in that process.
					if (translator instanceof FormPrototype) {
						final IEcmascriptProcess process = ((FormPrototype) translator).getEventProcessor();
						final ChildReference childReference = process.getChildReference();
						// Associate the event with its process as the target node of the tree
						processTree.setTargetNode(childReference);
					}

					IEcmascriptEvent esEvent = null;
					try {
						esEvent = translator.translateEvent(event);
					} catch (final EcmaScriptException exception) {
						// A GTXException raised while translating a form event is routed
						// to the exception handling node of the form's process.
						if (exception.getOriginatingException() instanceof GTXException) {
							if (translator instanceof FormPrototype) {
								final IEcmascriptProcess process = ((FormPrototype) translator).getEventProcessor();
								final ChildReference childReference = process.getChildReference();
								final ProcessTreeNode handlingNode = getExceptionHandlingNode(childReference, (GTXException) exception.getOriginatingException());
								if (handlingNode!=null)
								{
									pTreeNode = state.handleProcessException((GTXException) exception.getOriginatingException(), handlingNode);
								}
								eventHandled = false;
							}
						}
					}

					if (esEvent != null) {
						final IEcmascriptType source = esEvent.getSource();
						// The profile label combines the event source's scoped name, or "EVENT",
						// with the form's logical URL for form events.
						if (source != null && source instanceof ESObject) {
							eventSourceLogicalUrl = ((ESObject)source).getScopedName(((ESObject)source).getESObjectContext());
						}
						else
						{
							eventSourceLogicalUrl = "EVENT";
						}
						if (translator instanceof FormPrototype)
						{
							String formAddress = ((FormPrototype)translator).getTypeDefinition().getLogicalUrl();
							eventSourceLogicalUrl = formAddress + " event " + eventSourceLogicalUrl;
						}
 					}
					startProfile = evaluator.logFESIProfileFuncStart(eventSourceLogicalUrl, event.toString());
					if (esEvent != null) {
						boolean internallyActioned = false;
						try {
							// A GTXException raised while firing is handed to the processing state
							// with the current branching node, and whatever node it returns runs
							// next.
							final FireResult fireResult = fireEvent(processTree, esEvent);
							pTreeNode = fireResult.process_to_run;
							internallyActioned = fireResult.internally_actioned;
						} catch (final GTXException exception) {
							pTreeNode = state.handleProcessException(exception, getBranchingNode());
							eventHandled = true;
						}
						// If nothing handled the event, eventHandled is false, so only the event's
						// own data-modification flags can trigger a refresh.
						if (pTreeNode == null && !internallyActioned) {
							eventHandled = false;
							ShipsLog.out.asTrace("No Handler found for event [" + esEvent + "]");
						} else if (internallyActioned) {
							//If an event was internally actioned, check immediate transitions
							//Not all events set up a reactivation (notably boolean and
							//group conditions) so we need to check before we try to find
							//the diffs

							try {
								// Internally actioned events do not always schedule a node, so
								// immediate transitions are checked directly to find one.
								pTreeNode = checkImmediateTransitions();
							} catch (final GTXException exception) {
								pTreeNode = state.handleProcessException(exception, pTreeNode);
							}
						}
					} else if (event.isDataModificationEvent() && pTreeNode == null)
					{
						try {
							pTreeNode = checkImmediateTransitions();
						} catch (final GTXException exception) {
							pTreeNode = state.handleProcessException(exception, pTreeNode);
						}
					} else if (event instanceof ISoapEvent) {
						// A SOAP event names its own process to run. It is remembered so that an
						// uncaught exception can be attached to it and a reply sent later.
						pTreeNode = ((ISoapEvent)event).getProcessToRun();

						//Remember the pending SOAP event and process in case of an exception
						pendingSoapEvent = ((ISoapEvent)event);
						pendingSoapProcess = (ChildReference)pTreeNode;
					} else if (event instanceof ThrowExceptionEvent) {
						final ThrowExceptionEvent exceptionEvent = (ThrowExceptionEvent)event;

						//Save the calling process in case we have an exception
						pTreeNode = exceptionEvent.getThrowingNode();

						try {
							exceptionEvent.throwException((GtEvaluator) interpreter);
						} catch (final GTXException exception) {
							pTreeNode = state.handleProcessException(exception, pTreeNode);
						}
					} else if (event instanceof AsyncProcWakeGraspEvent) {

						final AsyncProcWakeGraspEvent wakeEvent = (AsyncProcWakeGraspEvent)event;
						//Look through the tree and find the reference to this process
						final ChildReference childReference = wakeEvent.getUpdatedChildRefFromTree(processTree);
						if (childReference != null) {
							//Process any published events
							wakeEvent.processPublishedEventsList(this);
							processTree.setTargetNode(childReference);
							//If an asynch exception occurred then handle it
							final GTXException exception = wakeEvent.getAsyncException();
							// Immediate transitions are checked first. An asynchronous exception
							// then takes over, and the node chosen by handleProcessException
							// replaces the transition result.
							pTreeNode = checkImmediateTransitions();
							if (exception != null)
								pTreeNode = state.handleProcessException(exception, childReference);
						}
					}

					if (pTreeNode != null)
						runUntilGuarded(pTreeNode);

				} // translator != null
			} // try
			catch (final GTXError gtxError) {
				final Throwable javaException = gtxError.getError();
				final String fesiTrace = "\n----------\nFESI Trace\n----------\n" + gtxError.getProcessesString() + gtxError.getProceduresString();
				final String javaTrace = "\n----------\nJava Trace\n----------\n" + buildExceptionString(javaException);

				ShipsLog.out.asFatal("KS000", fesiTrace);

				ShipsLog.out.asDebug("KS000", javaTrace);

				if (testResultsObject != null) {
					final String failureReason = fesiTrace + "\n" + javaTrace;
					logTestFailure(failureReason);
				}

				if (!(javaException instanceof EcmaScriptException)) {
					ShipsLog.out.asDebug(javaException);
				}

				try
				{
					if (interpreter.getClientInterface() != null) {
						interpreter.getClientInterface().sendError(gtxError.getLocalizedMessage(), "Error", 0, "User Code", 0);
					}

					postExitEvent();
					deactivateProcessTree();
				}
				catch (final EcmaScriptException esException)
				{
					ShipsLog.out.asFatal("KS000", esException.toString());
				}

			}

			catch (final GTXException gtxException)
			{
				resultError = gtxException.getUnderlyingExceptionMessage();

				final IESException exception = gtxException.getException();
				exceptionOcurred = true;

				if (pendingSoapProcess != null) ((SoapProcessPrototype)pendingSoapEvent.getEventTranslator()).setException(gtxException);

				final Object[] arguments = new Object[4];
				arguments[0] = exception.getName();
				arguments[1] = exception.getErrorMessage();
				arguments[2] = exception.getProcessesString();
				arguments[3] = exception.getProceduresString();
				ShipsLog.out.asError("KS000", arguments, "\nUncaught exception {0} \"{1}\"\n----------\nFESI Trace\n----------\n{2} {3}");
				ShipsLog.out.asDebug("KS000", buildExceptionString(gtxException), "\n----------\nJava Trace\n----------\n{0}");

				if (interpreter.getClientInterface() != null)
					interpreter.getClientInterface().sendError(gtxException.getLocalizedMessage(), "Uncaught Exception", 0, "User Code", 0);

				postExitEvent();
			}
			catch (final NavigationRequestInterrupt e) {
				ShipsLog.out.asTrace("Navigation Request Interrupt");
				// The requested event goes to the front of eventQueue, so it runs before anything
				// queued earlier.
				postEventToFront(e.getRequestedEvent());
			}
			catch (final EcmaScriptException e) {
				sendScriptingError(e, e.getLineNumber());
			}
			catch (final NoSuchMethodException e) {
				sendScriptingError(e, -1);
			}
			catch (final SecurityViolationException e) {
				ShipsLog.out.asError("SecurityViolation", e.getLocalizedMessage());
			}
			catch (final Exception e)
			{
				//Log the event
				if (testResultsObject != null)
					logTestFailure(e.getMessage());
				ShipsLog.out.asFatal("KS000", "Exception during runOnEvent");
				ShipsLog.out.asFatal(e);
			}

			// Runs after every outcome above, including errors, so the client always gets the
			// refresh, event response, SOAP reply or exit that applies.
			refreshClientIfNeeded(event, eventHandled, exceptionOcurred);

			// startProfile stays null when an exception occurred before profiling started, so the
			// end is only logged for started profiles.
			if (null != startProfile)
			{
				evaluator.logFESIProfileFuncEnd(eventSourceLogicalUrl, event.toString(), startProfile, System.currentTimeMillis());
			}
		} // (processTree.active() || event instanceof StartExecutionEvent)
	}
    private boolean suspendSession = false;

    /**
     * Order: refresh the client, send the response for a client-interface event, send a pending
     * SOAP reply, then send exit or suspend if the tree stopped. A communication or script failure
     * here only posts an exit event.
     */
    private void refreshClientIfNeeded(IEvent event, boolean eventHandled,
            boolean exceptionOcurred) {
        try {
            if (weNeedToRefreshClient(event, eventHandled)) {
                if (interpreter.getClientInterface() != null) {
                    
                    // refreshClient may throw a NavigationRequestInterrupt;
                    // here it is logged and not rethrown.
                    try {
                        refreshClient(processTree, interpreter.getClientInterface());
                    } catch (NavigationRequestInterrupt nri) {
                        ShipsLog.out.asError(nri);
                    }
                }
            }

            
            /*
             * If we were processing a client interface event, send a response
             * including any event result back to the client.
             */
            if ((event instanceof IClientInterfaceEvent) && (interpreter.getClientInterface() != null)) {
                interpreter.getClientInterface().sendEventResponse(
                        (IClientInterfaceEvent) event);

            }

            /*
             * Now check for a pending SOAP event.
             */

            boolean sendSoapReply = false;
            // A SOAP reply is due when there is no pending SOAP process, or when that process's
            // exit method has fired; otherwise the reply waits for a later event.
            if (this.pendingSoapEvent != null) {
                if (this.pendingSoapProcess != null) {
                    if (this.pendingSoapProcess.exitMethodFired) {
                        sendSoapReply = true;
                    }
                } else {
                    sendSoapReply = true;
                }
            }
            if (sendSoapReply) {
                if (!exceptionOcurred) {
                    /*
                     * Mark this top-level process as exited.
                     */
                    this.exitTreeNode(true);
                }

                /*
                 * Send back the SOAP event response.
                 */
                if (this.pendingSoapProcess != null) {
                    ((SoapProcessPrototype) this.pendingSoapEvent
                            .getEventTranslator())
                            .setEventResponse(this.pendingSoapEvent);
                }
                this.pendingSoapEvent = null;
                this.pendingSoapProcess = null;
            }
            /*
             * If the application has terminated, send the exit to the client.
             */
            if (!processTree.active() && interpreter.getClientInterface() != null) {
                // check for suspended sessions.
                if (suspendSession) {
                    // A suspended session gets a suspend message instead of an exit, so the client
                    // can tell the two apart.
                    interpreter.getClientInterface().sendSuspendSession();
                } else {
                    interpreter.getClientInterface().sendExit();
                }
            }
        } catch (ClientCommunicationException cce) {
            postExitEvent();
        } catch (EcmaScriptException ese) {
            postExitEvent();
        }
    }

    /**
     * Checks to see which ProcessTreeNode is capable of handling the specified
    * exception. This could be the top node in the tree or it could be lower
    * in the tree.
     * 
     * @param p process reference that is starting state for the search
     * @return process tree node for the node that can handle the specified
     * exception
     */
    private static ProcessTreeNode getExceptionHandlingNode(ChildReference p,
            GTXException ex) {
        // Returns the first running node whose exit transitions include an exception transition
        // matching ex. Matching is resolved against the scope of p's parent, not each running
        // node's parent. It returns null when none matches or p's parent is not a ChildReference.
        Iterator<ProcessTreeNode> runningProcesses = p.getProcessTree()
                .getRunningProcesses();
        while (runningProcesses.hasNext()) {
            ProcessTreeNode treeNode = runningProcesses.next();
            ProcessTreeNode potentialChildReference = p.getParent();
            if (potentialChildReference instanceof ChildReference) {
                ChildReference parent = (ChildReference) potentialChildReference;
                if (getExceptionTransitionPosition(ex.getException(), parent,
                        treeNode.exitTransitions()) != -1)
                    return treeNode;
            }
        }
        return null;
    }

    private void logTestFailure(String failureReason) {
        // Failures are attached to the test process currently running, or set as the whole run's
        // error string when none is current.
        String processPath = testResultsObject.getCurrentTestProcess();
        if (processPath != null) {
            TestFailure failure = new TestFailure(processPath, failureReason);
            testResultsObject.addError(processPath, failure);
        } else {
            testResultsObject.setErrorString(failureReason);
        }
    }

    /**
     * Builds a <code>String</code> representation of a <code>Throwable</code>
     * instance.
     * @param exception any <code>Throwable</code> object
     * @return a <code>String</code> representation of the exception and
     * all throwable objects that caused it.  These in turn are identified through
     * the <code>Throwable.getCause()</code> function evaluation.
     * @see Throwable#getCause()
     */
    private String buildExceptionString(Throwable exception) {
        // Collects the cause chain, stopping at a null cause or a throwable that is its own cause.
        // The stack reverses it, so the deepest cause is printed first. For example, A caused by B
        // prints B's message and frames, then "caused:", then A's.
        Stack stack = new Stack();
        Throwable current = exception;
        Throwable last = null;
        while ((current != null) && (current != last)) {
            stack.push(current);
            last = current;
            current = current.getCause();
        }
        StringBuilder exceptionString = new StringBuilder(128);
        while (!stack.isEmpty()) {
            current = (Throwable) stack.pop();
            String message = current.getLocalizedMessage();
            if ((null == message) || ("".equals(message))) {
                message = "[ no message available ]";
            }
            exceptionString.append(message);
            StackTraceElement[] stackTrace = current.getStackTrace();
            for (int i = 0; i < stackTrace.length; i++) {
                exceptionString.append("\n\tat ");
                exceptionString.append(stackTrace[i]);
            }
            if (!stack.isEmpty()) {
                exceptionString.append("\ncaused:\n");
            }
        }
        return exceptionString.toString();
    }

    /**
     * Only traces the exception; nothing else is done with it.
     */
    public void ignoreException(GTXException gtxException) {
        IESException exception = gtxException.getException();
        if (exception != null) {
            ShipsLog.out.asTrace("KS000", new Object[] { exception.getName(),
                    exception.getErrorMessage(), exception.getProcessesString(),
                    exception.getProceduresString() },
                    "Ignoring exception {0} \"{1}\"");
        } else {
            ShipsLog.out.asTrace("KS000", gtxException,
                    "Ignoring null exception: {0}");
        }
    }

    /**
     * Each list element must be a GTXException; anything else fails the cast.
     */
    public void ignoreExceptions(List exceptions) {
        if ((exceptions == null) || (exceptions.size() <= 0)) {
            return;
        }
        for (int i = 0; i < exceptions.size(); i++) {
            ignoreException((GTXException) exceptions.get(i));
        }
    }

    public String expandPlaceholders(String text) {
        // placeholders are expanded in the scope of the current branching process.
        IEcmascriptObject topProcess = ((ChildReference) (processTree.branchingNode()))
                .getProcess();
        return interpreter.expandPlaceholders(text, topProcess);
    }

    /*
     * IKernelSession implementation.
     */

    public void refreshClients() {
        refreshClient(processTree, interpreter.getClientInterface());
    }

    /**
     * Every ChildReference's process refreshes the client and may return listeners. Forms refresh
     * next, cached state is sent, and listeners are told last, after the client has the full
     * state.
     */
    private void refreshClient(ProcessTree processTree,
            final IClient client) {
        List processes = processTree.getAllNodes();
        List refreshCompleteListeners = new ArrayList();
        if (processes != null) {
            for (int i = 0; i < processes.size(); i++) {
                if (processes.get(i) != null) {
                    if (processes.get(i) instanceof ChildReference) {
                        final ChildReference childReference = (ChildReference) processes.get(i);
                        final IEcmascriptProcess process = childReference.getProcess();
                        if(process != null) {
                            final List listeners = process.refreshClient(client);
                            if(listeners != null) {
                                refreshCompleteListeners.addAll(listeners);
                            }
                        }
                    }
                }
            }
        }
        refreshForms();
        client.sendCachedState();
        notifyRefreshCompleteListeners(refreshCompleteListeners);
    }

    private static void notifyRefreshCompleteListeners(List refreshCompleteListeners) {
        final Iterator listeners = refreshCompleteListeners.iterator();
        while (listeners.hasNext()) {
            final IRefreshCompleteListener listener = (IRefreshCompleteListener) listeners.next();
            listener.refreshComplete();
        }
    }

    /**
     * Finds the first process with a form of that name, then the first item of that name that is a
     * FormComponent, and stores the prompt there. For example, with 2 prompts, position 5 appends
     * a third prompt while position 1 replaces the second. It returns false when the form or
     * component is missing.
     */
    public boolean setPromptString(String componentName, String formName,
            int position, String value, int timeout) {
        ShipsLog.out.asInfo("KernelSession.setPromptString - called");
        boolean set = false;
        FormComponent fc;
        FormItem fi;
        Form form = null;
        // find the correct form
        List processes = processTree.getAllNodes();
        if (processes == null)
            return set;
        for (int i = 0; i < processes.size(); i++) {
            Object obj = processes.get(i);
            if (obj != null && obj instanceof ChildReference) {
                ChildReference childReference = (ChildReference) obj;
                IEcmascriptProcess process = childReference.getProcess();
                if (process != null && process instanceof ProcessDefinitionPrototype) {
                    ProcessDefinitionPrototype pdp = (ProcessDefinitionPrototype)process;
                    form = pdp.getForm(formName);
                    if (form != null)
                        break;
                }
            }
        }
        if(form == null)
            return set;
        // found the form, now update the component
        for (int i = 0; i < form.getNumberItems(); i++) {
            fi = form.getItem(i);
            String fiName = fi.getName();
            if (fiName.equals(componentName)) {
                // The cast goes through Object because FormItem and FormComponent are not directly
                // related types to the compiler.
                if ((Object) fi instanceof FormComponent) {
                    fc = (FormComponent) (Object) fi;
                    DialogueExtension dex =
                        ExternalDialoguePropertiesUtil.getDialogueExtension(fc, form);
                    if (dex == null) {
                        // A component without a dialogue extension gets a new one with empty
                        // prompts, so the prompt list always exists before it is written.
                        dex = new DialogueExtension();
                        dex.getLocale().setAllPrompts(new AllPrompts());
                        fc.setDialogueExtension(dex);
                    }
                    AllPrompts prompts = dex.getLocale().getAllPrompts();
                    if (prompts == null) {
                        prompts = new AllPrompts();
                        dex.getLocale().setAllPrompts(prompts);
                    }
                    Prompt prompt = new Prompt();
                    prompt.setPromptText(value);
                    prompt.setTimeout(timeout);
                    if (position >= prompts.getNumberPrompts()) {
                        prompts.addPrompt(prompt);
                    } else {
                        prompts.setPrompt(position, prompt);
                    }
                    set = true;
                    break;
                }
            }
        }
        return set;
    }

    /**
     * Builds look-ahead lists for each child of the top process to the builder's fixed depth, then
     * collects dialogue info through the top node. Elapsed time is logged in seconds; for example,
     * 1500 ms is logged as 1.5.
     */
    public AppDialogueInfo getCurrentDialogueState() {
        long start = System.currentTimeMillis();
        //find the top-most node.
        ProcessTreeNode topNode = processTree.topProcess();

        //wrap the node in a process node builder and build its
        //verbose dialogueLookahead map for each "next" process node.
        AppDialogueInfo info = new AppDialogueInfo(disabledGrammarRulesManager);
        if (topNode != null) {
            //first, build the look-ahead map.
            for (int i = 0; i < topNode.numberOfChildren(); i++) {
                ProcessTreeNode child = topNode.getChild(i);
                LookAheadBuilder laBuilder = new LookAheadBuilder(child, getInterpreter());
                laBuilder.buildLookAheadList(LookAheadBuilder.LOOK_AHEAD_DEPTH);
            }

            //then, build the app dialogue info object with branching nodes.
            topNode.getDialogueInfo(info, null);
        }

        long end = System.currentTimeMillis();
        ShipsLog.out.asInfo("Building dialogue state took: " + ((end - start) / 1000.0) + " seconds");
        return info;
    }

    public IEventTranslator getLookAheadForm(int formID) {
        // Delegates to the finder from the last createProcessTree, so the ids refer to forms in
        // the current tree.
        return finder.getLookAheadForm(formID);
    }

    /**
     * Maps each of the four component class names to its platform parameters plus a trailing
     * space. Classes without a representation are left out.
     */
    public HashMap<String, String> getDialogueOutputRepresentations(String platform) {
        HashMap<String, String> representations = new HashMap<String, String>();
        String btnClass = Button.class.getName();
        String labClass = TextLabel.class.getName();
        String fldClass = TextField.class.getName();
        String frmClass = Form.class.getName();
        
        KernelPackage kp = Locator.getInstance().findDialogueRepresentationsPackage(platform);
        Representation repBtn = findRepresentation(kp, btnClass);
        Representation repLab = findRepresentation(kp, labClass);
        Representation repFld = findRepresentation(kp, fldClass);
        Representation repFrm = findRepresentation(kp, frmClass);
        
        if (repBtn != null)
            representations.put(btnClass, repBtn.getPlatformRepresentation().getParameters() + " ");
        if (repLab != null)
            representations.put(labClass, repLab.getPlatformRepresentation().getParameters() + " ");
        if (repFld != null)
            representations.put(fldClass, repFld.getPlatformRepresentation().getParameters() + " ");
        if (repFrm != null)
            representations.put(frmClass, repFrm.getPlatformRepresentation().getParameters() + " ");
        
        return representations;
    }

    public String getDialogueRulesEngineResult() {
        // Searches for the node named "Main" at the DRE process address. Object id 0 matches any
        // instance. The method returns the outputXML primitive's value, or null when there is
        // none.
        IStateData stateData = getFields("Main", "Resources.DialogueResources.DRE.Main", 0L);
        List processFields = stateData.getProcessState().getProcessFields();
        for (int i = 0; i < processFields.size(); i++) {
            if (processFields.get(i) instanceof ProcessFieldPrimitive) {
                ProcessFieldPrimitive primitive = (ProcessFieldPrimitive) processFields.get(i);
                if (primitive.getName().equals("outputXML")) {
                    return primitive.getValue();
                }
            }
        }
        return null;
    }

    /**
     * A procedure reference without a resolved procedure is called by reference; otherwise the
     * standard argument names are set on the procedure before the call. Script and process errors
     * are logged and give null.
     */
    public ESValue executeProcedure(MatchActionInfo info, ObjectDefinitionPrototype proto) {
        try {
            Procedure procedure = info.getProcRef().getProcedure();
            ESValue[] args = MatchActionParameters.getArgValues(info, proto.getEvaluator());

            if (procedure == null) {
                return proto.callMatchActionProcedure(info.getProcRef(), args);
            } else {
                procedure.setParameters(MatchActionParameters.getArgNames());
                return proto.callProcedure(procedure, args);
            }
        } catch (EcmaScriptException ee) {
            ShipsLog.out.asError(ee);
            return null;
        } catch (GTXException gtxe) {
            ShipsLog.out.asError(gtxe);
            return null;
        }
    }

    /**
     * Depth-first, pre-order search by dialogue info id. It returns the first node that matches or
     * null.
     */
    private ProcessTreeNode getCurrentProcessRecursive(int currentPID, ProcessTreeNode currentNode) {
        if (currentPID == currentNode.getDialogueInfoID()) return currentNode;
        List children = currentNode.getChildren();
        for (int i = 0; i < children.size(); i++) {
            ProcessTreeNode currentChild = (ProcessTreeNode) children.get(i);
            ProcessTreeNode found = getCurrentProcessRecursive(currentPID, currentChild);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Only escape actions are executed, through the escape procedures object. Any other action
     * logs an error and returns null.
     */
    public MatchActionResult executeMatchAction(MatchActionInfo info, int currentPID) {
        IEcmascriptProcess eventProc = null;

        ProcessTreeNode currentNode = getCurrentProcessRecursive(currentPID, processTree.topProcess());

        if (currentNode instanceof ChildReference) {
            eventProc = ((ChildReference)currentNode).getProcess();
        }

        ESValue esResult = null;
        if (info.isEscapeAction()) {
            esResult = executeProcedure(info, EscapeProceduresObject.getObject((GtEvaluator) interpreter));
            return processMatchActionResult(esResult, eventProc);
        } else {
            ShipsLog.out.asError("Match action is not an escape action!");
        }

        return null;
    }

    /**
     * Only an event result is used: it is bound to the current process and wrapped. Null,
     * undefined and non-event values give no result.
     */
    private static MatchActionResult processMatchActionResult(ESValue esResult, IEcmascriptProcess eventProc) {
        if (esResult == null || esResult == ESNull.theNull || esResult == ESUndefined.theUndefined || !(esResult instanceof IEcmascriptEvent)) return null;

        ((IEcmascriptEvent)esResult).setProcess(eventProc);
        EcmaEventWrapper event = new EcmaEventWrapper((IEcmascriptEvent)esResult);
        return new MatchActionResult(event);
    }

    /**
     * Maps each grammar's binary URL to a reference that carries only the procedure's name.
     * Procedures without a grammar reference or binary URL are skipped, and a later procedure with
     * the same URL overwrites an earlier one.
     */
    public Map<String, ProcedureReference> loadEscapeProcedures() {
        HashMap<String, ProcedureReference> map = new HashMap<String, ProcedureReference>();
        ObjectDefinitionPrototype proto = EscapeProceduresObject.getObject((GtEvaluator) interpreter);
        if (proto == null) {
            ShipsLog.out.asWarning("Escape procedures object not found!");
            return map;
        }

        ObjectDefinition def = (ObjectDefinition) proto.getTypeDefinition();
        MatchActionProcedures procs = def.getMatchActionProcedures();
        for (int i = 0; i < procs.getNumberProcedures(); i++) {
            MatchActionProcedure proc = procs.getProcedure(i);
            GrammarReference ref = null;
            if (proc != null) ref = proc.getRef();
            if (ref != null) {
                TypeDefinition td = Locator.getInstance().findScopedType(def, ref.getName());
                if (td != null && (Object) td instanceof Grammar) {
                    Grammar grd = (Grammar) (Object) td;
                    BinaryURL url = grd.getBinaryURL();
                    if (url != null) {
                        ProcedureReference procRef = new ProcedureReference();
                        procRef.setName(procs.getProcedure(i).getProcedure().getName());
                        map.put(url.getValue(), procRef);
                    }
                }
            }
        }
        return map;
    }
    
    /**
     * Searches the package, then each parent in turn, but never searches the package named
     * "Representations". For example, from A with parent B whose parent is Representations, only A
     * and B are searched.
     */
    private Representation findRepresentation(KernelPackage kp, String cmpClass) {
        IRepresentationReference btnRepRef = RepresentationFinder.findDefaultRepresentation(cmpClass, kp.getName());
        String repName = btnRepRef.getName();
        ShipsLog.out.asInfo("FindRepresentation: searching kernel package [" + kp.getName() + "] for class [" + cmpClass + "] representation [" + repName + "]");
        Representation rep = (Representation) (Object) Locator.getInstance().findInPackage(kp, repName);
        if (rep == null) {
            KernelPackage parentPackage = kp.getParentPackage();
            if (parentPackage.getName().compareTo("Representations") != 0) {
                rep = findRepresentation(parentPackage, cmpClass);
            }
        }
        return rep;
    }

    /**
     * Enters or resumes nodes and follows transitions until no node is left to run, then marks the
     * tree stable. Each GTXException is passed to the processing state, and the node it returns
     * continues the loop.
     */
    private void runUntilGuarded(ProcessTreeNode initialNode)
            throws EcmaScriptException, NoSuchMethodException,
                SecurityViolationException {

        ProcessTreeNode treeNode = initialNode;

        while (treeNode != null) {
            try {
                /*
                 * Enter the node if it is not running yet, otherwise make it
                 * the branching node.
                 */
                if (!treeNode.isRunning()) {
                    processTree.enterTreeNode(treeNode);
                }
                else {
                    processTree.setBranchingNode(treeNode);
                }

                // Check for immediate transitions out of start and fork nodes
                if (processTree.branchingNode() instanceof StartReference) {
                    treeNode = checkImmediateTransitions(processTree.branchingNode());
                    if (treeNode != null) {
                        continue;
                    }
                }

                if (treeNode instanceof ForkReference) {
                    treeNode = checkImmediateTransitions((ForkReference) treeNode);
                    if (treeNode != null) {
                        continue;
                    }
                }

                // Find out what node should be entered next.
                ProcessTreeNode nextNode = processTree.nextNodeToRun();
                if (nextNode != null) {
                    treeNode = nextNode;
                    continue;
                }

                // An exit request is honoured only when nothing is scheduled; the tree is
                // deactivated and the loop ends.
                if (exitRequested) {
                    treeNode = null;
                    deactivateProcessTree();
                    continue;
                }

                /*
                 * Check for any immediate transitions; a null result ends the
                 * loop and the tree becomes stable.
                 */
                treeNode = checkImmediateTransitions();
            } catch (GTXException exception) {
                treeNode = state.handleProcessException(exception, getBranchingNode());
            }
        }

        // Reached only when no node is left; the debugger is told so that it can read a settled
        // tree.
        processTree.setStable();
        if (debuggerSession != null) {
            // notify the debugger that the tree is stable.
            debuggerSession.sendTreeStableEvent();
        }

    }

    /**
     * Finds the process's handler for this exception and calls its procedure with the exception as
     * the only argument, returning true. A missing handler or procedure gives false, so the caller
     * keeps searching elsewhere.
     */
    protected boolean checkExceptionHandlers(ChildReference processNode, GTXException gtxException) throws EcmaScriptException {
        ESObject process = (ESObject)(processNode.getProcess());
        ExceptionHandler exceptionHandler = ExceptionService.findExceptionHandler(gtxException, process, processNode.getProcessDefinition().getExceptionHandlers());
        if (exceptionHandler == null) {
            return false;
        }
        IESException exception = gtxException.getException();
        try {
            ESValue[] args = { (ESValue) exception };
            ShipsLog.out.asTrace("Found exception handler \"" + exceptionHandler.getProcedure() + "\" in process \"" + processNode.getName() + "\" for exception \"" + exception.getName() + "\"");
            process.doIndirectCall(process.getEvaluator(), process, exceptionHandler.getProcedure(),
                    args);
            return true;
        }
        catch (NoSuchMethodException e) {
            ShipsLog.out.asError("Could not find the procedure \"" + exceptionHandler.getProcedure() + "\" specified in the exception handler so continuing search.");
        }
        return false;
    }
    /**
     * Thread ids always pass to the new node. The child level gives it the from node's future
     * start, the sibling level the future sibling for id, and any other level a null look-ahead
     * node.
     */
    private static void passLookAheadData(
        ProcessTreeNode fromNode, StackBaseReference toNode, int id, int level) {
        fromNode.passThreadIDs(toNode);

        LookAheadBaseReference laNode = null;
        switch (level) {
            case LA_CHILD_LEVEL :
                laNode = fromNode.getFutureStart();
                break;
            case LA_SIBLING_LEVEL :
                laNode = fromNode.getFutureSibling(id);
                break;
            default :
                break;
        }
        toNode.setLookAheadNode(laNode);

    }

    /**
     * Builds the runtime node for a transition's target. A null target means a fork or join
     * container: a fork gets a new reference, a join the parent's existing one so that arrivals
     * accumulate. Other kinds give null.
     */
    protected final ProcessTreeNode getToNode(
        ProcessTreeNode fromNode,
        Transition transition,
        ChildReference parent)
        throws EcmaScriptException {
        ToNode toProcess = transition.getToProcess();

        if (toProcess == null) {
            Transition container = transition.getContainer();
            if (container instanceof Fork) {
                ForkReference fork = new ForkReference((Fork) container);
                // Look-ahead ids differ by kind: a fork uses its dialogue info id, a join its
                // container's hash, and other nodes their navigation node's hash.
                passLookAheadData(fromNode, fork, fork.getDialogueInfoID(), LA_SIBLING_LEVEL);
                return fork;
            }
            if (container instanceof Join) {
                JoinReference join =
                    parent.getJoinReference((Join) container);
                passLookAheadData(fromNode, join, container.hashCode(), LA_SIBLING_LEVEL);
                return join;
            }
            return null;
        }

        NavigationNode nn =
            ((NavigationNodeReference) toProcess).getNavigationNode();

        if (nn instanceof UseCaseNavigationNode) {
            UseCaseNavigationNode ucnn = (UseCaseNavigationNode) nn;
            // Process-backed targets first make the parent the tree's target node, then are built
            // with the parent's process. End nodes skip this step.
            processTree.setTargetNode(parent);

            UseCaseChildReference uccr =
                new UseCaseChildReference(
                    ucnn,
                    parent.getProcess(),
                    interpreter);
            uccr.setParent(parent);
            passLookAheadData(fromNode, uccr, ucnn.hashCode(), LA_SIBLING_LEVEL);
            return uccr;
        }
        if (nn instanceof VerbRunner) {
            VerbRunner verbRunner = (VerbRunner) nn;
            processTree.setTargetNode(parent);

            VerbRunnerReference toNode =
                new VerbRunnerReference(
                    verbRunner,
                    parent.getProcess(),
                    interpreter);
            passLookAheadData(fromNode, toNode, nn.hashCode(), LA_SIBLING_LEVEL);
            return toNode;
        }
        if (nn instanceof ChildProcess) {
            ChildProcess cp = (ChildProcess) nn;
            processTree.setTargetNode(parent);

            ChildReference toNode =
                new ChildReference(
                    cp,
                    parent.getProcess(),
                    interpreter);
            passLookAheadData(fromNode, toNode, nn.hashCode(), LA_SIBLING_LEVEL);
            return toNode;
        }
        if (nn instanceof WorkflowNavigationNode) {
            WorkflowNavigationNode wnn = (WorkflowNavigationNode) nn;
            processTree.setTargetNode(parent);

            WorkflowChildReference wfcr =
                new WorkflowChildReference(
                    wnn,
                    parent.getProcess(),
                    interpreter);
            passLookAheadData(fromNode, wfcr, wnn.hashCode(), LA_SIBLING_LEVEL);
            return wfcr;

        }
        if (nn instanceof ExecutableNavigationNode) {
            ExecutableNavigationNode enn = (ExecutableNavigationNode) nn;
            processTree.setTargetNode(parent);

            ExecutableReference er = null;

            if (enn instanceof EJBMethodCall) {
                er =
                    new EJBMethodCallNodeReference(
                        (EJBMethodCall) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof ProcedureCall) {
                er =
                    new ProcedureCallNodeReference(
                        (ProcedureCall) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof ServiceObjectMethodCall) {
                er =
                    new ServiceObjectMethodCallNodeReference(
                        (ServiceObjectMethodCall) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof SOAPMethodCall) {
                er =
                    new SOAPMethodCallNodeReference(
                        (SOAPMethodCall) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof DoNothingNode) {
                er =
                    new DoNothingNodeReference(
                        (DoNothingNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof AssignNode) {
                er =
                    new AssignNodeReference(
                        (AssignNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof PopupMessageNode) {
                er =
                    new PopupMessageNodeReference(
                        (PopupMessageNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof PopupQuestionNode) {
                er =
                    new PopupQuestionNodeReference(
                        (PopupQuestionNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof EventPost) {
                er =
                    new EventPostNodeReference(
                        (EventPost) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof RuleBookNode) {
                er =
                    new RuleBookNodeReference(
                        (RuleBookNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof PluginStructureRunner) {
                er =
                    new PluginStructureRunnerReference(
                        enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof RemotePluginStructureRunner) {
                // Remote runners are only used when multiSession.enabled is true; otherwise a
                // local runner is built and the fallback is logged.
                if (SystemProperties.getInstance().getValueAsBoolean("multiSession.enabled")) {
                    er =
                        new RemotePluginStructureRunnerReference(
                            enn,
                            parent.getProcess(),
                            interpreter);
                } else {
                    // Sessions are disabled, use a local RSR instead
                    er =
                        new PluginStructureRunnerReference(
                            enn,
                            parent.getProcess(),
                            interpreter);
                    ShipsLog.out.asDebug("KS2517: RemotePluginStructureRunner invoked with remote sessions disabled - falling back to PluginStructureRunner");
                }
            } else if (enn instanceof RemotePluginStructureRunnerConnection) {
                er =
                    new RemotePluginStructureRunnerConnectionReference(
                        enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof RemotePluginStructureMonitorConnection) {
                er =
                    new RemotePluginStructureMonitorConnectionReference(
                        enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof WebPlatformConfigurationNode) {
                er =
                    new WebPlatformConfigurationNodeReference(
                        (WebPlatformConfigurationNode) enn,
                        parent.getProcess(),
                        interpreter);
            } else if (enn instanceof DataZoneNode) {
                er =
                    new DataZoneNodeReference(
                        (DataZoneNode) enn,
                        parent.getProcess(),
                        interpreter);
            }

            // An executable node of a kind not listed above leaves er null, and that null is what
            // gets passed on here.
            passLookAheadData(fromNode, er, enn.hashCode(), LA_SIBLING_LEVEL);
            return er;
        }
        if (nn instanceof PluginStructureGraphNode) {
            PluginStructureGraphNode graphNode = (PluginStructureGraphNode) nn;
            processTree.setTargetNode(parent);
            PluginStructureReference ref =
                new PluginStructureReference(graphNode, parent, interpreter);
            passLookAheadData(fromNode, ref, graphNode.hashCode(), LA_SIBLING_LEVEL);
            return ref;
        }

        if (nn instanceof EndNode) {
            EndReference end = new EndReference((EndNode) nn);
            passLookAheadData(fromNode, end, nn.hashCode(), LA_SIBLING_LEVEL);
            return end;
        }
        return null;
    }

    /**
     * Uses the else branch of an or-split whose condition failed, building its target like any
     * other transition.
     */
    private final ProcessTreeNode getElseToNode(
        ProcessTreeNode fromNode,
        OrSplitTransition transition,
        ChildReference parent)
        throws EcmaScriptException {
        Transition elseTransition = null;
        elseTransition = transition.getElseBranch();
        return getToNode(fromNode, elseTransition, parent);
    }

    /**
     * Locks on eventQueue while posting; the exit runs when processQueue next drains the queue.
     */
    private void postExitEvent() {
        synchronized (eventQueue) {
            postEvent(new ExitEvent());
        }
    }

    void postEventToFront(IEvent event) {
        eventQueue.postEventToFront(event);
    }

    @Override
    public void handleNavigationRequestInterrupt(NavigationRequestInterrupt nri) {
        postEventToFront(nri.getRequestedEvent());
    }

    private void postEvent(IEvent eventToPost) {
        eventQueue.postEvent(eventToPost);
    }

    @Override
    public void cacheEvent(IEcmascriptEvent event) {
        cachedEvents.add(event);
    }

    @Override
    public void clearEventCache() {
        cachedEvents.clear();
    }

    public void clearEventQueue() {
        eventQueue.clear();
    }

    /**
     * Check the exception transitions out of this node.
     */
    protected ProcessTreeNode checkExceptionTransitions(ProcessTreeNode fromNode, IESException exception) throws EcmaScriptException {

        ProcessTreeNode potentialChildReference = fromNode.getParent();

        if (!(potentialChildReference instanceof ChildReference)) {
            return null;
        }

        ChildReference parent =
            (ChildReference) potentialChildReference;

        Transition[] transitions = fromNode.exitTransitions();
        if ((transitions == null) || (transitions.length == 0)) {
            return null;
        }

        int position = getExceptionTransitionPosition(exception, parent, transitions);

        if (position != -1) {

            ProcessTreeNode toNode = getToNode(fromNode, transitions[position], parent);

            ShipsLog.out.asTrace("KS405", fromNode, toNode, "Immediate Exception Transition: [{0} -> {1}]");

            logTransition(parent, fromNode, toNode);

            makeSimpleAssignments(transitions[position], parent);
            // Data flows are pushed only from child and workflow references; other node kinds just
            // exit.
            if (fromNode instanceof ChildReference || fromNode instanceof WorkflowChildReference) {
                makeTransitionDataFlows(transitions[position], parent, fromNode);
            }

            processTree.killAllChildren(fromNode);
            exitTreeNode(fromNode, transitions[position], exception);

            return toNode;
        }
        return null;
    }

    /**
     * Picks the transition whose exception appears latest in the thrown exception's inherited
     * URLs. For example, with URLs [X, Y, Z] and transitions for Y at 0 and Z at 2, it returns 2.
     * On a tie the earlier transition wins, and an exception that is not listed scores -1, which
     * never wins.
     */
    private static int getExceptionTransitionPosition(IESException exception, ChildReference parent, Transition[] transitions) {
        int depth = -1;
        int position = -1;
        List inheritedURLs = exception.getInheritedURLs();
        for (int i = 0; i < transitions.length; i++) {
            if (transitions[i].getIsExceptionTransition()) {
                ExceptionDefinitionReference transitionEDR = transitions[i].getExceptionDefinitionReference();
                if (transitionEDR != null) {
                    // Sets the reference's scoping type to the parent's before resolving, so the
                    // same transition can resolve differently under different parents.
                    transitionEDR.setScopingType(parent.getScopingType());
                    ExceptionDefinition transitionED = transitionEDR.getExceptionDefinition();
                    if (transitionED != null) {
                        int currentDepth = inheritedURLs.indexOf(transitionED.getLogicalUrl());
                        // keep the transition whose exception has the highest position in the inherited URLs
                        if (currentDepth > depth) {
                            depth = currentDepth;
                            position = i;
                        }
                    } else {
                        ShipsLog.out.asError("Exception \"" + transitionEDR.getName() + "\" is not in scope for \"" + parent.getScopingType().getName() + "\"");
                    }
                }
            }
        }
        return position;
    }

    /**
     * Scans the branching node first and then the other running processes for a transition that
     * needs no event. It returns the first target found, else whatever the cached events produce.
     */
    private ProcessTreeNode checkImmediateTransitions()
        throws EcmaScriptException, NoSuchMethodException, SecurityViolationException {
        ProcessTreeNode currentProcess = processTree.branchingNode();
        ProcessTreeNode originalCurrentProcess = currentProcess;
        Iterator runningProcesses = processTree.getRunningProcesses();
        boolean firstPass = true;
        while (runningProcesses.hasNext()) {
            // The first pass uses the current branching node without advancing the iterator; later
            // passes skip that node if the iterator returns it.
            if (firstPass) {
                firstPass = false;
            }
            else {
                ProcessTreeNode next = null;
                try {
                    next = (ProcessTreeNode) runningProcesses.next();
                } catch (ConcurrentModificationException cme) {
                    // This will happen if someone else modifies the running processes meanwhile;
                    // just try again.
                    return checkImmediateTransitions();
                }
                if (originalCurrentProcess == next) {
                    continue;
                }
                currentProcess = next;
            }

            processTree.setBranchingNode(currentProcess);
            if (KernelProperties.verboseSessionLogging)
                ShipsLog.out.asDebug("KS103",currentProcess,"Checking Immediate Transitions on process {0}");

            // Nodes with no exits are exited one after another with whatever node the tree
            // returns, until one with exits or null remains.
            while ((currentProcess != null)
                && (currentProcess.numberExits() == 0)) {
                currentProcess = exitTreeNode(false);
            }
            if (currentProcess != null) {
                ProcessTreeNode processToRun = null;

                if (currentProcess instanceof ForkReference) {
                    processToRun =
                        checkImmediateTransitions(
                            (ForkReference) currentProcess);
                }
                else if (currentProcess instanceof JoinReference) {
                    processToRun =
                        checkImmediateTransitions(
                            (JoinReference) currentProcess);
                }
                else if (currentProcess instanceof ChildReference
                    && ((ChildReference) currentProcess).isSleeping()) {
                    // A sleeping child is skipped without checking its transitions.
                    continue;
                }
                else {
                    processToRun =
                        checkImmediateTransitions(currentProcess);
                }
                if (processToRun != null) {
                    return processToRun;
                }
            }
        }
        FireResult targetOnCache = checkCachedEvents();
        if (targetOnCache != null) {
            if (targetOnCache.internally_actioned) {
                // An internally actioned cached event may enable new condition-only transitions,
                // so the whole scan is repeated.
                return checkImmediateTransitions();
            }
            return targetOnCache.process_to_run;
        } else {
            return null;
        }
    }

    /**
     * Never returns null: the node's metric name, or "unnamed:" plus its class name.
     */
    private static String getNodeInstanceName(ProcessTreeNode node) {
        String niName = null;
        if (node instanceof IMetricReference) {
            IMetricReference imrFromNode = (IMetricReference) node;
            niName = imrFromNode.getNodeName();
        }
        if (niName == null) {
            niName = "unnamed:" + node.getClass().getName();
        }
        return niName;
    }

    /**
     * Logs only when metrics are active and transition logging is enabled for
     * KernelMetricProvider.
     */
    private void logTransition(ChildReference parent, ProcessTreeNode fromNode, ProcessTreeNode toNode) {
        if (metricLoggingEnabledAndInstantiated) {
            if (MetricRuntimeUtilities.shouldLogTransitions("KernelMetricProvider")) {
                String fromInstance = getNodeInstanceName(fromNode);

                if (fromInstance != null) {
                    String toInstance = getNodeInstanceName(toNode);
                    if (toInstance != null) {
                        metricProvider.logTransition(
                            System.currentTimeMillis(),
                            sessionID.toString(),
                            parent.getChildAddress(),
                            fromInstance,
                            toInstance);
                    }
                }
            }
        }
    }
    /**
     * Tries the node's exit transitions in order, expanding a switch into its post transitions,
     * and returns the first target found. A plugin structure run by a plugin runner is skipped,
     * and the parent is cast to ChildReference.
     */
    private ProcessTreeNode checkImmediateTransitions(ProcessTreeNode treeNode)
            throws EcmaScriptException {
        Transition[] exitTransitions = treeNode.exitTransitions();
        int numberExitTransitions = treeNode.numberExits();
        if (numberExitTransitions == 0) {
            return null;
        }
        ProcessTreeNode parentNode = treeNode.getParent();

        // A plugin structure run by a plugin structure runner does not follow its own transitions here.
        if (treeNode instanceof PluginStructureReference && parentNode instanceof PluginStructureRunnerReference) {
            return null;
        }

        ChildReference parentProcessNode = (ChildReference) parentNode;

        ProcessTreeNode toNode = null;
        for (int i = 0; i < numberExitTransitions && toNode == null; i++) {
            if (exitTransitions[i] instanceof Switch) {
                Switch switchTrans = (Switch) exitTransitions[i];
                for (int j = 0; j < switchTrans.getNumberPostTransitions() &&
                        toNode == null; j++) {
                    toNode = checkTransition(switchTrans.getPostTransition(j), parentProcessNode);
                }
            } else {
                toNode = checkTransition(exitTransitions[i], parentProcessNode);
            }
        }
        return toNode;
    }

  /**
   * Handles only transitions without an event type that are not exception transitions. When one
   * matches, it logs, assigns, flows data, exits the branching node and returns the target, which
   * is built before the exit.
   */
  private ProcessTreeNode checkTransition(Transition transition,
                                          ChildReference parent
  ) throws EcmaScriptException {
    EventDefinitionReference eventLabel = transition.getEventType();

    if (eventLabel == null && !transition.getIsExceptionTransition()) {
      ProcessTreeNode fromNode = processTree.branchingNode();
      ProcessTreeNode toNode = null;
      if (transition instanceof OrSplitTransition) {

        // An or-split always gives a target: the main branch when its condition holds, otherwise
        // the else branch.
        if (parent.getProcess().conditionMatches(transition)) {
          toNode = getToNode(fromNode, transition, parent);
        } else {
          toNode = getElseToNode(fromNode, (OrSplitTransition) transition, parent);
        }
      } else {
        boolean bConditionTested = false;

        if (fromNode instanceof PopupQuestionNodeReference) {
          PopupQuestionNodeReference popupQNR = (PopupQuestionNodeReference) fromNode;
          // A popup question with a literal "true" or "false" condition is decided by its boolean
          // .result. For example, a "true" condition is taken when .result is true; a non-boolean
          // .result takes neither, and other conditions use conditionMatches.
          if (transition.getCondition() != null && (transition.getCondition().getText().equals("true") || transition.getCondition().getText().equals("false"))) {
            bConditionTested = true;
            ESValue fromValue = null;

            fromValue = popupQNR.getFieldValue(".result");
            if (fromValue.isBooleanValue()) {
              if ((transition.getCondition().getText().equals("true") && fromValue.booleanValue()) ||
                      (transition.getCondition().getText().equals("false") && !fromValue.booleanValue())) {
                toNode = getToNode(fromNode, transition, parent);
              }
            }
          }
        }

        if (!bConditionTested && parent.getProcess().conditionMatches(transition)) {
          toNode = getToNode(fromNode, transition, parent);
        }
      }
      if (toNode != null) {
        ShipsLog.out.asTrace("KS405", fromNode, toNode, "Immediate Transition: [{0} -> {1}]");
        logTransition(parent, fromNode, toNode);

        // make the quick assignments
        makeSimpleAssignments(transition, parent);

        // process any post from dataflows
        if (fromNode instanceof ChildReference
                || fromNode instanceof UseCaseChildReference
                || fromNode instanceof WorkflowChildReference
                || fromNode instanceof ExecutableReference) {
          makeTransitionDataFlows(transition, parent, fromNode);
        }

        exitTreeNode(fromNode, transition, null);

        return toNode;
      }
    }
    return null;
  }

  /**
   * Takes every matching transition out of the fork in one call and removes each as it goes. The
   * fork exits after its last transition, and the first target is returned while the rest are
   * scheduled. For example, three unconditional branches give one returned node, two scheduled
   * ones and an exited fork.
   */
  private ProcessTreeNode checkImmediateTransitions(ForkReference forkRef)
          throws EcmaScriptException {
    Transition[] transitions = forkRef.exitTransitions();
    int numberTransitions = forkRef.numberExits();
    List processesToRun = new ArrayList();
    if (numberTransitions > 0) {
      ChildReference parent = (ChildReference) forkRef.getParent();
      for (int j = 0; j < numberTransitions; j++) {
        EventDefinitionReference eventLabel = transitions[j].getEventType();
        if (eventLabel == null && !transitions[j].getIsExceptionTransition()) {
          if (parent.getProcess().conditionMatches(transitions[j])) {
            ProcessTreeNode fromNode = forkRef;
            ProcessTreeNode toNode = getToNode(fromNode, transitions[j], parent);

            ShipsLog.out.asTrace("KS405", fromNode, toNode, "Immediate Transition: [{0} -> {1}]");
            logTransition(parent, fromNode, toNode);

            // make the quick assignments
            makeSimpleAssignments(transitions[j], parent);

            forkRef.removePostTransition(transitions[j]);
            if (forkRef.numberExits() == 0) {
              exitTreeNode(fromNode, transitions[j], null);
            } else {
              processTree.setBranchingNode(parent);
            }
            processesToRun.add(toNode);
          }
        }
      }
    }
    if (processesToRun.size() == 0) {
      return null;
    } else {
      for (int i = 1; i < processesToRun.size(); i++) {
        processTree.schedule((ProcessTreeNode) processesToRun.get(i), true);
      }

      return (ProcessTreeNode) processesToRun.get(0);
    }
  }

  @Override
  public void scheduleProcess(ProcessTreeNode treeNode, boolean setParent) {
    processTree.schedule(treeNode, setParent);
  }

  /**
   * A join moves on only once it reports its post transition usable; until then this returns null.
   */
  private ProcessTreeNode checkImmediateTransitions(JoinReference joinNode)
          throws EcmaScriptException {
    if (!joinNode.canUsePostTransition()) {
      if (KernelProperties.verboseSessionLogging) {
        ShipsLog.out.asTrace("KS404", joinNode.getName(), "Join [{0}] not ready for post transition.");
      }
      return null;
    }
    return checkImmediateTransitions((ProcessTreeNode) joinNode);
  }

  /**
   * Exception transitions first run the node's uncaught-exception procedure. A fork only exits
   * when its last transition is used. A transition into a join removes itself from the parent's
   * join before the node exits, and a join node destroys its reference before exiting.
   */
  private void exitTreeNode(ProcessTreeNode processTreeNode, Transition transition, IESException exceptionCurrentlyBeingThrown)
          throws EcmaScriptException {
    if (transition.getIsExceptionTransition() == true) {
      processTreeNode.callOnUncaughtExceptionProcedure(exceptionCurrentlyBeingThrown);
    }
    if (processTreeNode instanceof ForkReference) {
      ((ForkReference) processTreeNode).removePostTransition(transition);
      if (processTreeNode.numberExits() == 0) {
        processTree.exitTreeNode(processTreeNode);
      } else {
        processTree.setBranchingNode(processTreeNode.getParent());
      }
    } else if ((transition.getContainer() instanceof Join)
            && (transition.getToProcess() == null)) {
      ChildReference cr = (ChildReference) processTreeNode.getParent();
      JoinReference joinRef = cr.getJoinReference((Join) transition.getContainer());
      joinRef.removePreTransition(transition);
      processTree.exitTreeNode(processTreeNode);
    } else if (processTreeNode instanceof JoinReference) {
      ChildReference cr = (ChildReference) processTreeNode.getParent();
      cr.destroyJoinReference((JoinReference) processTreeNode);
      processTree.exitTreeNode(processTreeNode);
    } else {
      processTree.exitTreeNode(processTreeNode);
    }
  }

  private ProcessTreeNode exitTreeNode(boolean forceExit) throws EcmaScriptException {
    return exitTreeNode(forceExit, null);
  }

  /**
   * A fork that still has exits hands branching back to its parent and returns null. A join with
   * no pre-transitions left is exited directly, then the tree's general exit still runs.
   */
  protected ProcessTreeNode exitTreeNode(boolean forceExit, IESException exceptionCurrentlyBeingThrown) throws EcmaScriptException {
    ProcessTreeNode processTreeNode = processTree.branchingNode();

    if (processTreeNode instanceof ForkReference) {
      if (processTreeNode.numberExits() == 0) {
        return processTree.exitTreeNode(forceExit);
      }
      processTree.setBranchingNode(processTreeNode.getParent());
      return null;
    }
    if (processTreeNode instanceof JoinReference) {
      JoinReference joinRef = (JoinReference) processTreeNode;
      if (joinRef.numberOfPreTransitions() == 0) {
        processTree.exitTreeNode(joinRef);
      }
    }

    return processTree.exitTreeNode(forceExit, exceptionCurrentlyBeingThrown);
  }

  /**
   * Retries cached events first-in, first-out, removing each before firing it. The first event
   * that yields a node or is internally actioned is returned, and the rest stay cached. Events
   * that matched nothing are dropped, and if the cache empties its modified flag is reset.
   */
  private FireResult checkCachedEvents() throws EcmaScriptException,
          NoSuchMethodException, SecurityViolationException {
    ShipsLog.out.asDebug("KS101", "Checking Cached Events");
    int numberOfEvents;
    while ((numberOfEvents = cachedEvents.numberOfEvents()) > 0) {
      ShipsLog.out.asDebug("KS101", numberOfEvents, "Events in cache: {0}");
      IEcmascriptEvent event = cachedEvents.remove(0);
      FireResult fr = fireEvent(processTree, event);
      // Events leaving the cache stop notifying it of their modifications.
      if (event instanceof MonitoredPrototype) { // de-activate any modified event listener
        ((MonitoredPrototype) event).removeModificationListener(cachedEvents);
      }
      if (fr.process_to_run != null) {
        ShipsLog.out.asTrace("KEY", event.toString(), "Cached Event fired {0}");
        return fr;
      }
      if (fr.internally_actioned) {
        ShipsLog.out.asTrace("KEY", event.toString(), "Cached Event internally actioned {0}");
        return fr;
      }
    }
    ShipsLog.out.asDebug("KS101", numberOfEvents, "Events in cache: {0}");
    cachedEvents.resetModified();
    return null;
  }


  /**
   * Immutable description of an event procedure: its condition, event and source texts, joined by
   * toString.
   */
  public static final class EventContext {
    private final String m_conditionText;
    private final String m_eventText;
    private final String m_sourceText;

    @Override
    public String toString() {
      return new StringBuilder().append("Event Procedure: [C]:").append(m_conditionText).append(" ").
              append("[E]:").append(m_eventText).append(" ").
              append("[S]:").append(m_sourceText).toString();
    }

    public EventContext(String conditionText, String eventText, String sourceText) {
      m_conditionText = conditionText;
      m_eventText = eventText;
      m_sourceText = sourceText;
    }
  }

  /**
   * Builds a GoForward event with howMany set to 1 and navigates the tree directly, bypassing the
   * event queues. It then marks the tree stable and tells the debugger; failures are only logged.
   */
  public void goForwardInHistory() {
    try {
      KernelPackage kp = getEventsPackage();
      EventDefinition e = (EventDefinition) com.norlabex.common.bpd.base.Locator.getInstance().findInPackage(kp,
              "GoForward");
      IEcmascriptEvent ev = interpreter.newEventInstance(e, null);
      ev.putProperty("howMany", ESNumber.valueOf(1L), "howMany".hashCode());
      processTree.historyNavigate(ev);
      processTree.setStable();
      if (debuggerSession != null) {
        debuggerSession.sendTreeStableEvent();
      }
    } catch (EcmaScriptException ese) {
      ShipsLog.out.asError(ese);
    } catch (SecurityViolationException sve) {
      ShipsLog.out.asError(sve);
    }
  }

  @Override
  public void goBackInHistory() {
    try {
      KernelPackage kp = getEventsPackage();
      EventDefinition e = (EventDefinition) com.norlabex.common.bpd.base.Locator.getInstance().findInPackage(kp,
              "GoBack");
      IEcmascriptEvent ev = interpreter.newEventInstance(e, null);
      ev.putProperty("howMany", ESNumber.valueOf(1L), "howMany".hashCode());
      processTree.historyNavigate(ev);
      processTree.setStable();
      if (debuggerSession != null) {
        debuggerSession.sendTreeStableEvent();
      }
    } catch (EcmaScriptException ese) {
      ShipsLog.out.asError(ese);
    } catch (SecurityViolationException sve) {
      ShipsLog.out.asError(sve);
    }
  }

  /**
   * History navigation changes the tree itself, so it counts as internally actioned with no node
   * to run.
   */
  private FireResult processHistoryNavigation(IEcmascriptEvent event) throws EcmaScriptException, SecurityViolationException {
    processTree.historyNavigate(event);
    FireResult retval = new FireResult();
    retval.internally_actioned = true;
    retval.process_to_run = null;
    return retval;
  }

  private FireResult processNavigation(NavigationEvent ne)
          throws EcmaScriptException {
    // A restart drops cached and queued events first, so nothing from before the restart can fire
    // afterwards.
    if (ne instanceof RestartEvent) {
      clearEventCache();
      clearEventQueue();
    }
      FireResult retval = new FireResult();
      ne.produceResult(processTree, retval);
      return retval;
  }

  /**
   * Returns the node to run or an internal-action flag. History and navigation events are handled
   * separately; other events are offered to the tree nodes that accept them, and the first passing
   * transition decides the result.
   */
  private FireResult fireEvent(ProcessTree processTree,
                               IEcmascriptEvent event)
          throws EcmaScriptException, NoSuchMethodException, SecurityViolationException {// check each tree node to see if event matches
    // The current event is set on the interpreter first, so that conditions and
    // findEventInCachedEvents can see it.
    interpreter.setCurrentEvent(event);
    String eventName = "unknown";
    if (event.getEventDefinition() != null) {
      eventName = event.getEventDefinition().getName();
      ShipsLog.out.asDebug("KS102", eventName, "Checking Event type {0}");
    }
    if (event.getEventDefinition() instanceof HistoryNavigationEvent) {
      return processHistoryNavigation(event);
    } else if (event instanceof NavigationEvent) {
      return processNavigation((NavigationEvent) event);
    }

    FireResult retval = new FireResult();
    retval.internally_actioned = false;
    retval.process_to_run = null;
    List nodesForEvent = processTree.getTreeNodesForEvent(event);
    if (nodesForEvent == null) {
      return retval;
    }

    ShipsLog.out.asDebug("KS113", nodesForEvent.size(), eventName, "{0} process(es) found for event {1}");

    boolean checkSignatures = false;

    // Nodes are tried from last to first, so later entries in the tree's list take priority.
    for (int i = nodesForEvent.size() - 1; i >= 0; i--) {
      ProcessTreeNode nodeForEvent = (ProcessTreeNode) nodesForEvent.get(i);
      if (nodeForEvent != null) {
        if (KernelProperties.verboseSessionLogging) {
          ShipsLog.out.asDebug("KS109", nodeForEvent, "Checking event on process tree node {0}");
        }
        if (nodeForEvent instanceof ChildReference) {
          ChildReference childReference = (ChildReference) nodeForEvent;

          IEcmascriptProcess process = childReference.getProcess();

          // A process that handles the event itself stops the search with an internal-action
          // result.
          if (internalAction(childReference, event)) {
            retval.internally_actioned = true;
            return retval;
          }

          // Signature checks start once the node of the event's own process is reached and apply
          // to every node tried after it. A node whose signature list lacks the event blocks it,
          // ending the search with no result.
          if (!checkSignatures) { // need to see if event signatures apply
            if (event.getProcess().equals(process)) {
              checkSignatures = true;
            }
          }

          if (checkSignatures) {
            EventSignatureList eventSignatureList = process.getProcessDefinition().getEventSignatureList();
            if (eventSignatureList != null && !containsEvent(eventSignatureList, event)) {
              if (KernelProperties.verboseSessionLogging) {
                ShipsLog.out.asTrace("KEY", event.getEventDefinition().getName(), childReference.toString(), "Event [{0}] blocked at: [{1}]");
              }

              return retval;
            }
          }

        }

        Transition transitions[] = nodeForEvent.exitTransitions();
        int numberTransitions = transitions != null ? transitions.length : -1;

        ProcessTreeNode parentNode = nodeForEvent.getParent();

        if (parentNode instanceof ChildReference && numberTransitions > 0) {
          ChildReference parent = (ChildReference) parentNode;
          for (int j = 0; j < numberTransitions; j++) {
            Transition tr = transitions[j];
            String dest = "undefined";
            if (tr.getToProcess() == null) {
              if (tr.getContainer() instanceof Fork) {
                Fork fork = (Fork) tr.getContainer();
                dest = "Fork[" + fork.getName() + "]";
              } else if (tr.getContainer() instanceof com.norlabex.common.bpd.base.Join) {
                com.norlabex.common.bpd.base.Join join = (com.norlabex.common.bpd.base.Join) tr.getContainer();
                JoinReference joinRef = parent.getJoinReference(join);
                dest = joinRef.toString();
              } else if (tr instanceof Switch) {
                Switch s = (Switch) tr;
                dest = "Switch[" + s.getName() + "]";
              }

            } else if (tr.getFromProcess() == null && tr.getContainer() instanceof com.norlabex.common.bpd.base.Join) {
              com.norlabex.common.bpd.base.Join join = (com.norlabex.common.bpd.base.Join) tr.getContainer();
              JoinReference joinRef = parent.getJoinReference(join);
              // A join's post transition is skipped until the join is ready; other transitions of
              // the node are still tried.
              if (!joinRef.canUsePostTransition()) {
                if (KernelProperties.verboseSessionLogging) {
                  ShipsLog.out.asTrace("KS404", joinRef, "Join [{0}] not ready for post transition.");
                }
                continue;
              }
              dest = joinRef.toString();
            } else {
              ToNode tp = tr.getToProcess();
              if (tp != null) {
                dest = tp.getName();
                if (dest == null) {
                  dest = "undefined!";
                }
              }
            }
            // The context only describes the transition for diagnostics inside
            // testEventAndCondition.
            String context = "Transition from " + nodeForEvent.toString()
                    + " to " + dest;

            Transition possibleTransitions[] = null;
            if (tr instanceof Switch) {
              Switch s = (Switch) tr;
              possibleTransitions = s.getPostTransitions();
            } else {
              possibleTransitions = new Transition[1];
              possibleTransitions[0] = tr;
            }

            if (possibleTransitions != null) {
              for (int k = 0; k < possibleTransitions.length; k++) {
                // The first transition, or switch branch, whose event and condition pass is taken.
                // Assignments and data flows run, the node exits, and only then is the target
                // built.
                if (parent.getProcess().testEventAndCondition(
                        possibleTransitions[k], event, context)) {
                  // make the quick assignments
                  makeSimpleAssignments(possibleTransitions[k], parent);

                  // process any post from dataflows
                  makeTransitionDataFlows(possibleTransitions[k], parent, nodeForEvent);

                  exitTreeNode(nodeForEvent, possibleTransitions[k], null);

                  retval.process_to_run = getToNode(nodeForEvent,
                          possibleTransitions[k], parent);

                  ShipsLog.out.asTrace("KS402", nodeForEvent, retval.process_to_run, "Event Transition: [{0} -> {1}]");
                  logTransition(parent, nodeForEvent, retval.process_to_run);

                  return retval;
                }
              }
            }
          }
        }
      }
    }
    return retval;
  }


  /**
   * Checks to see if the event signature list contains the event.
   *
   * @param eventSignatureList the event signature list
   * @param inputEvent the event to check
   * @return true if the input event matches one in the list
   */
  public static boolean containsEvent(EventSignatureList eventSignatureList,
                                      IEcmascriptEvent inputEvent) {
    String eventName = inputEvent.getEventDefinition().getName();
    int numberOfEventSignatures = eventSignatureList.getNumberEventSignatures();
    for (int i = 0; i < numberOfEventSignatures; i++) {
      EventSignature eventSignature = eventSignatureList.getEventSignature(i);
      if (eventSignature.getEventDefinition().getName().equals(eventName)) {
        return (com.norlabex.common.bpd.base.Locator.eventMatches(eventSignature.getEventDefinition(),
                inputEvent.getEventDefinition()));
      }
    }
    return false;
  }

  @Override
  public void checkBrokerJMSLink() {
    // Nothing to check without a broker session. If the JMS listener no longer knows this oid, the
    // link is released and a new broker session is created.
    int oid = getOid();
    if (oid == -1) {
      return;
    }
    Hashtable liveJMSBrokerSessions = RequestQueueListener.getBrokerSessions();

    if (!liveJMSBrokerSessions.containsKey(oid)) {
      try {
        brokerInterface.releaseBrokerLink();
      } catch (RemoteException e) {
        e.printStackTrace();
      }

      ShipsLog.out.asTrace("KEY", "Broker session with oid [" + oid + "] not found in JMS - re-registering");
      createBrokerConnection();
    }

  }


  public void setInitialArgumentsMap(Map<String, ESValue> initialArgumentsMap) {
    this.initialArgumentsMap = initialArgumentsMap;
  }

  @Override
  public Map<String, ESValue> getInitialArgumentsMap() {
    return initialArgumentsMap;
  }

  /**
   * Lets the process of the given node handle the event itself; the previous
   * target node is restored when the process does not handle it.
   */
  private boolean internalAction(ChildReference childRef, IEcmascriptEvent event)
          throws EcmaScriptException, NoSuchMethodException {
    IEcmascriptProcess process = childRef.getProcess();
    if (process == null) {
      return false;
    }
    ProcessTreeNode oldNode = processTree.getTargetNode();
    processTree.setTargetNode(childRef);
    boolean result = process.handleEvent(childRef.toString(), event);
    if (result) {
      if (debuggerSession != null) {
        debuggerSession.sendTreeStableEvent();
      }
    } else {
      processTree.setUncheckedTargetNode(oldNode);
    }
    return result;
  }

  public String getCurrentSourceText() {
    return interpreter.getCurrentEvaluationSourceText();
  }

  /**
   * start - start off event state machine
   */
  @Override
  public void start() {
      // -1 for both codes means no specific event class or type.
      start(sessionID, -1, -1);
  }

  /**
   * start - start off event state machine
   */
  @Override
  public void start(Object sessionID, int eventClassCode, int eventType) {
    // The debugger is notified on entry, and it stops before the first step only when breakOnStart
    // was requested. The StartExecutionEvent then goes through handleEvent, because runOnEvent
    // accepts it while the tree is inactive.
    if (debuggerSession != null) {
      debuggerSession.onEntry(this);

      if (breakInitial) {
        debuggerSession.onStart();
      }
    }

    StartExecutionEvent event = new StartExecutionEvent(eventClassCode, eventType);
    event.setSessionID(sessionID);

    handleEvent(event);
  }

  @Override
  public String currentProcess() {
    return processTree.branchingNode().toString();
  }

  public ProcessTreeNode getTargetNode() {
    return processTree.getTargetNode();
  }

  /**
   * get the current branching process tree node
   */
  @Override
  public ProcessTreeNode getBranchingNode() {
    return processTree.branchingNode();
  }

	/**
	 * Returns the process of the current target node, or null if there is no
	 * target node.
	 * 
	 * @return the calling process
	 */
	@Override
	public IEcmascriptProcess getCallingEcmaProcess() {
		// Uses the target node, not the branching node, so the result reflects the process whose
		// code is currently running.
		ProcessTreeNode targetNode = processTree.getTargetNode();
		if (targetNode == null) {
			return null;
		}
		return processTree.getTargetNode().getCurrentProcessPrototype();
	}

	/**
	 * Returns the topProcess present in the processTree.
	 * 
	 * @return the top child reference, or null if there is no processTree
	 */
	private ChildReference topProcessFromTree() {
		if (processTree == null) {
			return null;
		} 
		return (ChildReference) processTree.topProcess();
	}


	/**
	 * Returns the process of the top child reference in the processTree.
	 * 
	 * @return the top process, or null if there is none
	 */
	@Override
	public IEcmascriptProcess getTopProcess() {
		ChildReference topProcess = topProcessFromTree();
		if (topProcess == null) {
			return null;
		} else
			return topProcess.getProcess();
	}
	/**
	 * Check to see if debugger has specified debug requester
	 * If either a step or breakpoint is requested, handle it.
	 * Use processTree to find the current state of process
	 * traversal.
	 * 
	 * Audit checks/records line coverage.
	 * 
	 * @param location Location of callback.
	 * @param processState processState.
	 */
	@Override
	public void checkDebugRequests(Location location, ProcessState processState) {
		// The location is always recorded. Debug checks run only with a debugger session and need
		// the branching node to be a ProcessState, and coverage is recorded when a coverage map
		// exists.
		this.setCurrentLocation(location);

		if (debugEnabled()) {
			ProcessState thisState = (ProcessState) processTree.branchingNode();
			debuggerSession.checkDebugRequests(location, thisState,
					interpreter);
		}
		if (coverageMap != null) {
			coverageMap.recordVisit(location);
		}
	}


	/**
	 * Evaluates the expression and returns the result as a string.
	 * 
	 * @return java.lang.String
	 */
	public String evaluateExpression(String expression) {
		// An empty expression describes global, this and arguments. "global" gives the global
		// object, and a DataGraph frame evaluates the expression itself. Errors are logged and the
		// string built so far, possibly "", is returned.
		ESValue result = null;
		String evaluated = "";
		try {
			if (expression.equals("")) {
				evaluated = "global + this + arguments:";
				ESValue globalResult = interpreter.getGlobalObject();
				ESValue thisResult = interpreter.evaluateExpression("this");
				ESValue argsResult = interpreter.evaluateExpression("arguments");

				evaluated += "\nglobal:" + getESValueAsString(globalResult);
				evaluated += "\nthis:" + getESValueAsString(thisResult);
				evaluated += "\narguments:" + getESValueAsString(argsResult);
				return evaluated;
			} else if (expression.equals("global")) {
				result = interpreter.getGlobalObject();
			} else {
				IStackFrame frame = peekStackFrame();
				if (frame != null && frame.getType().equals(
						"DataGraph")) {
					return frame.evaluateExpression(expression);
				}
				result = interpreter.evaluateExpression(expression);
			}
			evaluated = getESValueAsString(result);
		} catch (Exception e) {
			ShipsLog.out.asError(e.toString());
		}
		return evaluated;
	}

	// Describes the value and, for composite values, its properties sorted by name
	protected String getESValueAsString(ESValue result) {
		IAppendable evaluated = AppendableFactory.createAppendable(10, 100);
		String value = result.toString();
		if (result instanceof ESObject) {
			value += " [" + ((ESObject) result).getObjectId() + "]";
		}
		evaluated.append(value);
		if (result.isComposite()) {
			List<ValueDescription> descriptions = new ArrayList<ValueDescription>();
			for (Enumeration e = result.getAllDescriptions(); e
					.hasMoreElements();) {
				descriptions.add((ValueDescription) e.nextElement());
			}
			Collections.sort(descriptions, new Comparator<ValueDescription>() {
				@Override
				public int compare(ValueDescription first, ValueDescription second) {
					return first.name.compareTo(second.name);
				}
			});
			for (ValueDescription description : descriptions) {
				evaluated.append("\n   ").append(description.name)
						.append(" : ").append(description.value);
			}
		}
		return evaluated.toString();
	}


	/**
	 * Returns the displayable tree of the processTree.
	 */
	public TreeModel getProcessState() {
		return processTree.getDisplayableTree();
	}


	/**
	 * Returns whether the processTree is stable.
	 */
	public boolean getTreeStableState() {
		return processTree.isStable();
	}


	/**
	 * Creates an interrupt carrying a restart event for the calling process.
	 */
	public NavigationRequestInterrupt createRestartEvent() {
		String reason = "Session restart";
		// Toss the restart event
		return new NavigationRequestInterrupt(reason, new RestartEvent(
				getCallingEcmaProcess(), getInterpreter()));
	}


	/**
	 * Restarts a running, or stalled session.
	 * Creates a RestartEvent and routes it through handleEvent() same as a
	 * handleEvent call from a target source.
	 */
	public void restart() {
		// Goes through handleEvent like any client event; processNavigation then clears the cached
		// and queued events.
		RestartEvent re = new RestartEvent(getCallingEcmaProcess(),
				getInterpreter());
		re.setSessionID(getSessionID());
		handleEvent(re);
	}


	/**
	 * The long interaction id{@link #sessionID}
	 * 
	 * @return {@link #sessionID}
	 */
	@Override
	public String getSessionID() {
		return sessionID;
	}


	/**
	 * Returns the first SOAP value matching both local part and namespace, or null without a SOAP
	 * deployment descriptor.
	 */
	@Override
	public SoapValue getSoapValue(String namespaceURI, String localPart) {
		SoapDeploymentDescriptor sdd = BusinessProcess.getBusinessProcess()
				.getSoapDeploymentDescriptor();
		if (sdd != null) {
			int soapValuesCount = sdd.getNumberSoapValues();
			for (int i = 0; i < soapValuesCount; i++) {
				SoapValue sv = sdd.getSoapValue(i);
				if (sv.getLocalPart().equals(localPart)
						&& sv.getNamespaceURI().equals(namespaceURI)) {
					return sv;
				}
			}
		}
		return null;
	}


	/**
	 * Same search as above, matched on logical URL alone.
	 */
	@Override
	public SoapValue getSoapValue(String logicalUrl) {
		SoapDeploymentDescriptor sdd = BusinessProcess.getBusinessProcess()
				.getSoapDeploymentDescriptor();
		if (sdd != null) {
			int soapValuesCount = sdd.getNumberSoapValues();
			for (int i = 0; i < soapValuesCount; i++) {
				SoapValue sv = sdd.getSoapValue(i);
				if (sv.getLogicalUrl().equals(logicalUrl)) {
					return sv;
				}
			}
		}
		return null;
	}


	/**
	 * Set the values specified in the transition's simple assignments on the
	 * target of the transition
	 */
	private static void makeSimpleAssignments(Transition transition,
			ChildReference parent) throws EcmaScriptException {
		// Writes each assignment's literal string into the parent process's field by index; an
		// index of -1 is skipped. The parent's process must be a ProcessDefinitionPrototype.
		SimpleAssignment[] simpleAssignments = transition
				.getSimpleAssignments();
		if (simpleAssignments != null) {
			ProcessDefinitionPrototype parentProcess = (ProcessDefinitionPrototype) parent
					.getProcess();
			for (int k = 0; k < simpleAssignments.length; k++) {
				int index = simpleAssignments[k].getFieldIndex();
				if (index != -1) {
					String value = simpleAssignments[k].getValue();
					parentProcess.setInstanceVariableValue(index, value);
				}
			}

		}
	}


	/**
	 * Push the dataflows of the transition, or of the transitions of its fork
	 * or join, from fromNode to parent
	 */
	private void makeTransitionDataFlows(Transition transition,
			ProcessTreeNode parent, ProcessTreeNode fromNode)
			throws EcmaScriptException {

		// For a fork container, the data flows of all the fork's post transitions are pushed, not
		// just the one taken. For example, two post transitions with one flow each give two
		// pushes. A ForkReference source pushes from its parent.
		if (transition.getContainer() instanceof Fork) {
			// Dealing with a transition originating from the post transitions
			// of a fork
			Fork fork = (Fork) transition.getContainer();
			for (int i = 0; i < fork.getNumberPostTransitions(); i++) {
				// fromNode could be a forkReference node; in this case, use
				// the fork reference's parent
				Transition postTransition = fork.getPostTransition(i);
				for (int j = 0; j < postTransition.getNumberDataFlows(); j++) {
					ProcessTreeNode realNode = fromNode;
					if (fromNode instanceof ForkReference) {
						realNode = fromNode.getParent();
					}
					pushDataFlow(((ChildReference) parent).getProcess(),
							((ChildReference) realNode).getProcess(),
							postTransition.getDataFlow(j));
				}
			}
		} else if (transition.getContainer() instanceof Join) {
			// Dealing with a transition leading to a join
			Join join = (Join) transition.getContainer();
			// For a join, only flows on pre-transitions whose source name equals fromNode's name
			// are pushed.
			for (int i = 0; i < join.getNumberPreTransitions(); i++) {
				// Only interested in datflows relating to transition which
				// leads from the originating process.
				Transition preTransition = join.getPreTransition(i);
				if (preTransition.getFromProcess().getName().equals(
						fromNode.getName())) {
					for (int j = 0; j < preTransition.getNumberDataFlows(); j++) {
						pushDataFlow(((ChildReference) parent).getProcess(),
								((ChildReference) fromNode).getProcess(),
								preTransition.getDataFlow(j));
					}
				}
			}
		} else { // dealing with a transition involving no forks or joins
			if (fromNode instanceof ChildReference) {
				for (int i = 0; i < transition.getNumberDataFlows(); i++) {
					pushDataFlow(((ChildReference) parent).getProcess(),
							((ChildReference) fromNode).getProcess(),
							transition.getDataFlow(i));
				}
			} else if (fromNode instanceof WorkflowChildReference) {
				for (int i = 0; i < transition.getNumberDataFlows(); i++) {
					pushDataFlow(((ChildReference) parent).getProcess(),
							((WorkflowChildReference) fromNode).getProcess(),
							transition.getDataFlow(i));
				}
			} else if (fromNode instanceof UseCaseChildReference) {
				for (int i = 0; i < transition.getNumberDataFlows(); i++) {
					pushDataFlow(((ChildReference) parent).getProcess(),
							((UseCaseChildReference) fromNode).getProcess(),
							transition.getDataFlow(i));
				}
			} else if (fromNode instanceof ExecutableReference) {
				for (int i = 0; i < transition.getNumberDataFlows(); i++) {
					pushDataFlow(((ChildReference) parent).getProcess(),
							(ExecutableReference) fromNode, transition
									.getDataFlow(i));
				}
			}
		}
	}


	/**
	 * Copies every readable field of the event into a map by name; fields whose read fails are
	 * left out.
	 */
	private static Map getEventDataFromEventPrototype(
			EventDefinitionPrototype eventProto) {
		Map eventData = new HashMap();
		List allFields = eventProto.getAllFields();
		Iterator iter = allFields.iterator();
		while (iter.hasNext()) {
			FieldDefinition fieldDef = (FieldDefinition) iter.next();
			String fieldName = fieldDef.getName();
			ESValue fieldValue = null;
			try {
				fieldValue = eventProto.getProperty(fieldName, fieldName
						.hashCode());
				eventData.put(fieldName, fieldValue);
			} catch (EcmaScriptException err) {
				// ignore
			}
		}
		return eventData;
	}


	/**
	 * Routine to get a handle on the event being fired from the cached events
	 * list that hasn't been published to the topic yet. If we don't find a
	 * match for the eventName, then we'll use the current event being fired
	 * (passed to the location, which matches the incoming eventName). Returns
	 * null if can't find the event.
	 */
	protected EventDefinitionPrototype findEventInCachedEvents(
			String eventName, String topicURL) {
		// Returns the first cached event of that logical URL not yet published to the topic;
		// otherwise it checks the interpreter's current event the same way, and returns null if
		// neither qualifies.
		EventCache theCachedEventCache = getCachedEventCache();
		if (theCachedEventCache != null) {
			int size = theCachedEventCache.getSize();
			for (int i = 0; i < size; i++) {
				IEcmascriptEvent event = theCachedEventCache.peek(i);
				EventDefinitionPrototype prototype = getEventDefinitionPrototypeForEvent(
						eventName, event, topicURL);
				if (prototype != null) {
					return prototype;
				}
			}
		}
		return getEventDefinitionPrototypeForEvent(eventName, interpreter
				.getCurrentEvent(), topicURL);
	}


	private static EventDefinitionPrototype getEventDefinitionPrototypeForEvent(
			String eventName, IEcmascriptEvent event, String topicURL) {
		if (event instanceof EventDefinitionPrototype) {
			EventDefinitionPrototype eventProto = (EventDefinitionPrototype) event;
			if (!eventProto.hasBeenPublishedToTopic(topicURL)
					&& event.getEventDefinition().getLogicalUrl().equals(
							eventName)) {
				return eventProto;
			}
		}
		return null;
	}


	/**
	 * <p>
	 * Create an InternalPublishEvent for each event published by fromNode to
	 * a topic and pass it to the current processing state.
	 * </p>
	 * 
	 * @param fromNode
	 */
	void publishEventsToTopics(ProcessTreeNode fromNode) {
		// Collects topic publications from a child process or executable node. For each published
		// event it finds an unpublished instance, stamps it with the node's topic scope, marks it
		// published and hands an InternalPublishEvent to the processing state.
		TopicPublication[] topicPublications = null;
		if (fromNode instanceof ChildReference) {
			ChildProcess cp = ((ChildReference) fromNode).getChildProcess();
			topicPublications = cp.getTopicPublications();
		} else if (fromNode instanceof ExecutableReference) {
			ExecutableNavigationNode enn = ((ExecutableReference) fromNode)
					.getExecutablenavigationNode();
			topicPublications = enn.getTopicPublications();
		}
		// A child the user was refused has no process, and so no topic scope.
		IEcmascriptProcess process = fromNode.getCurrentProcessPrototype();
		TopicScopePrototype topicScopePrototype = process == null ? null : process
				.getTopicScopePrototype();
		if (topicPublications != null) {
			for (int i = 0; i < topicPublications.length; i++) {
				TopicPublication topicPublication = topicPublications[i];
				TopicNode topicNode = (TopicNode) topicPublication.getSource()
						.getNavigationNode();
				Topic topic = (Topic) topicNode.getTopicReference().getObject();
				String topicURL = topic.getLogicalUrl();
				// Publishing counts as remote only for a RemoteTopic while
				// remoteEventTopic.enabled is true.
				boolean isRemote = false;
				if ((Object) topic instanceof RemoteTopic) {
					isRemote = SystemProperties.getInstance().getValueAsBoolean(
							"remoteEventTopic.enabled");
				}
				for (int j = 0; j < topicPublication
						.getNumberInteractionEvents(); j++) {
					EventDefinitionReference event = topicPublication
							.getInteractionEvent(j);
					EventDefinition eventDefn = event.getEventDefinition();
					if (eventDefn != null) {
						EventDefinitionPrototype eventProto = null;
						if ((eventProto = findEventInCachedEvents(eventDefn
								.getLogicalUrl(), topicURL)) != null) {
							Map eventData = getEventDataFromEventPrototype(eventProto);
							eventData.put("eventProto", eventProto);
							eventProto
									.setTopicScopePrototype(topicScopePrototype);
							// Marking the instance published means findEventInCachedEvents skips
							// it next time, so one instance is never published twice to the same
							// topic.
							eventProto.publishedToTopic(topicURL);//This event has been, or will be, published to this topic
							state
									.handleInternalPublishEvent(new InternalPublishEvent(
											topicURL, eventDefn.getLogicalUrl(),
											eventData, this, isRemote, eventProto
													.getGtTargetSessionId()));
						}
					}
				}
			}
		}
	}

	
	
	/**
	 * Given a parent and fromNode where parent points to the STALLED child
	 * reference and fromNode could point to either a stalled or a terminated
	 * child reference(if coming from a fork), push any dataflows from the
	 * fromNode to the parent.
	 */
	void pushDataFlows(ProcessTreeNode parent, ProcessTreeNode fromNode)
			throws EcmaScriptException {

		// Pushes a finished node's outward data flows into the parent's process. A start node
		// flows within the parent process itself. A child reference first hands on any result map.
		if (fromNode instanceof StartNode) {
			StartNode startNode = (StartNode) fromNode;
			for (int i = 0; i < startNode.getNumberOutwardDataFlows(); i++) {
				pushDataFlow(((ChildReference) parent).getProcess(),
						((ChildReference) parent).getProcess(), startNode
								.getOutwardDataFlow(i));
			}
		} else if (fromNode instanceof ChildReference) {
			ChildProcess cp = ((ChildReference) fromNode).getChildProcess();
			IEcmascriptProcess parentProcess = null;
			if (parent != null && parent instanceof ChildReference) {
				parentProcess = ((ChildReference) parent).getProcess();
			}
			IEcmascriptProcess fromProcess = ((ChildReference) fromNode)
					.getProcess();

			handResultMap(fromNode, parentProcess, fromProcess);
			for (int i = 0; i < cp.getNumberOutwardDataFlows(); i++) {
				pushDataFlow(parentProcess, fromProcess, cp
						.getOutwardDataFlow(i));
			}
		} else if (fromNode instanceof WorkflowChildReference) {
			WorkflowNavigationNode wnn = ((WorkflowChildReference) fromNode)
					.getWorkflowNavigationNode();
			for (int i = 0; i < wnn.getNumberOutwardDataFlows(); i++) {
				pushDataFlow(((ChildReference) parent).getProcess(),
						((WorkflowChildReference) fromNode).getProcess(), wnn
								.getOutwardDataFlow(i));
			}
		} else if (fromNode instanceof ExecutableReference) {
			ExecutableNavigationNode enn = ((ExecutableReference) fromNode)
					.getExecutablenavigationNode();
			for (int i = 0; i < enn.getNumberOutwardDataFlows(); i++) {
				pushDataFlow(((ChildReference) parent).getProcess(),
						(ExecutableReference) fromNode, enn
								.getOutwardDataFlow(i));
			}
		} else if (fromNode instanceof PluginStructureReference) {
			PluginStructureGraphNode psn = (PluginStructureGraphNode) fromNode
					.getNavNode();
			for (int i = 0; i < psn.getNumberOutwardDataFlows(); i++) {
				pushDataFlow(((ChildReference) parent).getProcess(),
						(PluginStructureReference) fromNode, psn
								.getOutwardDataFlow(i));
			}
		}
	}


	/**
	 * Hands the result map on when the parent is a process runner or the
	 * from node is a verb runner reference.
	 * 
	 * @param fromNode
	 * @param parentProcess
	 * @param fromProcess
	 * @throws EcmaScriptException
	 */
	private void handResultMap(ProcessTreeNode fromNode,
			IEcmascriptProcess parentProcess, IEcmascriptProcess fromProcess)
			throws EcmaScriptException {
		// A process-runner parent collects the child's results into a map; a verb runner source
		// pushes its own result map.
		if (parentProcess != null
				&& parentProcess.getProcessDefinition() instanceof ProcessRunner) {
			handleResultMapFromProcessRunner(parentProcess,
					fromProcess);
		}
		if (fromNode instanceof VerbRunnerReference) {
			VerbRunnerReference verbRunnerReference = (VerbRunnerReference) fromNode;
			verbRunnerReference.pushResultMap(fromProcess);
		}
	}


	/**
	 * Collects the result fields of fromProcess into a map and stores it as
	 * "resultMap" on the grandparent of parentProcess.
	 * 
	 * @param parentProcess
	 * @param fromProcess
	 * @throws EcmaScriptException
	 */
	private void handleResultMapFromProcessRunner(
			IEcmascriptProcess parentProcess, IEcmascriptProcess fromProcess)
			throws EcmaScriptException {
		// Builds a map from result field names to values and stores it as resultMap on the process
		// held in the parent's "parent" property.
		ObjectDefinitionPrototype map = MapUtil
				.createMap((GtEvaluator) interpreter);
		Result[] resultFields = fromProcess.getResultFields();
		for (Result result : resultFields) {
			String fieldName = result.getName();
			ESValue property = fromProcess.getProperty(fieldName, fieldName
					.hashCode());
			MapUtil.callPut(map, fieldName, property);
		}
		getGrandParent(parentProcess).putProperty("resultMap", map,
				"resultMap".hashCode());
	}


	/**
	 * This method takes the data flow from the specified process and puts it to
	 * the parent process
	 * 
	 * @param parentProcess
	 *            the process that will receive the data flow
	 * @param fromProcess
	 *            the process that will send the data flow
	 * @param dataFlowEntry
	 *            the data flow to push between the 2 processes
	 * @throws EcmaScriptException
	 */
	private void pushDataFlow(IEcmascriptProcess parentProcess,
			IEcmascriptProcess fromProcess, DataFlowEntry dataFlowEntry)
			throws EcmaScriptException {
		// Reads the source value from the named field, or evaluates the literal in the source
		// process. The push is left to process-runner handling when that applies. Missing
		// processes are logged and nothing is pushed.
		if (fromProcess != null) {
			if (parentProcess != null) {
				String fromString = "unknown";
				ESValue fromValue = null;
				FieldDefinitionReference fdr = dataFlowEntry.getFromField()
						.getField();
				if (fdr != null) {
					int fieldIndex = fdr.getIndex();
					fromString = fdr.getName();
					fromValue = ((RecordDefinitionPrototype) fromProcess)
							.getInstanceVariableValue(fieldIndex);
				} else {
					ParameterAssignment pa = dataFlowEntry.getFromField()
							.getLiteralValue();
					fromString = pa.getText();
					fromValue = fromProcess.evaluateAssignment(pa);
				}
				boolean pushToProcRunner = handleProcessRunner(parentProcess,
						fromProcess, dataFlowEntry, fromString);
				if (!pushToProcRunner) {
					String fromNodeName = fromProcess.toString();
					pushDataFlowToProcess(parentProcess, fromNodeName,
							dataFlowEntry, fromString, fromValue);
				}
			} else {
				ShipsLog
						.out
						.asError(
								"KEY",
								"Failed to push dataflow because the parent of ["
										+ fromProcess.getProcessDefinition()
												.getName() + "] was null!");
			}
		} else {
			ShipsLog.out.asError("KEY",
					"Failed to push dataflow because the from process was null!");
		}
	}

  /**
   * A flow into this, such as this.name=.result, sets the parent's property by name; any other
   * flow goes through putDataFlowEntry.
   */
  private static void pushDataFlowToProcess(IEcmascriptProcess parentProcess, String fromNodeName,
      DataFlowEntry dataFlowEntry, String fromString, ESValue fromValue)
  throws EcmaScriptException {
    // check if we are trying to flow-in using 'this' (e.g. 'this.name=.result')
    if (dataFlowEntry.getToThis()) {
      // push onto parent var
      String fieldName = dataFlowEntry.getToField().getField().getName();
      parentProcess.putProperty(fieldName, fromValue, fieldName.hashCode());
      ShipsLog.out.asTrace("KS400", new Object[]{fromString, fromValue, fieldName, fromNodeName, parentProcess.getChildReference()},
          "Pushing [{0}], value [{1}], to parent field [{2}], from node [{3}], to parent process [{4}]");
    } else {
      parentProcess.putDataFlowEntry(dataFlowEntry, fromValue);
      ShipsLog.out.asTrace("KS401", new Object[]{fromString, fromValue, (dataFlowEntry.getToField()).getField().getName(), fromNodeName},
          "Pushing [{0}], value [{1}], to field [{2}], from node [{3}]");
    }
  }

  /**
   * Fields from a runner process other than toRun, or status for interactive runners, return true
   * without being pushed. A runner parent pushes fields other than toRun on to its own parent,
   * recursively.
   */
  private boolean handleProcessRunner(IEcmascriptProcess parentProcess, IEcmascriptProcess fromProcess,
      DataFlowEntry dataFlowEntry, String fromString) throws EcmaScriptException {
    boolean handledAsProcRunner = false;
    ProcessDefinition theProcess = fromProcess.getProcessDefinition();
    // ProcessRunner child must pass fields through by default
    if (theProcess instanceof ProcessRunner &&
        (!fromString.equals("toRun")) &&
        !(theProcess instanceof InteractiveProcessRunner && fromString.equals("status"))) {
      handledAsProcRunner = true;
    }
    // if the parent is a process runner, push the field on to the parent's parent
    else if (parentProcess.getProcessDefinition() instanceof ProcessRunner && !fromString.equals("toRun")) {
      ShipsLog.out.asTrace("KS403", "Pushing Process Runner Field on parent");
      IEcmascriptProcess grandParentProcess = (KernelSession.getGrandParent(parentProcess));
      pushDataFlow(grandParentProcess, fromProcess, dataFlowEntry);
      handledAsProcRunner = true;
    }
    return handledAsProcRunner;
  }

  /**
   * The grandparent is read from the process's "parent" property and cast, so that property must
   * hold a process.
   */
  private static IEcmascriptProcess getGrandParent(IEcmascriptProcess parentProcess)
  throws EcmaScriptException {
    return (IEcmascriptProcess)(parentProcess.getProperty(
        "parent", "parent".hashCode()));
  }

  /**
   * Plugin structures supply the value from their context; a literal source is named "<literal>".
   */
  private static void pushDataFlow(IEcmascriptProcess parentProcess, PluginStructureReference pluginStructure,
      DataFlowEntry dataFlowEntry) throws EcmaScriptException {
    ESValue fromValue = pluginStructure.getContextValue(dataFlowEntry.getFromField());
    pushDataFlowToProcess(parentProcess, pluginStructure.getNavNodeName(), dataFlowEntry,
        getFromFieldName(dataFlowEntry), fromValue);
  }

  private static String getFromFieldName(final DataFlowEntry dataFlowEntry)
  {
    final DataFlowEntry.FromField fromField = dataFlowEntry.getFromField();

    if(fromField == null)
    {
      return "<literal>";
    }

    final FieldDefinitionReference fdr = fromField.getField();
    return fdr == null ? "<literal>" : fdr.getName();
  }

  /**
   * Field sources read the node's value. A literal first tries the node's value, then .result
   * becomes undefined, then the literal is evaluated in the parent process. Evaluation failures
   * are rethrown raw when backwards-compatible handling is on, otherwise wrapped as a GTXException
   * with process, node and flow details.
   */
  private static void pushDataFlow(IEcmascriptProcess parentProcess, ExecutableReference fromNode,
      DataFlowEntry dataFlowEntry) throws EcmaScriptException {
    if (fromNode != null) {
      if (parentProcess != null) {

        String fromString = "unknown";
        ESValue fromValue = null;

        final FieldDefinitionReference fdr = dataFlowEntry.getFromField().getField();
        if (fdr != null) {
          // Normal data flow
          fromString = fdr.getName();
          fromValue = fromNode.getFieldValue(fromString);
        } // else a paramater assignment or special variable
        else {
          // Perform an assignment
          ParameterAssignment pa = dataFlowEntry.getFromField().getLiteralValue();
          fromString = pa.getText();
          fromValue = fromNode.getFieldValue(fromString);
          if (fromValue == null) {
            if (fromString.equals(".result")) {
              // == undefined
              fromValue = ESUndefined.theUndefined;
            } else {
              // We have an ECMAscript literal e.g. -1 or "abc" or a function.
              try {
                  fromValue = parentProcess.evaluateAssignment(pa);
              } catch (EcmaScriptException esException) {
                  if(SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
                      throw esException;
                  final String functionName = fromString;
                  final GTXException gtxException = ExceptionService.createException(
                          "Exception",
                          "EcmaScriptException in ParameterAssignment: \""+ functionName +"\"\n" +
                          "Process: "+parentProcess.getChildReference().getName()+"\n" +
                          "Node: "+fromNode.getName()+"\n" +
                          "Dataflow: "+functionName+"---->"+dataFlowEntry.getToField().getField().getName()+"\n" +
                          esException.getLocalizedMessage(),
                          fromNode.evaluator,
                          esException
                          );
                  throw gtxException;
              }
            }
          }
        }

        final String fromNodeName = fromNode.toString();

        pushDataFlowToProcess(parentProcess, fromNodeName, dataFlowEntry, fromString, fromValue);
      } else {
        ShipsLog.out.asError("KEY", "Failed to push dataflow because the parent of [" + fromNode + "] was null!");
      }
    } else {
      ShipsLog.out.asError("KEY", "Failed to push dataflow because the from procedure call was null!");
    }
  }

  @Override
  public IBusinessProcessContext getBusinessProcessContext() {
    return new BusinessProcessContext(BusinessProcess.getBusinessProcess().getPlatformsTable());
  }

  @Override
  public void onMessage(final String senderKernelID, final String senderSessionID, final String message) {
    // Peer messages are wrapped as a serialized event, handled like client events, and followed by
    // a client update.
    final SerialisedEvent serialEvent = new SerialisedEvent(senderKernelID, senderSessionID, message, interpreter);

    handleEvent(serialEvent);
    updateClient();
  }

  @Override
  public void onReferenceableChange(String uri, int change, Object argument) {
    // Referenceable changes matter only when hot updates were allowed at init.
    if (hotUpdateSession != null) {
      hotUpdateSession.onReferenceableChange(uri, change, argument);
    }
  }

  @Override
  public void onBrokerEvent(BrokerEvent brokerEvent) {
    // The broker session gets the event as its translator before handling, so replies can be
    // matched to it.
    final SOEvent soEvent = new SOEvent(brokerEvent);
    ((BrokerSession)brokerSession).setEventTranslator(soEvent);
    handleEvent(soEvent);

    updateClient();
  }

  private void updateClient() {
    if (interpreter.getClientInterface() != null) {
      interpreter.getClientInterface().update();
    }
  }

  /**
   * Makes sure a debugger session and an interpreter exist, so that debug requests work even
   * before init has run.
   */
  private void initDebugger() {
    if (debuggerSession == null) {
      debuggerSession = new DebuggerSession(this);
    }
    if (interpreter == null) {
      JdbcConnectionManager jdbcConnectionManager = new JdbcConnectionManager(this);
      interpreter = new GtEvaluator(jdbcConnectionManager, this);
    }
  }

  @Override
  public IDebuggerCommandReply onDebugRequest(IDebuggerCommand event) {
    IDebuggerCommandReply response = null;
    initDebugger();
    if (debuggerSession != null) {
      response = event.processDebugRequest(debuggerSession);
      // Only navigation commands push an update to the client.
      if (interpreter.getClientInterface() != null && (event instanceof NavigationCommand)) {
        interpreter.getClientInterface().update();
      }
    }
    return response;
  }

  @Override
  public void closeJdbcConnections() {
    interpreter.closeAllJdbcConnections();
  }

  /**
   * This method should be called before all services. It will notify the metric provider
   * that an event of interest has occured and that the various aspect-based mechanisms
   * should be activated.
   */
  @Override
  public void beginServiceRequest() {
    if (metricLoggingEnabledAndInstantiated) {
      metricProvider.beginClientEvent();
    }
  }

  /**
   * This method should be called after all services have finished processing. It
   * will notify the metric provider
   * that an event of interest has completed and that the various aspect-based mechanisms
   * should be deactivated. It also clears the interpreter's transaction cache.
   */
  @Override
  public void endServiceRequest() {
    if (metricLoggingEnabledAndInstantiated) {
      metricProvider.endClientEvent();
    }
    interpreter.clearTransactionCache();
  }

  /**
   * Determines if the user associated with this session is authorised to access a process
   * definition. This will determine if this user is authorised to perform a given action
   *
   * @param processDefinition   The process definition that we are interested in
   * @return boolean Whether or not the authenticated user is authorised to access that
   *    process definition
   */
  @Override
  public boolean isAuthorised(ProcessDefinition processDefinition) {
    // A process without a security constraint is allowed.
    boolean authorised = true;

    SecurityConstraint securityConstraint = KernelProperties.getSecurityConstraint(processDefinition);
    if (securityConstraint != null) {
      // this object has a constraint so we need to evaluate it
      authorised = evaluateSecurityConstraint(processDefinition, securityConstraint);
    }

    return authorised;
  }

  /**
   * Evaluates the supplied SecurityConstraint for the process definition, returning the calculated
   * security check (whether they are allowed to perform it or not).  If the security constraint
   * is a SecurityRoleConstraint, an IdentityConstraint or an AuthorisationCondition then this will
   * require calculation.
   *
   * @param processDefinition   The process definition that we are currently working on
   * @param securityConstraint  The security constraint in the process definition
   * @return boolean  whether the current user is allowed to run this process
   */
  public boolean evaluateSecurityConstraint(ProcessDefinition processDefinition, SecurityConstraint securityConstraint) {

    boolean result = true;

    // Refreshes the store first so that the role and identity checks below see it; constraint
    // types not listed here are allowed.
    securityStore = getSecurityStore();

    if ((Object)securityConstraint instanceof AuthorisationCondition) {
      result = evaluateAuthorisationCondition(processDefinition, (AuthorisationCondition)(Object)securityConstraint);
    } else if ((Object)securityConstraint instanceof SecurityRoleConstraint) {
      result = evaluateSecurityRoleConstraint(processDefinition, (SecurityRoleConstraint)(Object)securityConstraint);
    } else if ((Object)securityConstraint instanceof IdentityConstraint) {
      result = evaluateIdentityConstraint(processDefinition, (IdentityConstraint)(Object)securityConstraint);
    } else if ((Object)securityConstraint instanceof NoConstraint) {
      result = true;
    }

    return result;
  }

  /**
   * Evaluates the supplied AuthorisationCondition to determine whether the user can access
   * the component
   *
   * @param processDefinition   The process definition that this constraint will apply to
   * @param condition           The authorisation condition that is being evaluated
   * @return boolean            Whether this constraint evaluates to true
   */
  public boolean evaluateAuthorisationCondition(ProcessDefinition processDefinition,
      AuthorisationCondition condition) {
    boolean result = true;

    // evaluate the left hand side
    SecurityConstraint left = condition.getOperand(0);
    boolean leftResult = evaluateSecurityConstraint(processDefinition, left);

    // operator 0 short-circuits like "and", operator 1 like "or"
    if (condition.getOperator() == 0 && !leftResult) {
      result = false;
    } else if (condition.getOperator() == 1 && leftResult) {
      result = true;
    } else {
      // evaluate the right hand side
      SecurityConstraint right = condition.getOperand(1);
      result = evaluateSecurityConstraint(processDefinition, right);
    }

    return result;
  }

  /**
   * Determines whether the user is able to access the a ProcessDefinition with this
   * SecurityRoleConstraint
   *
   * @param processDefinition   The process definition that this constraint will apply to
   * @param constraint          The security role constraint that is being evaluated
   * @return boolean            Whether this constraint evaluates to true
   */
  public boolean evaluateSecurityRoleConstraint(ProcessDefinition processDefinition,
      SecurityRoleConstraint constraint) {
    // The role's address is mapped through KernelProperties to the actual role name. The store
    // decides membership for authorisationUsername; if it does not support the check, the session
    // context does. Without a store, or with an unresolvable role, access is denied.
    boolean result = false;

    // get the SecurityRoleDefinition and then find out if the field is mapped to it or not
    SecurityRoleDefinition role =
      (SecurityRoleDefinition) Locator.getInstance().resolveReference(constraint.getRole(), processDefinition);

    if (role != null) {
      String roleAddress = Locator.getTypeDefinitionAddress(role);
      String actualRole = KernelProperties.getActualConstraint(roleAddress);

      // if there is a security store then check if the user is in the role
      if (securityStore != null) {
        try {
          result = securityStore.isCallerInRole(authorisationUsername, actualRole);
        } catch (java.lang.UnsupportedOperationException uoe) {
          // fall back to the session context
          result = sessionContext.isCallerInRole(actualRole);
        }
      } // else there is no security store, so access is denied

    } else {
      ShipsLog.out.asError("KEY", "Unable to resolve reference to security role: " + constraint.getRole().getName());
      result = false;
    }

    return result;
  }

  /**
   * Determines whether the user is able to access the a ProcessDefinition with this
   * IdentityConstraint
   *
   * @param processDefinition   The process definition that this constraint will apply to
   * @param constraint          The security identity constraint that is being evaluated
   * @return boolean            Whether this constraint evaluates to true
   */
  public boolean evaluateIdentityConstraint(ProcessDefinition processDefinition, IdentityConstraint constraint) {
    // Same pattern as role checks. The fallback compares the mapped identity with the caller
    // principal's name, and a missing principal leaves access denied.
    boolean result = false;

    // get the IdentityDefinition and then find out if the field is mapped to it or not
    IdentityDefinition identity =
      (IdentityDefinition) Locator.getInstance().resolveReference(constraint.getIdentity(), processDefinition);

    String identityAddress = "";
    String actualIdentity = "";

    if (identity != null) {
      identityAddress = Locator.getTypeDefinitionAddress(identity);
      actualIdentity = KernelProperties.getActualConstraint(identityAddress);

      if (securityStore != null) {
        try {
          result = securityStore.matchesIdentity(authorisationUsername, actualIdentity);
        } catch (java.lang.UnsupportedOperationException uoe) {
          // compare the identity with the caller principal's name
          if (sessionContext.getCallerPrincipal() != null) { //paranoia about returning null
            String name = sessionContext.getCallerPrincipal().getName();

            result = actualIdentity.equals(name);
          }
        }
      } // else there is no security store, so access is denied

    } else {
      ShipsLog.out.asError("KEY", "Unable to resolve reference to identity: " + constraint.getIdentity().getName());
      result = false;
    }

    return result;
  }

  /**
   * Sets the username of the user used to determine whether they are allowed to access
   * processes or not.
   *
   * @param authUsername The username used by the security store to determine if they have
   *      permission to access processes.
   */
  @Override
  public void setAuthorisationUsername(String authUsername) {
    // Null restores the login username as the identity used for authorisation.
    if (authUsername == null) {
      authorisationUsername = this.username;
    } else {
      authorisationUsername = authUsername;
    }
  }

  /**
   * Returns true if the event is a SecurityViolationEvent
   *
   * @param event   the event that should be checked
   * @return true if the event is a SecurityViolationEvent, false otherwise
   */
  public static boolean isSecurityViolationEvent(IEcmascriptEvent event) {
    if (event != null && event.getEventDefinition() != null) {
      EventDefinition eventDefinition = event.getEventDefinition();
      return (eventDefinition.getNameHash() == securityViolationHash &&
          eventDefinition.getName().equals("SecurityViolation"));
    }
    return false;
  }

  /**
   * Returns the debugger session associated with this kernel session.
   */
  @Override
  public IKdiSession getDebuggerSession() {
    return debuggerSession;
  }

  @Override
  public Object getCurrentState() {
    return processTree.branchingNode();
  }

  @Override
  public void pushExecutableOnStack(Evaluator evaluator, IExecutable executable, final ESObject thisObject) {
    // Debugger frames are pushed only while a debugger session exists.
    boolean debugging = debugEnabled();

    IStackFrame frame;

    // if we have a debugger then we should push a separate type of stack frame
    if (debugging) {
      frame = executable.createDebugStackFrame(thisObject);
    } else {
      // otherwise let's just push the normal one
      frame = executable.createStackFrame(thisObject);
    }

    pushStackFrame(frame);
  }

  /*
   * Fires an exit event for the exitable node held by the top stack frame,
   * then pops that frame from the stack.
   */
  @Override
  public void popExecutableFromStack() {
    // get the exitable node from the very top stack frame
    IStackFrame topFrame = peekStackFrame();
    // The top frame's exitable node gets its exit event before the frame is popped. A frame must
    // be on the stack.
    final IDebugNode exitableNode = topFrame.getExitableNode();

    if (exitableNode != null) {
      exitableNode.fireExitEvent(new DebugNodeExitEvent(exitableNode));
    }

    // remove that scope from the stack
    popStackFrame();
  }

  @Override
  public void pushStackFrame(IStackFrame state) {
    stack.pushStackFrame(state);
  }

  @Override
  public IStackFrame peekStackFrame() {
    return stack.peekStackFrame();
  }

  @Override
  public IStackFrame peekParentStackFrame() {
    // Returns the frame below the top. For example, with 3 frames it returns index 1; with fewer
    // than 2 it returns null.
    if (stack.getStackSize() < 2) {
      return null;
    }

    return stack.getStackFrame(stack.getStackSize() - 2);
  }

  @Override
  public void popStackFrame() {
    stack.popStackFrame();
  }

  @Override
  public int getStackSize() {
    return stack.getStackSize();
  }

  public IStackFrame getStackFrame(int index) {
    return stack.getStackFrame(index);
  }

  public List getStackFrameList() {
    return stack.getStackState();
  }

  /**
   * Sets the current position of execution on this stack, telling the stack
   * how far execution has progressed in the current execution scope.
   */
  @Override
  public void setPosition(Object position) {
    // Does nothing on an empty stack.
    IStackFrame frame = stack.peekStackFrame();
    if (frame != null) {
      frame.setPosition(position);
    }
  }

  /**
   * Returns the name of the current function (as known by the Kernel).  This
   * can be null if the current function is anonymous, or some other
   * case of that sort.
   */
  @Override
  public String getProcedureName() {
    if ((stack == null) || (stack.getStackSize() == 0)) {
      return null;
    }

    IStackFrame frame = stack.peekStackFrame();
    if (frame instanceof ProcedureStackFrame) {
      ProcedureStackFrame pFrame = (ProcedureStackFrame)frame;
      return pFrame.getFunctionName();
    }
    return null;
  }

  /**
   * Returns the URL of the current function (as known by the Kernel).  This
   * can actually not be a URL at all, sometimes.
   */
  @Override
  public String getProcedureURL() {
    if ((stack == null) || (stack.getStackSize() == 0)) {
      return null;
    }

    IStackFrame frame = stack.peekStackFrame();
    if (frame instanceof ProcedureStackFrame) {
      ProcedureStackFrame pFrame = (ProcedureStackFrame)frame;
      return pFrame.getUrl();
    }
    return null;
  }

  @Override
  public TypeLocation getProcessLocation() {
    // Uses the calling process, so a target node must exist.
    String processUrl = getCallingEcmaProcess().getTypeDefinition().getLogicalUrl();
    return new ProcessLocation(processUrl);
  }

  /**
  * Indicates whether or not we are debugging.
  * @return  boolean - is debugging allowed in this runtime mode.
  */
  @Override
  public boolean debugEnabled() {
    return debuggerSession != null;
  }

  /**
   * Enabling always creates a new debugger session, discarding any existing one and its state.
   */
  public void setAllowsDebugging(boolean allowed) {
    if (allowed) {

      ShipsLog.out.asDebug("Enabling debugging");
      debuggerSession = new DebuggerSession(this);
    } else {
      ShipsLog.out.asDebug("Debugging is disabled");
      debuggerSession = null;
    }
  }

  @Override
  public IDataGraphState getGraphState() {
    // Graph state exists only when the top frame's this is a data adapter; otherwise null.
    IStackFrame frame = peekStackFrame();

    if (frame == null) {
      return null;
    }

    Object potentialAdapter = frame.getThisObject();

    if (potentialAdapter instanceof GTDataAdapter) {
      GTDataAdapter adapter = (GTDataAdapter)potentialAdapter;
      return adapter.getGraphState();
    }

    return null;
  }

  @Override
  public List<String> getKernelEventQueue() {
    // Lists pending queue events first, then cached events, as strings.
    List<String> eventNames = new ArrayList<String>();

    int size = eventQueue.getSize();
    for (int i = 0; i < size; i++) {
      IEvent event = eventQueue.peek(i);
      eventNames.add(event.toString());
    }

    size = cachedEvents.getSize();
    for (int i = 0; i < size; i++) {
      IEcmascriptEvent event = cachedEvents.peek(i);
      eventNames.add(event.toString());
    }

    return eventNames;
  }

  public IStateData getCurrentFields() {
    // Debugger field ids restart for each snapshot. Only a branching child with a
    // process-definition prototype yields data; anything else, including errors, gives empty
    // state.
    DebuggerSession.resetID();
    ProcessTreeNode currentNode = processTree.branchingNode();
    if (currentNode instanceof ChildReference) {
      ChildReference childReference = (ChildReference)currentNode;
      IEcmascriptProcess process = childReference.getProcess();
      if (process instanceof ProcessDefinitionPrototype) {
        ProcessDefinitionPrototype pdp = (ProcessDefinitionPrototype)process;
        try
        {
          IStateData stateData = new StateData(); // the object which is to be sent
          stateData.setRulebookState(findRulebookStateData(pdp));
          stateData.setProcessState(findProcessStateData(pdp));
          return stateData;
        } 
        catch (Exception e) 
        {
          return new StateData();
        }
      }
    }
    return new StateData();
  }
  
  /**
   * Finds the state data of the node with the given process name. For process definitions the
   * URL must match and, unless objectId is 0, the object id too.
   */
  public IStateData getFields(String processName, String processURL, long objectId) {
    // Matches nodes by name. Plugin nodes return context data. For process definitions, object id
    // 0 matches any instance, and a URL mismatch keeps searching later nodes.
    DebuggerSession.resetID();
    List nodes = processTree.getAllNodes();
    if (nodes == null)
    {
      return new StateData();
    }
    for (int i = 0; i < nodes.size(); i++)
    {
      ProcessTreeNode node = (ProcessTreeNode)nodes.get(i);

      if (node.getName().equals(processName))
      {
        if (node instanceof PluginStructureReference) {
          PluginStructureReference pluginStructureReference = (PluginStructureReference)node;
          IStateData stateData = new StateData(); // the object which is to be sent
          stateData.setContextState(findPluginStructureContextData(pluginStructureReference));
          return stateData;
        }
        if (node instanceof PluginProcessReference) {
          PluginProcessReference reference = (PluginProcessReference)node;
          IStateData stateData = new StateData();
          stateData.setContextState(findPluginProcessContextData(reference));
          return stateData;
        }
        if (!(node instanceof ChildReference))
          continue;
        ChildReference child = (ChildReference)node;
        IEcmascriptProcess iep = child.getProcess();
        if (iep instanceof ProcessDefinitionPrototype)
        {
          ProcessDefinitionPrototype pdp = (ProcessDefinitionPrototype)iep;
          String currentProcessURL = pdp.getProcessDefinitionAddress();
          if (objectId == 0L || pdp.getObjectId() == objectId) 
          {
            if (!currentProcessURL.equals(processURL))
              continue;
            try
            {
              IStateData stateData = new StateData(); // the object which is to be sent
              stateData.setRulebookState(findRulebookStateData(pdp));
              stateData.setProcessState(findProcessStateData(pdp));
              return stateData;
            } 
            catch (Exception e) 
            {
              return new StateData();
            }
          }
        }
      }

    }

    return new StateData();
  }
  
  /**
   * Finds the context data from a plugin structure reference
   * 
   * @param reference the plugin structure reference
   * @return the context state information for this context data
   */
  private static IContextStateInformation findPluginStructureContextData(PluginStructureReference reference)
  {
    // One field object per context instance.
    Collection contextInstances = reference.getContextInstances();
    List contextFields = new ArrayList();
    Iterator itr = contextInstances.iterator();
    while (itr.hasNext()) {
      PluginContextPrototype prototype = (PluginContextPrototype)itr.next();
      contextFields.add(getFieldsFromContextPrototype(prototype));
    }
    return new ContextStateInformation(contextFields);
  }

  /**
   * Takes a single context prototype and finds the process fields
   * 
   * @param contextPrototype the context prototype, may be null
   * @return the single link in the process fields hierarchy
   */
  private static IProcessFieldPrimitive getFieldsFromContextPrototype(PluginContextPrototype contextPrototype)
  {
    // Every instance field must be a StringField. Any script error discards all fields read so
    // far, so the object is returned with an empty field list.
    if (contextPrototype == null) 
    {
      return null;
    }
    List fields = new ArrayList();
    List instanceFields = contextPrototype.getAllInstanceFields();
    String contextName = contextPrototype.getTypeDefinition().getName();

    try
    {
      for (int i = 0; i < instanceFields.size(); i++)
      {
        StringField stringField = (StringField)instanceFields.get(i);
        String fieldName = stringField.getName();
        ESValue value = contextPrototype.getProperty(fieldName, fieldName.hashCode());
        
        IProcessFieldPrimitive field = DebuggerSession.convertES(fieldName, value);
        fields.add(field);
      }
    }
    catch (EcmaScriptException e) 
    {
      fields.clear();
    }
    ProcessFieldObject fieldObject = new ProcessFieldObject(contextName, "", 9);
    fieldObject.setObjectFields(fields);
    return fieldObject;
  }

  /**
   * Finds the context data from a plugin process reference
   * 
   * @param reference the plugin process reference
   * @return the context state information for this context data
   */
  private static IContextStateInformation findPluginProcessContextData(PluginProcessReference reference)
  {
    // A reference without a context prototype gives an empty context list.
    List contextFields = new ArrayList();
    IProcessFieldPrimitive processFieldPrimitive = getFieldsFromContextPrototype(reference.getContextPrototype());
    if (processFieldPrimitive != null)
      contextFields.add(processFieldPrimitive);
    return new ContextStateInformation(contextFields);
  }

  /**
   * Only rulebook-valued fields with a non-empty object list count, and a later one replaces an
   * earlier one. Read errors are ignored.
   */
  private static IRulebookStateInformation findRulebookStateData(ProcessDefinitionPrototype pdp)
  {
    RecordDefinition.InstanceFields instanceFields = pdp.getRecordDefinition().getInstanceFields();
    RulebookStateInformation information = null;
    if (instanceFields != null)
    {
      for (int i = 0; i < instanceFields.getNumberFields(); i++)
      {
        FieldDefinition fieldDefinition = instanceFields.getField(i);
        String fieldName = fieldDefinition.getName();
        try
        {
          ESValue fieldValue = pdp.getProperty(fieldName, fieldName.hashCode());
          if (!(fieldValue instanceof RuleBookPrototypeReference)) 
          {
            continue;
          }
          RuleBookPrototypeReference rulebookReference = (RuleBookPrototypeReference)fieldValue;
          RuleBookPrototype rulebook = rulebookReference.getInstance();
          List fields = rulebook.getAllObjects();
          List able = rulebook.getAbleToFire();
          List unable = rulebook.getUnableToFire();
          List fired = rulebook.getFired();
          if (fields != null && fields.size() != 0)
          {
            information = new RulebookStateInformation(able, unable, fired, fields);
          }
        }
        catch (Exception e) {
        }
      }
    }
    return (IRulebookStateInformation)(Object)information;
  }

  /**
   * Collects every field that converts; returns null when none do.
   */
  private static IProcessStateInformation findProcessStateData(ProcessDefinitionPrototype pdp) {
    RecordDefinition.InstanceFields instanceFields = pdp.getRecordDefinition().getInstanceFields();
    ProcessStateInformation information = null;
    List processFields = new ArrayList();
    if (instanceFields != null)
    {
      for (int i = 0; i < instanceFields.getNumberFields(); i++)
      {
        FieldDefinition fieldDefinition = instanceFields.getField(i);
        String fieldName = fieldDefinition.getName();
        try
        {
          ESValue fieldValue = pdp.getProperty(fieldName, fieldName.hashCode());
          IProcessFieldPrimitive field = DebuggerSession.convertES(fieldName, fieldValue);
          if (field != null)
          {
            processFields.add(field);
          }
        }
        catch (Exception e)
        {
        }
      }

    }

    if (processFields.size() != 0)
    {
      information = new ProcessStateInformation(processFields, 2);
    }
    return (IProcessStateInformation)information;
  }

  public void setInterpreter(IEcmascriptInterpreter interpreterToSet) {
    interpreter = interpreterToSet;
  }

  public void updateModificationNumber(Object modifiedObject) {
  }

  public IEcmascriptInterpreter getGtEvaluator() {
    return interpreter;
  }

  /**
   * Detaches this session from the initial definition's modification notifications, if one was
   * recorded.
   */
  private void removeInitialProcessListener() {
    if ((initialProcessDefinition != null) && (initialProcessDefinition instanceof TypeDefinitionPrototype)) {
      TypeDefinitionPrototype tdp = (TypeDefinitionPrototype)initialProcessDefinition;
      tdp.removeModificationListener(this);
    }
  }

  public void logEcmaException(EcmaScriptException ese) {
    ShipsLog.out.asError(ese.toString());
  }

  public boolean allowsDebugging() {
    return (debuggerSession != null);
  }

  public void stopDebuggerThread() {
    try
    {
      debuggerInterface.stopDebuggerThread();
    }
    catch (RemoteException e) {
      ShipsLog.out.asError(e);
    }
  }

  private final FormSet m_forms = new FormSet();
  private transient IMux mux;
  private boolean isBatch;
  private boolean retainFormsOnExit = false;
  private GTSubtype defaultValidationSubtype;
  private boolean aspectsEnabled;
  private int timeZoneOffset;
  private String timeZoneString;

  /**
   * A form is refreshed once before joining the set; refreshForms refreshes every member.
   */
  public void pushForm(IFormInstance reference)
  {
    reference.conditionalRefresh();
    m_forms.add(reference);
  }

  public void popForm(IFormInstance reference)
  {
    m_forms.remove(reference);
  }

  public void refreshForms() {
    Iterator iterator = m_forms.iterator();

    while (iterator.hasNext()) {
      IFormInstance form = (IFormInstance)iterator.next();

      form.conditionalRefresh();
    }
  }

  public FormSet getFormSet() {
    return m_forms;
  }

  /**
   * Must precede the first setSessionData call, which reinit makes, to take effect.
   */
  public void setSpecialLog(ILog specialLog)
  {
    this.specialLog = specialLog;
    haveSetSpecialLog = true;
  }

  public void setAlternativeSessionID(String alternativeSessionID) {
    this.alternativeSessionID = alternativeSessionID;
  }

  /**
   * The event is handled at once and followed by a client update.
   */
  public void postBuiltInEvent(String eventName, Map eventData) {
    IEvent event = createBuiltInEvent(eventName, eventData);
    dealWithEvent(event);
  }

  public void postBuiltInEventSourced(String eventName, Map eventData, IEcmascriptProcess sourceProcess) {
    IEvent event = createBuiltInEvent(eventName, eventData, sourceProcess);
    dealWithEvent(event);
  }

  private void dealWithEvent(IEvent event) {
    handleEvent(event);
    updateClient();
  }

  /**
   * Looks the throwing node up by path. An unknown path is logged and nothing is thrown; otherwise
   * runOnEvent raises the exception from that node.
   */
  public void throwBuiltInException(String nodePath, String exceptionName, String exceptionReason) {
    ShipsLog.out.asDebug("KernelSession.throwBuiltInException - path [" + nodePath + "] exception [" + exceptionName + "] reason [" + exceptionReason + "]");
    ProcessTreeNode throwingNode = processTree.getTreeNode(nodePath);
    if (throwingNode == null) {
      ShipsLog.out.asError("KS:4610 - failed to find process tree node for [" + nodePath + "] will not throw exception [" + exceptionName + "]");
      return;
    }
    ThrowExceptionEvent exceptionEvent = new ThrowExceptionEvent(throwingNode, exceptionName, exceptionReason);
    handleEvent(exceptionEvent);
  }

  /**
   * Finds the subscribed running processes, decodes SOAP strings for enabled remote topics, then
   * handles one event per subscriber in order, with a single client update at the end.
   */
  public void postTopicEvent(String topicPath, String eventPath, Map eventData) {
    ShipsLog.out.asDebug("KS114", eventPath, topicPath, "Looking for processes subscribed to event [{0}] from topic [{1}]");

    Topic typeDef = (Topic)Locator.getInstance().findQualifiedObject(topicPath);
    List subscribedProcesses = getSubscribedActiveProcesses(typeDef, eventPath, eventData);

    ShipsLog.out.asDebug("KS115", new Object[] { Integer.valueOf(subscribedProcesses.size()), eventPath, topicPath }, "{0} subscription(s) found for event [{1}] from topic [{2}]");

    Map remappedEventData = eventData;
    if ((((Object)typeDef instanceof RemoteTopic)) && (SystemProperties.getInstance().getValueAsBoolean("remoteEventTopic.enabled")))
      remappedEventData = getEventDataFromSoap(remappedEventData);
    List eventsToPost = createEventsForTargetProcesses(subscribedProcesses, eventPath, remappedEventData);
    Iterator iter = eventsToPost.iterator();
    while (iter.hasNext()) {
      IEvent event = (IEvent)iter.next();
      handleEvent(event);
    }
    updateClient();
  }

  public Map getEventDataFromSoap(Map<String, Object> eventData)
  {
    // Replaces each String value in place with its deserialized value. A failure is logged and
    // leaves that entry's string unchanged.
    if ((eventData != null) && (eventData.size() > 0)) {
      for (Map.Entry entry : eventData.entrySet()) {
        String keyName = (String)entry.getKey();
        try {
          Object mapValue = entry.getValue();
          if ((mapValue instanceof String)) {
            ObjectSerialiserDeserializer soapParser = new ObjectSerialiserDeserializer(interpreter);
            ESValue value = soapParser.deserializeObject(new ESValue[] { new ESString((String)mapValue) });
            eventData.put(keyName, value);
          }
        }
        catch (EcmaScriptException ese) {
          ShipsLog.out.asError("Exception during fromSOAP : " + ese.getMessage());
        } catch (NoSuchMethodException nsme) {
          ShipsLog.out.asError("Exception during fromSOAP : " + nsme.getMessage());
        }
      }
    }
    return eventData;
  }

  public void postRemoteTopicEvent(String topicPath, String eventPath, Map<String, Object> eventData, String gtTargetSessionId)
  {
    // Ignored without a publisher. Message properties carry topic path, event path, sender id and
    // target id, with "" when the target id is missing. Object values are serialized to strings in
    // the caller's own map before it is sent.
    if (this.publisher == null) {
      ShipsLog.out.asInfo("Remote topics are not available, ignoring post request for event: " + eventPath);
      return;
    }
    try
    {
      Map propertyMap = new HashMap();
      propertyMap.put("GT_REMOTE_TOPIC_PATH", topicPath);
      propertyMap.put("GT_EVENT_PATH", eventPath);
      propertyMap.put("GT_SESSION_ID", this.sessionID);
      String targetSessionID = "";
      if ((gtTargetSessionId != null) && (!gtTargetSessionId.equals("")))
        targetSessionID = gtTargetSessionId;
      propertyMap.put("GT_TARGET_SESSION_ID", targetSessionID);

      for (Map.Entry<String, Object> entry : eventData.entrySet()) {
        Object mapValue = entry.getValue();
        if ((mapValue instanceof ObjectDefinitionPrototype)) {
          ObjectSerialiserDeserializer soapParser = new ObjectSerialiserDeserializer(this.interpreter);
          eventData.put(entry.getKey(), soapParser.serializeObject(new ESValue[] { (ESValue)mapValue }).toString());
        }
      }
      ShipsLog.out.asDebug("KEY", new Object[] { eventPath, topicPath, gtTargetSessionId }, "Sending remote event [{0}] to session [{2}] for topic [{1}]");

      this.publisher.sendMessage((HashMap)eventData, propertyMap);
    }
    catch (JMSException e) {
      ShipsLog.out.asError("Error occured while publishing Remote Event Topic , error message " + e.getMessage());
    }
    catch (EcmaScriptException ese) {
      ShipsLog.out.asError("Exception during toSOAP : " + ese.getMessage());
    }
    catch (NoSuchMethodException nsme) {
      ShipsLog.out.asError("Exception during toSOAP : " + nsme.getMessage());
    }
    catch (Exception e) {
      ShipsLog.out.asError(e);
    }
  }

  /**
   * The event's scope key comes from its prototype or its topicscope entry; an event with neither
   * is accepted. A process without a scope rejects scoped events. Otherwise any scope the resolver
   * relates to the process must have the same key.
   */
  boolean isEventWithinProcessTopicScope(ProcessTreeNode treeNode, String eventPath, Map eventData)
  {
    String eventTopicScopeKey = null;

    EventDefinitionPrototype eventProto = (EventDefinitionPrototype)eventData.get("eventProto");

    if (eventProto != null) {
      TopicScopePrototype eventTopicScopeProto = eventProto.getTopicScopePrototype();
      eventTopicScopeKey = eventTopicScopeProto.getTopicScopeRuntime().getTopicScopeKey();
    }
    else {
      if (!eventData.containsKey(EventDefinitionPrototype.topicscope)) {
        if (KernelProperties.verboseSessionLogging) {
          ShipsLog.out.asDebug("KS000", eventPath, "Event {0} does not carry an associated Topic Scope");
        }
        return true;
      }

      TopicScopePrototype eventTopicScopeProto = (TopicScopePrototype)eventData.get(EventDefinitionPrototype.topicscope);
      eventTopicScopeKey = eventTopicScopeProto.getTopicScopeRuntime().getTopicScopeKey();
    }

    TopicScopePrototype processTopicScopePrototype = treeNode.getCurrentProcessPrototype().getTopicScopePrototype();

    if (processTopicScopePrototype == null) {
      return false;
    }

    List processTopicScopePrototypes = this.topicScopeResolver.getTopicScopes(new TopicScopeResolverKey(processTopicScopePrototype));

    for (int i = 0; i < processTopicScopePrototypes.size(); i++) {
      processTopicScopePrototype = (TopicScopePrototype)processTopicScopePrototypes.get(i);

      String processTopicScopeKey = processTopicScopePrototype.getTopicScopeRuntime().getTopicScopeKey();

      if (processTopicScopeKey.equals(eventTopicScopeKey)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Globally scoped topics reach every node; others need a scope match.
   */
  boolean shouldPublishTopicEvent(Topic topicDefinition, ProcessTreeNode treeNode, String eventPath, Map eventData)
  {
    return (isGlobalBroadcast(topicDefinition)) || (isEventWithinProcessTopicScope(treeNode, eventPath, eventData));
  }

  private static boolean isGlobalBroadcast(Topic topicDefinition)
  {
    return topicDefinition.getGlobalScope();
  }

	/**
	 * Climbs from each running node to the root, skipping the rest of a branch once it reaches a
	 * node already seen. A scope mismatch stops climbing that branch. For example, two leaves
	 * sharing parent P: the first climbs leaf, P and root; the second stops at P.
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

				if (TopicSubscriptionVerifier.getInstance().isSubscribedToTopic(node, topicDefinition.getLogicalUrl(), eventPath)){
					subscribedProcesses.add(node);
				}
			}
		}
		// the topic scope is not passed on in the event data
		if (eventData.containsKey(EventDefinitionPrototype.topicscope)) {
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
		// One event per target node; an unknown event path puts null entries in the list.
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
		// Runs a process by posting the built-in RunProcessEvent that carries its URL.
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
		// Logs and returns null for a missing path or a type that is not an event.
		TypeDefinition typeDef = Locator.getInstance().findQualifiedTypeDefinition(eventPath);
		if (typeDef == null) {
			ShipsLog.out.asError("Could not find event at path " + eventPath);
			return null;
		}

		if (!(typeDef instanceof EventDefinition)) {
			ShipsLog.out.asError("Type definition at path " + eventPath + " is not an event");
			return null;
		}
		return (EventDefinition) typeDef;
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
		// Built-in events are sourced from the top process.
		return createBuiltInEvent(eventName, eventData, getTopProcess());
	}

	protected IEvent createBuiltInEvent(String eventName, Map eventData, IEcmascriptProcess sourceProcess) {
		EventDefinition eventDef = null;

		// A name without a dot is looked up in the events package; a dotted name such as
		// pkg.someEvent goes through the internal-object lookup.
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
	 * Instantiates the event through the interpreter, copies the fields, and uses the process as
	 * both owner and source; a creation failure is logged and gives null.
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
		// The source node is recorded as well as its process, so node-level routing can use it.
		IEcmascriptProcess sourceProcess = sourceProcessNode.getCurrentProcessPrototype();

		IEvent event = createEvent(eventDef, eventData, sourceProcess);
		if (event != null && (event instanceof EventDefinitionPrototype)) {
			((EventDefinitionPrototype) event).setProcessNode(sourceProcessNode);
		}

		return event;
	}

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
		// The old value is read before locking, and reads "" for a new name.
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
		// The old password must equal the current one. A store result of 1 updates the stored
		// password; a mismatch returns 12, and any exception returns 0.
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
		// Created on first use from kernel.defaultDataZone. An empty property leaves it null, so
		// the lookup is repeated on each call.
		if (dataZonePrototype == null) {
			// always default to default dataZone if we do not have one set
			setDefaultDataZonePrototype();
		}
		return dataZonePrototype;
	}

	private void setDefaultDataZonePrototype() {
		// Failures to locate or instantiate the zone are logged and leave the prototype unset.
		String singleDataZone = SystemProperties.getValue("kernel.defaultDataZone"); //$NON-NLS-1$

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
		// Lists frames from top to bottom; for example, with 3 frames the order is 2, 1, 0.
		int stackSize = getStackSize();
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

	/**
	 * Without a stored session log, a throwaway NullLog at threshold "Unknown" is returned, so
	 * setting a level on it has no lasting effect.
	 */
	private ILog getSessionLog() {
		SessionData sessionData = getSessionData();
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

	@Override
	public void retainFormsOnExit() {
		retainFormsOnExit = true;
	}

	@Override
	public boolean shouldRetainFormsOnExit() {
		return retainFormsOnExit;
	}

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

	@Override
	public int getModificationNumber() {
		return interpreter == null ? 0  : interpreter.getModificationNumber();
	}

	@Override
	public void setTestProcessList(List<String> processList) {
		testProcessList.addAll(processList);
	}

	@Override
	public List<String> getTestProcessList() {
		return testProcessList;
	}

	@Override
	public boolean reActivateAsyncProcess(String initialProcess, Map<String, ESValue> fields) {
		// The decoded arguments keep the incoming key order; any failure is logged and gives
		// false.
		try {
			if (!setInitialProcess(initialProcess)) {
				return false;
			}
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
		// Decodes wrapper values through ESValueDecoderWrapper using this session's evaluator.
		return ESValueDecoderWrapper.getESValue(field, getGtEvaluator());
	}

	@Override
	public void setDefaultValidationSubtype(GTSubtype subtype) {
		defaultValidationSubtype = subtype;
	}

	@Override
	public GTSubtype getDefaultValidationSubtype() {
		return defaultValidationSubtype;
	}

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
		// The aspect manager's cache is cleared in both directions; disabling also empties this
		// session's cache.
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

	static {
		// Installs the evaluator accessor once, when the class is loaded.
		EvaluatorAccess.setAccessor(new SessionDataEvaluatorAccess());
	}

	private void readObject(ObjectInputStream in)
		 throws IOException, ClassNotFoundException {
		 // Only the aspect cache is rebuilt here. The other transient fields stay null; the
		 // security store is rebuilt lazily, while the session context and mux must be set again
		 // by callers.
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

		// Joins package and procedure name with a dot to form the cache key.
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

		// A cache hit returns immediately. Procedures without aspects are not cached, so they are
		// queried each time. The ReferenceMap can drop entries, which are then fetched again.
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
		// Any aspect change clears the whole cache, so the next lookup re-reads the aspect
		// manager.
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
		// Configures the interpreter, then stores the offset in whole minutes, truncated. For
		// example, an offset of 19800000 ms gives 330.
		setTimeZoneString(timeZoneID);
		ShipsLog.out.asInfo("TimeZone set to " + timeZoneID + " JVM Default " + TimeZone.getDefault().getID());

		IEcmascriptInterpreter gtEvaluator = getGtEvaluator();
		gtEvaluator.setTimeZone(timeZoneID);

		// offset in minutes
		timeZoneOffset = gtEvaluator.getEvaluator().getDefaultTimeZone().getOffset(System.currentTimeMillis()) / 60000;
	}

	@Override
	public void setTimeZoneOffset(int timeZoneOffset) {
		// Converts a minute offset into a zone id and applies it through setTimeZone.
		setTimeZone(DateUtil.asTimeZoneID(timeZoneOffset));
	}

	/**
	 * Whether search results debugging is on.
	 */
	@Override
	public boolean isSearchResultsDebugOn() {
		return searchDebugging;
	}

	@Override
	public void setSearchResultsDebug(boolean value) {
		this.searchDebugging = value;
	}

}
