package com.norlabex.httpClient.comms.sessionPopper.client.popState;

import com.norlabex.common.channel.configuration.WebConfigured;
import com.norlabex.common.channel.platform.JMSAgent;
import com.norlabex.common.comms.ConnectedClientIdentifier;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.initialisation.ProcEngEJBInitVals;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.cache.SessionState;
import com.norlabex.j2ee.comms.ClientConnector;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.IClientConnector;
import com.norlabex.j2ee.comms.UniversalControllerFactory;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * First pop state: creates a monitored controller for a new session and connects a client to it,
 * running the plugin named by the "toRun" parameter.
 */
public class SessionCreateState implements ISessionPopState 
{
	private final Map parameters;
	private IUniversalController controller;
	private final Handler handler;
	
	public SessionCreateState(Map parameters, Handler handler)
	{
		this.handler = handler;
		this.parameters = parameters;
	}
	
	public void runState() throws SessionPopException 
	{
		try
		{
			// Must be assigned before getInitVals runs on the next line, because getInitVals
			// builds the SessionState from this field.
			controller = createUniversalController();
			IClientConnector connector = new ClientConnector(getInitVals(), controller);
			ConnectedClientIdentifier identifier = new ConnectedClientIdentifier(controller.getSessionID(), new JMSAgent());
			connector.connect(identifier);
		}
		catch(UniversalControllerException e)
		{
			ShipsLog.out.asError("SCS-32: Failed to create session - universal controller exception thrown");
			throw new SessionPopException(e);
		}
		catch(ServerBusyException sbe)
		{
			ShipsLog.out.asError("SCS-36: Failed to create session - server busy exception thrown");
			throw new SessionPopException(sbe);
		}
	}

	/**
	 * Null until runState has created the controller.
	 */
	public IUniversalController getController() 
	{
		return controller;
	}

	public int getStateID() 
	{
		return ISessionPopState.POP_STATE_CREATE;
	}

	/**
	 * Creates a monitored universal controller
	 * @return IUniversalController
	 * @throws UniversalControllerException
	 * @throws ServerBusyException
	 */
	protected IUniversalController createUniversalController() throws UniversalControllerException, ServerBusyException
	{
		String sessionID = generateSessionID();
		return UniversalControllerFactory.createMonitoredController(sessionID, handler);
	}
	
	/**
	 * The ID is the host address, an underscore, then the millisecond clock, e.g. "<host
	 * address>_1234". The clock value is raised when needed so that it never repeats within
	 * this JVM.
	 */
	private String generateSessionID()
	{
		//create a unique identifier on this host
		String sessionID = null;
		try
		{
			sessionID = InetAddress.getLocalHost().getHostAddress() + "_";
		}
		catch(UnknownHostException uhe)
		{
			//ignored, the ID is still made unique by the timestamp below
		}
		//to be really sure add the current time milliseconds to the address of the local host 
		//the value is kept strictly increasing, so two requests in the same millisecond do not get the same Id
		sessionID += nextTimestamp();
		
		return sessionID;
	}
	
	private static long lastTimestamp;
	
	private static synchronized long nextTimestamp()
	{
		long now = System.currentTimeMillis();
		lastTimestamp = Math.max(now, lastTimestamp + 1);
		return lastTimestamp;
	}
	
	private ProcEngEJBInitVals getInitVals()
	{
		ProcEngEJBInitVals vals = new ProcEngEJBInitVals();
		vals.getEjbInitVals().initialProcess = "GT.Runtime.Plugin.ProcessPluginWrapper";
		ShipsLog.out.asDebug("Running plugin " + (String)parameters.get("toRun") + " inside process " +
				"GT.Runtime.Plugin.ProcessPluginWrapper" + ".");
		
		// All request parameters, including "toRun" and "locale", are passed on as client runtime
		// parameters.
		vals.getKernelSessVals().clientRuntimeParams.putAll(parameters); 
		JMSAgent agent = new JMSAgent();
		vals.getEjbInitVals().agent = agent;
		vals.getEjbInitVals().initialParameters = "pluginToRun=" + (String)parameters.get("toRun");
		
		SessionState sessionState = new SessionState(agent, controller);
		vals.getEjbInitVals().sessionState = sessionState;
		sessionState.setPlatformConfiguration(new WebConfigured());
		
		return vals;
	}
	
	/**
	 * Returns an empty string when "locale" is absent; a present key with a null value returns
	 * null, and a non-String value throws ClassCastException.
	 */
	public String getLocale() 
	{
		String locale = "";
		if (parameters.containsKey("locale"))
		{
			locale = (String)parameters.get("locale");
		}
		return locale;
	}
}
