/*
 * Simulates a dialler channel for testing, with no telephony system behind it. initialise reads
 * comma-separated campaign field names and reports the server up; register and unregister only
 * toggle login. setAvailable makes the agent ready, refills a queued-call count from a system
 * property and can launch a simulated inbound call. A later setUnavailable drains that count one
 * simulated call per request, then goes not ready on a background thread, optionally after a
 * delay. getUserData returns random values for the configured fields, while most transfer,
 * conference and job operations are no-ops or only log.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.interactionManager.ChannelProviderConnectFailureException;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.diallerInteraction.DiallerData;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Test only channel provider. Attempts to simulate a dialler.
 */
public class UnsupportedTestOnlyDiallerChannelProvider extends AbstractDiallerChannelProvider
{
	private static final long serialVersionUID = -4124525636018021849L;
	/**
	 * Keyed by the connection data type rather than by call, so every interaction of one type
	 * shares a single map; getUserDataMap creates entries on first use.
	 */
	private Map<String, Map<String, String>> userDataMap = new HashMap<String, Map<String, String>>();
	/**
	 * Suffix for simulated call ids; post-incremented, so the first call is TestDiallerCall0, the
	 * next TestDiallerCall1.
	 */
	protected int callId = 0;
    /**
     * Filled from CAMPAIGN_FIELDS in initialise and extended by includeInRecord; getUserData and
     * listCallFields both read it.
     */
    private List<String> diallerRecordFieldNames = new ArrayList<String>();
	private ChannelProperties channelProperties;
	private static final String CAMPAIGN_FIELDS = "CAMPAIGN_FIELDS";
	private static final String CAMPAIGN_CODE_PROPERTY_NAME = "interactionManager.providers.dialler.test.campaigncode";
	/**
	 * Simulated calls still to deliver once an unavailable request arrives; reset from a system
	 * property on initialise and on every setAvailable.
	 */
	private int numberOfQueuedInteractions = 0;
	/**
	 * Set when setUnavailable finds calls queued; cleared by removeCallFromQueue once the count
	 * reaches zero.
	 */
	private boolean unavailablePending = false;
	private final Random random = new Random();

	@Override
	public void initialise(List initialiseProperties) throws ChannelProviderConnectFailureException
	{
		channelProperties = new ChannelProperties(initialiseProperties, getChannelID());
		String campaignRecordFields = channelProperties.getValueFromNameValuePairList(CAMPAIGN_FIELDS);
        // Cleared first so re-initialising does not duplicate names. The split keeps spaces, so
        // "A, B" yields "A" and " B".
        diallerRecordFieldNames.clear();

        if(campaignRecordFields != null)
        {
            diallerRecordFieldNames.addAll(Arrays.asList(campaignRecordFields.split(",")));
        }

        serverIsUp();

		numberOfQueuedInteractions = getMaxQueuedInteractions();
	}

	private int getMaxQueuedInteractions() {
		// Read on every call, so a changed property takes effect on the next setAvailable.
		return SystemProperties.getValueAsInt("interactionManager.providers.dialler.test.numberofqueuedinteractions");
	}

	@Override
	public void shutdown()
	{
		serverIsDown();
	}

	@Override
	public void activate(List activateParameters)
	{
		super.activate(activateParameters);

		// Success is posted straight after the superclass activation because nothing external has
		// to confirm it.
		postActivateSuccessEvent(getChannelID());
	}

	@Override
	public void register(LoginParameters loginParams)
	{
		// Login always succeeds; the login parameters are ignored.
		setLoggedIn(true);
		loggedIn();
	}

	@Override
	public void unregister(int reasonCode)
	{
		setLoggedIn(false);
		loggedOut();
	}

