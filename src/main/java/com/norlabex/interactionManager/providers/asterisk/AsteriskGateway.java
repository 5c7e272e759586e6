package com.norlabex.interactionManager.providers.asterisk;

import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.asterisk.manager.AuthenticationFailedException;
import net.sf.asterisk.manager.ManagerConnection;
import net.sf.asterisk.manager.ManagerConnectionFactory;
import net.sf.asterisk.manager.ManagerEventHandler;
import net.sf.asterisk.manager.TimeoutException;
import net.sf.asterisk.manager.action.AgentCallbackLoginAction;
import net.sf.asterisk.manager.event.AgentCallbackLoginEvent;
import net.sf.asterisk.manager.event.HangupEvent;
import net.sf.asterisk.manager.event.LinkEvent;
import net.sf.asterisk.manager.event.ManagerEvent;
import net.sf.asterisk.manager.event.NewChannelEvent;

/**
 * The AsteriskGateway class is a singleton class, used for all instances of the Asterisk providers. 
 * This class connects to the Asterisk Manager API and handles events and the responses. 
 * It also takes note of events and reports them to the IAsteriskChannelProvider registered for the
 * extension or channel concerned.
 *
 * The AsteriskGateway class creates a connection to the Asterisk server, which it uses for all communication.
 * There should be no more than one instance of this class.
 *
 * It has a separate thread for sending messages (which uses IAsteriskActionSender).
 * Incoming events are passed on to the event handler registered for their class.
 *
 * The init() method must be called immediately after construction, and the shutdown will disconnect and destroy it.
 */
public class AsteriskGateway implements ManagerEventHandler, ErrorListener {
	/**
	 * The required property name for the port to connect to Asterisk on
	 */
    private static final String PORT_PROPERTY = "asterisk.port";
    /**
     * The required property name for the hostname / IP of Asterisk
     */
    private static final String HOSTNAME_PROPERTY = "asterisk.hostName";
    /**
     * The required property name for the Admin username to connect to Asterisk
     */
    private static final String ADMIN_USERNAME_PROPERTY = "asterisk.adminUser";
    /**
     * The required property name for the Admin password to connect to Asterisk
     */
    private static final String ADMIN_PASSWORD_PROPERTY = "asterisk.adminPass";
    
    /**
     * Error description reported to Administrator
     */
    protected static final String PORT_NUMBER_ERROR = "Port number ("+ PORT_PROPERTY + ") must be a valid integer between 1 and 65535 inclusive";
    /**
     * Problem with configuration so print the error description reported to Administrator
     */
    protected static final String MISSING_PORT_ERROR = "Port number ("+ PORT_PROPERTY + ") must be provided";
    /**
     * Problem with configuration and needed resource so print the error description reported to Administrator
     */
    protected static final String MISSING_HOST_ERROR = "Host name/IP ("+ HOSTNAME_PROPERTY + ") must be provided";
    /**
     * Problem with configuration and needed resource so print the error description reported to Administrator
     */
    protected static final String MISSING_USERNAME_ERROR = "Admin username ("+ ADMIN_USERNAME_PROPERTY + ") must be provided";
    /**
     * Problem with configuration and needed resource so print the error description reported to Administrator
     */
    protected static final String MISSING_PASSWORD_ERROR = "Admin password ("+ ADMIN_PASSWORD_PROPERTY + ") must be provided";

    /**
     * Construct an instance ready for initialisation by the init method and shutdown
     */
    protected AsteriskGateway()
    {
    }

    /**
     * Initialise the Asterisk gateway
     * This method is called immediately after construction
     */
    public void init( ManagerConnection connection, IAsteriskActionSender actionSender )
    {   	
        this.connection = connection;
        // The handler is registered before login so that events arriving straight after login
        // reach handleEvent.
        this.connection.addEventHandler(this);
        try 
        {
        	// Login failures are reported to the caller, and the action sender is not started.
        	this.connection.login();
		} 
        catch (IOException e) 
        {
			throw new IllegalStateException("Asterisk login failed: " + e.getMessage());
		}
        catch (AuthenticationFailedException e)
        {
        	throw new IllegalStateException("Asterisk login failed: " + e.getMessage());
		} 
        catch (TimeoutException e) 
        {
			throw new IllegalStateException("Asterisk login failed: " + e.getMessage());
		}
 
        this.actionSender = actionSender;
        // Actions queued by registerAgent are only sent once the sender is started, so this must
        // come after the sender is assigned.
        this.actionSender.start();
    }

