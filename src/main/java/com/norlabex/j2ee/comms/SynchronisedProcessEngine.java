/*
 * Serialises access to a GTProcessEngine by implementing the same interface and forwarding each
 * call to one wrapped engine held in a final field. Every forwarding method except
 * forceRemoveUnsynchronized is declared synchronized, so they all share this wrapper's monitor and
 * at most one thread at a time runs inside the wrapped engine through this wrapper. Arguments,
 * return values and RemoteException or RemoveException pass through unchanged, and the wrapper
 * keeps no state besides the wrapped reference. Because the lock belongs to the wrapper, the
 * serialisation only covers calls that reach the engine through this object.
 */
package com.norlabex.j2ee.comms;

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
import com.norlabex.j2ee.components.ejb.GTProcessEngine;
import com.norlabex.pbx.IPBXInterface;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

/**
 * Wrapper to ensure that all methods on a Process Engine are synchronised to prevent concurrency problems.
 *
 */

public class SynchronisedProcessEngine implements GTProcessEngine
{
	private static final long serialVersionUID = 2462110730457080469L;
	/**
	 * Set once in the constructor and never reassigned; it is not checked for null, so a null
	 * engine only shows up as a NullPointerException on the first forwarded call.
	 */
	private final GTProcessEngine m_wrappedProcessEngine;

	/**
	 * The wrapper does not take the engine over: the caller still holds the same reference, and
	 * any call made directly on that reference bypasses this wrapper's lock.
	 */
	public SynchronisedProcessEngine(GTProcessEngine wrappedProcessEngine)
	{
		super();
		this.m_wrappedProcessEngine = wrappedProcessEngine;
	}

	/**
	 * Like every synchronized method here, this waits until no other thread is inside a
	 * synchronized method of the same wrapper, then holds the lock for the whole forwarded call,
	 * including any remote round trip.
	 */
	public synchronized void doSendCommandDescriptor(SendCommandDescriptor scd) throws RemoteException
	{
		m_wrappedProcessEngine.doSendCommandDescriptor(scd);
	}

	public synchronized MatchActionResult executeMatchAction(MatchActionInfo info, int currentPID) throws RemoteException
	{
		return m_wrappedProcessEngine.executeMatchAction(info, currentPID);
	}

	public synchronized IBusinessProcessContext getBusinessProcessContext() throws RemoteException
	{
		return m_wrappedProcessEngine.getBusinessProcessContext();
	}

	/**
	 * The list is returned exactly as the wrapped engine gives it; the lock is released on return,
	 * so iterating or changing it afterwards is not covered by this wrapper.
	 */
	public synchronized List getCommandDescriptors() throws RemoteException
	{
		return m_wrappedProcessEngine.getCommandDescriptors();
	}

	public synchronized AppDialogueInfo getCurrentDialogueState() throws RemoteException
	{
		return m_wrappedProcessEngine.getCurrentDialogueState();
	}

	/**
	 * Same as getCommandDescriptors: the returned map is handed back as-is, and later use of it
	 * happens outside the lock.
	 */
	public synchronized HashMap getDialogueOutputRepresentations(String representationTypeID) throws RemoteException
	{
		return m_wrappedProcessEngine.getDialogueOutputRepresentations(representationTypeID);
	}

	public synchronized String getDialogueRulesEngineResult() throws RemoteException
	{
		return m_wrappedProcessEngine.getDialogueRulesEngineResult();
	}

	public synchronized EJBHome getEJBHome() throws RemoteException
	{
		return m_wrappedProcessEngine.getEJBHome();
	}

	public synchronized Handle getHandle() throws RemoteException
	{
		return m_wrappedProcessEngine.getHandle();
	}

	public synchronized Object getPrimaryKey() throws RemoteException
	{
		return m_wrappedProcessEngine.getPrimaryKey();
	}

	/**
	 * Because initialise takes the same lock, input, events or setters arriving on other threads
	 * through this wrapper wait until initialisation returns instead of running against a
	 * half-initialised engine.
	 */
	public synchronized void initialise(ProcEngEJBInitVals initVals, String sessionID, String xbmlFileRelativePath) throws RemoteException
	{
		m_wrappedProcessEngine.initialise(initVals, sessionID, xbmlFileRelativePath);
	}

	public synchronized void initialiseConnectingAgent(IAgent agent) throws RemoteException
	{
		m_wrappedProcessEngine.initialiseConnectingAgent(agent);
	}

	public synchronized boolean isIdentical(EJBObject ejbObject) throws RemoteException
	{
		return m_wrappedProcessEngine.isIdentical(ejbObject);
	}

