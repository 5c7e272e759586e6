package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.ServletChannelProviderRegistry;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Telephony channel provider that allows a single agent to login
 * to the {@link InteractionManager} who takes phone calls from the
 * browser.
 */
public class ServletChannelProvider extends
      AbstractTelephonyChannelProvider { 

   /** Instance variable containing a unique serial number for this class */
	private static final long serialVersionUID = 7265040780482289970L;

	/** 	Static to keep allocating a unique id to a call */
	private static int CALL_ID_COUNTER = 1;

	/** Returns the current call id and advances the static counter atomically */
	private static synchronized String nextCallID() {
		return String.valueOf(CALL_ID_COUNTER++);
	}

	 /** Global variable storing the last telephony call id assigned*/
	private String lastCallID = "0";
	
	/** Global variable to indicate agent availability*/
	private boolean available = false;
	Map userDataMap = new HashMap();
	
	/**
	 * Method to look up the call interaction for the given call id and dnis
	 * @param callID ID of the call
	 * @param dnis DNIS of the call
	 * @return returns the call interaction
	 */
	private TelephonyInteraction getTelephonyInteraction(String callID, String dnis) {
		// The call id goes in the last argument and the DNIS in the second; the remaining fields
		// are passed as null for a plain lookup.
		return getInteractionWithOptionalUpdate(null, dnis, null, null, null, callID);
	}
	
	/**
	 * Convenience method to return the call id from the interaction that
	 * was sent from the IM
	 * @param interaction Interaction that was passed around the IM
	 * @return CallId from the telephony interaction
	 */
	private String getTelephonySystemCallID(InteractionInterface interaction) {
		// Every interaction reaching this provider must be a TelephonyInteraction carrying
		// TelephonyData, otherwise the casts throw ClassCastException.
		TelephonyInteraction telephonyInteraction = (TelephonyInteraction) interaction;
		return ((TelephonyData) telephonyInteraction.getConnectionData())
				.getTelephonySystemCallID();
	}
	
    /**
     * Convenience method to return the dnis from the interaction
     * @param interaction Interaction that was send from the IM
     * @return DNIS from the telephony interaction
     */
    private String getDNIS(InteractionInterface interaction) {
        TelephonyInteraction telephonyInteraction = (TelephonyInteraction) interaction;
        return ((TelephonyData) telephonyInteraction.getConnectionData())
                .getDNIS();
    }
	
	@Override
	public void setController(IChannelProviderController controller) {
		super.setController(controller);
		// The provider is registered under the controller's session ID only after the superclass
		// has stored the controller.
		ServletChannelProviderRegistry.getInstance().put(controller.getSessionID(), this);
	}
	
	/**
	 * Method to accept a phone call from the {@link InteractionManager}
	 *
	 */
	@Override
	public void accept(InteractionInterface interaction) {
		String callID = getTelephonySystemCallID(interaction);
		String dnis = getDNIS(interaction);
		established(callID, getTelephonyInteraction(callID, dnis));
	}
	
	/**
     * Method to make the call work complete
     */
    @Override
    public void markWorkDone(InteractionInterface interaction) {
		finished(getTelephonySystemCallID(interaction));
	}
		
	 /**
     * method to hold the interaction
     *
     */
    @Override
    public void hold(InteractionInterface interaction) {
		String callID = getTelephonySystemCallID(interaction);
		String dnis = getDNIS(interaction);
		held(callID, getTelephonyInteraction(callID, dnis));
	}
		
	/**
     * method that initialises the channel provider and signals a successful connect
     * @param initialiseProperties initialisation properties
     */
	@Override
	public void initialise(List initialiseProperties) {
		getLog().asTrace("initialise");
		postConnectSuccessEvent(getChannelID());
	}
	
	/**
	 * Method to connect the call from the web page.
	 */
	@Override
	public void connect(InteractionInterface interaction) {
		getLog().asTrace("connect");
		
    	// Connect reports line opened, dialling and established in that order, within this one
    	// call, looking the interaction up again for each event.
    	String callID = getTelephonySystemCallID(interaction);
    	
    	//read the dnis of the interaction
    	String dnis = getDNIS(interaction);
    	
    	//lift it
    	lineOpened(callID, getTelephonyInteraction(callID, dnis));
    	
    	//signal dialling
    	
    	dialling(callID, getTelephonyInteraction(callID, dnis));
    	
    	//signal established
    	established(callID, getTelephonyInteraction(callID, dnis));
    	return;
	}	
	
	/**
	 * method to log agent into the interaction manager and leave him not ready
     * @param loginParams parameters for logging to phone switch
     */
	@Override
	public void register(LoginParameters loginParams) {
		getLog().asTrace("register");
		
		setLoggedIn(true);
		loggedIn();
		// Registration leaves the agent not ready with reason code 0, work mode -1 and additional
		// state 0, which also clears the available flag.
		setUnavailable(0,-1,0);
	
	}
	
	/**
     * method to release the interaction
     *
     */
    @Override
    public void release(InteractionInterface interaction) {
		finished(getTelephonySystemCallID(interaction));
	}
		
	/**
     * method to re-initiate a call
     *
     */
    @Override
    public void retrieve(InteractionInterface interaction) {
		String callID = getTelephonySystemCallID(interaction);
		String dnis = getDNIS(interaction);
	    retrieved(callID, getTelephonyInteraction(callID, dnis));
	}
	
	/**
    * method to signal the agent ready for work 
    * @param reason code workmode additionQualifier
    */
	@Override
	public void setAvailable(int reasonCode, int workMode,
			int additionalState) {
		// The reason code is not used; only the additional state and work mode are passed to
		// ready.
		available = true;
		ready(additionalState, workMode);
	}
	
	
	 /**
     * method to signal the shutdown of the channel.
     */
	@Override
	public void shutdown() {
		postDisconnectSuccessEvent(getChannelID());
	}
	
	/**
	 * method to ask the agent deregister either accomplish some task or permanently logout
     *
     */
	@Override
	public void unregister(int reasonCode) {
		
		getLog().asTrace("unregister");
		available = false;
		setLoggedIn(false);
		loggedOut();
	}

	/**
     * Method which pushes a call from the web page channed by the user.
     *
     */
    public void pushCall(String CLI) {
    	
    	// Calls are pushed only while the agent is available; otherwise the push is dropped and no
    	// id is used up.
    	if(available) {
	    	//create and fill the call id for this call
			// The counter is static, so ids rise across all instances and advance only when a call
			// was pushed. For example, the first push gets "1" and the next gets "2".
	    	String callID = nextCallID();
	    	
	    	//create the interaction
	    	TelephonyInteraction interaction = getInteractionWithOptionalUpdate(CLI, "servlet", false, "", callID, callID);
			
			ringing(callID, interaction);
			//assign the next to be settted to this call also
			lastCallID = callID;
    	}
    	
    }
    
    /**
     * Method which pushes a call from the web page channed by the user.
     * Allows the caller of this class to set the DNIS parameter
     *
     */
    public void pushCall(String cli,String dnis, List callData) {
    	
    	if(available) {
	    	//create and fill the call id for this call
	    	String callID = nextCallID();
	    	
	    	//create the interaction
	    	TelephonyInteraction interaction = getInteractionWithOptionalUpdate(cli, dnis, false, "", callID, callID);
			
			// Empty call data leaves the interaction's user data untouched. The list must not be
			// null, because size() is called on it.
			if(callData.size() > 0) {
				interaction.setUserData(callData);
			}
			ringing(callID, interaction);
			//assign the next to be settted to this call also
			lastCallID = callID;
    	}
    	
    }
	
	public void hangup() {
		// Only the most recently pushed call is ended; before any push the id is "0".
		finished(lastCallID);
	}

	/**
	 * Conference, transfer, consult and alternate requests are accepted but have no effect.
	 */
	@Override
	public void consultConferenceExecute(InteractionInterface interaction) {}

	@Override
	public void consultConferenceStart(InteractionInterface interaction) {}

	@Override
	public void consultTransferExecute(InteractionInterface interaction) {}

	@Override
	public void consultTransferStart(InteractionInterface interaction) {}

	@Override
	public void singleStepConference(InteractionInterface interaction) {}

	@Override
	public void singleStepTransfer(InteractionInterface interaction) {}
	
	@Override
	public void releaseConsult(InteractionInterface interaction) {}
	
	@Override
	public boolean isAvailable() {
		return available;
	}
	
  	@Override
  	protected String getSystemPropertiesMapName() {
		return null;
	}

	protected void initialiseConfigurators() {
	}
	
	@Override
	public void execute(InteractionInterface interaction, String methodName, List methodParameters) {
		
	}
	
	@Override
	public void execute(String methodName, List methodParameters) {

	}
	
	@Override
	public String getChannelID() {
		// This is the channel id posted with the connect and disconnect events.
		return "TELEPHONY";
	}
	
	@Override
	public void setUnavailable(int reasonCode, int workMode, int additionalState) {
		available = false;
		notReady(additionalState, workMode, reasonCode);
	}
	
	/**
	 * The string-reason variant leaves availability unchanged.
	 */
	@Override
	public void setUnavailable(String reason, int workMode, int additionalState) {
		
	}

    @Override
    public void alternate(InteractionInterface interaction) {
    }
    
    @Override
    public List getUserData(InteractionInterface interaction, String key) {
        // The map is keyed by the interaction object, so the key argument is ignored. The whole
        // list stored by setUserData is returned, or null if none was stored.
        return (List)userDataMap.get(interaction);
    }

    @Override
    public void setUserData(InteractionInterface interaction, List nameValuePair) {
        userDataMap.put(interaction, nameValuePair);
    }
    
    @Override
    public Object getProperty(InteractionInterface interaction, List getParams) {
        return null;
    }
}
