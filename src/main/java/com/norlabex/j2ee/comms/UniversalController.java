/*
 * Runs one client session. The constructor obtains a licence from the handler and fixes a session
 * ID. initialise then creates the process engine bean and starts a dedicated thread whose run
 * method attaches controllers, remote interfaces, event queues and optional JMS to that bean and
 * initialises it. initialise waits on threadCreationLock until run signals, and treats anything
 * run put in exceptions as a failure. After setup the same thread stays in eventProcessingLoop: it
 * sleeps on the processing monitor until eventReceived flags work, then drains the debugger,
 * client and standard queues that the handle* methods post into. cleanUp sets exitTime, wakes the
 * loop, unexports each remote interface, removes the bean and releases the licence.
 */
package com.norlabex.j2ee.comms;

import FESI.Extensions.BasicIO;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.broker.JNIBrokerLink;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.LAYOUT_MANAGER_Transportable;
import com.norlabex.common.client.grasp.SNAP_ERROR_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.TransportableFactory;
import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.ConnectedClient;
import com.norlabex.common.comms.IBrokerController;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.ICobrowseController;
import com.norlabex.common.comms.IDebugChannelWriter;
import com.norlabex.common.comms.IDebuggerController;
import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.comms.IJNIBrokerInterface;
import com.norlabex.common.comms.IMessengerInterface;
import com.norlabex.common.comms.IPBXController;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.IRemoteGraspSource;
import com.norlabex.common.comms.IRemoteInterface;
import com.norlabex.common.comms.IRouterInterface;
import com.norlabex.common.comms.IServerPushController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.UniversalControllerRegistry;
import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.ICobrowseEvent;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.comms.testSuite.ITestCallback;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.comms.v6server.IV6ServerController;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.MethodInvokerWithTimeout;
import com.norlabex.common.util.logging.BaseLog;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.common.util.logging.vxml.VxmlLog;
import com.norlabex.debug.command.InterruptCommand;
import com.norlabex.interactionManager.DiallerChannelProvider;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.IRemoteDiallerChannelProviderInterface;
import com.norlabex.interactionManager.IRemoteTelephonyChannelProviderInterface;
import com.norlabex.interactionManager.IRemoteTextChatChannelProviderInterface;
import com.norlabex.interactionManager.IRemoteWorkflowChannelProviderInterface;
import com.norlabex.interactionManager.ITelephonyChannelProviderInterface;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.interactionManager.ServletChannelProviderRegistry;
import com.norlabex.interactionManager.TelephonyChannelProvider;
import com.norlabex.interactionManager.TextChatChannelProvider;
import com.norlabex.j2ee.comms.asyncManager.AsynchronousManager;
import com.norlabex.j2ee.comms.asyncManager.AsynchronousManagerImpl;
import com.norlabex.j2ee.comms.asyncManager.strategies.EventResponseProcessListCreator;
import com.norlabex.j2ee.comms.asyncManager.strategies.ProcessListCreator;
import com.norlabex.j2ee.comms.debugger.event.DebuggerEvent;
import com.norlabex.j2ee.comms.debugger.event.DebuggerEventResponse;
import com.norlabex.j2ee.comms.event.EventQueue;
import com.norlabex.j2ee.comms.jms.JMSTopicController;
import com.norlabex.j2ee.comms.jms.JMSTopicListener;
import com.norlabex.j2ee.components.ejb.BusinessProcessInitialiserCaller;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.j2ee.components.ejb.GTProcessEngineEJBHome;
import com.norlabex.j2ee.utils.EJBUtilException;
import com.norlabex.j2ee.utils.IEJBUtil;
import com.norlabex.j2ee.utils.ProcessEngineEJBUtil;
import com.norlabex.pbx.IRemotePBXInterface;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.extensions.GTLogPrototype;
import com.norlabex.pk.ecmas.extensions.GtFESILog;
import com.norlabex.systemProperties.SystemProperties;

import java.lang.reflect.Constructor;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jms.JMSException;
import javax.rmi.PortableRemoteObject;

/**
 * The instance is itself the Runnable that initialise hands to the session thread, so run,
 * eventProcessingLoop and everything pumped from them execute on that one thread, while the
 * handle* methods are called from other threads.
 */
