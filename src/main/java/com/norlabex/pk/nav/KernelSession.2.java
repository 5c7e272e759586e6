package com.norlabex.pk.nav;

import FESI.Data.ESNull;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.api.broker.implementationChooser.GtBrokerSessionChoiceWrapper;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.ChildProcess;
import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.GTCacheManager;
import com.norlabex.common.bpd.base.KernelDeploymentDescriptor;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Parameter;
import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.bpd.base.ProcessDefinitionReference;
import com.norlabex.common.bpd.base.Result;
import com.norlabex.common.bpd.base.SOAPProcess;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.broker.BrokerConnectionDetails;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.metrics.IMetricProvider;
import com.norlabex.common.metrics.MetricProviderException;
import com.norlabex.common.metrics.MetricRuntimeUtilities;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.SecurityStoreFactory;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.InteractionManagerInterface;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiserFactory;
import com.norlabex.j2ee.comms.mux.jms.JMSTopicPublisher;
import com.norlabex.pk.comms.BrokerSession;
import com.norlabex.pk.comms.HotUpdateSession;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.common.ISoapEvent;
import com.norlabex.pk.ecmas.extensions.GTDataZonePrototype;
import com.norlabex.pk.ecmas.extensions.GTLogPrototype;
import com.norlabex.pk.ecmas.extensions.GTSessionDataPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.ModificationListener;
import com.norlabex.pk.ecmas.extensions.cache.GTCacheManagerObject;
import com.norlabex.pk.ecmas.extensions.soap.SoapProcessPrototype;
import com.norlabex.pk.jdbc.JdbcConnectionManager;
import com.norlabex.pk.jdbc.UnitTestProcessJdbcConnectionManager;
import com.norlabex.pk.kdi.stack.IKernelStack;
import com.norlabex.systemProperties.SystemProperties;
import com.soltedex.aspects.AspectManager;
import com.soltedex.aspects.IAspectManagerListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.ejb.SessionContext;
import javax.jms.JMSException;

import org.apache.commons.collections.ReferenceMap;

/**
 * Kernel session state for one user: the ECMAScript interpreter, process tree, release pin, broker
 * and JMS connections and caches. The security store, JMS publisher and aspects cache are
 * transient, so they are not carried through serialisation.
 */
public class KernelSession implements IKernelSession, Serializable, ModificationListener, IAspectManagerListener {

	/**
	 * Session ID.
	 */
	private String sessionID = null;

	/**
	 * User credentials - username
	 */
	private String username;

	/**
	 * User credentials - password
	 */
	protected String password;
	
	
	/**
	 * Reference to the Ships BusinessProcess
	 */
	public BusinessProcess businessProcess;

	/**
	 * Security store
	 */
	private transient ISecurityStore securityStore;

	/**
	 * SessionData for this session
	 */
	private SessionData sessionData = null;

	/**
	 * Whether this session is being recovered.
	 */
	private boolean recovering;

	/**
	 * Hot update session, created when hot updates are allowed.
	 */
	private HotUpdateSession hotUpdateSession;
	
	private long statelessSessionBrokerTimeout = 0;
	private  IMetricProvider metricProvider;
	private boolean metricLoggingEnabledAndInstantiated = false;
	
	
	/** 
	 * InteractionManager proxy
	 */	
	private InteractionManagerInterface interactionManager;
	
	/**
	 * Messages cached against a 'form'
	 */	
	private EventCache cachedEvents;
	
	/**
	 * Tree of processes to use to find 'forms' in look ahead
	 */
	protected ProcessTree processTree;

	/**
	 * Data zone prototype
	 */	
	private GTDataZonePrototype dataZonePrototype;

	/**
	 * ECMAScript interpereter for process execution
	 */
	public IEcmascriptInterpreter interpreter;

	private IEcmascriptProcess initialProcessDefinition;

	private IBrokerSession brokerSession;

	/**
	 * Empty argument list
	 */
	private ESValue[] noArgs;

	/**
	 * Name of the user as used by the frontend for authorisation.
	 */
	private String authorisationUsername;

	/**
	 * Size of forms event cache
	 */	
	private int eventCacheSize = 3;
	