	public synchronized Map loadEscapeProcedures() throws RemoteException
	{
		return m_wrappedProcessEngine.loadEscapeProcedures();
	}

	/**
	 * Broker events, hot updates, messages, errors and exit all queue on the same monitor as
	 * client input, so the wrapped engine receives them one at a time rather than concurrently.
	 */
	public synchronized void onBrokerEvent(BrokerEvent brokerEvent) throws RemoteException
	{
		m_wrappedProcessEngine.onBrokerEvent(brokerEvent);
	}

	public synchronized IDebuggerCommandReply onDebugRequest(IDebuggerCommand remoteDebuggerCommand) throws RemoteException
	{
		return m_wrappedProcessEngine.onDebugRequest(remoteDebuggerCommand);
	}

	public synchronized void onError(Exception error) throws RemoteException
	{
		m_wrappedProcessEngine.onError(error);
	}

	public synchronized void onExit() throws RemoteException
	{
		m_wrappedProcessEngine.onExit();
	}

	public synchronized void onHotUpdate(String uri, int sessionObjectType, Object updateObj) throws RemoteException
	{
		m_wrappedProcessEngine.onHotUpdate(uri, sessionObjectType, updateObj);
	}

	/**
	 * The two onInput overloads share the one monitor, so a transportable input and a list of
	 * command descriptors sent from different threads are handled strictly one after the other.
	 */
	public synchronized void onInput(ENVIRONMENT_Transportable p_envTransportable) throws RemoteException
	{
		m_wrappedProcessEngine.onInput(p_envTransportable);
	}

	public synchronized List<ISendCommandDescriptor> onInput(List commandDescriptors) throws RemoteException
	{
		return m_wrappedProcessEngine.onInput(commandDescriptors);
	}

	public synchronized void onMessage(String senderKernelID, String senderSessionID, String message) throws RemoteException
	{
		m_wrappedProcessEngine.onMessage(senderKernelID, senderSessionID, message);
	}

	public synchronized void postBuiltInEvent(String builtInEventType, Map eventInfo) throws RemoteException
	{
		m_wrappedProcessEngine.postBuiltInEvent(builtInEventType, eventInfo);
	}

	public synchronized void postBuiltInEventSourced(String builtInEventType, Map eventInfo, int eventSourceType) throws RemoteException
	{
		m_wrappedProcessEngine.postBuiltInEventSourced(builtInEventType, eventInfo, eventSourceType);
	}

	public synchronized void throwBuiltInException(String catchPath, String exceptionName, String exceptionMessage) throws RemoteException
	{
		m_wrappedProcessEngine.throwBuiltInException(catchPath, exceptionName, exceptionMessage);
	}

	public synchronized ISoapMessageResponse onSoapMessage(ISoapMessage soapMessage) throws RemoteException
	{
		return m_wrappedProcessEngine.onSoapMessage(soapMessage);
	}

	public synchronized V6ServerResponse onV6ServerRequest(IV6ServerRequestProcessor v6ServerRequestProcessor) throws RemoteException
	{
		return m_wrappedProcessEngine.onV6ServerRequest(v6ServerRequestProcessor);
	}

	/**
	 * Waits for any synchronized call in progress on this wrapper to finish before removing the
	 * wrapped engine.
	 */
	public synchronized void remove() throws RemoteException, RemoveException
	{
		m_wrappedProcessEngine.remove();
	}

	/**
	 * Removes the wrapped engine without taking this wrapper's lock.
	 */
	public void forceRemoveUnsynchronized() throws RemoteException, RemoveException
	{
		// With no synchronized modifier this forwards remove() at once, even while another thread
		// is inside a synchronized method here such as a long startBatchSession, so the removal
		// can overlap that call.
		m_wrappedProcessEngine.remove();
	}

	/**
	 * The collaborator setters take the same lock, so replacing a broker, router, messenger or
	 * other interface cannot happen partway through an input or event being processed via this
	 * wrapper.
	 */
	public synchronized void setBrokerInterface(IBrokerInterface brokerInterface) throws RemoteException
	{
		m_wrappedProcessEngine.setBrokerInterface(brokerInterface);
	}

	public synchronized void setDebuggerInterface(IDebuggerInterface remoteDebuggerInterface) throws RemoteException
	{
		m_wrappedProcessEngine.setDebuggerInterface(remoteDebuggerInterface);
	}

	public synchronized void setFormIDsInUse(int[] formIDs) throws RemoteException
	{
		m_wrappedProcessEngine.setFormIDsInUse(formIDs);
	}

