/*
 * Joins the debugger-facing methods and the session proxy to a session's life cycle: initialise or
 * reuse, run interactively, as a batch or as a test suite, then clean up. Each event source enters
 * through its own handle method, the process engine takes client events through
 * getNextClientEvent, and each channel's controller comes from its own getter.
 */
package com.norlabex.common.comms;

import com.norlabex.common.comms.event.ICobrowseEvent;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.comms.testSuite.ITestCallback;
import com.norlabex.common.comms.testSuite.TestResults;
import com.norlabex.common.comms.v6server.IV6ServerController;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.common.session.SessionData;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

/**
 * The controller of one session: it owns the session's process engine and the queues of events
 * that the clients, the debugger and the other channels post to it.
 */
public interface IUniversalController extends IUniversalControllerDebugger, ISessionProxy
{
	void initialise(ProcEngEJBInitVals initVals) throws UniversalControllerException;

	boolean reuse(String suggestedSessionID) throws UniversalControllerException;

	/**
	 * clear and getSessionID are also declared in a parent interface; with matching signatures one
	 * implementation serves both.
	 */
	void clear();

	/**
	 * Clients are compared by identifier, so one whose identifier is already present is the same
	 * client; the boolean reports the outcome.
	 */
	boolean addConnectedClient(ConnectedClient client);

	IProcessEngineValues startBatchSession() throws UniversalControllerException;

	TestResults startTestSuiteSession(ITestCallback callback) throws UniversalControllerException;

	void handleClientEvent(IEvent event);

	void handleAsyncEvent(IEvent event);

	void handleRouterEvent(IEvent event);

	void handlePBXEvent(IEvent event);

	void handleCobrowseEvent(ICobrowseEvent event);

	void handleV6ServerEvent(IEvent event);

	void handleRemoteTopicEvent(IEvent event);

	void handleHotUpdateEvent(IEvent event);

	void handlePublishEventToTopicEvent(IEvent event);

	IClientController getClientController();

	IV6ServerController getV6ServerController();

	IPBXController getPBXController();

	IBrokerController getBrokerController();

	IServerPushController getServerPushController();

	ICobrowseController cobrowseController();

	void depositPushDescriptors(List commandDescriptors);

	void releasePushThread();

	IEvent getNextClientEvent(long timeout);

	Object getProcessEngineEJB() throws UniversalControllerException;

	/**
	 * Five clean-up entry points: with or without forced exit, for one connected client, complete,
	 * and partial.
	 */
	void cleanUp(boolean forceExit);

	void cleanUp();

	void cleanUp(ConnectedClient connectedClient);

	void completeCleanUp();

	void partialCleanUp();

	void setSessionDataInstance(SessionData sessionData);

	long getInteractionNumber();

	boolean waitForExit(long period);

	void postBuiltInEvent(String eventName, Map eventData);

	void throwBuiltInException(String nodePath, String exceptionName, String exceptionReason);

	/**
	 * Setting the multiplexer can fail remotely as well as in the controller, so both
	 * RemoteException and UniversalControllerException are declared.
	 */
	void setMux(IMux mux) throws UniversalControllerException, RemoteException;

	IRemoteGraspSource createRemoteGraspSource();

	void setProcessEngineClientInterface(IClientInterface cInterface);

	void forceTerminateThread();

	boolean isAlive();

	boolean isSessionTimedOut();
}
