package com.norlabex.interactionManager.backwardsCompatibility;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.InteractionManager;
import com.norlabex.interactionManager.InvalidChannelListException;
import com.norlabex.interactionManager.KeyValuePair;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Backwards compatible implementation of Interaction Manager
 *
 */
public class BackwardsCompatibleInteractionManager extends InteractionManager implements BackwardsCompatibleInteractionManagerInterface  {

	/**
	 * This is kept so that the workflow provider map can be listed when workflow providers are
	 * initialised.
	 */
	private final IGtEvaluatorClient kernelInterface;
    private final static String SWING_FAILED_NOCHANNELS = "InteractionManager: swing() : List of channels must be passed to swing method";

    /**
     * Constructor
     * @param evaluator FESI interpreter
     * @param kernelInterface Interface to the kernel
     */
    public BackwardsCompatibleInteractionManager(GtEvaluator evaluator, IGtEvaluatorClient kernelInterface)
    {
    	super(evaluator, kernelInterface);
        this.kernelInterface = kernelInterface;
    }
    
	/**
	 * Notifies the Interaction Manager that it can safely try to connect to the primary and secondary servers on the specified address
	 * @param primaryServerAddress IP address for the primary server
	 * @param primaryServerPort IP port for the primary server
	 * @param secondaryServerAddress IP address for the secondary server
	 * @param secondaryServerPort IP port for the secondary server
	 */
    public void connect(String primaryServerAddress, String primaryServerPort,
            String secondaryServerAddress, String secondaryServerPort)
	{
    	// Null arguments are left out instead of being added with null values. The list must stay
    	// mutable because initWorkflowProviders appends to it.
    	List<KeyValuePair> initialiseProperties = new ArrayList<KeyValuePair>();
    	
    	if (primaryServerAddress != null)
    		initialiseProperties.add(new KeyValuePair("primaryServerAddress", primaryServerAddress));
    	if (primaryServerPort != null)
    		initialiseProperties.add(new KeyValuePair("primaryServerPort", primaryServerPort));
    	if (secondaryServerAddress != null)
    		initialiseProperties.add(new KeyValuePair("secondaryServerAddress", secondaryServerAddress));
    	if (secondaryServerPort != null)
    		initialiseProperties.add(new KeyValuePair("secondaryServerPort", secondaryServerPort));

    	initAllProviders(initialiseProperties);
	}
	
    /**
     * Notifies the Interaction Manager that it can now safely try to connect to the primary and secondary servers using the supplied parameters.
     * @param parameters List of name-value pairs for initialisation parameters
     */
    public void connect(List<KeyValuePair> parameters)
    {
        // The caller's list is appended to when workflow properties are configured. An
        // unmodifiable list then fails, and reusing the list across calls collects duplicate
        // entries.
        initAllProviders(parameters);
    }
    

   /**
     *  Sends a login request to a media server, either for all channels in the login parameters
     *  or for telephony only.
     *   @param loginParams The set of parameters required for login
     */
    public void login(LoginParameters loginParams)
    {
        // A null loginParams takes the telephony path and is passed on to login as null.
        if (loginParams != null && loginParams.isMultipleChannels())
        {
        	loginAllProviders(loginParams);
        }
        else
        {
        	login("TELEPHONY",loginParams);
        	// Activates telephony with an empty list.
        	activate("TELEPHONY", new ArrayList());
        }
    }

    /**
     * This method can be called to set a new set of channels immediately. Telephony or text chat 
     * channels should be supplied to be active on the relevant queueing mechanism.
     * If the list is null, an exception is thrown.
     * @param channels List of channels
     */
    public void swing(List channels) throws InvalidChannelListException
    {
    	// A null list is rejected before channels.size() is used in the log line.
    	if (channels == null)
        {
       		ShipsLog.out.asInfo(SWING_FAILED_NOCHANNELS);
			throw new InvalidChannelListException(SWING_FAILED_NOCHANNELS);
        }
        
        ShipsLog.out.asInfo("InteractionManager: swing() called with " + channels.size()
                + " channels.");

        // swingOut and swingIn run under the activeChannels lock, so other code that synchronises
        // on it never sees the state between them.
        synchronized(activeChannels)
        {
            swingOut();
            swingIn(channels);
        }
    }
    
    /**
     * Connect and initialise all providers.
     * @param initialiseProperties List of properties
     */
    private void initAllProviders(List<KeyValuePair> initialiseProperties)
    {
    	// The three media channels are connected before the provider URL and naming factory are
    	// appended to the shared list.
    	connect("TELEPHONY", initialiseProperties);
        connect("TEXTCHAT", initialiseProperties);
        connect("DIALLER", initialiseProperties);	
        
        initWorkflowProviders(initialiseProperties);
    }
    
    
    /**
     * Initialise the configured workflow providers
     */
    private void initWorkflowProviders(List<KeyValuePair> initialiseProperties)
    {
		// Get the global provider
    	String providerUrl = SystemProperties.getValue("interactionManager.providers.workflow.providerUrl");
    	
    	// An absent property is skipped rather than added as null.
    	if (providerUrl != null)
    	{
    		initialiseProperties.add(new KeyValuePair("providerUrl", providerUrl));
    	} 
    	
    	String namingFactory = SystemProperties.getValue("interactionManager.providers.workflow.namingFactory");
    	
    	if (namingFactory != null)
    	{
    		initialiseProperties.add(new KeyValuePair("namingFactory", namingFactory));
    	} 
    	
    	// Initialise all the configured workflow providers
		Iterator keys = kernelInterface.getWorkflowChannelProviderInterfaces().keySet().iterator();
		
		// Each key in the workflow provider map is connected with the same property list, in the
		// map's iteration order.
		while (keys.hasNext())
		{
			// The key references a workflow provider
			String key = keys.next().toString();
			
			connect(key, initialiseProperties);
		}
    }

	/**
	 * loginParams is non-null here because the caller checks it. Polling and workflow targets are
	 * configured before any channel logs in.
	 */
	private void loginAllProviders(LoginParameters loginParams)
    {
		// Set up parameters and log in the providers
		configureChannelPolling(loginParams);
		configureWorkflowTargets(loginParams.getWorkflowTargets());
		
		Iterator channelIterator = loginParams.getChannelList().iterator();

        while (channelIterator.hasNext())
        {
        	login(channelIterator.next().toString(),loginParams);
        }
        
        // Set up all assigned channels
        Iterator assignedChannelIterator = loginParams.getAssignedChannelList().iterator();
        
        // Assigned channels are activated only after every listed channel has been logged in.
        while (assignedChannelIterator.hasNext())
        {
        	activate(assignedChannelIterator.next().toString(), new ArrayList()); 
        }	
    }

}
