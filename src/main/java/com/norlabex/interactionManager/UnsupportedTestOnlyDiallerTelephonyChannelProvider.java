package com.norlabex.interactionManager;

import com.norlabex.interactionManager.init.AbstractDiallerChannelProvider;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;
import com.norlabex.interactionManager.init.LoginParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used in tests, when an interaction manager with the telephony channel provider
 * is needed for its various functions, but for which all the commands are unsupported.
 */

public class UnsupportedTestOnlyDiallerTelephonyChannelProvider extends AbstractTelephonyChannelProvider {
	/**
	 * Changing this value stops stored instances from being deserialized.
	 */
	private static final long serialVersionUID = 2294956056380525763L;
    /**
     * Created lazily by getInstance(), which synchronizes on the class so only one instance is
     * made.
     */
    private static UnsupportedTestOnlyDiallerTelephonyChannelProvider instance;
    private AbstractDiallerChannelProvider diallerProvider;
    private boolean available = false;
    /**
     * Pushed calls take their ID from this value. While it is 1, pushCall uses "1" as both call
     * IDs.
     */
    private static int CALL_ID_COUNTER = 1;
    /**
     * Stays "0" until the first pushCall, so hangup() before any push finishes call "0".
     */
    private String lastCallID = "0";
    
    /**
     * Keyed by the interaction object. getUserData does not read it and always returns null.
     */
    Map userDataMap = new HashMap();
    
    public void setDiallerProvider(AbstractDiallerChannelProvider diallerProvider) {
        this.diallerProvider = diallerProvider;
    }
    
    /**
     * Returns the single instance of the telephony channel provider.
     * @return an instance of the telephony channel provider
     */
    public static synchronized UnsupportedTestOnlyDiallerTelephonyChannelProvider getInstance() {
        if(instance == null) {
            instance = new UnsupportedTestOnlyDiallerTelephonyChannelProvider();
        }
        return instance;
    }
    
    /**
     * All other arguments are null so the lookup by call ID leaves the interaction map unchanged.
     */
    private TelephonyInteraction getTelephonyInteraction(String callID) {
        // Be sure not to modify the the interaction map;
        // this method is used to retrieve only
        
        return getInteractionWithOptionalUpdate(null,
                null,
                null,
                null,
                null,
                callID);
    }
    
    /**
     * The interaction must be a TelephonyInteraction whose connection data is TelephonyData.
     * Otherwise this throws ClassCastException, or NullPointerException when the data is null.
     */
    private String getTelephonySystemCallID(InteractionInterface interaction) {
        TelephonyInteraction telephonyInteraction = (TelephonyInteraction) interaction;
        return ((TelephonyData)telephonyInteraction.getConnectionData()).getTelephonySystemCallID();
    }
    
    /**
     * Not supported; does nothing.
     * @param interaction the interaction to alternate
     */
    public void alternate(InteractionInterface interaction) {
    }
    
    /**
     * You may go here when agent attempts to dial out.
     * @param interaction the interaction to connect
     */
    public void connect(InteractionInterface interaction) {
        // Replays an outbound call as line opened, then dialling, then established. The
        // interaction is looked up again for each event by the same call ID.
        getLog().asTrace("connect");
        
        String callID = getTelephonySystemCallID(interaction);

        lineOpened(callID, getTelephonyInteraction(callID));
        
        dialling(callID, getTelephonyInteraction(callID));
        
        established(callID, getTelephonyInteraction(callID));
    }
    
    
    /**
     * Not supported; does nothing.
     * @param interaction the interaction to complete a consult conference on
     */
    public void consultConferenceExecute(InteractionInterface interaction) {
    }
    
    /**
     * Not supported; does nothing.
     * @param interaction the interaction to start a consult conference on
     */
    public void consultConferenceStart(InteractionInterface interaction) {
    }
    
    /**
     * Not supported; does nothing.
     * @param interaction the interaction to transfer
     */
    public void consultTransferExecute(InteractionInterface interaction) {
    }
    
    /**
     * Not supported; does nothing.
     * @param interaction the interaction to start a transfer on
     */
    public void consultTransferStart(InteractionInterface interaction) {
    }
    
    /**
     * Finishes the most recently pushed call.
     */
    public void hangup() {
    	finished(lastCallID);
    }
    
    /**
     * You may go here when an agent attempts to place an interaction on hold.
     * @param interaction the interaction to hold
     */
    public void hold(InteractionInterface interaction) {
        String callID = getTelephonySystemCallID(interaction);
        
        held(callID, getTelephonyInteraction(callID));
    }
    
    /**
     * Not supported; does nothing.
     * @param interaction the interaction whose consult you wish to release
     */
    public void releaseConsult(InteractionInterface interaction) {
    }
    
    
    /**
     * You may go here when an agent attempts to retrieve an interaction
     * from a held state.
     * @param interaction the interaction to retrieve
     */
    public void retrieve(InteractionInterface interaction) {
        String callID = getTelephonySystemCallID(interaction);
        
        retrieved(callID, getTelephonyInteraction(callID));
    }
    
    public void setUserData(InteractionInterface interaction, List nameValuePair) {
        userDataMap.put(interaction, nameValuePair);
    }
    
    /**
     * Not supported; does nothing.
     * @param interaction the interaction for which to start a single-step conference on
     */
    public void singleStepConference(InteractionInterface interaction) {
    }
    