	public synchronized void setMessengerInterface(IMessengerInterface messengerInterface) throws RemoteException
	{
		m_wrappedProcessEngine.setMessengerInterface(messengerInterface);
	}

	public synchronized void setRouterInterface(IRouterInterface routerInterface) throws RemoteException
	{
		m_wrappedProcessEngine.setRouterInterface(routerInterface);
	}

	public synchronized void setV6ServerInterface(IV6ServerInterface v6ServerInterface) throws RemoteException
	{
		m_wrappedProcessEngine.setV6ServerInterface(v6ServerInterface);
	}

	/**
	 * The lock is held for the whole batch session; every other call on this wrapper, including
	 * remove(), blocks until it returns, whereas forceRemoveUnsynchronized does not.
	 */
	public synchronized IProcessEngineValues startBatchSession(String xbmaURI, String argumentString, String userName, String password, String password2) throws RemoteException
	{
		return m_wrappedProcessEngine.startBatchSession(xbmaURI, argumentString, userName, password, password2);
	}

	/**
	 * Java monitors are reentrant, so a test callback that calls back into this wrapper on the
	 * same thread proceeds; a call from any other thread waits until the test session returns.
	 */
	public synchronized TestResults startTestSuiteSession(String testSuiteURI, String userName, String password, String password2, ITestCallback testCallback) throws RemoteException
	{
		return m_wrappedProcessEngine.startTestSuiteSession(testSuiteURI, userName, password, password2, testCallback);
	}

	public synchronized void throwEcmaEvent(IEcmaEventWrapper event) throws RemoteException
	{
		m_wrappedProcessEngine.throwEcmaEvent(event);
	}

	public synchronized DataHolder getDataHolder(String refObject, long timestamp, String requestMode) throws RemoteException
	{
		return m_wrappedProcessEngine.getDataHolder(refObject, timestamp, requestMode);
	}

	/**
	 * Holds the lock for as long as the wrapped engine takes to run the process, blocking other
	 * callers of this wrapper for that time.
	 */
	public synchronized void runProcess(String url) throws RemoteException
	{
		m_wrappedProcessEngine.runProcess(url);
	}

	public synchronized String getNamedValue(String key) throws RemoteException
	{
		return m_wrappedProcessEngine.getNamedValue(key);
	}

	public synchronized TypeDefinition getTypeDefinition(String typedObjectAddress) throws RemoteException
	{
		return m_wrappedProcessEngine.getTypeDefinition(typedObjectAddress);
	}

	public synchronized void setPBXInterface(IPBXInterface pbxInterface) throws RemoteException
	{
		m_wrappedProcessEngine.setPBXInterface(pbxInterface);
	}

	public synchronized void setTelephonyChannelProviderInterface(ITelephonyChannelProviderInterface channelProviderInterface) throws RemoteException
	{
		m_wrappedProcessEngine.setTelephonyChannelProviderInterface(channelProviderInterface);
	}

	public synchronized void setWorkflowChannelProviderInterfaces(Map workflowChannelProviderInterfaces) throws RemoteException
	{
		m_wrappedProcessEngine.setWorkflowChannelProviderInterfaces(workflowChannelProviderInterfaces);
	}

	/**
	 * Topic events are serialised with all other inbound events, so their order relative to
	 * onInput or postBuiltInEvent is the order in which threads obtain the lock.
	 */
	public synchronized void postTopicEvent(String binderURL, String eventName, Map hmEventInfo) throws RemoteException
	{
		m_wrappedProcessEngine.postTopicEvent(binderURL, eventName, hmEventInfo);
	}

	public synchronized void setMuxInterface(IMux muxInterface) throws RemoteException
	{
        m_wrappedProcessEngine.setMuxInterface(muxInterface);
	}

	public synchronized void setClientInterface(IClientInterface topClientInterface) throws RemoteException
    {
        m_wrappedProcessEngine.setClientInterface(topClientInterface);
	}

	public synchronized void setTextChatChannelProviderInterface(ITextChatChannelProviderInterface channelProviderInterface) throws RemoteException
	{
        m_wrappedProcessEngine.setTextChatChannelProviderInterface(channelProviderInterface);
	}

	/**
	 * Like the telephony, text chat and workflow provider setters, this only forwards under the
	 * lock and does nothing with the provider itself.
	 */
	public synchronized void setDiallerChannelProviderInterface(IDiallerChannelProviderInterface channelProviderInterface) throws RemoteException
	{
        m_wrappedProcessEngine.setDiallerChannelProviderInterface(channelProviderInterface);
    }
}