    /**
     * Shutdown the Asterisk gateway
     * This method will only be called after the init method.
     * @throws InterruptedException if interrupted while stopping the action sender
     */
    public void shutdown() throws InterruptedException
    {
        // The sender gets up to 1000 ms to stop before logoff. Actions still queued at that point
        // are not sent.
        actionSender.stop(1000);
        
        try 
        {
			connection.logoff();
		}
        catch( IOException e )
        {
        	e.printStackTrace();
        }
        catch( TimeoutException e )
        {
        	e.printStackTrace();			
        }
    }

    /**
     * Subclasses of event handler that handle certain events.
     * These Event Handlers need updating for each new event required by interactionManager
     * @return
     */
    private HashMap buildEventHandlerMap()
    {   	// TODO: Add all the event handlers you need here.
        HashMap handlerMap = new HashMap();
        // For example you would create a handler for new calls and add it to the map
        handlerMap.put(NewChannelEvent.class, new NewChannelEventHandler());
        // Keys are exact event classes. handleEvent looks up event.getClass(), so subclasses of
        // these events find no handler.
        handlerMap.put(net.sf.asterisk.manager.event.LinkEvent.class, new LinkEventHandler());
        handlerMap.put(HangupEvent.class, new HangupEventHandler());
        handlerMap.put(AgentCallbackLoginEvent.class, new AgentCallbackLoginEventHandler());
      
        return handlerMap;
    }
    
    /**
     * Register an agent from a channel provider
     * @param agentId
     * @param agentExtensionWithContext
     * @param channelProvider
     */
    public void registerAgent( String agentId, String agentExtensionWithContext, IAsteriskChannelProvider channelProvider )
    {
    	// For example, "2001@agents" gives extension "2001" and context "agents". "2001" gives
    	// context null, and the action then carries no context.
    	String agentExtension = getExtension(agentExtensionWithContext);
    	String agentContext = getContext(agentExtensionWithContext); 	
    	
    	// During a new channel event we will know the caller id (agentCallBack) and not the lineExtension.
    	channelProviderMapByExtension.put(agentExtension, channelProvider);
    	
    	AgentCallbackLoginAction action = new AgentCallbackLoginAction();
    	action.setAgent(agentId);
    	action.setExten(agentExtension);
        if(agentContext != null)
        {
            action.setContext(agentContext);
        } 	
    	// Stored before the action is queued so the login event can find it. A second registration
    	// for the same agentId replaces the earlier provider.
    	pendingLoginRequests.put(agentId, channelProvider);
        
        PendingLoginRequestHandler handler = new PendingLoginRequestHandler(agentId, channelProvider);
        actionSender.sendMessage(action, handler);
    }
    
    /**
     * Method getExtension extracts the extension from the completed agentExtensionWithContext.
     * The context follows an '@' after the extension. 
     * If this is missing the extension is the whole phrase and context can be null.
     * 
     * @param agentExtensionWithContext From method registerAgent passes the whole string to be split up. Split using '@'.
     * @return the first part of the split string in local variable parts[0];
     */
    private String getExtension( String agentExtensionWithContext )
    {
    	// "@" has no special meaning as a regex. split drops trailing empty parts, so "2001@"
    	// gives only "2001". In "a@b@c" the context is "b" and the rest is ignored.
    	String [] parts = agentExtensionWithContext.split("@");
    	return parts[0];
    }
    
    /**
     * Method getContext extracts the context from the completed agentExtensionWithContext.
     * The context follows an '@' after the extension. 
     * If this is missing the extension is the whole phrase and context can be null.
     * 
     * @param agentExtensionWithContext From method registerAgent passes the whole string to be split up. Split using '@'.
     * @return the second part of the split string in local variable parts[1], or null.
     */
    private String getContext( String agentExtensionWithContext )
    {
    	String [] parts = agentExtensionWithContext.split("@");
    	return parts.length > 1 ? parts[1] : null;
    }
    

    /**
     * This is where all the real Manager Event handling happens. On receiving a new ManagerEvent from Asterisk,
     * the Event handler HashMap (eventHandlerMap) is queried for a handler for the particular manager event.
     * If a handler is found, its method is called.
     * @param event = ManagerEvent a class different for each Asterisk Event
     */
    public void handleEvent(ManagerEvent event)
    {
        // First find the appropriate handler and call its handleEvent method (checking it is not null)
        EventHandler handler = (EventHandler) eventHandlerMap.get(event.getClass() );
        // Events with no registered handler are ignored.
        if (handler != null) {
        handler.handleEvent(event);
        }
    }
	