    /**
     * Not supported; does nothing.
     * @param interaction the interaction for which you wish to start a single-step transfer on
     */
    public void singleStepTransfer(InteractionInterface interaction) {
    }
    
    /**
     * Informs the interaction manager that a new interaction is requested.
     * @param CLI
     */
    public void pushCall(String CLI) {
    	// Both ID arguments receive the same call ID.
    	String callID = String.valueOf(CALL_ID_COUNTER);
        
        TelephonyInteraction interaction = getInteractionWithOptionalUpdate(CLI,"servlet",Boolean.FALSE,"",callID,callID);
        
        ringing(callID, interaction);
        
        // Recorded after ringing, so hangup() finishes this call.
        lastCallID = callID;
    }
    
    public void pushCall(String CLI, String DNIS, List callData) {
    	String callID = String.valueOf(CALL_ID_COUNTER);
        
        TelephonyInteraction interaction = getInteractionWithOptionalUpdate(CLI,DNIS,Boolean.FALSE,"",callID,callID);
        
        // User data is attached before the ringing event is raised.
        interaction.setUserData(callData);
        ringing(callID, interaction);
        
        lastCallID = callID;
    }
    
    /**
     * Uses the current call ID with a null DNIS and does not change lastCallID.
     */
    public void pushParticipantChanged(String CLI) {
    	String callID = String.valueOf(CALL_ID_COUNTER);
        
        TelephonyInteraction interaction = getInteractionWithOptionalUpdate(CLI,null,Boolean.FALSE,"",callID,callID);
        
       controller.postInteractionParticipantChangedEvent(getChannelID(), interaction);
        
    }
    
    /**
     * Establishes the call and notifies the dialler provider, if one is set.
     * @param interaction the interaction to pick up.
     */
    public void accept(InteractionInterface interaction) {
        // The call is established before the dialler, when set, is sent a login success for
        // "DIALLER".
        String callID = getTelephonySystemCallID(interaction);
        
        established(callID, getTelephonyInteraction(callID));
        
        if (diallerProvider != null) {
            diallerProvider.postLoginSuccessEvent("DIALLER");
        }
    }
    
    /**
     * Not supported; does nothing.
     * @param interaction the interaction to execute
     * @param urlString the string to be executed
     * @param parameters the parameters to go in with the string
     */
    public void execute(InteractionInterface interaction, String urlString, List parameters) {
    }
    
    /**
     * Not supported; does nothing.
     * @param urlString URL for the command to be executed.
     * @param parameters List of arbitrary objects.
     */
    public void execute(String urlString, List parameters) {
    }
    
    /**
     * Not supported; always returns null.
     * @param urlString the string from which to obtain the property
     * @return null
     */
    public Object getProperty(InteractionInterface interaction, List urlString) {
        return null;
    }
    
    
    
    public List getUserData(InteractionInterface interaction, String key) {
        return null;
    }
    
    
    /**
     * Posts a connect success event.
     * @param parameters list<InitParameter> where InitParameter is an interface to a name/value pair
     */
    public void initialise(List parameters) {
        getLog().asTrace("initialise");
        // Connection succeeds at once; no external system is contacted.
        postConnectSuccessEvent(getChannelID());
    }
    
    /**
     * @see com.norlabex.interactionManager.ChannelProvider#isAvailable()
     */
    public boolean isAvailable() {
        // Changed only by setAvailable and the int overload of setUnavailable.
        return available;
    }
    
    /**
     * Returns the channel ID for this channel provider.
     * @return the channel ID as a string
     */
    public String getChannelID() {
        return "TELEPHONY";
    }
    
    /**
     * Finishes the given interaction's call.
     * @param interaction the interaction to finish
     */
    public void markWorkDone(InteractionInterface interaction) {
        finished(getTelephonySystemCallID(interaction));
    }
    
    /**
     * Logs in and sets the agent unavailable.
     * @param loginProperties
     */
    public void register(LoginParameters loginProperties) {
        getLog().asTrace("register");
        // The agent is logged in and then made not ready at once, so available is false after
        // register.
        setLoggedIn(true);
        loggedIn();
        setUnavailable(0,-1,0);
    }
    
    /**
     * Terminates an incoming agent connection or a held call
     */
    public void release(InteractionInterface interaction) {
        finished(getTelephonySystemCallID(interaction));
    }
    
    /**
     * reasonCode is ignored. Note that ready takes additionalState before workMode.
     */
    public void setAvailable(int reasonCode, int workMode, int additionalState) {
        available = true;
        ready(additionalState, workMode);
    }
    
    /**
     * Delegates to the inherited controller setter.
     */
    public void setController(IChannelProviderController controller) {
        super.setController(controller);
    }
    
    
    public void setUnavailable(int reasonCode, int workMode, int additionalState) {
        available = false;
        // notReady takes additionalState, workMode, reasonCode, which is the reverse of this
        // method's parameter order.
        notReady(additionalState, workMode, reasonCode);
    }
    
    /**
     * Does nothing, so available keeps its previous value.
     */
    public void setUnavailable(String reason, int workMode, int additionalState) {
    }
    
    /**
     * Post a disconnect success event.
     * @remarks There is no action taken by the channel provider.
     */
    public void shutdown() {
        postDisconnectSuccessEvent(getChannelID());
    }
    
    /**
     * Logs out.
     */
    public void unregister(int reasonCode) {
        getLog().asTrace("unregister");
        // reasonCode is ignored, and available is left as it was.
        setLoggedIn(false);
        loggedOut();
    }    
}