	/**
	 * Id of the last displayed message group
	 */
	private int lastDisplayMessageGroupId = 0;

	/**
	 * Coverage Map.
	 */
	private CoverageMap coverageMap;

	private TestResults testResultsObject;

	private ISoapMessageResponse soapResponseObject;

	private ESValue[] finalResultValues;

	private Result[] finalResults;

	private String resultError;

	private ISoapEvent pendingSoapEvent = null;

	private ChildReference pendingSoapProcess = null;

	private final IKernelStack stack;

	private LookAheadFormFinder finder;

	private transient JMSTopicPublisher publisher;

	private GTSessionDataPrototype distributableSessionData;
	
	private transient ReferenceMap aspectsCache = new ReferenceMap();

	private String jsonDistributedSessionValues;
	
	private final List<String> testProcessList = new ArrayList<String>();
	
	
	/**
	 * Lazily creates the security store, from the KDD security provider when one is configured,
	 * otherwise from the default system properties.
	 */
	@Override
	public ISecurityStore getSecurityStore() {
		// Created lazily on first use. If the factory returns null, the field stays null and
		// creation is retried on the next call. This also rebuilds the store after
		// deserialisation, since the field is transient.
		if (securityStore == null) {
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
		// If the process cannot be resolved, parameters and arguments are left untouched.
		if (!setInitialProcess(initialProcess)) {
			return false;
		}

		setInitialParameters(initialParameters);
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
		// The result of setInitialProcess is not checked here. Failures in reActivate are logged,
		// not rethrown.
		setInitialProcess(initialProcess);
		try {
			reActivate();
		} catch (Exception e) {
			ShipsLog.out.asFatal("KS300", "Could not initialize process stack");
			ShipsLog.out.asFatal(e);
		}
	}

	public boolean setInitialProcess(final String initialProcess) {
		KernelDeploymentDescriptor kernelDeploymentDescriptor = businessProcess.getKernelDeploymentDescriptor();
		
		if(kernelDeploymentDescriptor == null) {				
			throw new GTXException("Failed to load the Kernel Deployment Descriptor", null);
		}

		// The process tree and the look-ahead finder are replaced on every call, before the
		// process name is resolved. They are replaced even when resolution then fails.
		createProcessTree(kernelDeploymentDescriptor);
		
		// Set the initial process.
		String processToUse = initialProcess;
		// A null name means the KDD's initial process is used.
		if(processToUse == null) {
			processToUse = kernelDeploymentDescriptor.getInitialProcessName();
			ShipsLog.out.asInfo("KS", processToUse, "Using initial process specified in the KDD {0}");
		}
		
		Object located = Locator.getInstance().findQualifiedObject(processToUse);
		
		if(located == null) {
			ShipsLog.out.asError("KS", processToUse, "Failed to find the initial process [{0}]");
			return false;
		}
		
		// A name that resolves to something other than a ProcessDefinition is rejected without
		// changing the session's initial process.
		if(! (located instanceof ProcessDefinition)) {
			ShipsLog.out.asError("KS", processToUse, "Attempting to use a non process type as the initial process [{0}]");
			return false;
		}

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
		this.username = username;
		this.password = password;
		this.authorisationUsername = username;	
		setSessionContext(sessionContext);
		// Session data must exist before setRelease, which may read the release from a session
		// property.
		setSessionData();
		setRelease(release);
		// Bootstrap runs on every reinit. The businessProcess field is assigned only when it is
		// still null.
		BusinessProcess.getBusinessProcess().bootstrap();
		
        if (this.businessProcess == null) {
            this.businessProcess = BusinessProcess.getBusinessProcess();
        }
        final boolean coverageEnabled = SystemProperties.getInstance().getValueAsBoolean("profiling.coverage.enabled");
        if (coverageEnabled) {
			coverageMap = new CoverageMap();
		}
        
        // Each reinit starts with an empty kernel stack.
        stack.reset();
	}

	private void setRelease(final String release) {
		// The explicit argument wins over the session property. Either way, the chosen name pins
		// the session and is written back to the session data.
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
		if (sessionData != null) {
			sessionData.setProperty("##INTERNAL_PROPERTY##RELEASE", releaseName);
		}
	}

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
		statelessSessionBrokerTimeout = SystemProperties.getInstance().getValueAsLong("Kernel.stateless.broker.asyncTimeout");

		final JdbcConnectionManager jdbcConnectionManager = createJdbcConnectionManager(initVals);
		interpreter = new GtEvaluator(jdbcConnectionManager, this);
		setClientRuntimeParams(initVals.clientRuntimeParams);
		// The session ID must be set before reinit, because setRelease pins the release by session
		// ID. createBrokerConnection also passes the ID to the BrokerSession.
		setSessionID(sessionID);
		reinit(initVals.username, initVals.password, sessionContext, release);

		// Recovered values are only stored here. They are applied later, in reActivate, once the
		// initial process tree is seeded.
		recovering = (initVals.jsonDistributedSessionValues != null);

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
		
		final boolean allowsDebugging = SystemProperties.getInstance().getValueAsBoolean("session.debugging.enabled");
		setAllowsDebugging(allowsDebugging);
		noArgs = new ESValue[0];
		// Read after reinit, which sets businessProcess if it was still null.
		final KernelDeploymentDescriptor deploymentDescriptor = businessProcess.getKernelDeploymentDescriptor();

		// Try and create a broker session -- not necessary for engine stand-alone operation and so we don't allow the operation to fail            
        createBrokerConnection();
       
        // The publisher is created only when both the system property and the init flag allow it.
        // Any failure in initialise leaves it null, which is then logged below.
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
        // The KDD size is used only when it is positive. A missing descriptor or a value of 0
        // keeps the default of 3, while a KDD value of 5 gives a cache of 5.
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
		// Only the presence of the key counts; its value is ignored.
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
		// The unit test manager needs both the test key and the full-transactions property.
		// Otherwise the standard manager is used.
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
		if (brokerConnectionsDetails != null) {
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
		
		boolean settingsNotDefined = (brokerHost == null || portName == null || className == null);
		
		// Short-circuit order matters: the equals calls run only when all three values are
		// non-null. An empty host, an empty port and class name "GT_KERNEL" together count as
		// unconfigured, so no BrokerSession is created.
		if (settingsNotDefined || (brokerHost.equals("") && portName.equals("") && className.equals("GT_KERNEL"))) {
			// With the default values no BrokerSession is created
			return null;
		}
		
		return new BrokerConnectionDetails(brokerHost, portName, className);
	} 
	
	private void initialiseMetricProvider(String sessionID) {
		if(MetricRuntimeUtilities.allowMetricLogging("KernelMetricProvider")) {
			try {
				MetricRuntimeUtilities.loadMDD();
				if(MetricRuntimeUtilities.isLoaded()) {
					
					this.metricProvider = MetricRuntimeUtilities.getKernelMetricProvider();
					
					// Dashboard updates skip the session-begin metric, but metric logging is still
					// marked as enabled.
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
		// A dashboard update is a SOAP initial process whose address contains "Dashboard".
		return initialProcess instanceof SoapProcessPrototype && initialProcess.getProcessDefinitionAddress().indexOf("Dashboard") >= 0;
	}

	/**
	 * Reset the session.
	 */
	@Override
	public void reset() {
		
		// The order is: stop listening for the initial process, reset the interpreter, then clear
		// the session state.
		removeInitialProcessListener();

		interpreter.doReset();
		cleanup();
	}

	/**
	 * Clean the Session of all data so that it can be used again.
	 */
	@Override
	public void cleanup() {
		// Coverage is dumped once and dropped. A new map is created only by a later reinit with
		// coverage enabled.
		if (coverageMap != null) {
			coverageMap.dump();
			coverageMap = null;
		}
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
            // The publisher is dropped even if tear-down failed, so a later cleanup does not tear
            // it down again.
            publisher = null;
        }

		final Set<GTLogPrototype> applicationLogs = (Set<GTLogPrototype>) SessionData.getSessionDataProperty("##INTERNAL_PROPERTY##APPLICATION_LOGS");
		GTLogPrototype.releaseApplicationLogs(applicationLogs);
		// Invalidate the session caches held by the cache manager.
		final GTCacheManagerObject cacheManager = (GTCacheManagerObject) this.interpreter.lookupGlobal(GTCacheManager.getESClassname(),
				GTCacheManager.getESClassname().hashCode());
		cacheManager.invalidateSessionCaches();
		
		dataZonePrototype = null;
		
		testProcessList.clear();
		AspectManager.defaultAspectManager.removeListener(this);
		
		// The map is cleared while holding the map's own monitor.
		synchronized(aspectsCache) {
			aspectsCache.clear();
		}		
	}
	
	public ESValue[] getNoArgs() {
		return noArgs;
	}
	
	protected void reActivate() throws EcmaScriptException {

		if (businessProcess != null) {
			ProcessDefinition initialProcess = businessProcess.getInitialProcess(sessionID);

			if (initialProcess != null) {
				// Seeding happens only once per tree. A second reActivate on an active or already
				// seeded tree does nothing, including the metric and recovery steps below.
				if ((processTree.active() == false) && (processTree.getInitialTreeNode() == null)) {
					ProcessDefinitionReference pdr = new ProcessDefinitionReference();
					pdr.setName(initialProcess.getName());
					pdr.setObject(initialProcess);
					
					ChildProcess cp = new ChildProcess();
					cp.setName(initialProcess.getName());
					cp.setProcessDefinition(pdr);
					cp.setTransitions(new Transition[0]);
					
					// A SOAP process always waits on its parent
					boolean waitOnParent = businessProcess.getKernelDeploymentDescriptor().getWaitOnParent();
					// This overrides the KDD setting. A SOAP initial process waits on its parent
					// even when the KDD says otherwise.
					if (initialProcess instanceof SOAPProcess){
						waitOnParent = true;
					}						
					cp.setWaitOnParent( waitOnParent);

					// Seed a child reference
					ChildReference cr = new ChildReference(cp, null, interpreter);

					processTree.setInitialTreeNode(cr);
					// Runs only after the initial tree node is set. Restoring recovered session
					// data comes last.
					initialiseMetricProvider(sessionID);
					initialiseIfRecovering();
				}
			}
		}
	}

	public void initialiseIfRecovering() throws EcmaScriptException {
		
		// The JSON is kept only when init saw recovered values, so fresh sessions skip this.
		if (jsonDistributedSessionValues != null) {
			distributableSessionData.fromJson(jsonDistributedSessionValues);
		}
		
	}
	

	private ESValue[] createESValuesForInitialParameters(IProcessEngineValues initialParameters) {
		// setInitialProcess must have succeeded for this session first, or initialProcess is null.
		ProcessDefinition initialProcess = businessProcess.getInitialProcess(sessionID);
		// The result has one slot per declared parameter, in declaration order, not in the order
		// the names arrive. For parameters [a, b, c] and names [c, a], slot 2 gets value 0, slot 0
		// gets value 1, and slot 1 stays a Java null rather than ESNull.
		ESValue[] esValues = new ESValue[0];
		Parameter[] parameters = initialProcess.getParameters();
		
		// When no values are given or the process declares no parameters, an empty array is
		// returned.
		if (initialParameters != null && parameters != null && parameters.length > 0) {
			esValues = new ESValue[parameters.length];
			String[] names = initialParameters.getNames();
			
			for (int i = 0; i < names.length; i++) {
				String parameterName = names[i];
				int parameterIndex = getParameterIndex(parameters, parameterName);
				Parameter parameter = null;
				
				if (parameterIndex < 0) {
					ShipsLog.out.asWarning("KEY", "Unspecified parameter ["+parameterName+"] ignored.");
				}
				else {
					parameter = parameters[parameterIndex];
					int fieldIndex = parameter.getIndex();
					FieldDefinition fieldDefinition = initialProcess.getInstanceFields().getField(fieldIndex);
					try {
						// The value is fetched by position i in the supplied names. A conversion
						// failure is logged and leaves that slot null, so the other parameters are
						// still passed.
						ESValue value = initialParameters.getValue(i, fieldDefinition);
						if (value == null) {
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

}