	/**
	 * Errors reported by the action sender are ignored.
	 */
	public void errorOccurred(Exception e) {
		
	}
	
    /**
     * This interface is the 'base' class for all event handlers
     */
    private interface EventHandler {
        void handleEvent( ManagerEvent event );
    };

    class NewChannelEventHandler implements EventHandler {
        public void handleEvent(ManagerEvent event) {
            NewChannelEvent nce = (NewChannelEvent) event;
            // The caller id is matched against the extensions stored by registerAgent.
            IAsteriskChannelProvider provider = (IAsteriskChannelProvider) channelProviderMapByExtension.get( nce.getCallerId() );
            if( provider != null ) {
                provider.handleIncomingCall();
            }                

            // This is stored even when no provider matched. A later hangup on that channel then
            // finds null and is ignored.
            channelProviderMapByChannel.put(nce.getChannel(), provider);
        }
    };

    class LinkEventHandler implements EventHandler {
        public void handleEvent(ManagerEvent event) {
            LinkEvent le = (LinkEvent) event;
            // The second party's caller id is matched against the agent extensions.
            IAsteriskChannelProvider provider = (IAsteriskChannelProvider) channelProviderMapByExtension.get( le.getCallerId2() );
            if( provider != null ) {
                provider.handleCallEstablished();
            }                
        }
    };

    class HangupEventHandler implements EventHandler {
        public void handleEvent(ManagerEvent event) {
            HangupEvent he = (HangupEvent) event;
            IAsteriskChannelProvider provider = (IAsteriskChannelProvider) channelProviderMapByChannel.get(he.getChannel());
            if (provider != null) {
                provider.handleHangup();
                // Removed after the hangup so that a reused channel name cannot reach the old
                // provider.
                channelProviderMapByChannel.remove(he.getChannel());
            }
        }
    };

    class AgentCallbackLoginEventHandler implements EventHandler {
        public void handleEvent(ManagerEvent event) {
            AgentCallbackLoginEvent loginEvent = (AgentCallbackLoginEvent) event;
            String agentId = loginEvent.getAgent();

            // remove, not get, so a repeated login event for the same agent reports success only
            // once.
            IAsteriskChannelProvider cp = (IAsteriskChannelProvider) pendingLoginRequests.remove(agentId);

            if( cp != null ) {
                cp.handleLoginSuccess();
            }
        }
    };

    private abstract class PendingRequestHandler implements IDeliveryNotificationListener {
        protected IAsteriskChannelProvider channelProvider;

        public PendingRequestHandler(IAsteriskChannelProvider provider) {
            channelProvider = provider;
        }

        public void actionDelivered( int ticketNum) {
            // Do nothing
        }

        public void actionDeliveryFailed( int ticketNum ) {
            // Default to doing nothing in case delivery fails.
        }
    }

    private class PendingLoginRequestHandler extends PendingRequestHandler {
        private String agentId;

        public PendingLoginRequestHandler( String agentId, IAsteriskChannelProvider provider ) {
            super(provider);
            this.agentId = agentId;
        }

        public void actionDeliveryFailed( int ticketNum) {
            channelProvider.handleLoginFailure("attempt to log in timed out");
            // Removing the pending entry means a later login event for this agent does not also
            // report success.
            pendingLoginRequests.remove(agentId);
        }
    }

    private ManagerConnection connection;
    private IAsteriskActionSender actionSender;
    /**
     * These maps are synchronized because registerAgent writes them on caller threads while the
     * event handlers read them on the connection's event thread.
     */
    Map channelProviderMapByExtension = Collections.synchronizedMap(new HashMap());
    Map channelProviderMapByChannel = Collections.synchronizedMap(new HashMap());

    // Map to contain all the Asterisk Event Handlers in the format of Event (Class) -> handler.
    private Map eventHandlerMap = buildEventHandlerMap();

    // Agents for which an AgentCallbackLogin action is pending, filled in by the registerAgent method.
    Map pendingLoginRequests = Collections.synchronizedMap(new HashMap());

    

    /**
     * The single instance of this class
     */
    private static AsteriskGateway singleton;
    /**
     * The factory used to create the manager connection; it can be replaced with setConnectionFactory
     */
    private static ManagerConnectionFactory connectionFactory;

