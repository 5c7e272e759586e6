/*
 * Coordinates the channel providers behind a contact-handling session through a fixed lifecycle:
 * connect, login, activate, availability changes, swing out and in, logout and disconnect. A
 * channel name can resolve to an asynchronous workflow provider taken from the kernel's map, to a
 * synchronous provider for TELEPHONY, TEXTCHAT or DIALLER, or to both, and most lifecycle calls
 * act on the asynchronous half first and then the synchronous half. Three sets record which
 * providers are connected, logged in and active, and each step checks the set filled by the step
 * before it, so the calls must come in lifecycle order. An optional polling thread is started,
 * resumed or paused as availability changes. Most failures are passed to ExceptionHandler with
 * COMMAND_FAILED and the evaluator instead of being thrown, though a few paths swallow them or log
 * them instead.
 */
package com.norlabex.interactionManager;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.diallerInteraction.DiallerData;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.init.AbstractChannelProvider;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.textChatInteraction.TextChatData;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatTranscript;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InteractionManager implements InteractionManagerInterface
{
	/**
	 * Category string passed with every exception that this class hands to
	 * ExceptionHandler.handleException.
	 */
	public static final String COMMAND_FAILED = "CommandException";

	public static final String ASYNC_CHANNEL_PRIORITY_STRING = "AsyncChannelPriority";
	public static final String INTER_CHANNELS_POLLING_DELAY_STRING = "InterChannelsPollingDelay";
	public static final String INTER_WORK_LIST_POLLING_DELAY_STRING = "InterWorkListPollingDelay";
	
	/**
	 * Key read from LoginParameters' additional parameters; only the exact, case-sensitive value
	 * "false" stops the synchronous half of a login.
	 */
	public static final String SYNCHRONOUS_LOGIN = "SYNCHRONOUS_LOGIN";
	
	private static final String SWING_FAILED_INVALID_SYNCHRONOUS_CHANNEL = "InteractionManager: swingIn() : Invalid synchronous channel - ";
	private static final String SWING_FAILED_INVALID_ASYNCHRONOUS_CHANNEL = "InteractionManager: swingIn() : Invalid asynchronous channel - ";

	/**
	 * Every provider lookup goes through this kernel on each call, so nothing about which
	 * providers exist is cached here.
	 */
	private IGtEvaluatorClient kernelInterface;

	private GtEvaluator evaluator;
	/**
	 * Set by callers through setIsAtMaxCapacity and cleared by wakeUpPollingThread; this class
	 * only stores it.
	 */
	private boolean isAtMaxCapacity;
	/**
	 * Null until configureChannelPolling runs; while it is null, every polling helper below does
	 * nothing.
	 */
	private IPollingThread pollingThread;

	/**
	 * Providers whose initialise call returned normally; login checks this set before registering
	 * a provider.
	 */
	protected Set<IChannelProviderInterface> connectedChannels;
	/**
	 * Providers whose register call succeeded; activate and isLoggedIntoTextChat read this set,
	 * and logout removes from it.
	 */
	protected Set<IChannelProviderInterface> loggedInChannels;
	/**
	 * Providers that were activated or swung in; availability, swing-out and most text chat
	 * operations act only when this set is non-empty.
	 */
	protected Set<IChannelProviderInterface> activeChannels;
	
	/**
	 * Stamped onto the LoginParameters at every login; it stays null if configureWorkflowTargets
	 * was never called.
	 */
	private List<String> workflowTargets;

	/**
	 * Leaves the sets and kernel null, so the lifecycle methods need the two-argument constructor.
	 */
	public InteractionManager(){}

	public InteractionManager(GtEvaluator evaluator, IGtEvaluatorClient kernelInterface)
	{
		this.evaluator = evaluator;
		this.kernelInterface = kernelInterface;

		// A new manager starts below capacity, with all three tracking sets empty.
		isAtMaxCapacity = false;

		connectedChannels = new HashSet<IChannelProviderInterface>();
		loggedInChannels = new HashSet<IChannelProviderInterface>();
		activeChannels = new HashSet<IChannelProviderInterface>();
	}

	/*
	* Method Name: connect
	*
	* Parameters: String channelName - the channel being connected
	*             List parameters - list of KeyValuePair objects
	*/
	@Override
	public void connect(String channelName, List<KeyValuePair> parameters)
	{
			// The asynchronous provider is connected first; each half logs and skips on its own
			// when its provider is missing, so a channel with only one kind of provider still
			// connects.
			connectAsynchronous(channelName, parameters);
			connectSynchronous(channelName, parameters);
	}

	/*
	* Method Name: connectSynchronous
	*
	* Parameters: String channelName - the channel being connected
	*             List parameters - list of KeyValuePair objects
	*/
	private void connectSynchronous(String channelName, List<KeyValuePair> parameters)
	{
		// Null for any name other than the three fixed synchronous channel names.
		IChannelProviderInterface channelProvider = getSynchronousChannelProvider(channelName);

		if(channelProvider == null)
			ShipsLog.out.asDebug("Cannot connect to the synchronous provider for "+channelName+" because the provider is null!");
		else try
		{
			// Makes connect repeatable: a provider already initialised, possibly through another
			// channel name, is not initialised again.
			if(!connectedChannels.contains(channelProvider))
			{
				// Links the synchronous provider to the workflow provider under the same channel
				// name before initialising it; that workflow provider may be null.
				channelProvider.setWorkflowChannelProvider(getAsynchronousChannelProvider(channelName));
				channelProvider.initialise(getInitialiseProperties(parameters));
				// Added only after initialise returns, so a failed initialise leaves the provider
				// out of the set and a later connect retries it.
				connectedChannels.add(channelProvider);
			}
		}
		catch (ChannelProviderConnectFailureException cpcfe){}
		catch (Exception re)
		{
			// Any other failure, including a null parameter list reaching getInitialiseProperties,
			// goes to the handler.
			ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);			
		}
	}

	/*
	* Method Name: connectAsynchronous
	*
	* Parameters: String channelName - the channel being connected
	*             List parameters - list of KeyValuePair objects
	*/
	private void connectAsynchronous(String channelName, List<KeyValuePair> parameters)
	{
		IChannelProviderInterface channelProvider = getAsynchronousChannelProvider(channelName);

		if(channelProvider == null)
			ShipsLog.out.asDebug("Cannot connect to the asynchronous provider for "+channelName+" because the provider is null!");
		else try
		{
			// When the same channel name also has a synchronous provider, the workflow provider is
			// told to ignore events for that name as a work type.
			IChannelProviderInterface synchronousChannelProvider = getSynchronousChannelProvider(channelName);
			
			if(synchronousChannelProvider!=null){
				// This runs on every connect call, before the already-connected check, so repeated
				// connects repeat the call.
				channelProvider.addWorkTypeToEventIgnoreList(channelName);
			}
			
			if(!connectedChannels.contains(channelProvider))
			{
				// The same converted property list is built separately for each half from the one
				// parameter list.
				channelProvider.initialise(getInitialiseProperties(parameters));
				connectedChannels.add(channelProvider);
			}

		}
		catch (ChannelProviderConnectFailureException cpcfe){}
		catch (Exception re)
		{
			ExceptionHandler.handleException(re , re.getMessage(), COMMAND_FAILED, evaluator);
		}
	}

	/*
	* Method Name: getInitialiseProperties
	*
	* Description: Converts a list of KeyValuePair objects into a list of strings
	*
	* Parameters: List parameters - list of KeyValuePair objects
	*/
	private List getInitialiseProperties(List<KeyValuePair> parameters)
	{
		// Builds one string per pair, in list order; an empty list gives an empty result, and the
		// string format comes from AbstractChannelProvider.
		List initialiseProperties = new ArrayList();
		for (KeyValuePair pair:parameters)
			initialiseProperties.add(AbstractChannelProvider.getNameValuePairString(pair.getKey(), pair.getValue()));

		return initialiseProperties;
	}

	/*
	* Method Name: disconnect
	*
	*/
	@Override
	public void disconnect()
	{
		//Create a copy of the connected channels for looping over as the
		// disconnectChannelProvider method can change the set
		Set<IChannelProviderInterface> connectedChannels = new HashSet<IChannelProviderInterface>(getConnectedChannelProviders());

		// Only the connected set is cleared; the logged-in and active sets keep any providers not
		// logged out first.
		for (IChannelProviderInterface channelProvider : connectedChannels)
			disconnectChannelProvider(channelProvider);
	}

	/*
	* Method Name: disconnectChannelProvider
	*
	* Description: Disconnect from a channel provider
	*
	*/
	private void disconnectChannelProvider(IChannelProviderInterface channelProvider)
	{
		try
		{
			// The provider is removed only if shutdown returns normally; a failing provider stays
			// in connectedChannels.
			channelProvider.shutdown();
			connectedChannels.remove(channelProvider);
		}
		catch (Exception re)
		{ExceptionHandler.handleException(re , re.getMessage(), COMMAND_FAILED, evaluator);}		
	}

	/*
	* Method Name: login
	*
	* Parameters: String channelName - the channel being logged into
	*             LoginParameters loginParams
	*/
	@Override
	public void login(String channelName, LoginParameters loginParams)
	{
			// Same order as connect, asynchronous then synchronous; both halves receive the same
			// LoginParameters object.
			loginAsynchronous(channelName, loginParams);
			loginSynchronous(channelName, loginParams);
	}

	/*
	* Method Name: loginSynchronous
	*
	* Parameters: String channelName - the channel being logged into
	*             LoginParameters loginsParams
	*/
	private void loginSynchronous(String channelName, LoginParameters loginParams)
	{
		// A null parameter object is logged as an error and the synchronous login is skipped.
		if(loginParams==null)
			ShipsLog.out.asError("Cannot log into synchronous provide for " + channelName+ " because the loginParams are null");
		else
		{
			String synchronousLoginString = loginParams.getAdditionalParameter(SYNCHRONOUS_LOGIN);
			// A missing value or any value other than exactly "false" (for example "FALSE") still
			// logs into the synchronous provider.
			if(synchronousLoginString!=null && synchronousLoginString.equals("false")){
				//don't login to sync
			}
			else
			{
				IChannelProviderInterface channelProvider = getSynchronousChannelProvider(channelName);
				if(channelProvider == null)
					ShipsLog.out.asDebug("Cannot log into the synchronous provider for "+channelName+" because the provider is null! ");
				else 
				{
					// Mutates the caller's LoginParameters, so the targets set here are also what
					// the provider sees in register.
					loginParams.setWorkflowTargets(workflowTargets);
					loginChannelProvider(channelName, channelProvider, loginParams);
				}
			}
		}
	}

	/*
	* Method Name: loginAsynchronous
	*
	* Parameters: String channelName - the channel being logged into
	*             LoginParameters loginParams
	*/
	private void loginAsynchronous(String channelName, LoginParameters loginParams)
	{
		IChannelProviderInterface channelProvider = getAsynchronousChannelProvider(channelName);
		if(channelProvider == null)
			ShipsLog.out.asDebug("Cannot log into the asynchronous provider for "+channelName+" because the provider is null! ");
		else
		{
			// Unlike the synchronous half, this path calls setWorkflowTargets without first
			// checking loginParams.
			loginParams.setWorkflowTargets(workflowTargets);
			loginChannelProvider(channelName, channelProvider, loginParams);
		}
	}

	/*
	 * Method Name: loginChannelProvider
	 *
	 * Parameters: String channelName - the name of the channel
	 *             IChannelProviderInterface channelProvider
	 *             LoginParameters loginParams
	 */
	private void loginChannelProvider(String channelName, IChannelProviderInterface channelProvider, LoginParameters loginParams)
	{
		try
		{
			// A provider must be connected before it can register; otherwise the provider itself
			// is told through handleChannelNotConnected.
			if(connectedChannels.contains(channelProvider))
			{
				// Skips providers already registered, so two channel names sharing one provider
				// register it only once.
				if (!loggedInChannels.contains(channelProvider))
				{
					channelProvider.register(loginParams);
					// Recorded only after register succeeds, so a failed register can be retried
					// by logging in again.
					loggedInChannels.add(channelProvider);
				}
			}
			else
			{
				ShipsLog.out.asInfo("Attempted to login to a channel which was not connected - " + channelName);
				channelProvider.handleChannelNotConnected(channelName);
			}
		}
		catch (Exception re)
		{ExceptionHandler.handleException(re , re.getMessage(), COMMAND_FAILED, evaluator);}	
	}

	/*
	* Method Name: logout
	*
	* Parameters: int reasonCode - the reason code to indicate why the channel is being logged out.
	*/
	@Override
	public void logout(int reasonCode)
	{
		// Polling stops before any provider is unregistered; the loop runs over a copy, so
		// removing from loggedInChannels inside it is allowed.
		stopPollingThread();
		for (IChannelProviderInterface channelProvider : getLoggedInChannelProviders())
			logoutChannelProvider(channelProvider, reasonCode);
	}

	/*
	* Method Name: logoutChannelProvider
	*
	* Parameters: IChannelProviderInterface channelProvider
	*/
	private void logoutChannelProvider(IChannelProviderInterface channelProvider, int reasonCode)
	{
		try
		{
			// On success the provider leaves both the active and logged-in sets but stays
			// connected, so a later login can register it again without reconnecting.
			channelProvider.unregister(reasonCode);
			activeChannels.remove(channelProvider);
			loggedInChannels.remove(channelProvider);
		}
		catch (Exception re)
		{ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);}
	}

	/**
	 * Only stops polling; the connected, logged-in and active sets are left as they are.
	 */
	@Override
	public void logoutCleanup()
	{
		ShipsLog.out.asDebug("InteractionManager: logoutCleanup() : called.");
		stopPollingThread();
	}

	@Override
	public void activate(String channelName, List activateParameters)
	{
		// Activates the asynchronous half first, then the synchronous half, with the same
		// parameter list.
		activateAsynchronous(channelName, activateParameters);
		activateSynchronous(channelName, activateParameters);
	}

	private void activateAsynchronous(String channelName, List activateParameters)
	{
		IChannelProviderInterface channelProvider = getAsynchronousChannelProvider(channelName);
		if(channelProvider == null)
			ShipsLog.out.asDebug("Cannot activate the asynchronous provider for "+channelName+" because the provider is null!");
		else if (loggedInChannels.contains(channelProvider)) {
			// First activation adds the channel name and calls activate; if the provider is
			// already active through another name, only the name is added, so activate runs once
			// per provider.
			if (!activeChannels.contains(channelProvider)) {
				try
				{
					channelProvider.addActiveChannel(channelName);
					channelProvider.activate(activateParameters);
					// Marked active only after both calls succeed; a failure leaves it out so a
					// later activate retries the whole sequence.
					activeChannels.add(channelProvider);
				}
				catch (Exception re)
				{
					ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
				}
			}
			else{
			    try
			    {
					channelProvider.addActiveChannel(channelName);
				}
				catch (Exception re)
				{
					ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
				}
			}
		}
		else ShipsLog.out.asInfo("Attempted to activate a channel which is not logged in - " +channelName);
	}

	/**
	 * Mirrors activateAsynchronous for the synchronous provider of the same channel name.
	 */
	private void activateSynchronous(String channelName, List activateParameters)
	{
		IChannelProviderInterface channelProvider = getSynchronousChannelProvider(channelName);
		if(channelProvider == null)
			ShipsLog.out.asDebug("Cannot activate the asynchronous provider for "+channelName+" because the provider is null!");
		else if (loggedInChannels.contains(channelProvider)) {
			if (!activeChannels.contains(channelProvider)) {
				try
				{
					channelProvider.addActiveChannel(channelName);
					channelProvider.activate(activateParameters);
					activeChannels.add(channelProvider);
				}
				catch (Exception re)
				{
					ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
				}
			}
			else{
				try
				{
					channelProvider.addActiveChannel(channelName);
				}
				catch (Exception re)
				{
					ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
				}
			}
		}
		else ShipsLog.out.asInfo("Attempted to activate a channel which is not logged in - " +channelName);
	}

	@Override
	public void configureChannelPolling(LoginParameters loginParams)
	{
		// Replaces any earlier thread reference; the new thread is not started here, since
		// updatePollingThread starts it once availability turns on.
		pollingThread = PollingThreadFactory.createPollingThread(this,evaluator,loginParams);
	}

	public boolean isChannelPollingConfigured()
	{
		return pollingThread!=null ? true : false;
	}
	
	@Override
	public void configureWorkflowTargets(List<String> workflowTargets)
	{
		// Stores the list reference as given; it takes effect at the next login.
		this.workflowTargets = workflowTargets;
	}
	
	@Override
	public void setAvailable(int reasonCode, int workMode, int additionalState)
	{
		// A null mapping means every active provider gets the reason code held in the
		// AvailabilityChange.
		setAvailability(null, new AvailabilityChange(reasonCode, workMode, additionalState, true));
	}

	@Override
	public void setUnavailable(int reasonCode, int workMode, int additionalState)
	{
		setAvailability(null, new AvailabilityChange(reasonCode, workMode, additionalState, false));
	}

	/**
	 * For example, a mapping of {"TELEPHONY": 5} with an AvailabilityChange reason of 2 gives the
	 * telephony provider 5 and every other active provider 2.
	 */
	@Override
	public void setAvailability(Map<String, Integer> reasonCodeMapping, AvailabilityChange availability)
	{
		// With no active provider nothing is changed, including the polling thread.
		if(activeChannelExists())
		{
			try{
					
					AvailabilityChangeOperation operation;
	
					if(availability.isAvailable())
						operation = new AvailableOperation(availability);
					else
						operation = new UnavailableOperation(availability);
	
					Map mapping = reasonCodeMapping;
					// A null mapping becomes an empty one so the per-channel lookup needs no null
					// check.
					if(mapping==null)
						mapping = new HashMap<String, Integer>();
	
					// A RemoteException from any provider ends the loop: later providers keep
					// their old state and the polling update below is skipped.
					changeAvailability(mapping, operation);
	
					// Polling follows the new availability only after every active provider has
					// accepted the change.
					updatePollingThread(availability.isAvailable());
	
			}
			catch (RemoteException re)
			{
				ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
			}
		}
		else
		{
			ShipsLog.out.asDebug("InteractionManager: setAvailable() : No active channel.");
		}
	}

	private void changeAvailability(Map<String, Integer> reasonCodeMapping, AvailabilityChangeOperation operation) throws RemoteException
	{
		// Iterates a copy of the active set, so providers changing it during the call do not
		// disturb the loop.
		for(IChannelProviderInterface channel : getActiveChannelProviders())
			changeAvailabilityForChannel(channel, reasonCodeMapping, operation);
	}

	private void changeAvailabilityForChannel(IChannelProviderInterface channelProvider, Map<String, Integer> reasonCodeMapping, AvailabilityChangeOperation operation) throws RemoteException
	{
		// The mapping is keyed by the provider's own channel type name, not by the name the
		// provider was looked up under.
		String key=channelProvider.getChannelTypeName();
		int reasonCode;
		if(reasonCodeMapping.containsKey(key)){
			reasonCode=reasonCodeMapping.get(key).intValue();
		}
		else {
			// -1 tells AvailabilityChangeOperation.apply to use the AvailabilityChange's reason
			// code, so a mapped value of -1 also falls back to it.
			reasonCode= -1;
		}

		ShipsLog.out.asDebug("InteractionManager: Setting channel "+key+" to "+operation+" with code "+reasonCode);
	   
		operation.apply(channelProvider, reasonCode);
	}

	@Override
	public boolean isAvailable()
	{
		// Returns false when no channel is active, and also when a provider throws, since the loop
		// breaks as soon as it finds true.
		boolean available = false;
		
		if(activeChannelExists())
		{
			try
			{
				for(IChannelProviderInterface channel : getActiveChannelProviders())
				{
					// True as soon as any one active provider reports available; the remaining
					// providers are not queried.
					if(channel.isAvailable()){
						available = true;
						break;
					}
				}
			}
			catch (Exception re)
			{ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);}
		}
		else ShipsLog.out.asDebug("InteractionManager: isAvailable() : No active channel.");

		return available;
	}

	@Override
	public void setPendingAvailable()
	{
		// There is no active-channel check; an empty active set simply does nothing, and a
		// RemoteException stops the remaining providers.
		try
		{
			for(IChannelProviderInterface activeSyncChannelProvider : getActiveChannelProviders())
				activeSyncChannelProvider.setPendingAvailable();
		}
		catch (RemoteException e)
		{
			ExceptionHandler.handleException(e, e.getMessage(), COMMAND_FAILED, evaluator);
		}
	}

	@Override
	public void setPendingUnavailable()
	{
		// Polling is paused before providers are marked pending unavailable.
		updatePollingThread(false);
		try
		{
			for(IChannelProviderInterface activeSyncChannelProvider : getActiveChannelProviders())
				activeSyncChannelProvider.setPendingUnavailable();

		}
		catch (RemoteException e)
		{
			ExceptionHandler.handleException(e, e.getMessage(), COMMAND_FAILED, evaluator);
		}
	}

	@Override
	public void cancelSetPendingUnavailable()
	{
		// Undoes setPendingUnavailable in the reverse order: polling resumes, then providers are
		// marked pending available.
		updatePollingThread(true);
		setPendingAvailable();
	}

	@Override
	public void swingOut()
	{		
		// Polling pauses before any provider is swung out; the loop uses a copy, so removing from
		// activeChannels inside it is allowed.
		updatePollingThread(false);
		for(IChannelProviderInterface channelProvider : getActiveChannelProviders())
		{
			// The try sits inside the loop, so one provider failing does not stop the others; the
			// failed provider stays in the active set.
			try
			{
				channelProvider.swingOut();
				channelProvider.clearActiveChannels();
				// Providers leave the active set but stay logged in, so swingIn can make them
				// active again without a new login.
				activeChannels.remove(channelProvider);
			}
			catch (RemoteException re)
			{
				ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
			}
		}
	}

	@Override
	public void swingIn(List channels)
	{		
		// Polling is resumed after both halves, even if some providers failed to swing in.
		swingInAsynchronous(channels);
		swingInSynchronous(channels);
		updatePollingThread(true);
	}

	private void swingInSynchronous(List channels)
	{
	   // Each list element is cast to String and handled on its own.
	   for(int i=0;i<channels.size();i++)
	   {
		   String channelName = (String)channels.get(i);
		   IChannelProviderInterface channelProvider = getSynchronousChannelProvider(channelName);
		   if(channelProvider!=null)
			{
				try
				{
					// The channel name is added and swingIn is called once per name, so a provider
					// reached by two names is swung in twice.
					channelProvider.addActiveChannel(channelName);
					channelProvider.swingIn();
					if(!activeChannels.contains(channelProvider)){
						// Providers join the active set only after both calls succeed.
						activeChannels.add(channelProvider);
					}
						
				}
				catch(RemoteException re)
				{
					ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
				}
			}
			else ShipsLog.out.asDebug(SWING_FAILED_INVALID_SYNCHRONOUS_CHANNEL + channelName);
		}
	}

	private void swingInAsynchronous(List channels)
	{
	    for(int i=0;i<channels.size();i++)
		{
			String channelName = (String)channels.get(i);
			IChannelProviderInterface channelProvider = getAsynchronousChannelProvider(channelName);
			if(channelProvider!=null)
			{
				try
				{
					// Same steps as the synchronous half, for the workflow provider under each
					// name.
					channelProvider.addActiveChannel(channelName);
					channelProvider.swingIn();
					if(!activeChannels.contains(channelProvider)){
						activeChannels.add(channelProvider);
					}
				}
				catch(RemoteException re)
				{
					ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
				}
			}
			else ShipsLog.out.asDebug(SWING_FAILED_INVALID_ASYNCHRONOUS_CHANNEL + channelName);
		}
	}

	@Override
	public void execute(String channelName, String methodName, List methodParameters)
	{
		try
		{
			// Only TELEPHONY and TEXTCHAT are dispatched; any other channel name does nothing and
			// logs nothing.
			if(channelName.equals("TELEPHONY"))
				getTelephonyProviderInterface().execute(methodName,methodParameters);
			/*
			 * Special case handling of Text Chat methods
			 */
			else if (channelName.equals("TEXTCHAT")) {
				// A missing text chat provider is skipped silently, unlike the telephony branch,
				// which calls its provider without a null check.
				ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
				if(textChatProvider!=null){
					textChatProvider.execute(methodName, methodParameters);
				}	
			}
		}
		catch(Exception re)
		{ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);}		
	}

	@Override
	public void alternate(InteractionInterface interaction)
	{
		try
		{
			// Alternation is always sent to the telephony provider, whatever channel the
			// interaction came from.
			getTelephonyProviderInterface().alternate(interaction);
		}
		catch (Exception re)
		{ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);}
	}

	@Override
	public boolean hasCapability(String channelName, int capability)
	{
		// Stays false when the provider is missing or the remote call fails.
		boolean hasCapability = false;
		IChannelProviderInterface channelProvider = getChannelProvider(channelName);
		if(channelProvider!=null){
			try
			{
				hasCapability = channelProvider.hasCapability(capability);
			}
			catch (RemoteException re)
			{ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);}	
		}


		return hasCapability;
	}

	public IChannelProviderInterface getChannelProvider(String channelName)
	{
		// Names starting with "WF_" come from the workflow map and all others from the synchronous
		// lookup; "WF_X" gives the workflow entry, while "TEXTCHAT" gives the synchronous text
		// chat provider even if the map also has a "TEXTCHAT" entry.
		if(isWorkflowChannel(channelName))
			return getAsynchronousChannelProvider(channelName);
		else
			return getSynchronousChannelProvider(channelName);
	}
	public IWorkflowChannelProviderInterface getAsynchronousChannelProvider(String channelName)
	{
		// Map.get returns null for an unknown name, and the cast fails if the kernel stored a
		// value of another type.
		return (IWorkflowChannelProviderInterface) getWorkflowProviderInterfaces().get(channelName);
	}

	public ISynchronousChannelProvider getSynchronousChannelProvider(String channelName)
	{
		// Exact, case-sensitive match on three fixed names; anything else yields null.
		ISynchronousChannelProvider provider = null;
			
		if(channelName.equals("TELEPHONY")){
			provider = getTelephonyProviderInterface();
		}else if(channelName.equals("TEXTCHAT")){
			provider = getTextChatProviderInterface();
		}
		else if(channelName.equals("DIALLER")){
			provider = getDiallerProviderInterface();
		}
		
		return provider;
	}

	private boolean isWorkflowChannel(String channelName)
	{
		return channelName.startsWith("WF_");
	}
	
	private boolean activeChannelExists()
	{
		// Reads a fresh copy of the active set, so the answer reflects the set at the moment of
		// the call.
		return getActiveChannelProviders().size() > 0;
	}
	
	public boolean activeSynchronousChannelExists()
	{
		return !getActiveSynchronousChannelProviders().isEmpty();
	}
	
	public boolean isSynchronousInteractionInProgress()
	{
		// A provider that throws RemoteException is skipped and the rest are still asked; only a
		// positive answer returns early.
		if(activeSynchronousChannelExists())
		{
			Set<ISynchronousChannelProvider> activeSynchronousChannelProviders = getActiveSynchronousChannelProviders();
			for(ISynchronousChannelProvider synchronousChannelProvider : activeSynchronousChannelProviders)
			{
				try
				{
					if(synchronousChannelProvider.isInteractionInProgress()){
						return true;	
					}
				}
				catch (RemoteException e)
				{
					continue;
				}
			}
		}
		
		return false;
	}
	
	public boolean isAsynchronousInteractionInProgress()
	{
		if(activeAsynchronousChannelExists())
		{
			// Same rule as the synchronous check: remote failures are skipped and the first
			// provider reporting an interaction returns true.
			Set<IWorkflowChannelProviderInterface> activeAsynchronousChannelExists = getActiveAsynchronousChannelProviders();
			for(IWorkflowChannelProviderInterface asynchronousChannelProvider : activeAsynchronousChannelExists)
			{
				try
				{
					if(asynchronousChannelProvider.isInteractionInProgress()){
						return true;	
					}
				}
				catch (RemoteException e)
				{
					continue;
				}
			}
		}
		
		return false;
	}
	
	public Set<ISynchronousChannelProvider> getActiveSynchronousChannelProviders()
	{
		Set<ISynchronousChannelProvider> activeSynchronousChannels = new HashSet<ISynchronousChannelProvider>();		
		// Filters by interface type; a provider implementing both interfaces appears in both this
		// set and the asynchronous one.
		for(IChannelProviderInterface channelProvider :  getActiveChannelProviders())
			if(channelProvider instanceof ISynchronousChannelProvider)
				activeSynchronousChannels.add((ISynchronousChannelProvider)channelProvider);
		
		return activeSynchronousChannels;
	}
	
	public boolean activeAsynchronousChannelExists()
	{
		return !getActiveAsynchronousChannelProviders().isEmpty();
	}
	
	public Set<IWorkflowChannelProviderInterface> getActiveAsynchronousChannelProviders()
	{
		Set<IWorkflowChannelProviderInterface> activeAsynchronousChannels = new HashSet<IWorkflowChannelProviderInterface>();
		for(IChannelProviderInterface channelProvider :  getActiveChannelProviders())
			if(channelProvider instanceof IWorkflowChannelProviderInterface)
				activeAsynchronousChannels.add((IWorkflowChannelProviderInterface)channelProvider);
		
		return activeAsynchronousChannels;
	}
	
	public Set<IChannelProviderInterface> getConnectedChannelProviders()
	{
		// Each getter returns a new copy, so callers may iterate while the manager adds or removes
		// providers.
		return new HashSet<IChannelProviderInterface>(connectedChannels);
	}
	
	public Set<IChannelProviderInterface> getLoggedInChannelProviders()
	{
		return new HashSet<IChannelProviderInterface>(loggedInChannels);
	}
	
	public Set<IChannelProviderInterface> getActiveChannelProviders()
	{
		return new HashSet<IChannelProviderInterface>(activeChannels);
	}

	/*
	 * Method Name: getConfiguredChannels
	 *
	 * Description: Returns a list of supported channels.
	 *				This list comprises of the keys obtained from the InteractionManager's workflow channel
	 *				provider list and also the synchronous channel providers - only if they are not null
	 *
	 */
	@Override
	public List<String> getConfiguredChannels()
	{
		// Order is the workflow map's keys in its iteration order, then TELEPHONY, TEXTCHAT and
		// DIALLER; a name present in both sources appears twice.
		List<String> list = new ArrayList<String>();

		addWorkflowProviders(list);
		addTelephonyChannelProvider(list);
		addTextChatChannelProvider(list);
		addDiallerChannelProvider(list);

		return list;
	}

	private void addWorkflowProviders(List<String> list)
	{
		Map workflowProvidersMap = getWorkflowProviderInterfaces();
		
		//Get all keys from this map which contain channels to which we have various connections
		Iterator keys = workflowProvidersMap.keySet().iterator();
		
		// The key set is copied into the caller's list as is, without filtering or sorting.
		while (keys.hasNext())
		{
			list.add((String)keys.next());
		}
	}

	private void addTelephonyChannelProvider(List<String> list)
	{
		//If the telephony interface exists i.e. is loaded as part of deployment add it to the list
		try
		{
			ITelephonyChannelProviderInterface telephonyProvider = getTelephonyProviderInterface();
			// A synchronous channel is listed only when its provider and that provider's inner
			// channel provider are both non-null.
			if (telephonyProvider!=null && telephonyProvider.getChannelProvider()!=null)
				list.add("TELEPHONY");
		}
		catch(RemoteException e){}//Just means the telephony provider is not deployed - nothing more to do
	}

	private void addTextChatChannelProvider(List<String> list)
	{
		//If the Text Chat interface exists i.e. is loaded as part of deployment add it to the list
		try
		{
			ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
			if (textChatProvider!=null && textChatProvider.getChannelProvider()!=null)
				list.add("TEXTCHAT");
		}
		catch(RemoteException e){}//Just means the text chat provider is not deployed - nothing more to do
	}

	private void addDiallerChannelProvider(List<String> list)
	{
		//If the dialler interface exists i.e. is loaded as part of deployment add it to the list
		try
		{
			IDiallerChannelProviderInterface diallerProvider = getDiallerProviderInterface();
			if (diallerProvider!=null && diallerProvider.getChannelProvider()!=null)
				list.add("DIALLER");
		}
		catch(RemoteException e){}//Just means the dialler provider is not deployed - nothing more to do
	}

	/**
	 * Holds one availability request and applies it provider by provider; subclasses choose
	 * setAvailable or setUnavailable.
	 */
	private abstract class AvailabilityChangeOperation
	{
		protected AvailabilityChange availability;

		public AvailabilityChangeOperation(AvailabilityChange availability)
		{
			this.availability = availability;
		}

		public void apply(IChannelProviderInterface channelProviderInterface, int reasonCode)	throws RemoteException
		{
			// -1 is the marker from changeAvailabilityForChannel meaning no per-channel override,
			// so the request's own reason code is used.
			if(reasonCode == -1) {
				operation(channelProviderInterface, availability.getReasonCode());
			} else {
				operation(channelProviderInterface, reasonCode);
			}
		}

		public abstract void operation(IChannelProviderInterface channelProviderInterface, int reasonCode) throws RemoteException;
	}

	private class AvailableOperation extends AvailabilityChangeOperation
	{
		public AvailableOperation(AvailabilityChange availability) {
			super(availability);
		}

		@Override
		public void operation(IChannelProviderInterface channelProviderInterface, int reasonCode) throws RemoteException
		{
		   // The reason string, work mode and additional state always come from the request; only
		   // the reason code can vary per provider.
		   channelProviderInterface.setAvailable(availability.getReasonString(), reasonCode, availability.getWorkMode(), availability.getAdditionalState());
		}

		@Override
		public String toString() {
			// Used as the operation name in the debug line that changeAvailabilityForChannel
			// writes.
			return "Available";
		}
	}

	private class UnavailableOperation extends AvailabilityChangeOperation
	{
		public UnavailableOperation(AvailabilityChange availability) {
			super(availability);
		}

		@Override
		public void operation(IChannelProviderInterface channelProviderInterface, int reasonCode) throws RemoteException
		{
		   // Same argument order as AvailableOperation, sent to setUnavailable instead.
		   channelProviderInterface.setUnavailable(availability.getReasonString(),	reasonCode, availability.getWorkMode(), availability.getAdditionalState());
		}

		@Override
		public String toString() {
			return "Unavailable";
		}
	}

	/*
	 * Method Name: updatePollingThread
	 *
	 * Description: starts, resumes or pauses the polling thread
	 */
	private void updatePollingThread(boolean available)
	{
		// With no thread configured every availability change leaves polling alone.
		if (pollingThread == null)
			return;

		if (available)
		{
			// A thread that is not running is started; a running one is resumed.
			if(!pollingThread.isRunning())
			{
				pollingThread.start();
			}
			else
			{
				pollingThread.resume();
			}
		}
		else
		{	
			// Pausing happens only while the thread reports running; otherwise the request is
			// ignored.
			if(pollingThread.isRunning()){
				pollingThread.pause();
			}
		}
	}

	/*
	 * Method Name: stopPollingThread
	 */
	private void stopPollingThread()
	{
		if(pollingThread!=null)
		{
			// The reference is kept after stopping, so isChannelPollingConfigured still returns
			// true.
			pollingThread.stop();
		}
	}

	/*
	 * Method Name: wakeUpPollingThread
	 */
	@Override
	public void wakeUpPollingThread()
	{
		if (pollingThread != null)
		{
			// Waking the thread also clears the capacity flag, even when no thread is configured.
			pollingThread.wakeUp();
		}
		isAtMaxCapacity = false;
	}

	/*
	 * Method Name: isAtMaxCapacity
	 */
	@Override
	public boolean isAtMaxCapacity()
	{	
		return this.isAtMaxCapacity;
	}

	/*
	 * Method Name: setIsAtMaxCapacity
	 */
	@Override
	public void setIsAtMaxCapacity(boolean isAtMaxCapacity)
	{
		this.isAtMaxCapacity=isAtMaxCapacity;
	}

	public Map getWorkflowProviderInterfaces()
	{
		// Fetched from the kernel on every call; the returned map is keyed by channel name.
		return kernelInterface.getWorkflowChannelProviderInterfaces();
	}

	private ITelephonyChannelProviderInterface getTelephonyProviderInterface()
	{
		return kernelInterface.getTelephonyChannelProviderInterface();
	}
	
	private ITextChatChannelProviderInterface getTextChatProviderInterface()
	{
		return kernelInterface.getTextChatChannelProviderInterface();
	}
	
	@Override
	public boolean isOutOfService(String channelName)
	{
		// Resolved by the same WF_ prefix rule as getChannelProvider.
		IChannelProviderInterface channelProviderInterface = getChannelProvider(channelName);
		try
		{	
			return channelProviderInterface.isOutOfService();
		}
		catch(Exception e) {
			// Any exception, including one from a channel name with no provider, reports the
			// channel as out of service.
			return true;
		}
	}

	@Override
	public TextChatTranscript getTextChatTranscriptById(String transcriptID){
	    // Returns null when there is no text chat provider or the remote lookup fails.
	    TextChatTranscript transcript = null;
	    ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
	    try{
			if(textChatProvider!=null)
				transcript = textChatProvider.getTranscriptById(transcriptID);
		}catch(RemoteException re){
			ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
		}
		return transcript;
	}
	
	private IDiallerChannelProviderInterface getDiallerProviderInterface()
	{
		return kernelInterface.getDiallerChannelProviderInterface();
	}

	/*
	* ***************************************
	* Section for handling outbound interactions.
	* ***************************************
	*/

	/**
	 * Creates a new InteractionInterface of the specified type.
	 *
	 * @param type one of OUTBOUND_TELEPHONE, OUTBOUND_TEXTCHAT, OUTBOUND_DIALLER, or an ASYNCHRONOUS/INBOUND channel type
	 *
	 * @return a new InteractionInterface instance of the requested type, or null if the outbound provider is unavailable
	 * @throws InvalidInteractionTypeException if no provider exists for the given type
	 */
	@Override
	public InteractionInterface createInteraction(String type) throws InvalidInteractionTypeException
	{
		// The three outbound names are exact matches, and their creators can return null; any
		// other string is treated as a channel name, for example "WF_X" gives a
		// WorkItemInteraction, while an unknown name throws.
		if (type.equals("OUTBOUND_TELEPHONE"))
		{
			return createOutboundTelephonyInteraction();
		}
		else if (type.equals("OUTBOUND_TEXTCHAT"))
		{
			return createOutboundTextChatInteraction();
		}
		else if (type.equals("OUTBOUND_DIALLER"))
		{
			return createOutboundDiallerInteraction(type);
		}
		else
		{
			// Only this branch can reach the exception below; a null from an outbound creator is
			// returned to the caller instead.
			InteractionInterface interaction = createWorkItemInteraction(type);
			if (interaction != null)
			{
				return interaction;
			}
		}

		throw new InvalidInteractionTypeException("The interaction type '" + type + "' is invalid.");
	}

	private InteractionInterface createOutboundTelephonyInteraction()
	{
		ITelephonyChannelProviderInterface telephonyProvider = getTelephonyProviderInterface();
		if (null == telephonyProvider)
		{
			ShipsLog.out.asDebug("createOutboundTelephonyInteraction(): No TelephonyProvider available");
			return null;
		}

		TelephonyInteraction telephonyInteraction = new TelephonyInteraction(telephonyProvider);
		// The connection data is tagged with the outbound telephone type before the interaction is
		// returned.
		TelephonyData telData = new TelephonyData("OUTBOUND_TELEPHONE");
		telephonyInteraction.setConnectionData(telData);

		return telephonyInteraction;
	}

	private InteractionInterface createOutboundDiallerInteraction(String type)
	{
		IDiallerChannelProviderInterface diallerProvider = getDiallerProviderInterface();
		if (null == diallerProvider)
		{
			ShipsLog.out.asDebug("createOutboundDiallerInteraction(): No DiallerProvider available");
			return null;
		}

		DiallerInteraction diallerInteraction = new DiallerInteraction(diallerProvider);
		// Receives the type string passed in, which is always "OUTBOUND_DIALLER" on this path.
		DiallerData diallerData = new DiallerData(type);
		diallerInteraction.setConnectionData(diallerData);

		return diallerInteraction;
	}

	private InteractionInterface createOutboundTextChatInteraction()
	{
		ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();

		if (null == textChatProvider)
		{
			ShipsLog.out.asDebug("createOutboundTextChatInteraction(): No TextChatProvider available");
			return null;
		}

		// The workflow provider under "TEXTCHAT" may be null; it is passed to the interaction as
		// is.
		IWorkflowChannelProviderInterface workflowProvider = getAsynchronousChannelProvider("TEXTCHAT");
		TextChatInteraction textChatInteraction = new TextChatInteraction(textChatProvider, workflowProvider);
		// Unlike telephony and dialler, the connection data is built by the interaction itself.
		TextChatData textData = textChatInteraction.createTextChatData("OUTBOUND_TEXTCHAT");
		textChatInteraction.setConnectionData(textData);

		return textChatInteraction;
	}

	private InteractionInterface createWorkItemInteraction(String type)
	{
		// Any name that resolves to a provider is accepted, asynchronous or synchronous.
		IChannelProviderInterface provider = getChannelProvider(type);
		if (provider == null)
		{
			ShipsLog.out.asDebug("createWorkItemInteraction(): No provider available");
			return null;
		}

		return new WorkItemInteraction(provider);
	}

	IPollingThread getPollingThread()
	{
		// Package-private access to the configured polling thread, which may be null.
		return pollingThread;
	}

    /*
	* ***************************************
	* Section for handling Text Chat interactions..
	* ***************************************
	*/
    
	/**
	 * startMonitoring to monitor the populated Session IDs
	 * @param elementToMonitor
	 * @param monitoringParameter
	 */
    @Override
    public void startMonitoring(String elementToMonitor, String monitoringParameter)
	{
    	// Gated on a logged-in TEXTCHAT provider, a stricter check than the any-active-channel
    	// test used further down.
    	if(isLoggedIntoTextChat()){
    		ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
    		try
    		{
    			if(textChatProvider!=null)
    				textChatProvider.startMonitoring(elementToMonitor, monitoringParameter);
    		}
    		catch (Exception re)
    		{ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);}
		}
    	else
    	{
			ShipsLog.out.asDebug("InteractionManager: startMonitoring() : No active channel.");
		}
	}

	/**
	 * Check whether a logged in channel is TEXTCHAT
	 * @return true if a logged in channel is TEXTCHAT else false
	 */
	private boolean isLoggedIntoTextChat()
	{
		boolean loggedIntoTextChat = false;
		try
		{
			// Matches on each logged-in provider's channel type name; an exception during the
			// search is handled and the method returns false.
			for(IChannelProviderInterface channel : getLoggedInChannelProviders())
			{
				if("TEXTCHAT".equals(channel.getChannelTypeName())){
					loggedIntoTextChat = true;
					break;
				}
			}
		}
		catch (Exception re)
		{
			ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);	
		}

		return loggedIntoTextChat;
	}
	
    /**
     * startSessionMonitoring monitors for the populated changes to Session IDs
     * @param agent
     */
    @Override
    public void startSessionMonitoring(String agent)
	{
    	// Needs a logged-in TEXTCHAT provider; a missing text chat provider is skipped without
    	// logging.
    	if(isLoggedIntoTextChat()){
    		ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
    		try
    		{
    			if(textChatProvider!=null){
    				textChatProvider.startSessionMonitoring(agent);
    			}
    		}
    		catch (Exception re)
    		{ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);}
		}
    	else
    	{
			ShipsLog.out.asDebug("InteractionManager: startSessionMonitoring() : No active channel.");
		}
	}

	/** 
	 * stopSessionMonitoring stops monitoring for populated Session IDs
     * @param agent
     * @param isInWebChatReports
     */
    @Override
    public void stopSessionMonitoring(String agent, boolean isInWebChatReports)
	{
    	// Same gating as startSessionMonitoring; the reports flag is passed through unchanged.
    	if(isLoggedIntoTextChat()){
    		ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
    		try
    		{ 
    			if(textChatProvider!=null){
    				textChatProvider.stopSessionMonitoring(agent, isInWebChatReports);
    			}
    		}
    		catch (Exception re)
    		{ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);}
		}
    	else
    	{
			ShipsLog.out.asDebug("InteractionManager: stopSessionMonitoring() : No active channel.");
		}
	}

	@Override
	public void sendGetAgentToGroupAssignmentRequest(String agentGroupId){
		
		// Any active channel of any type allows the call; it does not have to be text chat.
		if(activeChannelExists()){
			ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
			try{
				if(textChatProvider!=null)
					textChatProvider.sendGetAgentToGroupAssignmentRequest(agentGroupId);
			}
			catch(Exception re){
				ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
			}
		}
		else{
			ShipsLog.out.asDebug("InteractionManager: sendGetAgentToGroupAssignmentRequest() : No active channel.");
		}
	}	
    
	@Override
	public void setIChannelStatus(String iChannelID, boolean status){
		// The status is sent only to the text chat provider, and only when some channel is active.
		if(activeChannelExists()){
			ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
			try{
				if(textChatProvider!=null)
					textChatProvider.setIChannelStatus(iChannelID, status);
			}
			catch(Exception re){
				ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
			}
		}
		else{
			ShipsLog.out.asDebug("InteractionManager: setIChannelStatus() : No active channel.");
		}
	}
	
	@Override
	public void getAgentsToMonitor(){
		// Any result reaches callers only through the text chat provider, since this method
		// returns nothing.
		if(activeChannelExists()){
			ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
			try{
				if(textChatProvider!=null)
					textChatProvider.getAgentsToMonitor();
			}
			catch(Exception re){
				ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
			}
		}
		else{
			ShipsLog.out.asDebug("InteractionManager: getAgentsToMonitor() : No active channel.");
		}
	}
	
	@Override
	public boolean sendSetAgentToGroupAssignmentRequest(List agentLoginIds, String agentGroupId){
		// Returns false when no channel is active, the provider is missing or the call throws;
		// otherwise it returns the provider's answer.
		boolean updated = false;
		if(activeChannelExists())
    	{
			ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
			try
			{
				if(textChatProvider!=null){
					updated = textChatProvider.sendSetAgentToGroupAssignmentRequest(agentLoginIds, agentGroupId);
				}	
			}
			catch (Exception re)
			{ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);}
		}
		else
		{
			ShipsLog.out.asDebug("InteractionManager: sendSetAgentToGroupAssignmentRequest() : No active channel.");
		}
	    return updated;
	}
	
	@Override
	public void sendGetAgentGroupToIChannelAssignmentRequest(String agentGroupId){
		if(activeChannelExists()){
			ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
			try{
				if(textChatProvider!=null)
					textChatProvider.sendGetAgentGroupToIChannelAssignmentRequest(agentGroupId);
			}
			catch(Exception re){
				ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
			}
		}
		else{
			ShipsLog.out.asDebug("InteractionManager: sendGetAgentGroupToIChannelAssignmentRequest() : No active channel.");
		}
	}
    
	@Override
	public boolean sendSetAgentGroupToIChannelAssignmentRequest(List assignedList, List unassignedList, String agentGroupId){
		// Same result rules as sendSetAgentToGroupAssignmentRequest, with both lists passed
		// through unchanged.
		boolean updated = false;
		if(activeChannelExists())
    	{
			ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
			try
			{
				if(textChatProvider!=null){
					updated = textChatProvider.sendSetAgentGroupToIChannelAssignmentRequest(assignedList, unassignedList, agentGroupId);
				}	
			}
			catch (Exception re)
			{ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);}
		}
		else
		{
			ShipsLog.out.asDebug("InteractionManager: sendSetAgentGroupToIChannelAssignmentRequest() : No active channel.");
		}
	    return updated;
	}
	
	@Override
	public void startCoBrowse(String customerId){
		// Needs only some active channel; the request goes to the text chat provider when one
		// exists.
		if(activeChannelExists()){
			ITextChatChannelProviderInterface textChatProvider = getTextChatProviderInterface();
			try{
				if(textChatProvider!=null)
					textChatProvider.startCoBrowse(customerId);
			}
			catch(Exception re){
				ExceptionHandler.handleException(re, re.getMessage(), COMMAND_FAILED, evaluator);
			}
		}
		else{
			ShipsLog.out.asDebug("InteractionManager: startCoBrowse() : No active channel.");
		}
	}
}