	@Override
	public void setAvailable(int reasonCode, int workMode, int additionalState)
	{
		// Reason code, work mode and additional state are ignored; the agent always goes ready
		// with zeros.
		ready(0, 0);

		// Refilling here gives the next setUnavailable calls to drain before the agent can go not
		// ready.
		numberOfQueuedInteractions = getMaxQueuedInteractions();
		if(SystemProperties.getValueAsBoolean("interactionManager.providers.dialler.test.launchInteraction")) {
			simulateCall();
		}
	}

	@Override
	public boolean isAvailable()
	{
		// Availability comes from the agent-state FSM, not from a local flag.
		return getAgentStateFSM().isReady();
	}

	private void simulateCall()
	{
		ShipsLog.out.asDebug("[UnsupportedTestOnlyDiallerChannelProvider] Simulating new dialler interaction.");
		String newCallId = "TestDiallerCall" + callId++;
		DiallerData data = new DiallerData("INBOUND_DIALLER");
		data.setTelephonySystemCallID(newCallId);
		data.setCLI("01234567890");

		DiallerInteraction gtInteraction = new DiallerInteraction(getDiallerChannelProviderInterface());
		gtInteraction.setConnectionData(data);
		gtInteraction.setCampaignCode(getCampaignCode());

		// Registered under its call id before the state events, because connect and release later
		// find the call by that id.
		addInteraction(newCallId, gtInteraction);

		// Ringing is raised before established, in that order, then the data success event is
		// posted on the literal DIALLER channel.
		ringing(newCallId, gtInteraction);
		established(newCallId, gtInteraction);
		controller.postInteractionSetDataSuccessEvent("DIALLER", gtInteraction);

		// The queue shrinks only while an unavailable request is pending; calls launched from
		// setAvailable leave the count alone.
		if(unavailablePending) {
			removeCallFromQueue();
		}
	}

	private String getCampaignCode()
	{
		String campaignCode = SystemProperties.getValue(CAMPAIGN_CODE_PROPERTY_NAME);
		if( campaignCode == null)
		{
			// A missing property gives an empty campaign code, never null.
			return "";
		}
		else
		{
			return campaignCode;
		}
	}

    private String generateRandomValue() {
		List<String> typeList = new ArrayList<String>(); 
        typeList.add(createRandomString());
        typeList.add(createRandomLongString());
        typeList.add(createRandomDateString());
		// All three candidates are generated, and one is picked with equal odds.
		int i = new Random().nextInt(typeList.size());
        return typeList.get(i);
    }
    
    private String createRandomLongString() {
        int randomInt = random.nextInt();
        // Any int, including negatives.
        return Integer.valueOf(randomInt).toString();
    }
        
    private String createRandomDateString() {
        // A random long used as epoch milliseconds, so the date can lie far in the past or future.
        Date randomDate = new Date(random.nextLong());
        return randomDate.toString();
    }
    
    private String createRandomString() {
		String randomNames = "Vitalstatistix,Impedimenta,Cacofonix,Geriatrix,Unhygienix,Bacteria,Fulliautomatix," + 
				"Metellus Scipio,Vercingetorix,Cassivellaunus,Monosyllabix,Panacea,Tragicomix,Justforkix," + 
				"Orthopaedix,Instantmix,Gracchus Armisurplus,Tremensdelirius,Caius Fatuous,Crismus Bonus," + 
				"Magnumopus,Infirmofpurpus,Tortuous Convolvulus,Anticlimax,Pepe,Ekonomikrisis,Edifis,Olaf Timandahaf";
    
		// Splitting on commas only keeps two-word entries whole.
		String[] randomList = randomNames.split(",");
		int i = new Random().nextInt(randomList.length);
		return randomList[i];
    }
	
