package com.norlabex.j2ee.components.ejb;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.IEcmaEventWrapper;
import com.norlabex.common.channel.dialogue.MatchActionInfo;
import com.norlabex.common.channel.dialogue.MatchActionResult;
import com.norlabex.common.channel.platform.Agent;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.channel.platform.JMSAgent;
import com.norlabex.common.channel.platform.WinAgent;
import com.norlabex.common.client.grasp.ENVIRONMENT_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.TransportableUtils;
import com.norlabex.common.comms.IBrokerInterface;
import com.norlabex.common.comms.IBusinessProcessContext;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.comms.IMessengerInterface;
import com.norlabex.common.comms.IRouterInterface;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.comms.v6server.IV6ServerRequestProcessor;
import com.norlabex.common.comms.v6server.V6ServerResponse;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.util.DataHolder;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.ITelephonyChannelProviderInterface;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.pbx.IPBXInterface;
import com.norlabex.pk.comms.ClientSession;
import com.norlabex.pk.comms.cachingClient.CachingClientSession;
import com.norlabex.pk.comms.web.WebClientSession;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.nav.StringProcessEngineParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;

/**
 * The stateful process engine bean: one kernel session and the client session that connects it to
 * its client, for the life of one session controller. Its home is bound as
 * java:global/cRE/GTXEJB/GTProcessEngineEJB!com.norlabex.j2ee.components.ejb.GTProcessEngineEJBHome.
 * Once initialised, the session is registered as an MBean and counted in the session statistics,
 * until the bean is removed.
 */
public class GTProcessEngineEJB extends ProcessEngineBean implements SessionBean
{
	private static final long serialVersionUID = 1L;

	/**
	 * The client session of the kernel session; created by initialise.
	 */
	private ClientSession clientSession;

	/**
	 * The client's end of the session, handed on to each client session made for it.
	 */
	private IClientInterface clientInterface;

	/**
	 * The MBean of this session while it is registered.
	 */
	private GTSessionManagement sessionManagement;

	/**
	 * Initialises the kernel session with the kernel values, connects it to a client session for
	 * the connecting agent, and loads the initial process with its parameters.
	 *
	 * @param initVals the values the client gave
	 * @param sessionID the ID of the session
	 * @param release the release to run the session in
	 */
	public void initialise(ProcEngEJBInitVals initVals, String sessionID, String release)
	{
		initialise(initVals.getKernelSessVals(), sessionID, release);

		ProcEngEJBInitVals.EJBInitVals ejbVals = initVals.getEjbInitVals();
		clientInterface = ejbVals.clientInterface;
		// a session started without an agent (the hot-update session) has no client
		if (ejbVals.agent != null)
		{
			connectClientSession(ejbVals.agent, initVals.getKernelSessVals().clientRuntimeParams, sessionID);
		}

		// with no name given (a Windows client names none) the kernel takes the KDD's initial process
		kernelSession.reActivateInitialProcess(ejbVals.initialProcess,
				new StringProcessEngineParams(ejbVals.initialParameters, kernelSession.getInterpreter()));
		// A browser sends no environment of its own: its client session starts the kernel session
		// here, and the first request takes what the initial process shows.
		if (ejbVals.agent instanceof Agent)
		{
			onInput(TransportableUtils.createENVIRONMENTTransportable(null, ((Agent) ejbVals.agent).getBasicFamilyName()));
		}

		if (sessionManagement == null)
		{
			sessionManagement = new GTSessionManagement(this);
			SessionJMXAgent.registerSession(sessionManagement);
			GTSessionStatistics.addConnectedSession();
		}
	}

	/**
	 * Makes a client session for the agent's kind of client and connects it to the kernel session:
	 * Windows clients get a caching client session, remote (JMS) clients a plain one, and the
	 * others (browsers, voice, batch) a web client session.
	 */
	private void connectClientSession(IAgent agent, Map clientRuntimeParams, String sessionID)
	{
		if (agent instanceof WinAgent)
		{
			clientSession = new CachingClientSession(agent, clientRuntimeParams);
		}
		else if (agent instanceof JMSAgent)
		{
			clientSession = new ClientSession(agent, clientRuntimeParams);
		}
		else
		{
			clientSession = new WebClientSession(agent, clientRuntimeParams, sessionID);
		}
		clientSession.setKernelSession(kernelSession);
		clientSession.setClientInterface(clientInterface);
		kernelSession.setClientInterface(clientSession);
	}