public class UniversalController extends Observable implements IEventReceiver, 
                                                               IUniversalController,
                                                               Runnable
{
    static final long                       serialVersionUID                              = -5752868154379557057L;

    /**
     * Class name compared with the routing.pbx.class property in setPBXInterface; when they match,
     * the PBX controller is still created but no PBXInterface is built or registered on the bean.
     */
    private static final String BROKERED_PBX = "com.norlabex.pbx.genesys.GenesysPBX";

    /**
     * Bean for this session, wrapped in SynchronisedProcessEngine by createProcessEngineEJB. It is
     * null before initialise and after clear, and getProcessEngine throws
     * UniversalControllerException while it is null.
     */
    private GTProcessEngine processEngineEJB;
    private Observer queueObserver;
    /**
     * Set true by partialCleanUp to end eventProcessingLoop and reset to false by setInitialState.
     * isAlive returns its inverse, and waitForExit reports it after joining the thread.
     */
    private boolean exitTime = false;
    /**
     * Set only when the loop's wait runs for the whole timeout; reuse clears it and
     * isSessionTimedOut reports it.
     */
    private boolean sessionTimedout = false;
    /**
     * Monitor shared by the loop and eventReceived; eventsToPump is read and written only while
     * holding it.
     */
    private final transient Object processing = new Object();
    /**
     * Starts true so the first loop pass pumps without waiting; the loop clears it before each
     * pass, and eventReceived sets it again.
     */
    private boolean eventsToPump = true;
    /**
     * The three queues drained by pumpEvents. All are null until run calls createEventQueues, and
     * clear nulls them again.
     */
    private EventQueue clientEventQueue;
    private EventQueue debuggerEventQueue;
    private EventQueue standardEventQueue;
    /**
     * FIFO of events handed out by getNextDebuggerEvent that still await a reply.
     * debuggerEventProcessed removes from the head, so replies must come back in the same order
     * the events were taken.
     */
    protected List pendingDebuggerEvents = new ArrayList();
    private RemoteUniversalController remoteUniversalController;
    private ClientController clientController;
    private IBrokerController brokerController;

    private IV6ServerController v6serverController;

    private IPBXController pbxController;
    private IDebuggerInterface debuggerInterface;
    private IJNIBrokerInterface brokerInterface;
    private IMessengerInterface messengerInterface; 
    private IV6ServerInterface v6ServerInterface = null; 
    protected IRouterInterface routerInterface;
    private IRemoteGraspInterface remoteGraspInterface;
    private IRemoteTelephonyChannelProviderInterface remoteTelephonyChannelProviderInterface;
    /**
     * Work type to provider. One provider object can appear under several keys when it handles
     * several work types. The map is created only when the workflow types property map exists.
     */
    private Map remoteWorkflowChannelProviderInterfaces;
    protected IRemotePBXInterface remotePbxInterface;
    private IRemoteTextChatChannelProviderInterface remoteTextChatChannelProviderInterface;
    private IRemoteDiallerChannelProviderInterface remoteDiallerChannelProviderInterface;

    /**
     * Licence source: request is called in the constructor and release in completeCleanUp. Being
     * final, it stays the same across reuse.
     */
    private final Handler handler;

    /**
     * Form IDs passed to the bean in setV6Interface; the short constructor and reuse supply an
     * empty array.
     */
    private int[] formIDsInUse = null;

    protected ProcEngEJBInitVals initVals;
    /**
     * Failures collected by run during setup; initialise reads it after the thread signals.
     * setInitialState and initialise replace it with a new Vector each time.
     */
    private Collection exceptions = null;
    
    /**
     * initialise waits on this lock after starting the thread, and run notifies on it once setup
     * has finished or failed.
     */
    private final transient Object threadCreationLock = new Object();
    
    private String clientIPAddress = null;
    
    /**
     * 0 before initialise, 1 while it runs or after it fails, 2 once it completes.
     */
    protected int initialisationState = 0;
    
    private DebuggerController debuggerController;

    private IDebugChannelWriter debugChannelWriter;
    
    /**
     * Session thread. eventProcessingLoop sets it back to null in its finally block, and
     * waitForExit and forceTerminateThread read it.
     */
    private Thread universalControllerThread = null;

    protected long creationDate;

    /**
     * Loop wait limit in milliseconds, derived from the Kernel.sessionTimeout property in seconds;
     * for example 900 gives 900000.
     */
    private long timeout = 0L;

    /**
     * Milliseconds allowed for JMS topic initialisation; set only when remoteEventTopic.enabled is
     * true.
     */
    private long jmsTopicTimeout = 0L;
    
    private String sessionID;
    
    /**
     * Debugger attachment snapshot taken once after setup when multi-session debugging is enabled;
     * when true, the loop sends one SessionConnect notification.
     */
    private boolean isAttached = false;
    
    /**
     * Created eagerly. clear sets it to null and reuse recreates it, so the push methods check for
     * null or rely on reuse having run.
     */
    private IServerPushController serverPushController = new ServerPushController(this);

    private JMSTopicController jmsTopicController;
    
    /**
     * Grasp source created by createRemoteGraspSource; completeCleanUp stops it.
     */
    private IRemoteGraspSource listener;

    private TelephonyChannelProvider telephonyChannelProvider;

    /**
     * Synchronized set stored into the session data by setSessionData under the application logs
     * property. Being final, the same set survives clear and reuse.
     */
    private final Set<GTLogPrototype> applicationLogs = 
        Collections.synchronizedSet(new HashSet<GTLogPrototype>());
    
    private SessionData sessionData;

    private TextChatChannelProvider textChatChannelProvider;

    /**
     * Counts pumpEvents passes that found at least one queued event. Only the loop thread writes
     * it; volatile lets getInteractionNumber read it from other threads.
     */
    private volatile long interactionNumber = 0L;

    private DiallerChannelProvider diallerChannelProvider;
    
    private String username;
    
    /**
     * Created lazily by cobrowseController(); cleanUpCobrowseController drops it.
     */
    private ICobrowseController cobrowseController;
    
    /**
     * Providers keyed by class name, so a later work type configured with the same class can reuse
     * one in updateExistingChannelProvider. clear empties it in place because the field is never
     * reassigned.
     */
    private HashMap<String, IRemoteWorkflowChannelProviderInterface> instanciatedProviders = new HashMap<String, IRemoteWorkflowChannelProviderInterface>();

    /**
     * Prepares this instance for a new session without asking the handler for a licence again. It
     * resets the timestamp and timeout flag, recreates the push controller that clear nulled, and
     * reruns setInitialState with no V6 interface and no form IDs. No bean, queue or thread is
     * created here; those come from initialise. It returns true whenever it does not throw.
     */
    @Override
    public boolean reuse(String suggestedSessionID) throws UniversalControllerException {
    	this.creationDate = System.currentTimeMillis();
		if (this.handler==null) {
			throw new UniversalControllerException("No handler provided, cannot continue");
		}
		this.sessionTimedout = false;
		// clear leaves this null, so a controller coming back from clear needs a new push
		// controller before push descriptors can be deposited.
		if (this.serverPushController == null)
			this.serverPushController = new ServerPushController(this);
		this.setInitialState(suggestedSessionID, null, new int[0]);

		ShipsLog.out.asDebug("UniversalController reuse: ["+this+"]" + (System.currentTimeMillis() - this.creationDate)+" milliseconds");
		
		return true;
    }
    
    @Override
    public IServerPushController getServerPushController() {
        return this.serverPushController;
    }

    @Override
    public void depositPushDescriptors(List commandDescriptors) {
        // Fails before delegating, so a null list never reaches the push controller.
        if (commandDescriptors == null) {
            ShipsLog.out.asError("commandDescriptors cannot be null");
            throw new RuntimeException("commandDescriptors cannot be null");
        }
        this.serverPushController.depositPushDescriptors(commandDescriptors);
    }

    @Override
    public void releasePushThread()
    {
       // serverPushController is null after clear, and both cleanUp and partialCleanUp call this
       // method, so the guard lets it run repeatedly.
       if (this.serverPushController!=null)
    	   this.serverPushController.releasePushThread();
    }

    /**
     * Drops references so the instance can be reused or collected; it does not unexport or close
     * anything, which the cleanUp helpers must do first. It removes this session's initial process
     * from the BusinessProcess, so sessionID must still be set. sessionID, handler,
     * brokerInterface, debuggerController and applicationLogs are left unchanged.
     */
    @Override
    public void clear() {
        this.brokerController = null;
        this.clientController = null;
        this.clientEventQueue = null;
        this.debuggerEventQueue = null;
        this.debuggerInterface = null;
        this.formIDsInUse = null;
        this.standardEventQueue = null;
        this.messengerInterface = null;
        this.routerInterface = null;
        this.pbxController = null;
        // Replaced with an empty list rather than nulled, so getNextDebuggerEvent and
        // debuggerEventProcessed never meet a null list.
        this.pendingDebuggerEvents = new ArrayList();
        this.processEngineEJB = null;
        this.queueObserver = null;
        this.remoteUniversalController=null;
        this.serverPushController = null;
        this.jmsTopicController = null;
        this.telephonyChannelProvider = null;
        this.textChatChannelProvider = null;
        this.diallerChannelProvider = null;
        this.remotePbxInterface = null;
        this.remoteTelephonyChannelProviderInterface = null;
        this.remoteWorkflowChannelProviderInterfaces = null;
        this.instanciatedProviders.clear();
        this.remoteTextChatChannelProviderInterface = null;
        this.remoteDiallerChannelProviderInterface = null;
        BusinessProcess.getBusinessProcess().removeInitialProcess(this.sessionID);
        this.initVals = null;
        this.v6serverController = null;
        this.v6ServerInterface = null;
        this.sessionData = null;
    }

    /**
     * Licensing comes before any other state: if handler.request returns a message, requestLicense
     * throws ServerBusyException and nothing else is built. The IP address is reduced to its first
     * dotted-quad before it is sent to the handler and kept, so completeCleanUp releases with the
     * same value.
     */
    protected UniversalController(
            String suggestedSessionID, IV6ServerInterface v6serverInterface, int[] formIDsInUse,
            Handler handler, String ip_address, String username)
                                                      throws UniversalControllerException, 
                                                             ServerBusyException {

        this.creationDate = System.currentTimeMillis();

	    ShipsLog.out.asDebug("UniversalController start [" + this + "]");

        this.handler =handler;
        this.username = username;
        this.clientIPAddress = sanitiseIPAddress(ip_address);
        this.requestLicense(handler, username, this.clientIPAddress);

        setInitialState(suggestedSessionID, v6serverInterface, formIDsInUse);

        // Seconds from the property become milliseconds for processing.wait in
        // eventProcessingLoop; for example 600 becomes 600000.
        timeout = SystemProperties.getValueAsLong("Kernel.sessionTimeout") * 1000;

        // A GtFESILog is installed as the BasicIO stdout logger only when none is set yet and
        // Kernel.log.writelnToLog is true. The getter and setter are static calls, so a logger set
        // earlier is left in place.
        if (BasicIO.getStdoutlogger()==null) {
            
            boolean writelnToLog = SystemProperties.getValueAsBoolean("Kernel.log.writelnToLog");
            
            if (writelnToLog) {
                BasicIO.setStdoutlogger(new GtFESILog());
            }
        }
        
        ShipsLog.out.asDebug("UniversalController creation: [" + this + "]" + (System.currentTimeMillis() - this.creationDate)+" milliseconds");
    }
    
    String sanitiseIPAddress(String ip_address) {
        if (ip_address==null)
            return null;
        
        Pattern pattern = Pattern.compile("(\\d+\\.){3}\\d+");
        Matcher matcher = pattern.matcher(ip_address);
        
        if (matcher.find()) {
            return matcher.group(0);
        }
        
        return null;
    }

    /**
     * Shared by the constructor and reuse. It resets exitTime and eventsToPump so the next loop
     * starts by pumping, then creates the remote controller before makeSessionID, because that
     * method takes its session ID from the remote controller first.
     */
    private void setInitialState(
            String suggestedSessionID, IV6ServerInterface v6serverInterface, int[] formIDsInUse)
                                                                                               throws UniversalControllerException {
        this.v6ServerInterface = v6serverInterface;
        this.formIDsInUse = formIDsInUse;
        this.exceptions = new Vector();
        
        exitTime = false;
        eventsToPump = true;
        createRemoteUniversalController(suggestedSessionID);
        makeSessionID(suggestedSessionID);
    }

    /**
     * A non-null return from handler.request is the reason for refusal and becomes a
     * ServerBusyException; null means the licence was granted. completeCleanUp releases it with
     * the same username and IP address.
     */
    private void requestLicense(Handler handler, String username, String clientIPAddress)
                                                                                        throws ServerBusyException, 
                                                                                               UniversalControllerException {
        if (handler==null)
        {
            throw new UniversalControllerException("No handler provided, cannot continue"); 
        }
        
        ShipsLog.out.asDebug("Calling handler.request for UC [" + this + "]");
        String failureMessage = handler.request(username, clientIPAddress);
        if (failureMessage != null)
        {
            throw new ServerBusyException(failureMessage);
        }
        ShipsLog.out.asDebug("Call complete to handler.request for UC [" + this + "]");
        
    }

    /**
     * All three queues share one EventQueueObserver built on this controller. run calls this only
     * after the remote interfaces are set on the bean, and until then the queue fields are null.
     */
    protected void createEventQueues() {
        ShipsLog.out.asDebug("Creating event queues");

        ShipsLog.out.asDebug("Creating QueueObserver");
        this.queueObserver = new EventQueueObserver(this);

        ShipsLog.out.asDebug("Creating event queue for client requests");
        this.clientEventQueue = createClientEventQueue();
        this.clientEventQueue.addObserver(queueObserver);

        ShipsLog.out.asDebug("Creating event queue for debug requests");
        this.debuggerEventQueue = createDebuggerEventQueue();
        this.debuggerEventQueue.addObserver(queueObserver);

        ShipsLog.out.asDebug("Creating event queue for standard events");
        this.standardEventQueue = createStandardEventQueue();
        this.standardEventQueue.addObserver(queueObserver);

    }

    /**
     * The client and standard queue factories are protected so subclasses can supply their own
     * EventQueue; the debugger queue factory is private.
     */
    protected EventQueue createClientEventQueue() {
        return createEventQueue();
    }

    private EventQueue createDebuggerEventQueue() {
        return createEventQueue();
    }

    protected EventQueue createStandardEventQueue() {
        return createEventQueue();
    }

    private EventQueue createEventQueue() {
        return new EventQueue();
    }

    /**
     * The form IDs are always pushed to the bean, and a failure is only logged. A V6 interface,
     * when given, is connected using the bean as the source object, and its stub rather than the
     * object itself is passed to the bean. On RemoteException V6 support is logged as disabled and
     * setup continues.
     */
    private void setV6Interface(IV6ServerInterface v6serverInterface, int[] formIDsInUse, GTProcessEngine processEngineEJB)
    {
        try {
            processEngineEJB.setFormIDsInUse( formIDsInUse);
        } catch (RemoteException re) {
            ShipsLog.out.asError("Cannot set the Forms In Use");
            ShipsLog.out.asError(re);
        }

        if (v6serverInterface != null) {
            try {
                PortableRemoteObject.connect(v6serverInterface, processEngineEJB);
                processEngineEJB.setV6ServerInterface(
                        (IV6ServerInterface) PortableRemoteObject.toStub(v6serverInterface));
                ShipsLog.out.asDebug("V6ServerInterface is set");
            } catch (RemoteException re) {
                ShipsLog.out.asError("Cannot set the V6ServerInterface");
                ShipsLog.out.asError(re);
                ShipsLog.out.asWarning("V6 Support is disabled");
            }
        }
    }

    /**
     * A JNIBrokerLink is created and exported only when none exists, so a link kept across clear
     * is registered on the new bean rather than rebuilt. cleanUpBrokerLink unexports it and nulls
     * the field.
     */
    private void setBrokerInterface(GTProcessEngine processEngineEJB) {
        
        try {
            if (this.brokerInterface==null)
            {
                this.brokerInterface = new JNIBrokerLink(this);
                PortableRemoteObject.exportObject(this.brokerInterface);
            }
            else 
            {
                ShipsLog.out.asDebug("Using existing BrokerInterface:"+this.brokerInterface);
            }
            processEngineEJB.setBrokerInterface(this.brokerInterface);
            ShipsLog.out.asDebug("BrokerInterface:"+ this.brokerInterface + " is set on processEngineEJB");
        } catch (RemoteException re) {
            ShipsLog.out.asError("Cannot create and set the BrokerInterface");
            ShipsLog.out.asError(re);
            ShipsLog.out.asWarning("Service Object support is disabled");
        }

    }
    
    /**
     * Creates the grasp interface at most once. A RemoteException leaves the field null, so a
     * later call tries again.
     */
    protected void setRemoteGraspInterface() {
        if (this.remoteGraspInterface == null)
        {
           try {
               this.remoteGraspInterface = new RemoteGraspInterface();
           } catch (RemoteException re) {
               ShipsLog.out.asError("KEY", "Cannot create the RemoteGraspInterface");
               ShipsLog.out.asError(re);
               ShipsLog.out.asError("Grasp Publishing is disabled");
           }
        }
        
    }

    /**
     * A new MessengerInterface is built on every call. Failures are logged and setup continues
     * without session messaging.
     */
    private void setMessengerInterface(GTProcessEngine processEngineEJB) {
        try {
            this.messengerInterface = new MessengerInterface( this);
            processEngineEJB.setMessengerInterface(this.messengerInterface);
            ShipsLog.out.asDebug("MessengerInterface is set");
        } catch (RemoteException re) {
            ShipsLog.out.asError("KEY", "Cannot create and set the MessengerInterface");
            ShipsLog.out.asError(re);
            ShipsLog.out.asWarning("Session Messaging is disabled");
        }
    }

    /**
     * This method is used by JUnits only.
     * @param routerInterface
     */
    public void setTestRouterInterface( IRouterInterface routerInterface) {
        this.routerInterface = routerInterface;
    }

    /**
     * Reflectively calls the public constructor that takes one IRouterController. Any failure is
     * logged and yields null: a missing class, no such constructor, a throwing constructor or a
     * result that is not an IRouterInterface.
     */
    private IRouterInterface constructRouterInterfaceObject( String routerInterfaceClassName, IRouterController iRouterController) {
        IRouterInterface result = null;
        try {
            Class routerInterfaceClass = Class.forName( routerInterfaceClassName);
            Class[] formalArguments = {IRouterController.class};
            Constructor constructor = routerInterfaceClass.getConstructor(formalArguments);
            Object[] actualArguments = { iRouterController };
            result = (IRouterInterface)constructor.newInstance(actualArguments);
        } catch (Exception e) {
            ShipsLog.out.asError("KEY", "Cannot construct router interface object: " + routerInterfaceClassName);
            ShipsLog.out.asError(e);
        }
        return result;
    }

    /**
     * Routing is set up only when routing.sip.classname is non-blank. The result is cast to
     * SIPRouterInterface to get a connection handler, so a configured class of another type throws
     * ClassCastException, which run records as a setup failure. The handler goes to
     * setConnectionHandler before the interface is registered on the bean.
     */
    protected void setRouterInterface(GTProcessEngine processEngineEJB) {
        try
        {
            String routerInterfaceClassName = SystemProperties.getValue( "routing.sip.classname");
            if ( routerInterfaceClassName != null && routerInterfaceClassName.trim().length() > 0)
            {
                IRouterController routerController = new RouterController( this, processEngineEJB);
                this.routerInterface = constructRouterInterfaceObject( routerInterfaceClassName, routerController);
                if ( this.routerInterface != null) {
                    this.setConnectionHandler( (( SIPRouterInterface)this.routerInterface).createConnectionHandler());
                    processEngineEJB.setRouterInterface( this.routerInterface);
                    ShipsLog.out.asDebug("RouterInterface is set");
                }
            }
        }
        catch (RemoteException re)
        {
            ShipsLog.out.asError("KEY", "Cannot create and set the RouterInterface");
            ShipsLog.out.asError(re);
            ShipsLog.out.asWarning("Routing is disabled");
        }
    }
    
    protected void setConnectionHandler( MultiClientConnectionHandler handler) {
        // Does nothing by default; subclasses may override.
    }

    /**
     * The DebuggerInterface is built on this controller and registered on the bean. Failures are
     * logged and the session continues without debugging.
     */
    private void setDebuggerInterface(GTProcessEngine processEngineEJB) {

        try {
            this.debuggerInterface = new DebuggerInterface( this);
            processEngineEJB.setDebuggerInterface(this.debuggerInterface);
            ShipsLog.out.asDebug("DebuggerInterface is set");
        } catch (RemoteException re) {
            ShipsLog.out.asError("KEY", "Cannot create and set the DebuggerInterface");
            ShipsLog.out.asError(re);
            ShipsLog.out.asWarning("Debugging is disabled");
        }

    }

    /**
     * The PBX controller is always created first, because PBXInterface wraps it. The remote
     * interface is skipped when the configured PBX class equals BROKERED_PBX. A PBXException is
     * logged on the PBX log, and a RemoteException on the general log; neither stops setup.
     */
    protected void setPBXInterface(GTProcessEngine processEngineEJB) {
        try {
            this.setPBXController(processEngineEJB);
            String pbxType = SystemProperties.getValue("routing.pbx.class");
            if (!pbxType.equals(BROKERED_PBX)) {
                this.remotePbxInterface = new PBXInterface(this.pbxController);
                processEngineEJB.setPBXInterface(this.remotePbxInterface);
                ShipsLog.out.asDebug("PBXInterface is set");
            }
        } catch (RemoteException re) {
            ShipsLog.out.asError("KEY", "Cannot create and set the PBXInterface");
            ShipsLog.out.asError(re);
            ShipsLog.out.asWarning("PBX is disabled");
        } catch (PBXException e) {
            ShipsLog.pbx.asError("UniversalController.setPBXInterface: Failed to create PBX interface", e.getLocalizedMessage());
        }
    }

    /**
     * Unlike text chat and dialler, this provider is built without checking its class property
     * first. The remote interface is exported before registration, and the channel provider it
     * exposes is kept for cleanUpTelephonyChannelProvider.
     */
    protected void setTelephonyChannelProviderInterface(GTProcessEngine processEngineEJB) {
        IChannelProviderController channelProviderController 
                                = new ChannelProviderController( this, processEngineEJB); 
        try {
            String telephonyChannelProviderClass 
                = SystemProperties.getValue( "interactionManager.providers.telephony.class");

            this.remoteTelephonyChannelProviderInterface =
                new RemoteTelephonyChannelProviderInterface( channelProviderController,
                                                             telephonyChannelProviderClass);

            PortableRemoteObject.exportObject(this.remoteTelephonyChannelProviderInterface);

            ITelephonyChannelProviderInterface telephonyChannelProviderInterface = 
                this.remoteTelephonyChannelProviderInterface;

            processEngineEJB.setTelephonyChannelProviderInterface(telephonyChannelProviderInterface);

            this.telephonyChannelProvider = telephonyChannelProviderInterface.getChannelProvider();
        } catch (RemoteException re) {
            ShipsLog.out.asError("KEY", "Cannot create and set the RemoteTelephonyChannelProvider");
            ShipsLog.out.asError(re);
        }
    }

    /**
     * Puts into remoteWorkflowChannelProviderInterfaces, so that map must already exist. Only a
     * provider that passes isChannelProviderValid(false) is exported and mapped, and any exception
     * is logged against the work type.
     */
    protected void setWorkflowChannelProviderInterface(GTProcessEngine processEngineEJB, String workType) {
        IChannelProviderController channelProviderController 
            = new ChannelProviderController(this, processEngineEJB);
        try {
            String workflowChannelProviderClass =
                    SystemProperties.getValue("interactionManager.providers.workflow.classname");
            if (workflowChannelProviderClass != null && workflowChannelProviderClass.length() > 0) {
                IRemoteWorkflowChannelProviderInterface remoteWorkflowChannelProviderInterface =
                        new RemoteWorkflowChannelProviderInterface(channelProviderController, workflowChannelProviderClass, workType);
                if (remoteWorkflowChannelProviderInterface.isChannelProviderValid(false)) {
                    PortableRemoteObject.exportObject(remoteWorkflowChannelProviderInterface);
                    this.remoteWorkflowChannelProviderInterfaces.put(workType, remoteWorkflowChannelProviderInterface);
                }
            }
        } catch (Exception re) {
            ShipsLog.out.asError("KEY", "Cannot create and set the RemoteWorkflowChannelProvider for type " + workType);
            ShipsLog.out.asError(re);
        }
    }
    
    /**
     * Reuses a provider already built for the same class when it reports handlesMultipleWorkTypes:
     * the work type is added to its channel provider and the same object is mapped under the new
     * key. It returns false when no provider exists for the class, when the provider handles a
     * single type, or when addWorkType fails, and the caller then builds a new one.
     */
    private boolean updateExistingChannelProvider(String workType, String workflowChannelProviderClass) throws RemoteException{
        IRemoteWorkflowChannelProviderInterface existingProvider = instanciatedProviders.get(workflowChannelProviderClass);
        
        if (existingProvider!=null && existingProvider.handlesMultipleWorkTypes()) {
                
        try {
            existingProvider.getChannelProvider().addWorkType(workType);
            remoteWorkflowChannelProviderInterfaces.put(workType, existingProvider);
                     return true;
        } catch (RemoteException e) {
            ShipsLog.out.asError(e);
        }
        }
        
        return false;
    }

    /**
     * Records the provider by class name even when validation fails and it is neither exported nor
     * mapped, so a later work type with the same class is checked against that instance. A null or
     * empty class name does nothing.
     */
    private void createNewWorkflowChannelProvider(GTProcessEngine processEngineEJB, String workType, String workflowChannelProviderClass) {
        IChannelProviderController channelProviderController 
            = new ChannelProviderController(this, processEngineEJB);
         
        try {
            if (workflowChannelProviderClass != null && workflowChannelProviderClass.length() > 0) {

                IRemoteWorkflowChannelProviderInterface remoteWorkflowChannelProviderInterface 
                    = null;
                
                remoteWorkflowChannelProviderInterface = new RemoteWorkflowChannelProviderInterface(channelProviderController, workflowChannelProviderClass, workType);
                
                if (remoteWorkflowChannelProviderInterface.isChannelProviderValid(false)) {
                    PortableRemoteObject.exportObject(remoteWorkflowChannelProviderInterface);
                    this.remoteWorkflowChannelProviderInterfaces.put(workType, remoteWorkflowChannelProviderInterface);
                }
                
                instanciatedProviders.put(workflowChannelProviderClass, remoteWorkflowChannelProviderInterface);
            }
        } catch (Exception re) {
            ShipsLog.out.asError("KEY", "Cannot create and set the RemoteWorkflowChannelProvider for type " + workType);
            ShipsLog.out.asError(re);
        }
    }

    /**
     * Reuse is tried first. A RemoteException from handlesMultipleWorkTypes is not caught here and
     * propagates to setWorkflowChannelProviderInterfaces.
     */
    protected void setWorkflowChannelProviderInterface(
            GTProcessEngine processEngineEJB, String workType, String workflowChannelProviderClass) throws RemoteException {
            
        if (!updateExistingChannelProvider(workType, workflowChannelProviderClass)){
            createNewWorkflowChannelProvider( processEngineEJB, workType, workflowChannelProviderClass);
        }
    }
    
    /**
     * Reads a map from work type to setting. "true" in any case uses the default workflow class
     * property, "false" skips the type, and any other value is taken as the class name. For
     * example {orders=true, claims=ClaimsProvider, faxes=false} builds the default provider for
     * orders, ClaimsProvider for claims, and nothing for faxes. Each mapped provider then gets
     * initialiseLogFile.
     */
    protected void setWorkflowChannelProviderInterfaces(GTProcessEngine processEngineEJB){
        Map<String, String> workTypes = SystemProperties.getInstance().getPropertyMap("interactionManager.providers.workflow.types");
        
        if (workTypes != null) {
            this.remoteWorkflowChannelProviderInterfaces = new HashMap<String, IRemoteWorkflowChannelProviderInterface>();
            Iterator<Map.Entry<String, String>> iter = workTypes.entrySet().iterator();

            try {
                while(iter.hasNext()){
                    Map.Entry<String, String> entry = iter.next();

                	if (entry.getValue().equalsIgnoreCase("true"))
                    	setWorkflowChannelProviderInterface(processEngineEJB, entry.getKey(), SystemProperties.getValue( "interactionManager.providers.workflow.classname"));
                    else if (!entry.getValue().equalsIgnoreCase("false"))
                        setWorkflowChannelProviderInterface(processEngineEJB, entry.getKey(), entry.getValue());
                        
                }
			    // Sent once, after every type is processed. A RemoteException during the loop
			    // jumps past this, so the bean never receives the map, although the providers
			    // already built stay exported.
			    processEngineEJB.setWorkflowChannelProviderInterfaces(this.remoteWorkflowChannelProviderInterfaces);
            } catch (RemoteException re) {
                ShipsLog.out.asError("KEY", "Cannot create and set the RemoteWorkflowChannelProviders");
                ShipsLog.out.asError(re);
            }
        }
        if (this.remoteWorkflowChannelProviderInterfaces == null) {
            return;
        }
        // values() lists a shared provider once per work type, so initialiseLogFile can be called
        // on the same object more than once; each failure is logged and the loop continues.
        ArrayList<IRemoteWorkflowChannelProviderInterface> providers = new ArrayList(this.remoteWorkflowChannelProviderInterfaces.values());
        Iterator<IRemoteWorkflowChannelProviderInterface> iter = providers.iterator();
        while (iter.hasNext()) {
        	IRemoteWorkflowChannelProviderInterface remoteWorkflowChannelProviderInterface = iter.next();
        	try {
            	remoteWorkflowChannelProviderInterface.initialiseLogFile();
            } catch (RemoteException e) {
                ShipsLog.out.asError("KEY", "Cannot initialise log file for RemoteWorkflowChannelProvider");
                ShipsLog.out.asError(e);
            }
        }
    }

    private void setPBXController(GTProcessEngine processEngineEJB) {
        this.pbxController = new PBXController(this, processEngineEJB);
    }

    @Override
    public IPBXController getPBXController() {
        return this.pbxController;
    }

    /**
     * Gets the home through ProcessEngineEJBUtil and creates a bean, wrapping it in
     * SynchronisedProcessEngine, which partialCleanUp checks for forced removal. The exception
     * thrown when create returns null falls into the general catch. That catch, like the
     * EJBUtilException one, runs cleanUp and rethrows a wrapped UniversalControllerException.
     */
    private void createProcessEngineEJB() throws UniversalControllerException {

        try 
        {
            IEJBUtil util = ProcessEngineEJBUtil.instance();
            GTProcessEngineEJBHome home = util.getProcessEngineHome();
            ShipsLog.out.asDebug("About to create EJB");
            GTProcessEngine processEngine = home.create();
            if (processEngine==null) {
                this.processEngineEJB = null;
                ShipsLog.out.asError("Failed to Create Bean using home: " + home + ": null was returned");
                throw new UniversalControllerException("GTProcessEngineEJBHome.create returned null");
            } 
            this.processEngineEJB = new SynchronisedProcessEngine(processEngine);
            ShipsLog.out.asDebug("GTProcessEngine Bean created");
        } 
        catch (EJBUtilException ejbue) {
            ShipsLog.out.asError("Cannot create the GTProcessEngine bean");
            ShipsLog.out.asError(BaseLog.usefulExceptionMessage(ejbue));
            cleanUp();
            throw new UniversalControllerException("Cannot create UniversalController without a GTProcessEngine bean", ejbue);
        }
        catch (Exception re) {
            ShipsLog.out.asError("Cannot create the GTProcessEngine bean");
            ShipsLog.out.asError(re);
            cleanUp();
            throw new UniversalControllerException("Cannot create UniversalController without a GTProcessEngine bean", re);
        }    
    }

    /**
     * The remote controller's ID wins and the suggested ID is the fallback. With neither, cleanUp
     * runs and construction fails. The chosen ID is also stored as the internal ID property
     * through SessionData.setSessionDataProperty.
     */
    private void makeSessionID(String suggestedSessionID) throws UniversalControllerException {
        

    	this.sessionID = null;
    	if (this.remoteUniversalController!=null)
    		this.sessionID = this.remoteUniversalController.getSessionID();
        
        if (this.sessionID == null) {
            // then we need to use the suggested session ID
            ShipsLog.out.asDebug("Using suggested session ID for this session");
            this.sessionID = suggestedSessionID;

            ShipsLog.out.asInfo("SessionID for session from client at "+this.clientIPAddress+" is: " + this.sessionID );
        }
        
        if (this.sessionID == null) {    
            // if there still isn't a session id
            ShipsLog.out.asError("Cannot obtain an ID for this session and there is no suggested session ID");
            cleanUp();
            throw new UniversalControllerException( "Cannot create UniversalController without a session ID");
        }
        
        SessionData.setSessionDataProperty("##INTERNAL_PROPERTY##ID", this.sessionID);
    }

    /**
     * A RemoteException is only logged and leaves the field null. makeSessionID then uses the
     * suggested ID, and initialise skips initialising the remote controller.
     */
    private void createRemoteUniversalController(String suggestedSessionID) {
        try
        {
            remoteUniversalController = new RemoteUniversalController(suggestedSessionID);
        }
        catch (RemoteException e)
        {
            ShipsLog.out.asError(e);
        }
    }

    /**
     * No V6 interface and an empty form list. The IP address and username are reordered to fit the
     * main constructor's parameter order.
     */
    protected UniversalController(String suggestedSessionID, Handler handler, String username,
            String clientIPAddress) throws UniversalControllerException, ServerBusyException {
        this(suggestedSessionID, null, new int[0], handler, clientIPAddress,username);
    }

    /**
     * Creates the bean on the caller's thread, starts the session thread, blocks until run
     * signals, then checks exceptions. Only on success is the controller registered under its
     * session ID, the remote controller initialised and the timeout check added.
     * initialisationState is 1 during the call and stays 1 after a failure.
     */
    @Override
    public void initialise(ProcEngEJBInitVals initVals) throws UniversalControllerException {
        this.initialisationState = 1;
        System.out.println(initVals.toString());
        this.initVals = initVals;
        this.exceptions = new Vector();
        
        long startTime = System.currentTimeMillis();
        
        // createProcessEngineEJB has already run cleanUp before throwing, so this path only logs
        // and rethrows.
        try {
            createProcessEngineEJB();
        } catch (Exception e) {
            ShipsLog.out.asError("Cannot initialise the process engine");
            ShipsLog.out.asError(e);
            // the controller has been cleaned up already: no thread is started for it
            throw new UniversalControllerException("UniversalController: Exceptions logged. See logs for more details.", e);
        }
        
        // Start the controller thread and wait until it has initialised the process engine
        synchronized (this.threadCreationLock)
        {
            // The thread is started while this thread holds threadCreationLock, and wait releases
            // that lock. run needs the same lock to call notifyAll, so its signal cannot arrive
            // before this wait has begun.
            this.universalControllerThread = new Thread(this, "GT-X UniversalController_" + this.sessionID);
            this.universalControllerThread.start();
            try
            {
                // An InterruptedException is ignored, and execution goes straight to the
                // exceptions check.
                this.threadCreationLock.wait();
            }
            catch (InterruptedException e) {
                //Do nothing
            }
        }
        
        // Failures from run() land in exceptions, and any one of them fails initialisation. Session data is installed on this thread before
        // they are logged and the session is cleaned up.
        if (!this.exceptions.isEmpty())
        {
            setSessionData();
            
            Iterator it = this.exceptions.iterator();
            
            while (it.hasNext()) {
                ShipsLog.out.asError((Exception)it.next());
            }
            
            cleanUp();
            throw new UniversalControllerException("UniversalController: Exceptions logged. See logs for more details.");
        }
        
        // Registration happens only after setup succeeds, so a failed session is never put in the
        // registry; cleanUp's removal by session ID finds nothing in that case.
        UniversalControllerRegistry.put(this.sessionID, this);
        
        if (remoteUniversalController!=null){
            ShipsLog.out.asDebug("Initialising RemoteUniversalController");
            remoteUniversalController.initialise(this, processEngineEJB);
        }
        
        addSessionTimeoutCheck();

        ShipsLog.out.asDebug("UniversalController created in "
                             + (System.currentTimeMillis() - startTime) + "ms");
        this.initialisationState = 2;
    }

    /**
     * Empty here; initialise calls it once after a successful setup.
     */
    protected void addSessionTimeoutCheck() {
    }

    /**
     * @return Returns the initialisationState.
     */
    public int getInitialisationState() {
        return this.initialisationState;
    }
    
    /**
     * A single-client controller: addConnectedClient accepts any client without tracking it, and
     * rmvConnectedClient ignores it.
     */
    public boolean isMultiClientEnabled() {
        return false;
    }

    /**
     * Adds a new connected client to this controller
     * @param client The new connected client
     * @return true if client is connected and added, false if
     * client cannot connect
     */
    @Override
    public boolean addConnectedClient(ConnectedClient client) {
        // Does nothing for a non-multi-client controller
        return true;
    }

    /**
     * Remove existing connected client from this controller
     * @param client The client to remove
     */
    public void rmvConnectedClient(ConnectedClient client) {
        // Does nothing for a non-multi-client controller        
    }
    
    /**
     * Resolves the release from the login username, waits until that release's business process is
     * loaded, then asks the bean to run the initial process with its parameters and credentials.
     * It needs initVals from initialise; without a bean, getProcessEngine throws
     * UniversalControllerException.
     */
    @Override
    public IProcessEngineValues startBatchSession() throws UniversalControllerException {
        try
        {
            ShipsLog.out.asDebug("Starting Batch Session");
            String username = this.initVals.getKernelSessVals().username;
            String releaseName = ClientUtils.getReleaseNameForLogin(username);
            BusinessProcessInitialiserCaller.waitUntilBusinessProcessLoaded(releaseName);
            return this.getProcessEngine().startBatchSession(
                                                                    this.initVals.getEjbInitVals().initialProcess, 
                                                                    this.initVals.getEjbInitVals().initialParameters,
                                                                    username,
                                                                    this.initVals.getKernelSessVals().password,
                                                                    releaseName);
        }
        catch (RemoteException re)
        {
            throw new UniversalControllerException("Cannot start Batch Session", re);
        }
    }

    /**
     * Same release lookup and load wait as startBatchSession, but the bean runs the test suite
     * from the initial process and reports through the callback.
     */
    @Override
    public TestResults startTestSuiteSession(ITestCallback callback) 
                                                      throws UniversalControllerException {
        try {
            ShipsLog.out.asDebug("Starting TestSuite Session");
            String username = this.initVals.getKernelSessVals().username;
            String releaseName = ClientUtils.getReleaseNameForLogin(username);
            BusinessProcessInitialiserCaller.waitUntilBusinessProcessLoaded(releaseName);
            return getProcessEngine().startTestSuiteSession(
                            this.initVals.getEjbInitVals().initialProcess,
                            username,
                            this.initVals.getKernelSessVals().password,
                            releaseName,
                            callback);
        } catch (RemoteException re) {
            throw new UniversalControllerException("Cannot start TestSuite Session", re);
        }
    }
    
    @Override
    public String getSessionID()
    {
        return this.sessionID;
    }

    /**
     * Client events have their own queue, which each pass drains after the debugger queue and
     * before the standard queue. The other handle* methods that queue events all use the standard
     * queue.
     */
    @Override
    public void handleClientEvent(IEvent event) {
        this.clientEventQueue.postEvent(event);
    }

    public void handleBrokerEvent(IEvent event) {
        postToStandardEventQueue(event);
    }

    public void handleMessengerEvent(IEvent event) {
        postToStandardEventQueue(event);
    }

    @Override
    public void handleAsyncEvent(IEvent event) {
        postToStandardEventQueue(event);
    }

    @Override
    public void handleRouterEvent(IEvent event) {
        postToStandardEventQueue(event);
    }

    @Override
    public void handlePBXEvent(IEvent event) {
        postToStandardEventQueue(event);
    }
    
    private void postToStandardEventQueue(IEvent event) {
        this.standardEventQueue.postEvent(event);
    }

    public void handleChannelProviderEvent(IEvent event) {
        postToStandardEventQueue(event);
    }

    /**
     * Handled at once on the caller's thread by the cobrowse controller field, not queued; that
     * field is set by cobrowseController() or setTextChatChannelProviderInterface.
     */
    @Override
    public void handleCobrowseEvent(ICobrowseEvent event) {
        this.cobrowseController.handleRequest(event);
    }

    /**
     * This is the only handler that checks its queue, so debugger events posted before run creates
     * the queues, or after clear, are dropped without notice.
     */
    @Override
    public void handleDebuggerEvent(IEvent event) {
        if (this.debuggerEventQueue != null) {
            this.debuggerEventQueue.postEvent(event);
        }
    }

    public void postEventToEventQueue(IEvent event) {
        this.handleDebuggerEvent(event);
    }

    @Override
    public void handleV6ServerEvent(IEvent event) {
        postToStandardEventQueue(event);
    }

    @Override
    public void handleRemoteTopicEvent(IEvent event) {
        postToStandardEventQueue(event);
    }

    @Override
    public IClientController getClientController() {
        return this.clientController;
    }

    public IDebuggerController getDebuggerController() {
        return this.debuggerController;
    }

    public IBrokerController getBrokerController() {
        return this.brokerController;
    }

    @Override
    public IV6ServerController getV6ServerController() {
        return this.v6serverController;
    }

    /**
     * Takes the next event from the debugger queue and casts it to DebuggerEvent, so only
     * DebuggerEvents may be posted there. The event is recorded in pendingDebuggerEvents so that
     * debuggerEventProcessed can answer its listener.
     */
    @Override
    public IDebuggerCommand getNextDebuggerEvent() {
        ShipsLog.out.asDebug("Waiting for the next debugger event");
        DebuggerEvent debuggerEvent = (DebuggerEvent)this.debuggerEventQueue.getNextEvent();
        ShipsLog.out.asDebug("Debugger event received");
        this.pendingDebuggerEvents.add(debuggerEvent);
        return debuggerEvent.getDebuggerCommand();
    }

    /**
     * The timeout is handed to the client queue's getNextEvent unchanged.
     */
    @Override
    public IEvent getNextClientEvent(long timeout) {
        ShipsLog.out.asDebug("Waiting for the next client event");
        IEvent clientEvent = this.clientEventQueue.getNextEvent(timeout);
        ShipsLog.out.asDebug("Client event received");
        return clientEvent;
    }

    /**
     * Pairs the reply with the oldest pending event; remove(0) throws IndexOutOfBoundsException
     * when nothing is pending. If the event has no listener, the response is discarded.
     */
    @Override
    public void debuggerEventProcessed(IDebuggerCommandReply commandReply) {

        DebuggerEventResponse eventResponse = new DebuggerEventResponse(commandReply);
        IEvent event = (IEvent)this.pendingDebuggerEvents.remove(0);
        IEventListener eventListener = event.getEventListener();

        if (eventListener != null) {
            ShipsLog.out.asDebug("Sending debugger event response to the client");
            eventListener.eventProcessed(event, eventResponse);
        }
    }

    /**
     * One interaction is counted per pass that finds any queue non-empty. The queues are then
     * drained in a fixed order: debugger, client, standard. Each is emptied fully, including
     * events added while it drains. For example 2 client and 3 standard events raise
     * interactionNumber by 1 and run the client pair first.
     */
    protected void pumpEvents() {
        ShipsLog.out.asDebug("Processing Event Queues");
        
        if (hasEventsToProcess(this.clientEventQueue) || 
            hasEventsToProcess(this.standardEventQueue) || 
            hasEventsToProcess(this.debuggerEventQueue)) {
            
            this.interactionNumber++;
                
            ShipsLog.out.asDebug("Started event interaction: " + this.interactionNumber);
        }
        
        processEventQueue( this.debuggerEventQueue);
        processEventQueue( this.clientEventQueue);
        processEventQueue( this.standardEventQueue);
        
        ShipsLog.out.asDebug("Event Queues processed");
    }

    private boolean hasEventsToProcess(EventQueue eventQueue) {
        return eventQueue!=null && !eventQueue.isEmpty();
    }

    /**
     * Loops on isEmpty rather than a count, so events posted from inside pumpOneEvent are handled
     * in the same pass.
     */
    private void processEventQueue(EventQueue eventQueue) {
        while (eventQueue != null && !eventQueue.isEmpty()) {
            IEvent event = eventQueue.getNextEvent();
            ShipsLog.out.asDebug("Processing a single event");

            pumpOneEvent(event);
        }
    }

    /**
     * Runs the event's own processor on the loop thread. A non-null response goes to the
     * asynchronous manager before the listener is told. An EventProcessorException reaches the
     * listener only while the bean is still set, and is logged when there is no listener. Other
     * exceptions propagate to eventProcessingLoop, which ends the session.
     */
    private void pumpOneEvent(IEvent event) {
        final long startTime = System.currentTimeMillis();
        IEventProcessor eventProcessor = event.getEventProcessor();
        IEventListener eventListener = event.getEventListener();

        try {
            IEventResponse eventResponse = eventProcessor.processEvent(event);
            ShipsLog.out.asDebug("Event processing completed");
            sendToAsyncManager(eventResponse);
            if (eventListener != null) {
                eventListener.eventProcessed(event, eventResponse);
            }
        } catch (EventProcessorException epe) {
            ShipsLog.out.asError("Event "+event + " processing completed with errors");
            if (eventListener != null) {
                if (this.processEngineEJB!=null) {
                    eventListener.eventProcessed(event, epe);
                }
            } else {
                ShipsLog.out.asError(epe);
            }
        }
        
        final long endTime = System.currentTimeMillis();
        ShipsLog.out.asDebug("Time taken to process one event was "+(endTime - startTime)+"ms.");
    }

    /**
     * Responses are wrapped with this controller in an EventResponseProcessListCreator and queued
     * on the shared AsynchronousManagerImpl instance; a null response is not queued.
     */
    private void sendToAsyncManager(IEventResponse eventResponse) {
        if (eventResponse != null) {
            ProcessListCreator listCreator = new EventResponseProcessListCreator(this, eventResponse);
            getAsynchronousManager().addEventToQueue(listCreator);
        }
    }

    private AsynchronousManager getAsynchronousManager() {
        return AsynchronousManagerImpl.getInstance();
    }

    @Override
    public Object getProcessEngineEJB() throws UniversalControllerException {
        return getProcessEngine();
    }

    /**
     * Every bean call in this class goes through here, so a missing bean surfaces as
     * UniversalControllerException rather than NullPointerException.
     */
    private GTProcessEngine getProcessEngine() throws UniversalControllerException {
        if (this.processEngineEJB != null) {
            return this.processEngineEJB;
        }

        throw new UniversalControllerException("Cannot get GTProcessEngine bean, GTProcessEngine "
                                               + "bean Handle is null");
    }

    /**
     * Full teardown in order: release the push thread, leave both registries, then partialCleanUp,
     * which stops the loop, unexports, removes the bean and clears fields. completeCleanUp handles
     * the broker link, grasp listener, licence and logs. The registries are cleared by
     * getSessionID, which clear leaves intact.
     */
    @Override
    public void cleanUp(boolean forceExit) {
        this.releasePushThread();
        clearRegistry();
        ServletChannelProviderRegistry.getInstance().remove(getSessionID());
        partialCleanUp(forceExit);
        completeCleanUp();
    }

    private void clearRegistry() {
        UniversalControllerRegistry.remove(getSessionID());
    }

    /**
     * Not forced, so the bean runs onExit before it is removed.
     */
    @Override
    public void cleanUp() {
        cleanUp(false);
    }

    @Override
    public void cleanUp(ConnectedClient connectedClient) {
        cleanUp();
    }

    /**
     * Closes the PK session log and the VXML log stored by setSessionData. Each is looked up on
     * its own, so a missing one does not skip the other.
     */
    public void cleanupLog()
    {
        ILog log = (ILog)SessionData.getSessionDataProperty("##INTERNAL_PROPERTY##PK_SESSION_LOG");
        
        if (log != null)
            log.close();
        
        ILog vxmlLog = (ILog)SessionData.getSessionDataProperty("##INTERNAL_PROPERTY##VXML_LOG");
        
        if (vxmlLog != null)
            vxmlLog.close();
    }
    
    /**
     * Runs after partialCleanUp in cleanUp. handler.release must read username and clientIPAddress
     * before they are nulled; a second call releases with nulls.
     */
    @Override
    public void completeCleanUp() {
        this.cleanUpBrokerLink();
        if (this.listener!=null) {
            this.listener.stop();
        }
        
        if (this.handler!=null)
            handler.release(username, this.clientIPAddress);
        
        this.username=null;
        this.clientIPAddress=null;
        ShipsLog.out.asDebug("UniversalController complete clean up completed");
        cleanupLog();
    }
    
    /**
     * A provider mapped under several work types is unexported and cleared once;
     * unexportedProviders records the ones done. A provider whose unexport throws is not recorded
     * and is tried again under its next key. An UnsatisfiedLinkError ends the remaining unexports
     * and is only logged.
     */
    private void cleanUpWorkflowChannelProviders() {

        ArrayList<RemoteWorkflowChannelProviderInterface> unexportedProviders = 
            new ArrayList<RemoteWorkflowChannelProviderInterface>();
            
        try {
            if (this.remoteWorkflowChannelProviderInterfaces!=null) {
                Iterator iter = this.remoteWorkflowChannelProviderInterfaces.keySet().iterator();
            
                while (iter.hasNext()) {
                    String workType = (String)iter.next();
                    RemoteWorkflowChannelProviderInterface wfChannelProvider = 
                        (RemoteWorkflowChannelProviderInterface)this.remoteWorkflowChannelProviderInterfaces.get(workType);

                    if (!unexportedProviders.contains(wfChannelProvider)) {
                        try {
                            ShipsLog.out.asDebug("Releasing RemoteWorkflowInterface " + wfChannelProvider);
                            PortableRemoteObject.unexportObject(wfChannelProvider);
                            unexportedProviders.add(wfChannelProvider);
                            wfChannelProvider.clear();
                        } catch (NoSuchObjectException nsoe) {
                            ShipsLog.out.asError(nsoe);
                        } catch (Throwable t) {
                        	ShipsLog.out.asError(t.getMessage());
                        }
                    }
                }
            }
        } catch (UnsatisfiedLinkError usle) {
        	ShipsLog.out.asError(usle.toString());
        }
    }
    
    /**
     * If releaseBrokerLink throws RemoteException, the interface stays exported and the field
     * keeps its value.
     */
    private void cleanUpBrokerLink() {
        // Releases the native broker link before unexporting the broker interface.
        try {
            if (this.brokerInterface!=null) {
                this.brokerInterface.releaseBrokerLink();
                try {
                    ShipsLog.out.asDebug("Releasing BrokerInterface " + brokerInterface);
                    PortableRemoteObject.unexportObject(brokerInterface);
                    this.brokerInterface.clear();
                    this.brokerInterface = null;
                } catch (NoSuchObjectException nsoe) {
                    ShipsLog.out.asError(nsoe);
                } catch (RemoteException re) {
                    ShipsLog.out.asError(re);
                } catch (Throwable t) {
                	ShipsLog.out.asError(t.getMessage());
                }
            }
        } catch (RemoteException re) {
            ShipsLog.out.asError("Couldn't clean up broker link"); 
            ShipsLog.out.asError(re);
        } catch (UnsatisfiedLinkError usle) {
        	ShipsLog.out.asError(usle.toString());
        }
        
    }

    /**
     * @return The exitTime.
     */
    protected boolean getExitTime() {
        return this.exitTime;
    }

    /**
     * @param exitTime The exitTime to set.
     */
    protected void setExitTime(boolean exitTime) {
        this.exitTime = exitTime;
    }
    
    @Override
    public void partialCleanUp() {
        partialCleanUp(false);
    }

    /**
     * With forceExit false, the bean first runs onExit. Setting exitTime and then calling
     * eventReceived wakes a waiting loop so it leaves; the thread is not joined here, which is
     * what waitForExit does. Remote interfaces are unexported before the bean is removed. A forced
     * exit uses forceRemoveUnsynchronized when the bean is a SynchronisedProcessEngine. clear runs
     * last because the earlier helpers read the fields it nulls.
     */
    public void partialCleanUp(boolean forceExit) {
        ShipsLog.out.asDebug("UniversalController clean up");
        
        if (!forceExit)
            deactiveProcessTree();
        
        cleanUpRemoteUniversalController();

        ShipsLog.out.asDebug("Closing remote loggers");
        ShipsLog.out.closeRemoteLoggers();

        ShipsLog.out.asDebug("Stopping universal controller message pump");
        exitTime = true;
        eventReceived();
        cleanUpExternalInterfaces();
        cleanUpRemoteJMSConnection();
        cleanUpTelephonyChannelProvider();
        cleanUpTextChatChannelProvider();
        cleanUpDiallerChannelProvider();
        cleanUpCobrowseController();
        try
        {
            GTProcessEngine bean = getProcessEngine();
            if (forceExit && bean instanceof SynchronisedProcessEngine) {
                ((SynchronisedProcessEngine)bean).forceRemoveUnsynchronized();
            } else
              bean.remove();
        }
        catch (Exception e)
        {
            ShipsLog.out.asWarning(e.getLocalizedMessage());
        }
        
        releasePushThread();
        clear();

        ShipsLog.out.asDebug("UniversalController partial clean up completed");
    }
    
    /**
     * Provider cleanup failures are logged only as warnings so that teardown continues; the same
     * pattern is used for telephony and text chat.
     */
    private void cleanUpDiallerChannelProvider()
    {
        if (this.diallerChannelProvider != null)
        {
            try {
                ShipsLog.out.asDebug("Dialler Channel Provider cleanup starting");
                this.diallerChannelProvider.cleanup();
                ShipsLog.out.asDebug("Dialler Channel Provider cleanup complete");
            } catch (Exception e) {
                ShipsLog.out.asWarning(e.getLocalizedMessage());
            }
        }
    }

    private void cleanUpTelephonyChannelProvider()
    {
        if (this.telephonyChannelProvider != null)
        {
            try {
                ShipsLog.out.asDebug("Telephony Channel Provider cleanup starting");
                this.telephonyChannelProvider.cleanup();
                ShipsLog.out.asDebug("Telephony Channel Provider cleanup complete");
            } catch (Exception e) {
                ShipsLog.out.asWarning(e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * Only drops the reference; a later cobrowseController() call builds a new controller.
     */
    private void cleanUpCobrowseController()
    {
        if (this.cobrowseController != null)
        {
            this.cobrowseController = null;
        }
    }
    
    private void cleanUpTextChatChannelProvider() {
        if (this.textChatChannelProvider != null)
        {
            try {
                ShipsLog.out.asDebug("Text Chat Channel Provider cleanup starting");
                this.textChatChannelProvider.cleanup();
                ShipsLog.out.asDebug("Text Chat Channel Provider cleanup complete");
            } catch (Exception e) {
                ShipsLog.out.asWarning(e.getLocalizedMessage());
            }
        }
    }
    
    /**
     * The controller is null when JMS is disabled or failed to initialise, since run nulls it in
     * both cases.
     */
    private void cleanUpRemoteJMSConnection() {
        if (this.jmsTopicController != null)
        {
            try
            {
                this.jmsTopicController.release();
            }
            catch (JMSException e)
            {
                ShipsLog.out.asError(e);
            }
        }
    }
    
    /**
     * Calls onExit on the bean. A missing bean or a failure is logged, and teardown continues.
     */
    private void deactiveProcessTree()
    {
        try {
            ShipsLog.out.asDebug("Deactivating process tree");
            GTProcessEngine bean = getProcessEngine();
            bean.onExit();
        } catch (Exception e) {
            ShipsLog.out.asError("Could not deactivate process tree, onExits may not have run");
            ShipsLog.out.asError(e);
        }
    }

    private void cleanUpRemoteUniversalController()
    {
        if (remoteUniversalController!=null) {
            remoteUniversalController.cleanUp();
        }
    }

    /**
     * The client interface is read from initVals, which clear nulls later, so this must run before
     * clear. Workflow providers use their own routine because one provider can sit under several
     * keys. The broker interface is handled separately in completeCleanUp.
     */
    private void cleanUpExternalInterfaces() {
        cleanUpExternalInterface("MessengerInterface", messengerInterface);
        cleanUpExternalInterface("RouterInterface", routerInterface);
        cleanUpExternalInterface("DebuggerInterface", debuggerInterface);
        cleanUpExternalInterface("ClientInterface", initVals != null ? initVals.getEjbInitVals().clientInterface : null);
        cleanUpExternalInterface("V6ServerInterface", v6ServerInterface);
        cleanUpExternalInterface("ChannelProviderInterface", remoteTelephonyChannelProviderInterface);
        cleanUpWorkflowChannelProviders();
        cleanUpExternalInterface("TextChatChannelProviderInterface",
                                 remoteTextChatChannelProviderInterface);
        cleanUpExternalInterface("DiallerChannelProviderInterface",
                                 remoteDiallerChannelProviderInterface);
        cleanUpExternalInterface("PBXInterface", remotePbxInterface);
        
    }

    /**
     * Catching Throwable means one failing interface does not stop the rest. clear is skipped when
     * unexport throws.
     */
    private void cleanUpExternalInterface(String interfaceName,
                                          IRemoteInterface remoteInterface) {
        if (remoteInterface != null) {
            try {
                ShipsLog.out.asDebug("Unexporting "+interfaceName+" "+remoteInterface);
                PortableRemoteObject.unexportObject(remoteInterface);
                remoteInterface.clear();
            } catch (Throwable re) {
                ShipsLog.out.asError(re);
            }
        }
    }

    /**
     * Runs on the session thread that initialise starts. Setup builds controllers and remote
     * interfaces on the bean, creates the queues, optionally starts JMS, then initialises the bean
     * once the release's business process has loaded. Failures go to exceptions rather than ending
     * the thread, because initialise decides success. After the notify, the thread enters the loop
     * even if failures were recorded; initialise's cleanUp then sets exitTime.
     */
    @Override
    public void run() {
        
        // Session data, including the session logs and client runtime parameters, is installed on
        // this thread before any setup step runs.
        setSessionData();

        GTProcessEngine processEngineEJB;
        
        // The release is worked out before the bean check, so initVals must already be set by
        // initialise.
        String release = ClientUtils.getReleaseNameForLogin(initVals.getKernelSessVals().username);
        
        try
        {
            // On this path the thread cleans up, records the error, wakes initialise and returns
            // without entering the loop.
            processEngineEJB = getProcessEngine();
            ShipsLog.out.asDebug("Obtained the GTProcessEngineEJB");
        }
        catch (UniversalControllerException e)
        {
            cleanUp();
            ShipsLog.out.asError("Cannot initialise the process engine");
            ShipsLog.out.asError(e);
            this.exceptions.add(e);
            synchronized (this.threadCreationLock)
            {
                this.threadCreationLock.notifyAll();
            }
            return;
        }
        
        try {
        // Every controller shares the one bean. The debugger controller is registered under the
        // session ID here and unregistered after the loop returns.
        this.clientController = new ClientController(processEngineEJB);
        this.brokerController = new BrokerController(processEngineEJB);
        this.v6serverController = new V6ServerController(processEngineEJB);
        this.debuggerController = new DebuggerController(this, processEngineEJB);
        DebuggerControllerUtil.registerDebuggerController(this.sessionID, this.debuggerController);

        // Each setter below logs its own failures and continues, so a missing feature does not
        // stop the session; only an escaping RuntimeException is recorded.
        setDebuggerInterface(processEngineEJB);

        setMessengerInterface(processEngineEJB);

        setRouterInterface(processEngineEJB);

        setBrokerInterface(processEngineEJB);

        setPBXInterface(processEngineEJB);
        
        setTelephonyChannelProviderInterface(processEngineEJB);
        
        setWorkflowChannelProviderInterfaces(processEngineEJB);
        
        setTextChatChannelProviderInterface(processEngineEJB);

        setDiallerChannelProviderInterface(processEngineEJB);

        setV6Interface(this.v6ServerInterface, this.formIDsInUse, processEngineEJB);

        // Queues are created only after every interface is registered on the bean.
        createEventQueues();
        
        ShipsLog.out.asDebug("Checking for JMS...");
        
        if (SystemProperties.getInstance().getValueAsBoolean("remoteEventTopic.enabled"))
        {
            // Seconds become milliseconds; for example 30 gives 30000.
            this.jmsTopicTimeout = 1000L * SystemProperties.getValueAsLong("remoteEventTopic.initialisationTimeout");
            this.jmsTopicController = new JMSTopicController(this, processEngineEJB);
            // invokeMethodWithTimeout is given jmsTopicTimeout, and the initialiser's run override
            // releases the topic controller when getTimedOut reports true.
            JMSTopicInitialiser invoker = new JMSTopicInitialiser(jmsTopicController, jmsTopicTimeout);
            try
            {
                ShipsLog.out.asDebug("Initialising JMS controller");
                invoker.invokeMethodWithTimeout();
                ShipsLog.out.asDebug("JMS controller initialised");
            }
            catch (Exception e)
            {
                ShipsLog.out.asError("Cannot initialise JMS topic controller");
                ShipsLog.out.asError(e);
                // remoteEventTopic.stopOnError decides whether a JMS failure counts as fatal for
                // initialise or is only logged.
                if (SystemProperties.getValueAsBoolean("remoteEventTopic.stopOnError"))
                {
                    ShipsLog.out.asError("JMS is required - sending exception to session");
                    this.exceptions.add(e);
                }
                else
                {
                    ShipsLog.out.asError("JMS is optional - session can continue");
                }
                // Nulled in both branches, so remoteTopicsAvailable below becomes false and
                // cleanUpRemoteJMSConnection skips it.
                this.jmsTopicController = null;
            }
        }
        else {
            ShipsLog.out.asDebug("JMS not required");
        }
        
        // Set before initVals is passed to the bean's initialise below.
        this.initVals.getKernelSessVals().remoteTopicsAvailable = this.jmsTopicController!=null;

        try
        {
            ShipsLog.out.asDebug("Initialising the GTProcessEngine");
            BusinessProcessInitialiserCaller.waitUntilBusinessProcessLoaded(release);
            getProcessEngine().initialise(initVals, this.sessionID, release);
        } catch (GTXException e) {
            ShipsLog.out.asError("Cannot initialise the process engine: " + e.getMessage());
            this.exceptions.add(e);
        } catch (Exception e) {
            ShipsLog.out.asError("Cannot initialise the process engine");
            ShipsLog.out.asError(e);
            this.exceptions.add(e);
        }

        } catch (RuntimeException e) {
            ShipsLog.out.asError("Cannot initialise the process engine");
            ShipsLog.out.asError(e);
            this.exceptions.add(e);
        }

        // Always reached after setup, whatever the outcome, so initialise never waits beyond this
        // point.
        synchronized (this.threadCreationLock)
        {
            this.threadCreationLock.notifyAll();
        }
         
        // The attachment flag is read once; the loop uses it to send one notification.
        if (DebuggerUtil.getInstance().isMultiSessionEnabled()) {
            this.isAttached=DebuggerUtil.getInstance().isAttached();
        }
        eventProcessingLoop();
        DebuggerControllerUtil.unregisterDebuggerController(this.sessionID);
    }

    /**
     * Waits only when eventsToPump is false. eventReceived sets that flag under the same monitor,
     * so a notify between passes is not lost: the next pass sees the flag and pumps at once. A
     * wait lasting the whole timeout sets sessionTimedout and throws SessionExpiredException,
     * which the Throwable handler turns into cleanUp.
     */
    protected void eventProcessingLoop() {
        ShipsLog.out.asDebug("Event Processor loop starts");
        boolean notificationSent = false;
        try {
            while (!exitTime) {
                synchronized (processing) {
                    try {
                        if (!exitTime) {
                            ShipsLog.out.asDebug("Event Processor loop waiting ...");
                            
                            if (!eventsToPump) {
                                Date startTime= new Date();
                                
                                processing.wait(this.timeout);
                                
                                Date endTime = new Date();
                                                                
                                // Judged on elapsed time, not on why wait returned. With timeout
                                // 600000, a wake after 5000 ms is not expired, and one after
                                // 600000 ms is.
                                boolean isExpired = startTime.getTime() + timeout <= endTime.getTime();
                                
                                if (isExpired) {
                                	this.sessionTimedout = true;
                                	throw new SessionExpiredException();
                                }
                            }
                        }

                    } catch (InterruptedException e) {
                    }
                    // Cleared before pumping, so events posted during pumpEvents set it again and
                    // the next pass skips the wait.
                    this.eventsToPump = false;
                }
                if (!exitTime) {
                    pumpEvents();
                    // The notification is sent at most once per loop run, and never for a batch
                    // process.
                    if (isAttached && !notificationSent && !DebuggerUtil.getInstance().isBatchprocess()) {
                        sendNotification();
                        notificationSent = true;
                    }
                }
            }
        } catch (Throwable t) {
            // Any throwable, including session expiry, ends the session through cleanUp; the
            // finally block then marks the thread as gone for waitForExit.
            ShipsLog.out.asError(t);
            cleanUp();
        } finally {
            this.universalControllerThread = null;
        }
    }

    /**
     * Stores the debug channel writer from DebuggerUtil before starting the SessionConnect thread
     * that uses the debugger interface.
     */
    private void sendNotification(){
        setDebugChannelWriter(DebuggerUtil.getInstance().getDebugChannelWriter());
        new SessionConnect(debuggerInterface).start();
    }
    
    /**
     * Separate thread that waits 5 seconds and then asks the debugger interface to attach this
     * session, logging any failure; the loop thread does not wait for it.
     */
    private static class SessionConnect extends Thread {
    	private IDebuggerInterface debugInterface;
    	
    	public SessionConnect(IDebuggerInterface debugInterface){
    		this.debugInterface = debugInterface;
    	}
    	
		@Override
		public void run(){
		    try {
                sleep(5000);
                debugInterface.attachCreatedSession();
            } catch (Exception e) {
                ShipsLog.out.asError("Error trying to connect newly created session: ", e.getMessage());
            }
		    
		}
    }
    
    /**
     * Lets a caller supply the SessionData before run. Otherwise setSessionData takes
     * SessionData.getSessionData() the first time it runs.
     */
    @Override
    public void setSessionDataInstance(SessionData sessionData) {
        this.sessionData = sessionData;
    }
    
    /**
     * Needs initVals for the client runtime parameters. It also stores applicationLogs, so session
     * code and this controller share the same set.
     */
    private void setSessionData() {
        Map runtimeParams = this.initVals.getKernelSessVals().clientRuntimeParams;
        if (sessionData == null) {
            sessionData = SessionData.getSessionData();
        }
        setSessionData(sessionData, runtimeParams, this.sessionID);
        
        sessionData.setProperty("##INTERNAL_PROPERTY##APPLICATION_LOGS", applicationLogs);
    }
    
    /**
     * Creates the PK session log only if absent, and the VXML log only if absent and
     * vxml.log.allowlogging is true, so repeated calls keep existing logs. It then sets the ID,
     * applies the client parameters and makes this object the current SessionData.
     */
    public static void setSessionData(SessionData sessionData, Map clientParameterMap, String sessionIdString)
    {
        if (sessionData.getProperty("##INTERNAL_PROPERTY##PK_SESSION_LOG") == null)
        {
            final ILog sessionLog = ShipsLog.createPKSessionLog(clientParameterMap, sessionIdString);
            sessionData.setProperty("##INTERNAL_PROPERTY##PK_SESSION_LOG", sessionLog);
        }

        if (sessionData.getProperty("##INTERNAL_PROPERTY##VXML_LOG") == null 
            && SystemProperties.getInstance().getValueAsBoolean("vxml.log.allowlogging"))
        {
            final ILog vxmlLog = VxmlLog.createVxmlLog(sessionIdString);
            sessionData.setProperty("##INTERNAL_PROPERTY##VXML_LOG", vxmlLog);
        }
        
        sessionData.setProperty("##INTERNAL_PROPERTY##ID", sessionIdString);
        sessionData.setProperties(clientParameterMap);
        
        SessionData.setSessionData(sessionData);
    }
    
    @Override
    public long getInteractionNumber()
    {
        return interactionNumber;
    }

    /**
     * partialCleanUp also calls this so a waiting loop wakes and sees exitTime.
     */
    @Override
    public void eventReceived() {
        synchronized (this.processing) {
            ShipsLog.out.asDebug("eventReceived, notifyingAll on processing");
            this.eventsToPump = true;
            this.processing.notifyAll();
        }
    }

    public void exit() {
        cleanUp();    
    }

    /**
     * Joins the session thread for up to period milliseconds, where 0 waits without limit as
     * Thread.join does. It returns true when no thread is recorded, otherwise the current
     * exitTime, even if the thread is still alive.
     */
    @Override
    public boolean waitForExit( long period)
    {
        boolean stopped = true;
        Thread processorThread = this.universalControllerThread;
        if (processorThread!=null)
        {
            try 
            {
                processorThread.join(period);
            } catch (InterruptedException e) 
            {
            }
            stopped = exitTime;
        }
        return stopped;
    }
    
    /**
     * Lock object and flag for debugger connection; the flag is never reset once set.
     */
    private static class BooleanHolder
    {
        public boolean connected = false;
    }
    private final BooleanHolder waitingConnection = new BooleanHolder();
    
    /**
     * Always waits up to 60 seconds, or until debugToolReadyToRun notifies. If the flag is set,
     * including from an earlier connection, an InterruptCommand is sent for this session;
     * otherwise nothing happens.
     */
    @Override
    public void waitForDebuggerConnection()
    {
        synchronized (this.waitingConnection){
            try {
                this.waitingConnection.wait(60000);
            } catch(InterruptedException e) {
            }
            
            if(this.waitingConnection.connected) {
                DebuggerControllerUtil.handleDebuggerCommand(new InterruptCommand(), this.sessionID);
            }
        }
    }
    
    /**
     * Method is called to notify the controller that the tool is ready to run as it has connected to the debug channel.
     */
    public void debugToolReadyToRun()
    {
        synchronized (this.waitingConnection){
            this.waitingConnection.connected = true;
            this.waitingConnection.notifyAll();
        }
    }

    public void setDebugChannelWriter(IDebugChannelWriter serverThread) {
        this.debugChannelWriter = serverThread;
    }

    @Override
    public IDebugChannelWriter getDebugChannelWriter() {
        return this.debugChannelWriter;
    }

    @Override
    public void handleHotUpdateEvent(IEvent event)
    {
        postToStandardEventQueue(event);
    }

    /**
     * Returns null both when there is no router interface and when the remote call fails; only the
     * cause that is logged differs.
     */
    public String getSIPAddress()
    {
        String sipAddress = null;
        try {
            if ( this.routerInterface != null) {
                sipAddress = routerInterface.getAddress();
            } else {
                ShipsLog.out.asWarning("Tried to obtain sip address from UniversalController with null routerInterface");
            }
        } catch (RemoteException re) {
            ShipsLog.out.asError("Failed to get address from router interface - ["+re.getMessage()+"]");
            re.printStackTrace();
        }
        return sipAddress;
    }
    
    public long getCreationDate()
    {
        return creationDate;
    }

    public void cleanUpNonInstigators() {
    }

    protected boolean isEventsToPump() {
        return eventsToPump;
    }
    
    /**
     * Queues on the client queue and then blocks the caller in waitforEventToBeProcessed, unlike
     * throwBuiltInException, which returns right after queuing.
     */
    @Override
    public void postBuiltInEvent(String eventName, Map eventData)
    {
        PostBuiltInEventEvent event = new PostBuiltInEventEvent(eventName, eventData, this.clientController);
        
        this.handleClientEvent(event);

        event.waitforEventToBeProcessed();
    }
    
    @Override
    public void throwBuiltInException(String nodePath, String exceptionName, String exceptionReason)
    {
        ThrowBuiltInExceptionEvent exceptionEvent = new ThrowBuiltInExceptionEvent(nodePath, exceptionName, exceptionReason, this.clientController);
        
        this.handleClientEvent(exceptionEvent);
    }
    
    @Override
    public void handlePublishEventToTopicEvent(IEvent event)
    {
        postToStandardEventQueue(event);
    }
    
    /**
     * The bean gets the mux, and the mux gets a reference back to this controller.
     */
    @Override
    public void setMux(IMux mux) throws UniversalControllerException, RemoteException 
    {
        ((GTProcessEngine) this.getProcessEngineEJB()).setMuxInterface(mux);
        mux.setUniversalController(this);
    }
    
    /**
     * Always returns null here.
     */
    public IMux getMux()
    {
        return null;
    }
    
    /**
     * Each call replaces listener; only the latest one is stopped by completeCleanUp.
     */
    @Override
    public IRemoteGraspSource createRemoteGraspSource()
    {
        this.listener = new JMSTopicListener( this);
        return listener;
    }
    
    /**
     * Both failure types are only logged; the caller is not told.
     */
    @Override
    public void setProcessEngineClientInterface( IClientInterface cInterface)
    {
        try 
        {
            this.getProcessEngine().setClientInterface(cInterface);
        } 
        catch (UniversalControllerException e) 
        {
            ShipsLog.out.asError("UC 1342: Could not set the ClientInterface on the UniversalController");
        } 
        catch (RemoteException e) 
        {
            ShipsLog.out.asError("UC 1344: Could not set the ClientInterface on the UniversalController due to a RemoteException being thrown");
        }
    }
    
    /**
     * A test only method that sets the process engine EJB.
     * @param procEng
     */
    public void _setProcessEngineEJB( GTProcessEngine procEng)
    {
        ShipsLog.out.asError("UniversalController._setProcessEngineEJB should only be called for testing purposes");
        this.processEngineEJB = procEng;
    }
    
    /**
     * Sends the descriptor list from getLayoutManagerDescriptorList through the client controller
     * on the caller's thread, then scans the reply. A LAYOUT_MANAGER transportable supplies the
     * definition, and the last one wins; SNAP_ERROR is logged; anything else is pushed to the
     * client. It returns null when no definition arrives or on ClientControllerException.
     */
    public String getLayoutManager( String layoutManagerName)
    {
        String lm = null; 
        try 
        {
            List<ISendCommandDescriptor> layoutManagerDescriptors = this.clientController.onInput( getLayoutManagerDescriptorList( layoutManagerName));
            if (layoutManagerDescriptors!=null)
            {
                SendCommandDescriptorList remainder = new SendCommandDescriptorList();
                for (ISendCommandDescriptor commandDescriptor : layoutManagerDescriptors) 
                {
                    Transportable transportable = commandDescriptor.getTransportable();
                    if (transportable instanceof LAYOUT_MANAGER_Transportable)
                    {
                        LAYOUT_MANAGER_Transportable layoutManagerTransportable = (LAYOUT_MANAGER_Transportable) transportable; 
                        lm = layoutManagerTransportable.getDefinition();
                    }
                    else if (transportable instanceof SNAP_ERROR_Transportable)
                    {
                        SNAP_ERROR_Transportable error = (SNAP_ERROR_Transportable) transportable;
                        ShipsLog.out.asError(error.ErrorString);
                    }
                    else
                    {
                        remainder.add( commandDescriptor);
                    }
                }
                if (remainder.size() > 0)
                {
                    this.depositPushDescriptors( remainder);
                }
            }
        } 
        catch (ClientControllerException e) 
        {
            ShipsLog.out.asError( "UniversalController.getLayoutManager: " + e);
        }
        return lm;
    }
    
    /**
     * Builds one descriptor that carries a single COMMAND_Transportable whose character argument
     * is the layout manager name; the type and command codes are fixed constants.
     */
    protected List getLayoutManagerDescriptorList( String layoutManagerName)
    {
        Transportable[] transports = new Transportable[1];
        COMMAND_Transportable transportable = (COMMAND_Transportable) TransportableFactory.newTransportable(14);
        transportable.setCommandCharArg( layoutManagerName);
        transportable.setCommandID(728);
        transports[0] = transportable;
        
        SendCommandDescriptor descriptor = new SendCommandDescriptor( 14, transports); 
        List descriptorList = new ArrayList();
        descriptorList.add( descriptor);
        
        return descriptorList;
    }
    
    /**
     * Stops the session thread through Thread.stop and runs no cleanup itself.
     */
    @Override
    public void forceTerminateThread()
    {
        ShipsLog.out.asError("Forced termination of session " + this.sessionID);
        if (this.universalControllerThread != null) {
            this.universalControllerThread.stop();
        }
    }

    /**
     * Inner class so toString can include the session ID in the log written by the loop's
     * Throwable handler.
     */
    private class SessionExpiredException extends Exception {
    	private static final long serialVersionUID = 8424129547771767225L;

    	@Override
    	public String toString(){
        	return "Universal Controller expired, id = " + sessionID;
        }
    }

    /**
     * Built only when the text chat class name is non-blank. After registration, the provider is
     * linked to the cobrowse controller, which cobrowseController() creates if needed.
     */
    public void setTextChatChannelProviderInterface(GTProcessEngine processEngineEJB)
    {
        IChannelProviderController channelProviderController 
                                = new ChannelProviderController( this, processEngineEJB); 
        try {
            String textChatChannelProviderClass 
                = SystemProperties.getValue( "interactionManager.providers.textChat.classname");

            if (textChatChannelProviderClass != null 
                && textChatChannelProviderClass.trim().length() > 0)
            {
                this.remoteTextChatChannelProviderInterface = 
                        new RemoteTextChatChannelProviderInterface( channelProviderController,
                                                                    textChatChannelProviderClass);
    
                PortableRemoteObject.exportObject(this.remoteTextChatChannelProviderInterface);
    
                ITextChatChannelProviderInterface textChatChannelProviderInterface = 
                    this.remoteTextChatChannelProviderInterface;
    
                processEngineEJB.setTextChatChannelProviderInterface(textChatChannelProviderInterface);
    
                this.textChatChannelProvider = textChatChannelProviderInterface.getChannelProvider();
                // the session's co-browse window talks to the chat it escalates
                cobrowseController().setChannelProviderCobrowseListener(this.textChatChannelProvider);
            }
        } catch (RemoteException re) {
            ShipsLog.out.asError("KEY", "Cannot create and set the RemoteTextChatChannelProvider");
            ShipsLog.out.asError(re);
        }    
    }
    
    /**
     * Created on first use; after cleanUpCobrowseController drops it, the next call builds a new
     * one.
     */
    @Override
    public ICobrowseController cobrowseController() {
       if (this.cobrowseController == null)
       {
          this.cobrowseController = new CobrowseController(this);
       }
       return this.cobrowseController;
    }
    
    /**
     * Built only when the dialler class name is non-blank; the remote interface is exported before
     * it is registered, and its channel provider is kept for cleanUpDiallerChannelProvider.
     */
    public void setDiallerChannelProviderInterface(GTProcessEngine processEngineEJB) {
        IChannelProviderController channelProviderController 
                                = new ChannelProviderController( this, processEngineEJB); 
        try {
            String diallerChannelProviderClass 
                = SystemProperties.getValue( "interactionManager.providers.dialler.classname");
            if (diallerChannelProviderClass != null 
                && diallerChannelProviderClass.trim().length() > 0)
            {
                this.remoteDiallerChannelProviderInterface =
                        new RemoteDiallerChannelProviderInterface( channelProviderController, diallerChannelProviderClass);
    
                PortableRemoteObject.exportObject(this.remoteDiallerChannelProviderInterface);
    
                IDiallerChannelProviderInterface diallerChannelProviderInterface = 
                    this.remoteDiallerChannelProviderInterface;
    
                processEngineEJB.setDiallerChannelProviderInterface(diallerChannelProviderInterface);
    
                this.diallerChannelProvider = diallerChannelProviderInterface.getChannelProvider();
            }
        } catch (RemoteException re) {
            ShipsLog.out.asError("KEY", "Cannot create and set the RemoteDiallerChannelProvider");
            ShipsLog.out.asError(re);
        }
    }
    
    /**
     * Runs the topic controller's initialise under MethodInvokerWithTimeout; the invoker is named
     * with the session ID.
     */
    private class JMSTopicInitialiser extends MethodInvokerWithTimeout
    {
        private final JMSTopicController topicController;
        
        public JMSTopicInitialiser( JMSTopicController topicController, long timeout)
        {
            super( "UniversalController$JMSTopicInitialiser_"+sessionID, timeout);
            this.topicController = topicController;
        }
        
        public Object invokeMethod() throws Exception
        {
            this.topicController.initialise();
            return null;
        }
        
        /**
         * After the base run, a timed-out initialisation releases the topic controller; a
         * JMSException from that release is ignored.
         */
        @Override
        public void run()
        {
            super.run();
            if (this.getTimedOut())
            {
                try
                {
                    this.topicController.release();
                }
                catch (JMSException e)
                {
                    //do nothing
                }
            }
        }
        
    }
    
    /**
     * True from construction until partialCleanUp sets exitTime, including before initialise has
     * run.
     */
    @Override
    public boolean isAlive() {
        return !exitTime;
    }
    
    @Override
    public boolean isSessionTimedOut() {
        return sessionTimedout;
    }
}
