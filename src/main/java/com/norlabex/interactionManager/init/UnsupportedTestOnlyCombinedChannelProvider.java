/*
 * Acts as a test telephony channel provider that, each time the agent becomes available, creates
 * one outbound dialler call and reports it to the controller as ringing and then established,
 * under a fixed call id. register logs the agent in and leaves it not ready, so a call only
 * appears after setAvailable; release then finishes that same fixed id. User data set on an
 * interaction is kept in memory per connection data type, while getUserData returns one fixed
 * entry. Most transfer, conference, hold and retrieve operations do nothing.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.ChannelProviderConnectFailureException;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UnsupportedTestOnlyCombinedChannelProvider extends AbstractTelephonyChannelProvider{
	private static final long serialVersionUID = -696987095621050508L;
	
	/**
	 * Serves as the telephony call id of the pushed call, so pushOutboundCall and release address
	 * the same call.
	 */
	private static final String OUTBOUND_DIALLER_CALL = "OutboundDiallerCall";
	
	private boolean available;
	
	//to store user data temporarily
	private Map<String, Map<String, String>> userDataMap = new HashMap<String, Map<String, String>>();
	
	/**
	 * Holds the most recently pushed interaction; each call to setAvailable replaces it.
	 */
	private TelephonyInteraction interaction;
	
	
	@Override
	public void accept(InteractionInterface interaction) {
		// Only the call id is read from the interaction; the lookup below passes nulls for every
		// other field.
		String callID = getTelephonySystemCallID(interaction);
		established(callID, getTelephonyInteraction(callID));
	}

	@Override
	public void connect(InteractionInterface interaction) {}

	@Override
	public void hold(InteractionInterface interaction) {}

	@Override
	public void initialise(List initialiseProperties) throws ChannelProviderConnectFailureException {
		postConnectSuccessEvent(getChannelID());
	}

	@Override
	public void markWorkDone(InteractionInterface interaction) {
		// Reports success at once under the "DIALLER" name rather than getChannelID().
		controller.postMarkWorkDoneSuccessEvent("DIALLER", interaction);
	}

	@Override
	public void register(LoginParameters loginParams) {
		getLog().asDebug("Registering");
		setLoggedIn(true);
		loggedIn();
		// Leaves the freshly logged in agent not ready, with reason 0, work mode -1 and additional
		// state 0, until setAvailable is called.
		setUnavailable(0,-1,0);
	}

	@Override
	public void release(InteractionInterface interaction) {
		// Finishes the fixed outbound call id whatever interaction is passed.
		finished(OUTBOUND_DIALLER_CALL);
	}

	@Override
	public void retrieve(InteractionInterface interaction) {}

	@Override
	public void setAvailable(int reasonCode, int workMode, int additionalState) {
		ready(additionalState, workMode);
		available = true;
		// Runs on every switch to available, so two setAvailable calls push two calls with the
		// same call id "OutboundDiallerCall".
		pushOutboundCall();
	}
	
	/**
	 * Signals ringing and then established back to back, without waiting for accept.
	 */
	private void pushOutboundCall() {
		//signal new call
		interaction = getInteractionWithOptionalUpdate("01632960000", "dnis", Boolean.TRUE, "", "1", OUTBOUND_DIALLER_CALL);
		
		//push the interaction into InteractionManager
		ringing(OUTBOUND_DIALLER_CALL, interaction);
		
		//dispatch the interactionEstablished event
		established(OUTBOUND_DIALLER_CALL, interaction);
	}

	@Override
	public void setUnavailable(int reasonCode, int workMode, int additionalState) {
		getLog().asDebug("logging out");
		notReady(additionalState, workMode, reasonCode);
		available = false;
	}
	
	@Override
	public void setUnavailable(String reason, int workMode, int additionalState) {}

	@Override
	public void shutdown() {
		// Signals the server down before reporting the disconnect as successful.
		serverIsDown();
		postDisconnectSuccessEvent(getChannelID());
	}

	@Override
	public void singleStepTransfer(InteractionInterface interaction) {}

	@Override
	public void unregister(int reasonCode) {
		// Logs out without changing the available flag, which keeps whatever value the last
		// setAvailable or setUnavailable gave it.
		loggedOut();
		setLoggedIn(false);
	}

	@Override
	public void consultTransferStart(
			InteractionInterface consultTransferStartEventInteraction) {
	}

	@Override
	public void consultTransferExecute(
			InteractionInterface consultTransferExecuteEventInteraction) {
	}

	@Override
	public void singleStepConference(
			InteractionInterface consultConferenceStartEventInteraction) {
	}

	@Override
	public void consultConferenceStart(
			InteractionInterface consultConferenceStartEventInteraction) {
	}

	@Override
	public void consultConferenceExecute(
			InteractionInterface consultConferenceStartEventInteraction) {
	}

	@Override
	public void releaseConsult(
			InteractionInterface releaseConsultEventInteraction) {
	}
	
	private String getTelephonySystemCallID(final InteractionInterface interaction){			
		TelephonyInteraction telephonyInteraction = (TelephonyInteraction) interaction;
		return ((TelephonyData) telephonyInteraction.getConnectionData()).getTelephonySystemCallID();
	}
	
	/**
	 * Passes only the call id as the last argument; the other five arguments are null.
	 */
	private TelephonyInteraction getTelephonyInteraction(final String callID){
		return getInteractionWithOptionalUpdate(null, null, null, null, null, callID);
	}
	
	@Override
	public void alternate(InteractionInterface interaction) {

	}
	
	@Override
	public boolean isAvailable() {
		return this.available;
	}
	
	@Override
	public boolean hasCapability(int capability){
		// Returns true only for capability codes 1001 to 1008 inclusive, and false for any other
		// value.
		switch(capability){
		case 1001:
		case 1002:
		case 1003:
		case 1004:
		case 1005:
		case 1006:
		case 1007:
		case 1008:
			return true;
		default:
			return false;
		}
		
	}
	
	/**
	 * Keys the map by the connection data's type, not by call, so interactions sharing a type
	 * share one map; the map is created on first access.
	 */
	protected Map<String, String> getUserDataMap(final InteractionInterface interaction) {
		TelephonyData telephonyData = (TelephonyData)interaction.getConnectionData();
		Map<String, String> userData = userDataMap.get(telephonyData.getType());

		if (userData == null)
		{
			userData = new HashMap<String, String>();
			userDataMap.put(telephonyData.getType(), userData);
		}

		return userData;
	}
	
	@Override
	public void setUserData (InteractionInterface interaction, List nameValuePairList) {
		String currVal = null;
		NameValuePair nvp = null;

		Map<String, String> userData = getUserDataMap(interaction);
		
		// Each element must be a String, else the cast throws; it becomes a NameValuePair with an
		// empty value, and a repeated name overwrites the earlier entry.
		for(Iterator itrUserData = nameValuePairList.iterator(); itrUserData.hasNext();) {
			currVal = (String)itrUserData.next();
			nvp = new NameValuePair(currVal, "");
			userData.put(nvp.getName(), nvp.getValue());
		}
		
		//the call has been set user data successfully
		//invoke the iri to tell that the SetUserData event has been set successfully
		controller.postInteractionSetDataSuccessEvent(getChannelID(), interaction);
	}

	@Override
	public List getUserData(final InteractionInterface interaction,final String key) {
        // Builds a new one-element list on each call, ignoring the interaction, the key and
        // anything stored by setUserData.
        List<String> userData = new ArrayList<String>();
        userData.add("OUTBOUND_DIALLER_CALL=TRUE");
        return userData;
    }
	
	@Override
	public void execute(InteractionInterface interaction, String methodName, List methodParameters) {};
	

	@Override
	public void execute(String methodName, List methodParameters) {};
	
	@Override
	public Object getProperty(final InteractionInterface interaction,final List getParams) {
		return null;
	}

}