	/**
	 * Extra items:
	 * Override this channel's implementation of setUnavailable and add logic such that it continues
	 * to simulate new calls when FSM is in 'not ready/notready-pending' state. 
	 * If system property is set, pause the thread to demonstrate 'notready-pending'
	 * state before switching to a 'not ready' state. These additional features of
	 * the test channel provider will provide to the developer a push channel that
	 * functions with calls in both 'ready'/'notready-pending'/'not ready' states.
	 */
	@Override
	public void setUnavailable(int reasonCode, int workMode, int additionalState)
	{
		// Example with the queue property at 3: the first three setUnavailable calls each simulate
		// one call and cut the count to 2, 1, then 0. The fourth finds it empty and goes not
		// ready.
		if(callsStillInQueue()) {
			getLog().asDebug("Unavailable requested, waiting on queued calls to flush from simulated dialler");
			unavailablePending = true;
			simulateCall();
		} else {
			// Run on a separate thread so the caller is not blocked by the optional sleep.
			background(new Runnable() {
				public void run() {
					if(SystemProperties.getValueAsBoolean("interactionManager.providers.dialler.test.delayUnavailability")) {
						// Holds the agent in the pending state for 30 seconds before notReady.
						waitFor(30000);
					}
					notReady(0, 0, 0);
				}
			});
		}
	}

	@Override
	public void setUnavailable(String reason, int workMode, int additionalState) 
	{
		
	}

	private void removeCallFromQueue() {
		// The guard keeps the count from going below zero.
		if(numberOfQueuedInteractions > 0) {
			numberOfQueuedInteractions--;
			getLog().asDebug("Call removed from queue, calls left in queue:- " + numberOfQueuedInteractions);
		}
		// Once drained, the pending flag drops, so the next setUnavailable takes the not-ready
		// path.
		if (!callsStillInQueue()) {
			unavailablePending = false;
		}
	}

