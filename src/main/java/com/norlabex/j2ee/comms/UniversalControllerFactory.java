package com.norlabex.j2ee.comms;

import com.norlabex.batch.BatchUniversalController;
import com.norlabex.common.comms.IDebuggerController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.UniversalControllerRegistry;
import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.debug.NoSessionDebuggerController;
import com.norlabex.j2ee.comms.mux.MonitoredUniversalController;
import com.norlabex.j2ee.comms.mux.MuxedUniversalController;
import com.norlabex.systemProperties.SystemProperties;

/**
 * This class is responsible for creating Universal Controller
 * instances for the sessionID we receive.
 */
public class UniversalControllerFactory 
{
    static {
        // Runs once, when the class is first initialised. The no-session controller is therefore
        // registered before any factory method returns.
        UniversalControllerRegistry.putNoSession((createNoSessionController()));
    }

    /**
     * This method creates a controller for use in the universal controller (incoming communication).
     * <br/><b>WARNING : THIS IS NOT THE UNIVERSALCONTROLLER TO USE WHEN CONNECTING TO V6 SERVER 
     * (See {@link #createController(String, IV6ServerInterface, int[], Handler, String, String)})</b>
     * 
     * @param newSessionID
     *            the id of the new session
     * @param handler
     *            the handler required to initialise the controller
     * @return the controller
     * @see
     * #createController(String, IV6ServerInterface, int[], Handler, String, String)
     */
    public static IUniversalController createController(String newSessionID, Handler handler) throws UniversalControllerException, ServerBusyException
    {
        // The username and client address are passed on as null.
        return createController(newSessionID, handler, null, null);
    }

    /**
     * @return an instance of the {@link IDebuggerController} used when there is no active user session.
     */
    public static IDebuggerController createNoSessionController()
    {
        return new NoSessionDebuggerController();
    }

    /**
     * This method creates a controller for use in the universal controller (incoming communication).
     * <br/><b>WARNING : THIS IS NOT THE UNIVERSALCONTROLLER TO USE WHEN CONNECTING TO V6 SERVER 
     * (See {@link #createController(String, IV6ServerInterface, int[], Handler, String, String)})</b>
     * 
     * @param newSessionID
     *            the id of the new session
     * @param handler
     *            the handler required to initialise the controller
     * @param username
     *            username
     * @param clientIPAddress
     *            clientIPAddress
     * @return the controller
     * @see
     * #createController(String, IV6ServerInterface, int[], Handler, String, String)
     */
    public static IUniversalController createController(String newSessionID, Handler handler, String username, String clientIPAddress) throws UniversalControllerException, ServerBusyException
    {
        IUniversalController controller = null;

        // The batch check comes first, so in a batch process the multi-session setting has no
        // effect.
        if (DebuggerUtil.getInstance().isBatchprocess())
            controller = new BatchUniversalController(newSessionID, handler, username, clientIPAddress);
        else
        {
            // The setting is read on every call, so a change applies to the next controller
            // created.
            if (isMultiSessionEnabled())
                controller = new MuxedUniversalController(newSessionID, handler, username, clientIPAddress);
            else
                controller = new UniversalController(newSessionID, handler, username, clientIPAddress);
        }

        return controller;
    }

    /**
     * This method creates a Universal Controller for use with a connection to a V6 Server.
     * A muxed controller is created when multi-session is enabled, otherwise a plain one.
     * 
     * @param newSessionID
     *            the id of the new session
     * @param v6serverConnection
     *            the connection to the v6 server
     * @param v6FormIDs
     *            the form ids for this controller
     * @param serverClientListener             
     *            the server client listener
     * @param counterPartyRgsVoiceHost
     * @return the controller
     */
    public static IUniversalController createController(String newSessionID,
                                                      IV6ServerInterface v6serverConnection,
                                                      int[] v6FormIDs, Handler serverClientListener,
                                                      String counterPartyRgsVoiceHost, String userName) throws UniversalControllerException, ServerBusyException
    {
        IUniversalController controller = null;
        // This overload ignores the batch setting. Only the plain controller receives userName;
        // the muxed one is built without it.
        if (isMultiSessionEnabled())
        {
            controller = new MuxedUniversalController(
        					newSessionID, v6serverConnection, 
        					v6FormIDs, serverClientListener,counterPartyRgsVoiceHost
        				);
        }
        else
        {
			controller = new UniversalController(
	            newSessionID, v6serverConnection, 
	            v6FormIDs, serverClientListener,counterPartyRgsVoiceHost, userName
	        );
		}            
        return controller;
    }

    /**
     * This method creates a MonitoredUniversalController.
     *
     * @param newSessionID              the id of the new session
     */
    public static IUniversalController createMonitoredController(String newSessionID, Handler handler) throws UniversalControllerException, ServerBusyException
    {
        // Created regardless of the batch and multi-session settings.
        return new MonitoredUniversalController(
                newSessionID, handler
        );
    }


    public static boolean isMultiSessionEnabled()
    {
        // Read from system properties on each call, not cached.
        return SystemProperties.getInstance().getValueAsBoolean("multiSession.enabled");
    }

    /**
     * Creates a plain {@link IUniversalController}, regardless of the batch and multi-session settings.
     * 
     * @param requestedSessionID
     * @param handler
     */
    public static IUniversalController createUniversalController(String requestedSessionID, Handler handler) throws UniversalControllerException, ServerBusyException {
    	// The username and client address are null here as well.
    	return new UniversalController(requestedSessionID, handler, null, null);
    }
}
