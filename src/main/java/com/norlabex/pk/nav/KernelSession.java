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

public class KernelSession implements IKernelSession, Serializable, ModificationListener, IAspectManagerListener
{
    private final IKernelStack stack;
	private final Map namedValues = new HashMap();

	/**
	 * Keep this fixed so serialized sessions stay readable. Changing the serialized fields needs
	 * care for the same reason.
	 */
	private static final long serialVersionUID = 1674175178514148533L;

	public static final String REMOTE_EVENT_TOPIC_ENABLED = "remoteEventTopic.enabled";

	/**
	 * This is transient, so it is null after deserialization. setSessionContext must be called
	 * again before any transaction method, or those methods throw NullPointerException.
	 */
	private transient SessionContext sessionContext = null;

	private IDebuggerInterface debuggerInterface;
	private IBrokerInterface brokerInterface;
	private IMessengerInterface messengerInterface;
	private IRouterInterface routerInterface;
	private IPBXInterface pbxInterface;
	private IV6ServerInterface v6serverInterface;
	private ITelephonyChannelProviderInterface telephonyChannelProviderInterface;
	private Map workflowChannelProviderInterfaces;
	private IV6ServerRequestHandler v6serverRequestHandler;
	private long statelessSessionBrokerTimeout = 0;

	private IMetricProvider metricProvider;
	private boolean metricLoggingEnabledAndInstantiated = false;

	private SessionData sessionData = null;

	private HotUpdateSession hotUpdateSession;

	private final BinaryResourceCache m_binaryResourceCache;

	private ITextChatChannelProviderInterface textChatChannelProviderInterface;
	private InteractionManagerInterface interactionManager;

	private GTDataZonePrototype dataZonePrototype;

	public static final int LA_CHILD_LEVEL = 1;
	public static final int LA_SIBLING_LEVEL = 2;

	private boolean haveSetSpecialLog = false;
	private ILog specialLog = null;

	private IEcmascriptProcess initialProcessDefinition;
	private static final String securityViolation = "SecurityViolation";
	/**
	 * Computed once from the constant string, so it always equals securityViolation.hashCode().
	 */
	private static final int securityViolationHash = securityViolation.hashCode();

	public KernelSession()
	{
		// createEventQueue is overridable and is called from the constructor, so an override runs
		// before the subclass's own fields are initialised.
		eventQueue = createEventQueue();
		tempQueue = createEventQueue();
		stack = new KernelStack();
		m_binaryResourceCache = new BinaryResourceCache();

        disabledGrammarRulesManager = new DisabledGrammarRulesManager();

        topicScopeResolver = new TopicScopeResolver(this);

        setAspectsEnabled(
                        SystemProperties.getInstance().getValueAsBoolean("Kernel.aspects.enabled"));

        setSearchResultsDebug(SystemProperties.getInstance() .getValueAsBoolean("Kernel.searchlogging.logsearchresultdetails"));

        AspectManager.defaultAspectManager.addListener(this);

        // This runs last so the default SynchronousProcessing state is built from a session whose
        // other constructor state is already set.
        setDefaultProcessingTypeState();
	}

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
	 * SessionData is built once per session and then only rebound on later calls. Later changes to
	 * the IDs, username, runtime params, interpreter or log are not picked up.
	 */
	private void setSessionData()
	{
		if (sessionData != null)
		{
			SessionData.setSessionData(sessionData);
			return;
		}
		sessionData = new SessionData();

		sessionData.setProperty("##INTERNAL_PROPERTY##ID", sessionID);
		sessionData.setProperty("##INTERNAL_PROPERTY##ALTERNATIVE_SESSION_ID", alternativeSessionID);
		
		sessionData.setProperty("##INTERNAL_PROPERTY##USERNAME", username);

		sessionData.setProperties(clientRuntimeParams);
		
		// The interpreter must be set before the first call, because it is stored as the session's
		// evaluator.
		assert interpreter != null;
		sessionData.setProperty(SessionData.EVALUATOR, interpreter);
		
		ILog sessionLog;
		// A special log is used exactly as given. Only the default per-session log is wrapped for
		// the debugger.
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

		// The VXML log is only created when vxml.log.allowlogging is true. Otherwise that property
		// is absent from the session data.
		if (SystemProperties.getInstance().getValueAsBoolean("vxml.log.allowlogging"))
		{
			ILog vxmlLog = VxmlLog.createVxmlLog(sessionID);
			sessionData.setProperty("##INTERNAL_PROPERTY##VXML_LOG", vxmlLog);
		}
		ShipsLog.kernel.asInfo("New session data created. " + sessionData.toString());
		SessionData.setSessionData(sessionData);

	}