	/**
	 * @return the web client session of this session, or null for another kind of client
	 */
	public WebClientSession getClientSession()
	{
		return (clientSession instanceof WebClientSession) ? (WebClientSession) clientSession : null;
	}

	/**
	 * Asks the client interface to deactivate the client.
	 */
	public void deActivate()
	{
		if (clientSession != null)
		{
			clientSession.deActivate();
		}
	}

	public void initialiseConnectingAgent(IAgent agent)
	{
		connectClientSession(agent, kernelSession.getClientRuntimeParams(), kernelSession.getSessionID());
	}

	public void setClientInterface(IClientInterface topClientInterface)
	{
		clientInterface = topClientInterface;
		clientSession.setClientInterface(topClientInterface);
	}

	/**
	 * Hands the client's command descriptors to the client session one by one.
	 *
	 * @return the command descriptors the kernel queued for the client meanwhile
	 */
	public List<ISendCommandDescriptor> onInput(List commandDescriptors)
	{
		for (Object descriptor : commandDescriptors)
		{
			ISendCommandDescriptor scd = (ISendCommandDescriptor) descriptor;
			clientSession.onInput(scd.getTransportCode().intValue(), scd.getTransportables());
		}
		return clientSession.popCommandDescriptors();
	}

	public void onInput(ENVIRONMENT_Transportable environment)
	{
		clientSession.onInput(environment.code(), new Transportable[] { environment });
	}

	public void doSendCommandDescriptor(SendCommandDescriptor scd)
	{
		clientSession.sendToClient(scd.getTransportCode().intValue(), scd.getTransportables());
	}

	/**
	 * @return the command descriptors the kernel queued for the client, which are taken off the
	 *         queue
	 */
	public List getCommandDescriptors()
	{
		return clientSession.popCommandDescriptors();
	}

	public void onError(Exception error)
	{
		clientSession.onError(error);
	}

	/**
	 * Deactivates the process tree, so that the processes still running get their exits.
	 */
	public void onExit()
	{
		try
		{
			kernelSession.deactivateProcessTree();
		}
		catch (EcmaScriptException e)
		{
			throw new EJBException(e);
		}
	}

	public AppDialogueInfo getCurrentDialogueState()
	{
		return kernelSession.getCurrentDialogueState();
	}

	public HashMap getDialogueOutputRepresentations(String representationTypeID)
	{
		return kernelSession.getDialogueOutputRepresentations(representationTypeID);
	}

	public String getDialogueRulesEngineResult()
	{
		return kernelSession.getDialogueRulesEngineResult();
	}

	public MatchActionResult executeMatchAction(MatchActionInfo info, int currentPID)
	{
		return kernelSession.executeMatchAction(info, currentPID);
	}

	public Map loadEscapeProcedures()
	{
		return kernelSession.loadEscapeProcedures();
	}

	public IBusinessProcessContext getBusinessProcessContext()
	{
		return kernelSession.getBusinessProcessContext();
	}

	public void throwEcmaEvent(IEcmaEventWrapper event)
	{
		kernelSession.handleEvent((IEvent) event.getEvent());
	}

	public DataHolder getDataHolder(String refObject, long timestamp, String requestMode)
	{
		return clientSession.getDataHolder(refObject, timestamp, requestMode);
	}

	public TypeDefinition getTypeDefinition(String typedObjectAddress)
	{
		return clientSession.getTypeDefinition(typedObjectAddress);
	}

	public void runProcess(String url)
	{
		kernelSession.runProcess(url);
	}

	public String getNamedValue(String key)
	{
		return kernelSession.getNamedValue(key);
	}

	public void onBrokerEvent(BrokerEvent brokerEvent)
	{
		kernelSession.onBrokerEvent(brokerEvent);
	}