	/**
	 * @return boolean whether calls still in queue
	 */
	private boolean callsStillInQueue() {
		// Any nonzero count means calls remain; the count is only decremented while positive.
		if(numberOfQueuedInteractions == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean isChannelProviderValid(boolean displayError)
	{
		// No configuration is checked; the provider always reports itself valid.
		return true;
	}

	@Override
	protected String getSystemPropertiesMapName()
	{
		return null;
	}

	@Override
	public void connect(InteractionInterface interaction)
	{
		getLog().asTrace("Connect");
		// The interaction must be a DiallerInteraction whose connection data is DiallerData, or
		// the casts throw ClassCastException.
		String callID = getTelephonySystemCallID(interaction);

		// Simulates an outbound connect as line opened, dialling and established in sequence,
		// looking the interaction up by call id for each event.
		lineOpened(callID, getDiallerInteraction(callID));
		dialling(callID, getDiallerInteraction(callID));
		established(callID, getDiallerInteraction(callID));
	}

	private DiallerInteraction getDiallerInteraction(String callID) {
		// Looks the interaction up by call id alone; the other arguments are passed as null and
		// true.
		return getOrMakeInteraction(null, null, true, callID);
	}

	private String getTelephonySystemCallID(InteractionInterface interaction)
	{
		DiallerInteraction diallerInteraction = (DiallerInteraction) interaction;
		return ((DiallerData) (diallerInteraction.getConnectionData())).getTelephonySystemCallID();
	}

	@Override
	public void hold(InteractionInterface interaction)
	{
		controller.postInteractionHeldEvent(getChannelID(), interaction);
	}

	@Override
	public void retrieve(InteractionInterface interaction)
	{
		controller.postInteractionRetrievedEvent(getChannelID(), interaction);
	}

	@Override
	public void singleStepTransfer(InteractionInterface interaction)
	{
	}

	protected Map<String, String> getUserDataMap(InteractionInterface interaction)
	{
		DiallerData diallerData = (DiallerData) interaction.getConnectionData();
		// Example: all INBOUND_DIALLER calls read and write the same map.
		Map<String, String> userData = userDataMap.get(diallerData.getType());

		if(userData == null)
		{
			userData = new HashMap<String, String>();
			userDataMap.put(diallerData.getType(), userData);
		}

		return userData;
	}

	@Override
	public void setUserData(InteractionInterface interaction, List nameValuePairList)
	{
		Map<String, String> userData = getUserDataMap(interaction);

		for(Object currVal : nameValuePairList)
		{
			// Each entry becomes a NameValuePair with an empty second argument, and its name and
			// value go into the shared map.
			NameValuePair nvp = new NameValuePair((String) currVal, "");
			userData.put(nvp.getName(), nvp.getValue());
		}

		// This event uses getChannelID, whereas most other events here post on the literal DIALLER
		// channel.
		controller.postInteractionSetDataSuccessEvent(getChannelID(), interaction);
	}

	@Override
	public void consultTransferStart(InteractionInterface interaction)
	{
	}

	@Override
	public void consultTransferExecute(InteractionInterface interaction)
	{
	}

	@Override
	public void singleStepConference(InteractionInterface interaction)
	{
	}

	@Override
	public void consultConferenceStart(InteractionInterface interaction)
	{
	}

	@Override
	public void consultConferenceExecute(InteractionInterface interaction)
	{
	}

	@Override
	public void releaseConsult(InteractionInterface interaction)
	{
	}

	@Override
	public void alternate(InteractionInterface interaction)
	{
	}

	@Override
	public void accept(InteractionInterface interaction)
	{
		// Acceptance is only announced; no state changes here.
		controller.postInteractionAcceptedEvent("DIALLER", interaction);
	}

	@Override
	public void release(InteractionInterface interaction)
	{
		// Ends the call identified by the interaction's telephony call id.
		finished(getTelephonySystemCallID(interaction));
	}

	@Override
	public void markWorkDone(InteractionInterface interaction)
	{
		controller.postMarkWorkDoneSuccessEvent("DIALLER", interaction);
	}

	@Override
	public void execute(InteractionInterface interaction, String methodName, List methodParameters)
	{
		// The interaction and method name are ignored; an extended event with code 1 carries the
		// raw parameters.
		controller.postExtendedEvent("DIALLER",
			1,
			methodParameters);
	}

	@Override
	public void execute(String methodName, List methodParameters)
	{
		controller.postExtendedEvent("DIALLER",
			1,
			methodParameters);
	}

    @Override
	public List getUserData(InteractionInterface interaction, String key)
	{
		List<String> userData = new ArrayList<String>();
		// PHONE1 always comes first, then one "name=value" per configured field in list order; the
		// key is ignored. Example: fields [Name] give ["PHONE1=-52", "Name=..."].
		userData.add("PHONE1" + "=" + createRandomLongString());

        for(String callVariable : diallerRecordFieldNames)
        {
            userData.add(callVariable + "=" + generateRandomValue());
        }

		return userData;
	}

	@Override
	public Object getProperty(InteractionInterface interaction, List parameters)
	{
		return null;
	}

	@Override
	public boolean hasCapability(int capability)
	{
		// Only codes 1001 to 1008 report true.
		switch(capability)
		{
			// Allowed capabilities
			case 1001:
			case 1002:
			case 1003:
			case 1004:
			case 1005:
			case 1006:
			case 1007:
			case 1008:
				return true;

			// All other capabilities are not allowed
			default:
				return false;
		}
	}
	
	@Override
	public void doNotCall(InteractionInterface interaction)
	{
		// Casts to DiallerInteraction only to log its CLI.
		getLog().asDebug("doNotCall method called on an interaction with CLI "+ ((DiallerInteraction) interaction).getDiallerData().getCLI() + ". Method unimplemented for test channel provider." );
	}

	@Override
	public void markWorkDone(InteractionInterface interaction, String reason)
	{
		DiallerInteraction diallerInteraction = (DiallerInteraction) interaction;
		// Ends the call before posting work done, unlike the one-argument markWorkDone, which only
		// posts.
		this.finished(diallerInteraction.getDiallerData().getTelephonySystemCallID());
		controller.postMarkWorkDoneSuccessEvent("DIALLER", interaction);
	}

	@Override
	public void attachToJob(String jobName)
	{
		getLog().asDebug("attachToJob method called. Method unimplemented for test channel provider.");
	}

	@Override
	public void detachFromJob()
	{
		getLog().asDebug("detachFromJob method called. Method unimplemented for test channel provider.");
	}

	@Override
	public void listAvailableJobs()
	{
		getLog().asDebug("listAvailableJobs method called. Method unimplemented for test channel provider.");
	}

	public void readyNextWorkItem()
	{
		getLog().asDebug("readyNextWorkItem method called. Method unimplemented for test channel provider.");
	}

	@Override
	public void prepareForCallback(List callbackParameters)
	{
	}

	@Override
	public void setCallback(InteractionInterface interaction, Date callbackDate, String customerName, String phoneNumber)
	{
		String methodName = "setCallback";
		// callbackDate must be non-null, since toString is called on it.
		getLog().asDebug(methodName + " method called on an interaction with CLI " + ((DiallerInteraction) interaction).getDiallerData().getCLI() +
				" and callbackDate ["+ callbackDate.toString() + "] and customerName [" + customerName + "]" +
				". Method unimplemented for test channel provider.");
	}

	@Override
	public void singleStepTransferToJob(InteractionInterface interaction, String jobName)
	{
	}

	@Override
	public void consultTransferToJobStart(InteractionInterface interaction, String jobName)
	{
	}

	@Override
	public void consultTransferToJobExecute(InteractionInterface interaction)
	{
	}

	@Override
	public void listCallFields(Boolean isInbound)
	{
		// Posts the current field list, including any names added by includeInRecord.
		controller.postListCallFieldsSuccess("DIALLER", diallerRecordFieldNames);
	}

	@Override
	public void setCallField(String key, String value, Boolean isInbound)
	{
	}

	@Override
	public void includeInRecord(String fieldName, Boolean isInbound)
	{
        //This one is slightly useless actually, since all it tells us is that it has been called, not
        //whether it was succesful.

        diallerRecordFieldNames.add(fieldName);
        // Duplicates are not checked; adding a field twice lists it twice and makes getUserData
        // return two entries for it.
        getLog().asDebug("Field [" + fieldName + "] will be included in the dialler record");
	}

	@Override
	public void singleStepConferenceToJob(InteractionInterface interaction, String jobName)
	{
	}

	@Override
	public void consultConferenceToJobStart(InteractionInterface interaction, String jobName)
	{
	}

	@Override
	public void consultConferenceToJobExecute(InteractionInterface interaction)
	{
	}

	private void background(Runnable runnable) {
        // A new thread is started for each request.
        new Thread(runnable).start();
    }

    protected void waitFor(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
			// An interrupt ends the sleep early and is logged, and the caller then carries on.
			addErrorLogMessage(e.getMessage());
        }
    }

	@Override
	public void readField(String fieldName, Boolean isInbound) {
		
		
	}
	@Override
	public void setCallback(DiallerInteraction diallerInteraction,  Date callbackDate, String deltaTime, String customerName, String phoneNumber) {
		
	}
	@Override
	public boolean commence() {
		// Always reports success.
		return true;
	}
	@Override
	public void rejectCall(InteractionInterface interaction) {
		
	}
	@Override
	public boolean commence(InteractionInterface interaction,
			boolean manuallyMakeCall) {
		// Always reports success; both arguments are ignored.
		return true;
	}
	@Override
	public void connectHeadset(){
		getLog().asDebug("connectHeadset method called. Method unimplemented for test channel provider.");
	}
	@Override
	public void disconnectHeadset(){
		getLog().asDebug("disconnectHeadset method called. Method unimplemented for test channel provider.");
	}

	@Override
	public String getChannelID(String workType) {
		// Returns null for every work type.
		return null;
	}
}
