/*
 * Declares the remote calls a client makes on one process engine session, each able to fail with
 * RemoteException, and takes debug requests through IDebugRequestListener. In GTProcessEngineEJB,
 * initialise comes first: it sets up the kernel session and, given an agent, the client session.
 * The input, command descriptor, error, data holder, type definition and client interface calls
 * then go through that client session; the other set...Interface calls hand collaborators to the
 * kernel session, and the dialogue, event and process calls go straight to it.
 */
package com.norlabex.j2ee.components.ejb;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.IEcmaEventWrapper;
import com.norlabex.common.channel.dialogue.MatchActionInfo;
import com.norlabex.common.channel.dialogue.MatchActionResult;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.client.grasp.ENVIRONMENT_Transportable;
import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.comms.IBrokerInterface;
import com.norlabex.common.comms.IBusinessProcessContext;
import com.norlabex.common.comms.IClientInterface;
import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.comms.IMessengerInterface;
import com.norlabex.common.comms.IProcessEngineValues;
import com.norlabex.common.comms.IRouterInterface;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.debugger.IDebugRequestListener;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.comms.testSuite.ITestCallback;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.comms.v6server.IV6ServerRequestProcessor;
import com.norlabex.common.comms.v6server.V6ServerResponse;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.util.DataHolder;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.ITelephonyChannelProviderInterface;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.pbx.IPBXInterface;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Remote interface of the stateful process engine bean: one kernel session per instance. Every method
 * is forwarded by SynchronisedProcessEngine.
 */
public interface GTProcessEngine extends EJBObject, IDebugRequestListener
{
	/**
	 * The client session sends the descriptor's transportables to the client under its transport
	 * code, so a client session must exist.
	 */
	void doSendCommandDescriptor(SendCommandDescriptor scd) throws RemoteException;

	MatchActionResult executeMatchAction(MatchActionInfo info, int currentPID) throws RemoteException;

	IBusinessProcessContext getBusinessProcessContext() throws RemoteException;

	/**
	 * The bean pops the queue, so a second call returns only what the kernel queued since the
	 * first.
	 */
	List getCommandDescriptors() throws RemoteException;

	AppDialogueInfo getCurrentDialogueState() throws RemoteException;

	HashMap getDialogueOutputRepresentations(String representationTypeID) throws RemoteException;

	String getDialogueRulesEngineResult() throws RemoteException;

	/**
	 * In the bean the third argument names the release; a null agent in the values leaves no
	 * client session until initialiseConnectingAgent makes one.
	 */
	void initialise(ProcEngEJBInitVals initVals, String sessionID, String xbmlFileRelativePath) throws RemoteException;

	/**
	 * Builds a fresh client session for the agent from the kernel session's runtime parameters and
	 * session ID, replacing any earlier one.
	 */
	void initialiseConnectingAgent(IAgent agent) throws RemoteException;

	Map loadEscapeProcedures() throws RemoteException;

	void onBrokerEvent(BrokerEvent brokerEvent) throws RemoteException;

	IDebuggerCommandReply onDebugRequest(IDebuggerCommand remoteDebuggerCommand) throws RemoteException;

	void onError(Exception error) throws RemoteException;

	/**
	 * Deactivates the kernel session's process tree; a script error there comes back wrapped in an
	 * EJBException.
	 */
	void onExit() throws RemoteException;

	/**
	 * Passed on to the kernel session as a change of the object at uri, of the given session
	 * object type.
	 */
	void onHotUpdate(String uri, int sessionObjectType, Object updateObj) throws RemoteException;

	/**
	 * The environment goes to the client session as a one-element array under its own code.
	 */
	void onInput(ENVIRONMENT_Transportable p_envTransportable) throws RemoteException;

	/**
	 * Each element must be an ISendCommandDescriptor; they reach the client session in list order,
	 * and the result is the queue popped afterwards.
	 */
	List<ISendCommandDescriptor> onInput(List commandDescriptors) throws RemoteException;

	void onMessage(String senderKernelID, String senderSessionID, String message) throws RemoteException;

	void postBuiltInEvent(String builtInEventType, Map eventInfo) throws RemoteException;

	/**
	 * The bean treats eventSourceType as a form ID and posts the event for the process the client
	 * session gives for that form.
	 */
	void postBuiltInEventSourced(String builtInEventType, Map eventInfo, int eventSourceType) throws RemoteException;

	void throwBuiltInException(String catchPath, String exceptionName, String exceptionMessage) throws RemoteException;

	ISoapMessageResponse onSoapMessage(ISoapMessage soapMessage) throws RemoteException;

	V6ServerResponse onV6ServerRequest(IV6ServerRequestProcessor v6ServerRequestProcessor) throws RemoteException;

	void setBrokerInterface(IBrokerInterface brokerInterface) throws RemoteException;

	void setDebuggerInterface(IDebuggerInterface remoteDebuggerInterface) throws RemoteException;

	void setFormIDsInUse(int[] formIDs) throws RemoteException;

	void setMessengerInterface(IMessengerInterface messengerInterface) throws RemoteException;

	void setRouterInterface(IRouterInterface routerInterface) throws RemoteException;

	void setV6ServerInterface(IV6ServerInterface v6ServerInterface) throws RemoteException;

	IProcessEngineValues startBatchSession(String xbmaURI, String argumentString, String userName, String password, String password2) throws RemoteException;

	TestResults startTestSuiteSession(String testSuiteURI, String userName, String password, String password2, ITestCallback testCallback) throws RemoteException;

	void throwEcmaEvent(IEcmaEventWrapper event) throws RemoteException;

	/**
	 * Answered by the client session, not the kernel session.
	 */
	DataHolder getDataHolder(String refObject, long timestamp, String requestMode) throws RemoteException;

	void runProcess(String url) throws RemoteException;

	String getNamedValue(String key) throws RemoteException;

	TypeDefinition getTypeDefinition(String typedObjectAddress) throws RemoteException;

	void setPBXInterface(IPBXInterface pbxInterface) throws RemoteException;

	void setTelephonyChannelProviderInterface(ITelephonyChannelProviderInterface channelProviderInterface) throws RemoteException;

	void setWorkflowChannelProviderInterfaces(Map workflowChannelProviderInterfaces) throws RemoteException;

	void postTopicEvent(String binderURL, String eventName, Map hmEventInfo) throws RemoteException;

	void setMuxInterface(IMux muxInterface) throws RemoteException;

	/**
	 * Stores the interface for client sessions made later and passes it to the current one, which
	 * must already exist.
	 */
	void setClientInterface(IClientInterface topClientInterface) throws RemoteException;

	void setTextChatChannelProviderInterface(ITextChatChannelProviderInterface channelProviderInterface) throws RemoteException;

	void setDiallerChannelProviderInterface(IDiallerChannelProviderInterface channelProviderInterface) throws RemoteException;
}