	public IDebuggerCommandReply onDebugRequest(IDebuggerCommand remoteDebuggerCommand)
	{
		return kernelSession.onDebugRequest(remoteDebuggerCommand);
	}

	public void onHotUpdate(String uri, int sessionObjectType, Object updateObj)
	{
		kernelSession.onReferenceableChange(uri, sessionObjectType, updateObj);
	}

	public void onMessage(String senderKernelID, String senderSessionID, String message)
	{
		kernelSession.onMessage(senderKernelID, senderSessionID, message);
	}

	public void postBuiltInEvent(String builtInEventType, Map eventInfo)
	{
		kernelSession.postBuiltInEvent(builtInEventType, eventInfo);
	}

	/**
	 * Posts the event as raised by the process of the form with the given ID.
	 */
	public void postBuiltInEventSourced(String builtInEventType, Map eventInfo, int eventSourceType)
	{
		kernelSession.postBuiltInEventSourced(builtInEventType, eventInfo, clientSession.getProcessForForm(eventSourceType));
	}

	public void throwBuiltInException(String catchPath, String exceptionName, String exceptionMessage)
	{
		kernelSession.throwBuiltInException(catchPath, exceptionName, exceptionMessage);
	}

	public void postTopicEvent(String binderURL, String eventName, Map hmEventInfo)
	{
		kernelSession.postTopicEvent(binderURL, eventName, hmEventInfo);
	}

	public V6ServerResponse onV6ServerRequest(IV6ServerRequestProcessor v6ServerRequestProcessor)
	{
		return kernelSession.onV6ServerRequest(v6ServerRequestProcessor);
	}

	public void setFormIDsInUse(int[] formIDs)
	{
		kernelSession.setFormIDsInUse(formIDs);
	}

	public void setBrokerInterface(IBrokerInterface brokerInterface)
	{
		kernelSession.setBrokerInterface(brokerInterface);
	}

	public void setDebuggerInterface(IDebuggerInterface remoteDebuggerInterface)
	{
		kernelSession.setDebuggerInterface(remoteDebuggerInterface);
	}

	public void setMessengerInterface(IMessengerInterface messengerInterface)
	{
		kernelSession.setMessengerInterface(messengerInterface);
	}

	public void setRouterInterface(IRouterInterface routerInterface)
	{
		kernelSession.setRouterInterface(routerInterface);
	}

	public void setV6ServerInterface(IV6ServerInterface v6ServerInterface)
	{
		kernelSession.setV6ServerInterface(v6ServerInterface);
	}

	public void setPBXInterface(IPBXInterface pbxInterface)
	{
		kernelSession.setPBXInterface(pbxInterface);
	}

	public void setTelephonyChannelProviderInterface(ITelephonyChannelProviderInterface channelProviderInterface)
	{
		kernelSession.setTelephonyChannelProviderInterface(channelProviderInterface);
	}

	public void setWorkflowChannelProviderInterfaces(Map workflowChannelProviderInterfaces)
	{
		kernelSession.setWorkflowChannelProviderInterfaces(workflowChannelProviderInterfaces);
	}

	public void setTextChatChannelProviderInterface(ITextChatChannelProviderInterface channelProviderInterface)
	{
		kernelSession.setTextChatChannelProviderInterface(channelProviderInterface);
	}

	public void setDiallerChannelProviderInterface(IDiallerChannelProviderInterface channelProviderInterface)
	{
		kernelSession.setDiallerChannelProviderInterface(channelProviderInterface);
	}

	public void setMuxInterface(IMux muxInterface)
	{
		kernelSession.setMuxInterface(muxInterface);
	}

	/**
	 * Unregisters the session's MBean, takes it off the statistics and cleans the kernel session
	 * up.
	 */
	@Override
	public void ejbRemove()
	{
		if (sessionManagement != null)
		{
			SessionJMXAgent.unregisterSession(sessionManagement);
			GTSessionStatistics.removeConnectedSession();
			sessionManagement = null;
		}
		kernelSession.cleanup();
		kernelSession.closeJdbcConnections();
		super.ejbRemove();
	}

	@Override
	public void ejbActivate() throws EJBException
	{
	}

	@Override
	public void ejbPassivate() throws EJBException
	{
	}
}