    /**
     * Gets the single instance of this class, constructing it if necessary. This is thread safe.
     * @return The single instance of this class initialised ready for use.
     * @exception IllegalArgumentException is thrown if the properties are not correct
     */
    public static synchronized AsteriskGateway getInstance() throws IllegalArgumentException
    {
        // getInstance is synchronized, so only one caller can build the singleton. setInstance and
        // resetSingleton are not synchronized.
        if( singleton == null )
        {
            // Get the login properties
            buildSingleton();
        }

        return singleton;
    }

    private static void buildSingleton() throws IllegalArgumentException
    {
        // The instance is created before the properties are read because init needs it as the
        // sender's ErrorListener.
        AsteriskGateway gateway = new AsteriskGateway();// is empty at this point

        // Read the connection settings from the configured telephony properties.
        Map propertiesMap = SystemProperties.getInstance().getPropertyMap(CONFIGURATION_PROP_NAME);

        String asteriskHost = getLoginProperty(propertiesMap, HOSTNAME_PROPERTY, MISSING_HOST_ERROR);
        int asteriskPort = getAsteriskPort(propertiesMap);
        String adminUsername = getLoginProperty(propertiesMap, ADMIN_USERNAME_PROPERTY, MISSING_USERNAME_ERROR);
        String adminPassword = getLoginProperty(propertiesMap, ADMIN_PASSWORD_PROPERTY, MISSING_PASSWORD_ERROR);

        ManagerConnectionFactory factory = getConnectionFactory();

        try
        {
            ManagerConnection connection = factory.getManagerConnection(asteriskHost,
                    asteriskPort, adminUsername, adminPassword);
            // The gateway is the sender's ErrorListener, and its errorOccurred ignores the
            // error.
            gateway.init( connection, new AsteriskActionSender(connection, gateway) );
            singleton = gateway;
        }
        catch (IOException e)
        {
        	// If the factory throws, init is never called and the singleton is left unset.
        	throw new IllegalStateException("Could not create Asterisk connection: " + e.getMessage());
        } 
    }
    
    private static int getAsteriskPort( Map propertiesMap )
    {
    	String asteriskPortStr = getLoginProperty(propertiesMap, PORT_PROPERTY, MISSING_PORT_ERROR);
        int asteriskPort = 0;
        try
        {
            // For example, "abc" fails to parse and "0" or "70000" is out of range. Both throw
            // PORT_NUMBER_ERROR.
            asteriskPort = Integer.parseInt(asteriskPortStr);
        }
        catch( NumberFormatException e )
        {
            throw new IllegalArgumentException(PORT_NUMBER_ERROR);
        }
        if (asteriskPort < 1 || asteriskPort > 65535)
        {
            throw new IllegalArgumentException(PORT_NUMBER_ERROR);
        }
        
        return asteriskPort;
    }

    /**
     * Get a login property from the Map, returning it if it exists, throwing an IllegalArgumentException if it doesn't
     * @param propertiesMap
     * @param propertyName
     * @param errorString
     * @return
     * @exception IllegalArgumentException
     */
    private static String getLoginProperty(Map propertiesMap, String propertyName, String errorString)
    {
        // This only tests that the key exists, so a key mapped to null passes and returns null. A
        // value that is not a String throws ClassCastException.
        if( !propertiesMap.containsKey(propertyName) )
        {
            throw new IllegalArgumentException( errorString );
        }
        return (String) propertiesMap.get(propertyName);
    }

    /**
     * Set the connection factory; this would normally be done with mock connections
     * @param factory
     */
    static void setConnectionFactory(ManagerConnectionFactory factory)
    {
        connectionFactory = factory;
    }

    /**
     * Returns the connection factory, creating a default one if none has been set
     * @return
     */
    private static ManagerConnectionFactory getConnectionFactory()
    {
        // The default factory is created lazily, so setConnectionFactory only takes effect if it
        // is called before the first getInstance.
        if (connectionFactory == null)
        {
            connectionFactory = new ManagerConnectionFactory();
        }
        return connectionFactory;
    }

    /**
     * Sets the AsteriskGateway instance back to null. Should only be used for tests.
     */
    static void resetSingleton()
    {
        // The next getInstance builds and initialises a fresh instance.
        singleton = null;
    }
    
    /**
     * Set the instance of the AsteriskGateway that should be used.
     * This is used to set the instance to a partly mocked gateway.
     */
    public static void setInstance( AsteriskGateway gateway )
    {
    	// The given gateway replaces the singleton as it is. init is not called on it.
    	singleton = gateway;
    }

    /**
     * This is the name of the properties to use when setting up the Asterisk connection
     */
    protected static final String CONFIGURATION_PROP_NAME = "interactionManager.providers.telephonyProps";

}
