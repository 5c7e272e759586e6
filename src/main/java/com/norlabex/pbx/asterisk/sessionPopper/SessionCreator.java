/*
 * Starts a server-side client session for one incoming call and ends it when the HTTP session
 * drops this object. createSession builds start-up values from the call details and the configured
 * initial process, makes a session ID, creates a universal controller, connects a client, attaches
 * a passive listener and then sends an InitialisationEvent. The controller and connected client
 * are kept in fields so that valueUnbound can pass them to cleanUp, so each instance serves a
 * single session.
 */
package com.norlabex.pbx.asterisk.sessionPopper;

import com.norlabex.common.channel.platform.GenericVXMLAgent;
import com.norlabex.common.comms.ConnectedClient;
import com.norlabex.common.comms.ConnectedClientIdentifier;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.events.PassiveClientEventListener;
import com.norlabex.j2ee.comms.ClientConnector;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.IClientConnector;
import com.norlabex.j2ee.comms.UniversalControllerFactory;
import com.norlabex.systemProperties.SystemProperties;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

class SessionCreator implements ISessionCreator, HttpSessionBindingListener
{

	public String ROUTING_PBX_INITIAL_PROCESS = "routing.pbx.initialProcess";
	private Handler handler;
	/**
	 * Counter shared by all instances, starting at the smallest int and counting up. After
	 * Integer.MAX_VALUE it wraps back to MIN_VALUE.
	 */
	private static int id = Integer.MIN_VALUE;
	/**
	 * Set once when the class loads, so IDs from separate runs on the same host differ even though
	 * the counter restarts.
	 */
	private static long server_id = System.currentTimeMillis();
	private IEventListener listener;
	private IUniversalController controller;
	private ConnectedClient connectedClient;
	
	public SessionCreator(Handler handler)
	{
		this.handler = handler;	
		listener = new PassiveClientEventListener();
	}

	/**
	 * IDs take the form host_serverid_counter, so the first ID of a run ends in _-2147483648 and
	 * the next in _-2147483647.
	 */
	synchronized String getNextID()
	{
		String host = "127.0.0.1";
		try
		{
			// If the local host cannot be resolved, the loopback address set above is used and the
			// failure is only logged as a warning.
			host = InetAddress.getLocalHost().getHostAddress();
		}
		catch(UnknownHostException uhe)
		{
			ShipsLog.out.asWarning(uhe);
		}
		// The counter is shared by all instances, so lock on the class
		synchronized(SessionCreator.class)
		{
			return host + "_" + server_id + "_" + id++;
		}
	}
	
	public String createSession(String callID, String cli, String dns,String callType)
	{
		// When controller creation fails or the server is busy, the error is logged and an empty ID
		// is returned, as the session popper acceptor does, so the caller sees no session started.
		ProcEngEJBInitVals vals = getInitVals(callID, cli,dns,callType);
		String sessionID = getNextID();
		
		try
		{
			// The controller is stored in a field before the connection attempt, and
			// createUniversalController and createClientConnector are package-private and
			// overridable.
			controller = createUniversalController(sessionID, handler);
			
			IClientConnector connector = createClientConnector(vals, controller);

			ConnectedClientIdentifier identifier = new ConnectedClientIdentifier(sessionID,vals.getEjbInitVals().agent);
			
			connectedClient = connector.connect(identifier);	
			// The passive listener is attached only once connect has returned the client.
			connectedClient.updateListener(listener);
			
			// The initialisation event is sent last, after the client is connected and has its
			// listener.
			controller.handleClientEvent(new InitialisationEvent(controller.getClientController()));

		}
		catch (UniversalControllerException e)
		{
			ShipsLog.out.asError(e);
			sessionID = "";
		}
		catch(ServerBusyException e)
		{
			ShipsLog.out.asWarning(e);
			sessionID = "";
		}
		return sessionID;
	}

	IUniversalController createUniversalController(String sessionID,Handler licenceHandler) throws UniversalControllerException, ServerBusyException
	{
		IUniversalController controller = UniversalControllerFactory.createController(sessionID,licenceHandler);
		return controller;
	}

	IClientConnector createClientConnector(ProcEngEJBInitVals vals, IUniversalController controller)
	{
		return new ClientConnector(vals,controller);
	}

	/**
	 * The call ID is stored under the literal key CALL_ID, not the servlet's CALLID request name,
	 * while CLI and DNS reuse the servlet's parameter names as keys. The initial process comes
	 * from the system property named in ROUTING_PBX_INITIAL_PROCESS.
	 */
	protected ProcEngEJBInitVals getInitVals(String callID, String cli, String dns,String callType)
	{
		ProcEngEJBInitVals vals = new ProcEngEJBInitVals();
		
		String initialProcess = SystemProperties.getValue(ROUTING_PBX_INITIAL_PROCESS);
		vals.getEjbInitVals().initialProcess = initialProcess;
		
		Map clientRuntimeParams = vals.getKernelSessVals().clientRuntimeParams;
		clientRuntimeParams.put("CALL_ID", callID);
		clientRuntimeParams.put(AsteriskSessionPopperServlet.CLI, cli);
		clientRuntimeParams.put(AsteriskSessionPopperServlet.DNS,dns);
		clientRuntimeParams.put("TYPE", callType);
		
		vals.getEjbInitVals().agent = new GenericVXMLAgent();
		vals.getEjbInitVals().initialParameters = "";
		return vals;
	}

	public void valueBound(HttpSessionBindingEvent event)
	{
	}

	/**
	 * Runs when the HTTP session removes this attribute or is invalidated. cleanUp is skipped when
	 * createSession never set a controller.
	 */
	public void valueUnbound(HttpSessionBindingEvent event)
	{
		if (controller != null)
		{
			controller.cleanUp(connectedClient);
		}

	}
}