	/**
	 * {@inheritDoc}
	 * @see com.norlabex.pk.ecmas.common.IKernelSession#beginTransaction(com.norlabex.pk.ecmas.common.IEcmascriptProcess)
	 */
	@Override
    public void beginTransaction(IEcmascriptProcess process)
	{
		ShipsLog.out.asTrace("KEY", "About to begin JTA transaction");
		try
		{
			if (sessionContext.getUserTransaction() != null)
			{
				// When a transaction is already active, nothing is begun and no owner is recorded.
				// A later commit from this process is then ignored.
				if (sessionContext.getUserTransaction().getStatus() == Status.STATUS_NO_TRANSACTION)
				{
					sessionContext.getUserTransaction().begin();
					// The owner is recorded only after begin() returns. If begin() throws, the
					// rollback in the catch blocks finds no owner and just logs.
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
		// Only the process recorded by beginTransaction may commit, compared by identity. Any
		// other process, including null, is logged and ignored, so the transaction stays open.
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
			handleCommitFailure(process.getProcessDefinitionAddress(), e);
		} finally
		{
			this.transactionDemarcationDefiner = null;
		}
	}

	/**
	 * Rolls back only while a transaction is still active, then always throws a script-level
	 * TransactionCommitException wrapping the cause. The commit caller therefore never returns
	 * normally after a failure.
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
			// This runs inside the catch, before the finally block, so
			// transactionDemarcationDefiner is still set when the handler reads its address.
			handleRollbackFailure(e);
		}
		finally
		{
			this.transactionDemarcationDefiner = null;
		}
	}

	/**
	 * A failed rollback is only thrown as TransactionRollbackException while a transaction is
	 * still active. Otherwise it is logged and swallowed.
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
		// The result is true unless a user transaction exists and reports STATUS_NO_TRANSACTION. A
		// null user transaction or a SystemException therefore counts as "in a transaction".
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
		// A missing user transaction or a SystemException both report STATUS_NO_TRANSACTION.
		// Callers cannot tell these cases apart from a real idle state.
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
		// Unlike sendDebuggerNotification, this needs a debugger interface to be set. It also
		// needs debuggerSession to be set so the command can be processed.
		IDebuggerCommand debuggerEvent = debuggerInterface.getNextDebuggerEvent();

		ShipsLog.out.asDebug("Session ID: " + sessionID + " debugger Interface: " + debuggerInterface);

		IDebuggerCommandReply debuggerEventResponse = debuggerEvent.processDebugRequest(debuggerSession);

		debuggerInterface.debuggerEventProcessed(debuggerEvent, debuggerEventResponse);
	}

	public void sendDebuggerNotification(EventSet notification)
	{
		try
		{
			// Without a debugger this is a no-op. Remote failures are logged and not passed to the
			// caller.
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
		// With no current handler, the caller gets an error response instead of an exception.
		if (v6serverRequestHandler == null)
		{
			ShipsLog.out.asError("KS007",
					"V6 Server Request could not be processed because there is no current V7 Classic Process");
			return new V6ServerResponse("V6 Server Request could not be processed because there is no current V7 Classic Process");
		}

		processor.process(v6serverRequestHandler);

		return new V6ServerResponse();
	}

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

	@Override
    public void requestExit()
	{
		// This only sets a flag and does not stop processing by itself.
		exitRequested = true;
	}

	/**
	 * @return the broker session's oid, or -1 when there is no broker session
	 */
	@Override
    public int getOid()
	{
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
		// Post-increment returns the current value. After 2^32 calls the counter wraps and numbers
		// repeat. This method is not synchronized.
		return nextUniqueSessionNumber++;
	}

	@Override
    public void setBreakOnStart(boolean breakInitial)
	{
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
		// The result is null when the branching node is not a ProcessState.
		if (processTree.branchingNode() instanceof ProcessState)
		{
			return ((ProcessState) processTree.branchingNode()).getProcessNamesOnStack();
		}
		return null;
	}

	/**
	 * This returns the same list as getProcessStack.
	 */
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
		// The initial tree node must be a ChildReference, or this throws ClassCastException.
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
		// Values are returned through toString(). A missing key and a null value both give null.
		// The map must have been set first.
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

	protected ProcessTree processTree;

	// at start up the location is an InitialLocation
	private Location currentLocation = new InitialLocation();

	private final EventQueue eventQueue;
	private final EventQueue tempQueue;

	private boolean exitRequested = false;

	private ESValue[] noArgs;

	private Map clientRuntimeParams;

	public BusinessProcess businessProcess;

	private boolean sessionExited = false;

	/**
	 * This is transient, like sessionContext, so it is null after deserialization until it is set
	 * again.
	 */
	private transient ISecurityStore securityStore;

	private String sessionID = null;

	private boolean recovering;

	private String jsonDistributedSessionValues;

	private TestResults testResultsObject;

	private ISoapMessageResponse soapResponseObject;

	private ESValue[] finalResultValues;

	private Result[] finalResults;

	private String resultError;

	private String username;

	protected String password;

	private String authorisationUsername;

	private boolean breakInitial;

    private final TopicScopeResolver topicScopeResolver;

	private String alternativeSessionID;

	private int eventCacheSize = 3;

	private int lastDisplayMessageGroupId = 0;

	/**
	 * Counting starts at Integer.MIN_VALUE so all 2^32 int values are used before any repeat. The
	 * first call returns -2147483648, the next -2147483647.
	 */
	private int nextUniqueSessionNumber = Integer.MIN_VALUE;

	private IProcessEngineValues initialParameters;

	public static final String DRE_INITIAL_PROCESS = "Resources.DialogueResources.DRE.Main";

	private DisabledGrammarRulesManager disabledGrammarRulesManager;

	private CoverageMap coverageMap;

	private boolean searchDebugging;

    private ProcessingTypeState state;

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

	static final String KERNEL_DEFAULT_DATA_ZONE = "kernel.defaultDataZone";

	private DebuggerSession debuggerSession = null;

	public IEcmascriptInterpreter interpreter;

	private IEcmascriptProcess transactionDemarcationDefiner;

	private IDiallerChannelProviderInterface diallerChannelProviderInterface;

}
