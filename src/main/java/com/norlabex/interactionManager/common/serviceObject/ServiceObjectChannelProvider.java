/*
 * Bridges a telephony front end and a service object reached through a broker. Request methods
 * send a command through the request handler, then queue a matching RequestType; the
 * handleXxxEvent methods match each event against the oldest queued request of the relevant kinds,
 * update shared call state and notify the model through inherited methods. Requests leave the
 * queue on a matching event, an error event, a timeout or shutdown. Shared state is the held and
 * consultation call IDs, the dialling and alternation flags, and a map that parks events until
 * their call ID is usable. initialise must succeed before any request method.
 */
package com.norlabex.interactionManager.common.serviceObject;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.api.so.GtServiceSession;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.interactionManager.ChannelProviderConnectFailureException;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.common.serviceObject.utils.IKVPListHolder;
import com.norlabex.interactionManager.common.serviceObject.utils.IServiceSessionAdapter;
import com.norlabex.interactionManager.common.serviceObject.utils.IUserDataStore;
import com.norlabex.interactionManager.common.serviceObject.utils.KVPListHolder;
import com.norlabex.interactionManager.common.serviceObject.utils.ServiceSessionAdapter;
import com.norlabex.interactionManager.common.serviceObject.utils.StringPair;
import com.norlabex.interactionManager.common.serviceObject.utils.UserDataStore;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;
import com.norlabex.interactionManager.init.ConfiguratorStore;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.configurator.IChannelProviderConfigurator;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the requests and events relating to the service object. Feeds the model when events are posted and
 * passes requests made from the front end on to the service object.
 */

public abstract class ServiceObjectChannelProvider extends AbstractTelephonyChannelProvider
		implements IServiceObjectChannelProvider {

	private static final long serialVersionUID = 4689938872948207360L;

	/**
	 * Kinds of request kept in the request queue; None is what getOldestRequest returns for an
	 * empty queue, and the code compares against None when no queued request of the wanted kinds
	 * exists.
	 */
	public enum RequestType {
		AgentLogon, AgentLogoff, None, AgentReady, AgentNotReady, Answer, HangUp, HoldCall, RetrieveCall, GetUserData,
		GetAllUserData, MakeCall, SetUserData, TransferStart, TransferExec, ConfStart, ConfExec, TransferMute,
		AlternateCalls, UserEvent
	} // RequestType

	/**
	 * Requests that open a new outgoing call leg; the oldest of these in the queue decides whether
	 * a Dialling, NetworkReached or Established event belongs to an outbound call and which
	 * request it completes.
	 */
	protected static final RequestType[] OUTBOUND_CALL_TYPES = { RequestType.TransferStart, RequestType.ConfStart,
			RequestType.MakeCall };

	// For checking which request a released, transferred, held, or retrieved call
	// event refers to
	private static final RequestType[] RELEASE_REQUEST_TYPES = { RequestType.TransferExec, RequestType.TransferMute,
			RequestType.HangUp, RequestType.MakeCall };

	/**
	 * Requests whose progress produces a Held event; handleHeldEvent takes the oldest of these to
	 * decide whether to record the held call ID, advance an alternation or complete a plain hold.
	 */
	private static final RequestType[] HOLD_CALL_REQUEST_TYPES = { RequestType.TransferStart, RequestType.ConfStart,
			RequestType.TransferMute, RequestType.HoldCall, RequestType.AlternateCalls };

	/**
	 * Requests that a Retrieved event can complete or advance, checked oldest first in
	 * handleRetrievedEvent.
	 */
	private static final RequestType[] RETRIEVED_REQUEST_TYPES = { RequestType.RetrieveCall, RequestType.ConfExec,
			RequestType.AlternateCalls };

	/**
	 * Only a pending ConfExec turns a ParticipantChanged event into a completed conference.
	 */
	protected static final RequestType[] PARTICIPANT_CHANGED_REQUEST_TYPES = { RequestType.ConfExec };

	/**
	 * Log texts; the ones handed to the post...FailureEvent calls also become the reason on the
	 * posted failure.
	 */
	protected static final String CALL_ID_ALREADY_IN_MAP = "*** Call ID was already in map with event: ";
	protected static final String ADDING_EVENT_TO_CALL_ID_MAP = "Adding event to call ID map. callID, event: ";
	protected static final String DEFERRED_EVENT_QUEUE_NOT_EMPTY = "Warning: Deferred event queue is not empty! Remaining events: ";
	protected static final String CHECKING_REQUEST = "Checking whether request in queue: ";

	protected static final String GET_USER_DATA = "getUserData(): ";

	protected static final String UNEXPECTED_ESTABLISHED_EVENT = "Warning: Unexpected Established Event!";
	protected static final String UNEXPECTED_PARTICIPANT_CHANGED_EVENT = "Warning: Unexpected ParticipantChanged Event!";
	protected static final String UNEXPECTED_DEST_BUSY = "Warning: Unexpected DestBusy event!";
	protected static final String UNEXPECTED_LOGGED_ON_EVENT = "Warning: Unexpected LoggedOn Event!";

	protected static final String UNEXPECTED_DATA_CHANGED = "Warning: Unexpected DataChanged Event!";

	protected static final String TRANSFER_EXECUTE_REQUESTED = "Transfer execute requested. Call ID: ";
	protected static final String TRANSFER_START_REQUESTED = "Transfer start requested. Destination: ";
	protected static final String DESTINATION_BUSY = "Destination busy.";
	protected static final String GET_USER_DATA_TIMED_OUT = "Timed out waiting for getUserData for call: ";
	protected static final String REGISTERED_WITH_BROKER_MESG = "Registered with broker (";
	protected static final String GOT_DATA_CHANGED_MESG = "Got data changed event for call with ID: ";
	protected static final String WITH_KEY = " with key: ";
	protected static final String GETTING_USER_DATA_MESG = "Getting user data for call with ID: ";
	protected static final String RETRIEVE_CALL_MESG = "Request to retrieve call with ID: ";
	protected static final String SETTING_USER_DATA_MESG = "Setting user data for call with ID: ";
	protected static final String GOT_RINGING_EVENT_MESG = "Got ringing event - cli, dnis, callID: ";
	protected static final String GOT_PARTICIPANT_CHANGED_EVENT_MESG = "Got participant changed event, callID: ";
	protected static final String BROKER_SO_PROBLEM = "Problem communicating with broker or service object: ";

	protected static final String REQUEST_ACCEPT_MESG = "Request to accept call with ID: ";
	protected static final String REQUEST_HANGUP_MESG = "Request to hang up call with ID: ";
	protected static final String REQUEST_HOLD_MESG = "Request to hold call with ID: ";

	protected static final String UNEXPECTED_LOGGED_OFF_EVENT = "Warning: Unexpected LoggedOff event!";
	protected static final String UNEXPECTED_HELD_EVENT = "Warning: Unexpected Held Event!";
	protected static final String UNEXPECTED_RETRIEVED_EVENT = "Warning: Unexpected Retrieved Event!";

	protected static final String COMMA = ", ";

	/**
	 * Passed as additional state and work mode to ready and notReady, since the Ready and NotReady
	 * events carry neither.
	 */
	protected static final int DEFAULT_ADDITIONAL_STATE = -1;

	protected static final int DEFAULT_WORKMODE = -1;

	protected static final int DEFAULT_REASONCODE = -1;

	protected static final String UNEXPECTED_GET_ALL_USER_DATA_EVENT = "Warning: Unexpected GetAllUserData Event!";

	protected static final String UNEXPECTED_GET_USER_DATA_EVENT = "Warning: Unexpected GetUserData Event!";

	protected static final String UNEXPECTED_DIALLING_EVENT = "Warning: Unexpected Dialling Event!";

	protected static final String REQUEST_CONFERENCE_START = "Request to start conference call. Destination: ";

	protected static final String REQUEST_CONFERENCE_EXECUTE = "Request to execute conference call. Call ID: ";

	protected static final String REQUEST_CONSULT_HANGUP_MESG = "Request to hang up consultation call with ID: ";

	protected static final String RELEASE_CONSULT_ERROR = "Called releaseConsult() on non-consultation call with ID: ";

	protected static final String GOT_ESTABLISHED_MESG = "Got Established event with call ID: ";

	protected static final String NO_CALL_ID_MESG = "No call ID found on event!";

	protected static final String GOT_SCOPE_CHANGED_MESG = "Got ContactScopeChange event with call ID: ";

	protected static final String GOT_RELEASED_MESG = "Got Released event with call ID: ";

	protected static final String UNHANDLED_DEFERRED_EVENT_MESG = "Unhandled deferred event: ";

	protected static final String NO_CALL_ID_ON_INTERACTION = "No call ID found on interaction!";

	protected static final String UNEXPECTED_ALREADY_LOGGED_ON_EVENT = "Warning: Unexpected AlreadyLoggedOn event!";

	protected static final String ALREADY_LOGGED_ON_MESG = "Warning: Agent was already logged on to service object!";

	protected static final String SHUTTING_DOWN_MESG = "Disconnecting from broker and therefore from SO & telephony server.";

	protected static final String ENSURING_DIALLING = "Ensuring dialling. inIdleState, makingOutboundCall: ";

	protected static final String INVALID_CALL_ID_ON_INTERACTION = "Call ID on interaction is not a valid consult call ID!";

	protected static final String GOT_ASSOCIATED_CALL_ID = "Got associated call ID: ";

	protected static final String SINGLE_STEP_TRANSFER_REQUESTED = "Single step transfer requested. Destination: ";

	protected static final String REQUEST_ALTERNATE_MESG = "Request to alternate calls requested.";

	protected static final String TIMED_OUT = "Request timed out.";

	protected static final String NEVER = "This should never happen!";

	protected static final String SINGLE_STEP_CONF_NOT_SUPPORTED = "Single step conference not supported!";

	protected static final String ALTERNATE_NOT_SUPPORTED = "Alternate not supported!";

	protected static final String CHECKING_DESKTOP_USERNAME = "Checking desktop config file for username.";

	protected static final String USING_SUPPLIED_USERNAME = "No username in desktop config, so reverting to supplied username.";

	/**
	 * Used both as the exception text and as the posted connect failure reason when initialise
	 * finds mismatched broker settings.
	 */
	protected static final String BROKER_CONNECTION_WRONG = "If both the broker connection properties and the channel provider's broker connection properties are set, they must be set to the same values!";

	/**
	 * Static, so shared by every instance: once setAdapterInstance stores an adapter,
	 * createAdapterInstance hands that same adapter to each provider instead of building one.
	 */
	private static IServiceSessionAdapter adapterInstance;

	/**
	 * Also static; when set, createGtServiceSession returns it instead of a new GtServiceSession,
	 * so every adapter built afterwards shares it.
	 */
	private static IBrokerSession serviceSession = null;

	/**
	 * Null until initialise reaches initRequestHandler, so the request methods depend on
	 * initialise having succeeded.
	 */
	protected IServiceObjectRequestHandler requestHandler;

	/**
	 * Built in the constructor through createEventHandler and given a back reference to this
	 * provider; it is the caller of the handleXxxEvent methods.
	 */
	private final IServiceObjectEventHandler eventHandler;

	// Track outgoing requests
	protected TimeStampedRequestQueue requestQueue;

	/**
	 * Last reason code passed to setUnavailable, reported by handleNotReadyEvent; -1 until the
	 * first setUnavailable call.
	 */
	private int reasonCode = -1;
	/**
	 * Set by the Ready and NotReady events, not by the requests that ask for them.
	 */
	private boolean isAvailable;

	/**
	 * Carries user data from the GetUserData and GetAllUserData event handlers to the caller
	 * waiting in getUserDataFromReply.
	 */
	protected IUserDataStore dataStore;

	/**
	 * Set by connectToBroker; startEventHandler and initRequestHandler take their sessions from
	 * it, and shutdown unregisters it when set.
	 */
	private IServiceSessionAdapter adapter;

	/**
	 * Built with a null list here and replaced in initialise by properties made from the
	 * initialise list.
	 */
	protected ChannelProperties channelProperties = new ChannelProperties(null, getChannelID());

	/**
	 * The call ID for the call matching the call reference of the interaction on
	 * hold.
	 */
	private String heldID;
	/**
	 * The call ID for the call matching the call reference of the interaction that
	 * is consulting.
	 */
	private String consultationID;

	/**
	 * Saves the CLI and DNIS for the next ringing event with an empty call ID.
	 */
	protected String pendingCli;
	/**
	 * Both are overwritten by each deferred Ringing event, so a later deferred ringing replaces
	 * the values an earlier one is still waiting on.
	 */
	protected String pendingDnis;

	/**
	 * Maps call IDs to pending events
	 */
	private final Map<String, ServiceObjectEventHandler.Event> callIDEventMap;

	/**
	 * Indicates whether a dialling event has been received and not yet followed by
	 * an established or released event.
	 */
	private boolean isDialling = false;

	/**
	 * Track which of the held and retrieved events of an alternate request are
	 * still outstanding.
	 */
	private boolean isAlternatingNotYetHeld = false;
	/**
	 * setAlternating sets both; isJustFinishedAlternating clears each as its event arrives.
	 */
	private boolean isAlternatingNotYetRetrieved = false;

	/**
	 * Holds the call ID from the latest ParticipantChanged event.
	 */
	protected String droppedConsultativeCallId = null;

	/**
	 * Constructor
	 */
	public ServiceObjectChannelProvider() {
		super();
		// Empty strings mean no consultation or held call; the transfer code calls equals on these
		// values, so they must never be null.
		consultationID = "";
		heldID = "";
		final TimeStampedRequestQueue timeStampedRequestQueue = new TimeStampedRequestQueue();
		setRequestQueue(timeStampedRequestQueue);
		callIDEventMap = new HashMap<String, ServiceObjectEventHandler.Event>();
		setUserDataStore(new UserDataStore());
		// The handler is linked back to this provider straight after creation, before initialise
		// starts it.
		eventHandler = createEventHandler();
		initialiseEventHandler();
	}

	/**
	 * Always reports valid, whatever displayError is.
	 */
	@Override
	public boolean isChannelProviderValid(boolean displayError) {
		return true;
	}

	protected void setIsAvailable(boolean ready) {
		isAvailable = ready;
	}

	protected void setRequestQueue(final TimeStampedRequestQueue timeStampedRequestQueue) {
		requestQueue = timeStampedRequestQueue;
	}

	private void initialiseEventHandler() {
		eventHandler.setChannelProvider(this);
	}

	/**
	 * Subclasses can override this to supply another handler; the default takes the service object
	 * name from the serviceObjectName property, looked up with the config configurator.
	 */
	protected IServiceObjectRequestHandler createRequestHandler(final ChannelProperties channelProperties) {
		return new ServiceObjectRequestHandler(channelProperties
				.getPropertyValueToUse("serviceObjectName", ConfiguratorStore.getConfigConfigurator()));
	}

	/**
	 * Arms both halves of an alternation; false abandons one, as the timeout and error paths do
	 * for AlternateCalls.
	 */
	protected void setAlternating(final boolean isAlternating) {
		isAlternatingNotYetHeld = isAlternating;
		isAlternatingNotYetRetrieved = isAlternating;
	}

	/**
	 * True while at least one of the held or retrieved events of an alternation is still
	 * outstanding.
	 */
	private boolean isAlternating() {
		return isAlternatingNotYetHeld || isAlternatingNotYetRetrieved;
	}

	/**
	 * Returns true if this call completes an alternation, i.e. both the held and
	 * retrieved events for it have now been seen, otherwise returns false.
	 */
	private boolean isJustFinishedAlternating(final boolean nowFinishedHolding, final boolean nowFinishedRetrieving) {
		// When no alternation is in progress this returns false without touching the flags, so
		// stray Held or Retrieved events complete nothing.
		if (!isAlternating()) {
			return false;
		}
		if (nowFinishedHolding) {
			isAlternatingNotYetHeld = false;
		}
		if (nowFinishedRetrieving) {
			isAlternatingNotYetRetrieved = false;
		}
		// Example: after setAlternating(true), a Held event clears only the held flag and returns
		// false; the following Retrieved event clears the other flag and returns true, and only
		// that once.
		return !isAlternating();
	}

	@Override
	public void accept(final InteractionInterface interaction) {
		final String callID = getCallIDFromInteraction(interaction);
		// An empty call ID is logged as an error and reported as an accept failure without
		// contacting the service object.
		if (gotEmptyCallID(callID, NO_CALL_ID_ON_INTERACTION, true)) {
			postInteractionAcceptFailureEvent("TELEPHONY", NO_CALL_ID_ON_INTERACTION);
			return;
		}
		try {
			// Answer is queued only after the command has been sent, so a failed send leaves
			// nothing queued; the later inbound Established event removes it.
			requestHandler.answer(callID);
			storeAndLogRequest(REQUEST_ACCEPT_MESG + callID, RequestType.Answer);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionAcceptFailureEvent("TELEPHONY", reason);
			// A broker or service object failure also takes the provider out of service after the
			// failure event is posted; the other request methods follow the same pattern.
			outOfService(reason);
		}
	}

	/**
	 * Reads the telephony system call ID from the interaction's TelephonyData and maps null to an
	 * empty string, so callers test emptiness with gotEmptyCallID; connection data of another type
	 * makes the cast throw ClassCastException.
	 */
	protected String getCallIDFromInteraction(final InteractionInterface interaction) {
		final TelephonyData data = (TelephonyData) interaction.getConnectionData();
		final String callID = data.getTelephonySystemCallID();
		if (callID == null) {
			return "";
		} else {
			return callID;
		}
	}

	/**
	 * Throwable.toString gives the exception class name followed by its message.
	 */
	protected void logGtRequestException(final GtRequestException e) {
		addErrorLogMessage(e.toString());

	}

	/**
	 * No-op.
	 */
	@Override
	public void execute(final InteractionInterface interaction, final String methodName,
			@SuppressWarnings("rawtypes") final List methodParameters) {

	}

	@Override
	public void execute(final String methodName, @SuppressWarnings("rawtypes") final List methodParameters) {

	}

	/**
	 * Always returns null.
	 */
	@Override
	public Object getProperty(final InteractionInterface interaction, @SuppressWarnings("rawtypes") final List parameters) {
		return null;
	}

	/**
	 * Returns an empty list for an empty call ID or a failed send, null when the reply times out
	 * or the wait is interrupted, and otherwise the list built by getData.
	 */
	@Override
	public List getUserData(final InteractionInterface interaction, final String key) {
		final String callID = getCallIDFromInteraction(interaction);
		List result = new ArrayList();
		if (gotEmptyCallID(callID, GET_USER_DATA + NO_CALL_ID_ON_INTERACTION, true)) {
			return result;
		}
		try {
			result = getData(key, callID);
		} catch (final GtRequestException e) {
			logGtRequestException(e);
			outOfService(constructBrokerCommsErrorMessage(e));
		}
		return result;
	}

	/**
	 * Sends the request, then blocks in getUserDataFromReply for the reply that
	 * handleGetUserDataEvent or handleGetAllUserDataEvent stores.
	 */
	protected List<String> getData(final String key, final String callID) throws GtRequestException {
		makeRequestForUserData(key, callID);
		return getUserDataFromReply(key, callID);
	}

	private List<String> getUserDataFromReply(final String key, final String callID) {
		List<String> userData;
		// Waits at most the configured requestTimeoutPeriod; a false result from waitForUserData
		// counts as a timeout.
		final long timeout = getRequestTimeoutPeriod();
		try {
			final boolean gotUserData = dataStore.waitForUserData(timeout);
			if (gotUserData) {
				userData = retrieveUserData(key);
			} else {
				addErrorLogMessage(GET_USER_DATA_TIMED_OUT + callID);
				// Null, not an empty list, signals a timeout to the caller.
				userData = null;
			}
		} catch (final InterruptedException e) {
			addErrorLogMessage(e.getMessage());
			userData = null;
		}
		return userData;
	}

	/**
	 * Parsed on every call; a missing or non-numeric value makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private long getRequestTimeoutPeriod() {
		final String propertyValueToUse = channelProperties.getPropertyValueToUse("requestTimeoutPeriod",
				ConfiguratorStore.getConfigConfigurator());
		return Long.parseLong(propertyValueToUse);
	}

	/**
	 * A null key asks for all user data and queues GetAllUserData; a non-null key asks for that
	 * key alone and queues GetUserData, so the matching reply handler removes the right kind of
	 * request.
	 */
	private void makeRequestForUserData(final String key, final String callID) throws GtRequestException {
		String message = GETTING_USER_DATA_MESG + callID;
		if (key != null) {
			message += WITH_KEY + key;
			requestHandler.getUserData(key, callID);
			addRequestToQueue(RequestType.GetUserData);
		} else {
			requestHandler.getAllUserData(callID);
			addRequestToQueue(RequestType.GetAllUserData);
		}
		addInfoLogMessage(message);
	}

	/**
	 * For one key the reply is reduced to a single key=value entry; for all data the entries
	 * already arrive in that form. Example: key acct with stored values [123, 456] logs a warning
	 * and returns [acct=123]. An empty reply is returned empty in either case.
	 */
	private List<String> retrieveUserData(final String key) {
		List<String> userData;
		userData = dataStore.retrieveUserData();
		if (key == null) {
			addInfoLogMessage("getUserData() got values: " + userData.toString());
		} else {
			if (!userData.isEmpty()) {
				if (userData.size() > 1) {
					addInfoLogMessage("Warning! getUserData(" + key + ") received more than one value.");
				}
				final String value = userData.get(0);
				addInfoLogMessage("getUserData(" + key + ") got value: " + value);
				final String data = key + "=" + value;
				userData.clear();
				userData.add(data);
			}
		}
		return userData;
	}

	/**
	 * Appends one key=value string per pair in array order; for example the pair (lang, en)
	 * becomes lang=en.
	 */
	private void populateNameValuePairListFromKVPList(final List result, final IKVPListHolder holder) {
		final StringPair[] pairs = holder.getValue();
		for (int i = 0; i < pairs.length; i++) {
			final StringPair pair = pairs[i];
			result.add(pair.key + "=" + pair.value);
		}
	}

	/**
	 * Order matters: connectToBroker creates and registers the adapter, startEventHandler hands
	 * its broker session to the event handler, and initRequestHandler hands its service session to
	 * the request handler; serverIsUp is reached only when all three succeed.
	 */
	@Override
	public void initialise(final List initialiseProperties) throws ChannelProviderConnectFailureException {
		final ChannelProperties channelProperties = new ChannelProperties(initialiseProperties, getChannelID());
		// Stored before connecting, so every later property lookup, including those in the request
		// methods, uses the initialise list.
		this.channelProperties = channelProperties;
		try {
			connectToBroker(channelProperties);
			startEventHandler(channelProperties);
			initRequestHandler(channelProperties);
			serverIsUp();
		} catch (final GtBrokerException e) {
			handleBrokerException(e);
			final String message = e.getMessage();
			postConnectFailureEvent(getChannelID(), message);
			throw new ChannelProviderConnectFailureException(message);
		} catch (final ServiceObjectChannelProviderException e) {
			addErrorLogMessage(BROKER_CONNECTION_WRONG);
			postConnectFailureEvent("TELEPHONY", BROKER_CONNECTION_WRONG);
			throw new ChannelProviderConnectFailureException(BROKER_CONNECTION_WRONG);
		}
	}

	/**
	 * A mismatch with the system-wide BrokerConnection settings throws before register is called,
	 * so nothing is registered in that case.
	 */
	private void connectToBroker(final ChannelProperties channelProperties)
			throws GtBrokerException, ServiceObjectChannelProviderException {
		final IChannelProviderConfigurator configConfigurator = ConfiguratorStore.getConfigConfigurator();
		adapter = getServiceSessionAdapter();
		final String brokerServerName = channelProperties
				.getPropertyValueToUse("brokerServerName", configConfigurator);
		final String portNumber = channelProperties.getPropertyValueToUse("brokerPortNumber",
				configConfigurator);
		final String className = channelProperties.getPropertyValueToUse("brokerClassName",
				configConfigurator);
		checkAgainstBrokerConnection(brokerServerName, portNumber, className);
		adapter.register(brokerServerName, portNumber, className);
		addInfoLogMessage(REGISTERED_WITH_BROKER_MESG + brokerServerName + COMMA + portNumber + COMMA
				+ className + ")");
	}

	/**
	 * The host decides whether the rest is checked: port and class are compared only when
	 * BrokerConnection.brokerHost is set and non-empty. Example: brokerHost hostA with
	 * brokerServerName hostB throws; an unset brokerHost skips all three comparisons.
	 */
	private void checkAgainstBrokerConnection(final String brokerServerName, final String portNumber,
			final String className) throws ServiceObjectChannelProviderException {
		final String brokerConnectionHost = SystemProperties.getValue("BrokerConnection.brokerHost");
		checkValues(brokerServerName, brokerConnectionHost);
		if (notNullOrEmpty(brokerConnectionHost)) {
			checkValues(portNumber, SystemProperties.getValue("BrokerConnection.brokerPort"));
			checkValues(className, SystemProperties.getValue("BrokerConnection.className"));
		}
	}

	/**
	 * Throws only when the system value is set, non-empty and different; an unset system value
	 * accepts any provider value, null included.
	 */
	private void checkValues(final String providerValue, final String brokerConnectionValue)
			throws ServiceObjectChannelProviderException {
		if (notNullOrEmpty(brokerConnectionValue) && !brokerConnectionValue.equals(providerValue)) {
			throw new ServiceObjectChannelProviderException(BROKER_CONNECTION_WRONG);
		}
	}

	private boolean notNullOrEmpty(final String value) {
		return !nullOrEmpty(value);
	}

	private boolean nullOrEmpty(final String value) {
		return value == null || value.equals("");
	}

	/**
	 * Needs the adapter's broker session, so connectToBroker has to run first; a non-numeric
	 * pollingPeriod makes Integer.parseInt throw NumberFormatException.
	 */
	private void startEventHandler(final ChannelProperties channelProperties) {
		final long timeout = getRequestTimeoutPeriod();
		final int pollingPeriod = Integer.parseInt(channelProperties.getPropertyValueToUse("pollingPeriod",
				ConfiguratorStore.getConfigConfigurator()));
		eventHandler.setBrokerSession(adapter.getBrokerSession());
		eventHandler.startHandler(timeout, pollingPeriod);
	}

	private void initRequestHandler(final ChannelProperties channelProperties) {
		// Builds the handler through the overridable createRequestHandler, then gives it the log
		// and the adapter's service session.
		setRequestHandler(createRequestHandler(channelProperties));
		// Log not set till now...
		requestHandler.setLog(getLog());
		requestHandler.setServiceSession(adapter.getServiceSession());
	}

	protected void setRequestHandler(final IServiceObjectRequestHandler theHandler) {
		requestHandler = theHandler;
	}

	@Override
	public boolean isAvailable() {
		return isAvailable;
	}

	/**
	 * No-op.
	 */
	@Override
	public void markWorkDone(final InteractionInterface interaction) {
	}

	/**
	 * Logs the agent on and queues AgentLogon, which the LoggedOn or AlreadyLoggedOn event
	 * removes. On a send failure a login failure is posted, but unlike the other request methods
	 * the provider is not taken out of service.
	 */
	@Override
	public void register(final LoginParameters loginParams) {
		try {
			final IChannelProviderConfigurator configConfigurator = ConfiguratorStore.getConfigConfigurator();
			String username = loginParams.getTelephonyUsername();
			String place = loginParams.getAdditionalParameter("TELEPHONY_PLACE");
			// Desktop config is read only when no telephony username was supplied; otherwise the
			// TELEPHONY_PLACE parameter is used as is, even when empty.
			if (checkDesktopConfig(loginParams)) {
				username = resolveUsername(loginParams);
				place = resolvePlace(loginParams, place);
			}
			setTelephonyPlace(place);
			requestHandler.agentLogon(place,
					channelProperties.getPropertyValueToUse("CCTUsername", configConfigurator),
					channelProperties.getPropertyValueToUse("CCTPassword", configConfigurator),
					channelProperties.getPropertyValueToUse("domain", configConfigurator),
					channelProperties.getPropertyValueToUse("serverName", configConfigurator),
					channelProperties.getPropertyValueToUse("portNumber", configConfigurator), username);
			addRequestToQueue(RequestType.AgentLogon);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postLoginFailureEvent(getChannelID(), reason);
		}
	}

	protected boolean checkDesktopConfig(LoginParameters loginParams) {
		// If a telephony username has been supplied, just use it as is, no desktop
		// config needed. If not, get it from the desktop config file.
		return (!loginParams.telephonyUsernameSupplied());
	}

	/**
	 * Keeps a non-empty supplied place; otherwise reads workstation_ plus the front-end username,
	 * so user agent1 with no place reads workstation_agent1.
	 */
	protected String resolvePlace(final LoginParameters loginParams, final String place) {
		String theplace = place;
		if (nullOrEmpty(theplace)) {
			theplace = getDesktopConfigSetting("workstation_" + loginParams.getUsername());
		}
		return theplace;
	}

	/**
	 * Prefers agentID_ plus the front-end username from the desktop config, and falls back to the
	 * supplied telephony username when that setting is null or empty.
	 */
	protected String resolveUsername(final LoginParameters loginParams) {
		addInfoLogMessage(CHECKING_DESKTOP_USERNAME);
		String username = getDesktopConfigSetting("agentID_" + loginParams.getUsername());
		if (nullOrEmpty(username)) {
			username = loginParams.getTelephonyUsername();
			addInfoLogMessage(USING_SUPPLIED_USERNAME);
		}
		return username;
	}

	/**
	 * Unlike the other property lookups, this one goes through the desktop configurator instead of
	 * the config configurator.
	 */
	private String getDesktopConfigSetting(final String propertyName) {
		return channelProperties.getPropertyValueToUse(propertyName, ConfiguratorStore.getDesktopConfigurator());
	}

	/**
	 * Hangs up the interaction's call; the queued HangUp is removed by completeCall when the
	 * Released event arrives.
	 */
	@Override
	public void release(final InteractionInterface interaction) {
		final String callID = getCallIDFromInteraction(interaction);
		if (gotEmptyCallID(callID, NO_CALL_ID_ON_INTERACTION, true)) {
			postInteractionReleaseFailureEvent(getChannelID(), NO_CALL_ID_ON_INTERACTION);
			return;
		}
		try {
			requestHandler.hangUp(callID);
			storeAndLogRequest(REQUEST_HANGUP_MESG + callID, RequestType.HangUp);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionReleaseFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}

	}

	/**
	 * The reason code, work mode and additional state are ignored; handleReadyEvent later reports
	 * the -1 defaults.
	 */
	@Override
	public void setAvailable(final int reasonCode, final int workMode, final int additionalState) {
		try {
			requestHandler.agentReady();
			addRequestToQueue(RequestType.AgentReady);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postSetAvailableFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}
	}

	/**
	 * When out of service the unavailable state is posted to the model straight away without
	 * contacting the service object. Otherwise the reason code is stored before sending, so
	 * handleNotReadyEvent can report it even though the NotReady event carries none.
	 */
	@Override
	public void setUnavailable(final int reasonCode, final int workMode, final int additionalState) {
		if (this.isOutOfService()) {
			postSetUnavailableEvent(getChannelID(), additionalState, workMode, reasonCode);
		} else {
			try {
				setCurrentReasonCode(reasonCode);
				requestHandler.agentNotReady(lookupReasonCode(reasonCode));
				addRequestToQueue(RequestType.AgentNotReady);
			} catch (final GtRequestException e) {
				final String reason = constructBrokerCommsErrorMessage(e);
				logGtRequestException(e);
				postSetUnavailableFailureEvent(getChannelID(), reason);
				outOfService(reason);
			}
		}
	}

	/**
	 * Does nothing; a string reason is never sent to the service object.
	 */
	@Override
	public void setUnavailable(final String reason, final int workMode, final int additionalState) {
		// This is only here to implement the interface...
	}

	/**
	 * Turns the code into its decimal text, so 42 becomes "42" and -1 becomes "-1".
	 */
	protected String lookupReasonCode(final int reasonCode) {
		// TODO Should be looking this up from somewhere, perhaps changing serviceObject
		// to do this instead
		return "" + reasonCode;
	}

	protected void setCurrentReasonCode(final int reasonCode) {
		this.reasonCode = reasonCode;
	}

	/**
	 * adapter is null when initialise never reached connectToBroker, hence the check; the queue is
	 * then cleared, so pending requests are discarded without any failure event from this method.
	 */
	@Override
	public void shutdown() {
		addInfoLogMessage(SHUTTING_DOWN_MESG);
		if (adapter != null) {
			adapter.unregister();
		}
		eventHandler.stopHandler();

		requestQueue.clear();
		serverIsDown();
	}

	/**
	 * When out of service the logout succeeds locally; otherwise AgentLogoff is queued and removed
	 * by handleLoggedOffEvent.
	 */
	@Override
	public void unregister(final int reasonCode) {
		if (this.isOutOfService()) {
			postLogoutSuccessEvent(getChannelID());
		} else {
			try {
				requestHandler.agentLogoff();
				addRequestToQueue(RequestType.AgentLogoff);
			} catch (final GtRequestException e) {
				final String reason = constructBrokerCommsErrorMessage(e);
				logGtRequestException(e);
				postLogoutFailureEvent(getChannelID(), reason);
				outOfService(reason);
			}
		}
	}

	public IServiceObjectRequestHandler getRequestHandler() {
		return requestHandler;
	}

	/**
	 * Shared by the LoggedOn and AlreadyLoggedOn events: both notify the model, mark the channel
	 * logged in and complete a pending AgentLogon; only the message logged when none is pending
	 * differs.
	 */
	private void loggedIn(final String message) {
		loggedIn();
		// TODO Do we need both? I guess channel provider needs to know about it...
		setLoggedIn(true);
		checkRemoveExpectedRequest(RequestType.AgentLogon, message);
	}

	/**
	 * The interaction is stored as the pending outbound interaction and MakeCall is queued, which
	 * makes the following Dialling, NetworkReached and Established events treat the call as
	 * outbound.
	 */
	@Override
	public void connect(final InteractionInterface interaction) {
		final String destAddressName = interaction.getConnectionURL();
		try {
			requestHandler.makeCall(destAddressName);
			storePendingOutboundInteraction((TelephonyInteraction) interaction);
			addRequestToQueue(RequestType.MakeCall);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}

	}

	/**
	 * The result is used both as the posted failure reason and as the out-of-service reason.
	 */
	protected String constructBrokerCommsErrorMessage(final GtRequestException e) {
		return BROKER_SO_PROBLEM + e.toString();
	}

	/**
	 * Maps either leg of a consultation to the main call: a call that has a consultation is itself
	 * the main call, a consultation call maps to its associated call, and anything else logs an
	 * error and yields null. Example: main call A consulting B gives A for either A or B.
	 */
	private String getMainCallIDFromCall(final String callID) {
		String id;
		if (hasConsultationCall(callID)) {
			id = callID;
		} else if (isConsultationCall(callID)) {
			id = getAssociatedCallID(callID);
			addInfoLogMessage(GOT_ASSOCIATED_CALL_ID + id);
		} else {
			addErrorLogMessage(INVALID_CALL_ID_ON_INTERACTION);
			id = null;
		}
		return id;
	}

	/**
	 * Logs, then queues; in this class it is called only after the command was sent, so a failed
	 * send is never queued.
	 */
	protected void storeAndLogRequest(final String message, final RequestType request) {
		addInfoLogMessage(message);
		addRequestToQueue(request);
	}

	/**
	 * HoldCall is completed by handleHeldEvent only when no transfer, conference or alternate
	 * request is older among the hold-related requests.
	 */
	@Override
	public void hold(final InteractionInterface interaction) {
		final String callID = getCallIDFromInteraction(interaction);
		if (gotEmptyCallID(callID, NO_CALL_ID_ON_INTERACTION, true)) {
			postInteractionHoldFailureEvent(getChannelID(), NO_CALL_ID_ON_INTERACTION);
			return;
		}
		try {
			requestHandler.holdCall(callID);
			storeAndLogRequest(REQUEST_HOLD_MESG + callID, RequestType.HoldCall);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionHoldFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}
	}

	/**
	 * RetrieveCall is removed by handleRetrievedEvent when it is the oldest of the
	 * retrieve-related requests.
	 */
	@Override
	public void retrieve(final InteractionInterface interaction) {
		final String callID = getCallIDFromInteraction(interaction);
		if (gotEmptyCallID(callID, NO_CALL_ID_ON_INTERACTION, true)) {
			postInteractionRetrieveFailureEvent(getChannelID(), NO_CALL_ID_ON_INTERACTION);
			return;
		}
		try {
			requestHandler.retrieveCall(callID);
			storeAndLogRequest(RETRIEVE_CALL_MESG + callID, RequestType.RetrieveCall);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionRetrieveFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}
	}

	/**
	 * Sends the whole list as one set-all request; SetUserData is removed when a DataChanged event
	 * arrives, and a null list sends an empty set.
	 */
	@Override
	public void setUserData(final InteractionInterface interaction, @SuppressWarnings("rawtypes") final List nameValuePairList) {
		final String callID = getCallIDFromInteraction(interaction);
		if (gotEmptyCallID(callID, NO_CALL_ID_ON_INTERACTION, true)) {
			postInteractionSetDataFailureEvent(getChannelID(), NO_CALL_ID_ON_INTERACTION);
			return;
		}
		try {
			final IKVPListHolder holder = convertNameValuePairs(nameValuePairList);
			requestHandler.setAllUserData(holder, callID);
			storeAndLogRequest(SETTING_USER_DATA_MESG + callID + " with data: " + nameValuePairList,
					RequestType.SetUserData);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionSetDataFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}
	}

	/**
	 * Each entry is split into name and value by NameValuePair using the inherited nvpPrefix;
	 * array order follows list order.
	 */
	private IKVPListHolder convertNameValuePairs(final List<String> nameValuePairList) {
		final StringPair[] pairs;
		if (nameValuePairList != null) {
			pairs = new StringPair[nameValuePairList.size()];
			for (int i = 0; i < pairs.length; i++) {
				final String nvpStr = nameValuePairList.get(i);
				final NameValuePair nvp = new NameValuePair(nvpStr, nvpPrefix);
				final StringPair pair = new StringPair(nvp.getName(), nvp.getValue());
				pairs[i] = pair;
			}
		} else {
			pairs = new StringPair[0];
		}
		return new KVPListHolder(pairs);
	}

	/**
	 * Subclasses can override this to return their own event handler.
	 */
	protected IServiceObjectEventHandler createEventHandler() {
		return new ServiceObjectEventHandler();
	}

	/**
	 * Each call yields the preset static adapter if one exists, otherwise a new adapter with its
	 * own session.
	 */
	protected IServiceSessionAdapter getServiceSessionAdapter() {
		return createAdapterInstance();
	}

	/**
	 * Returns the preset adapter if one has been set, otherwise creates a new
	 * adapter with its own broker session.
	 */
	protected static IServiceSessionAdapter createAdapterInstance() {
		if (adapterInstance != null) {
			return adapterInstance;
		} else {
			final ServiceSessionAdapter newAdapter = new ServiceSessionAdapter();
			// Only a newly built adapter is given a session; a preset adapter is returned as it
			// stands.
			newAdapter.setServiceSession(createGtServiceSession());
			return newAdapter;
		}
	}

	// Returns the preset session if one has been set, otherwise a new one
	protected static IBrokerSession createGtServiceSession() {
		if (serviceSession != null) {
			return serviceSession;
		} else {
			return new GtServiceSession();
		}
	}

	/**
	 * Affects every provider that connects afterwards, since the field is static; null restores
	 * building a new adapter each time.
	 */
	protected static void setAdapterInstance(final IServiceSessionAdapter theAdapter) {
		adapterInstance = theAdapter;
	}

	/**
	 * Static like the adapter; null restores creating a new GtServiceSession each time.
	 */
	protected static void setServiceSession(final IBrokerSession session) {
		serviceSession = session;
	}

	/**
	 * Oldest request of any kind, or None for an empty queue; handleErrorEvent blames errors on
	 * this request.
	 */
	@Override
	public RequestType getOldestRequest() {
		if (requestQueue.isEmpty()) {
			return RequestType.None;
		} else {
			final TimeStampedRequest request = requestQueue.getFirstRequest();
			return request.getRequestType();
		}
	}

	@Override
	public void addRequestToQueue(final RequestType requestType) {
		requestQueue.addRequest(requestType);
	}

	/**
	 * Silent variant: removes the oldest entry of this kind when one is queued and logs nothing
	 * otherwise.
	 */
	private void checkRemoveExpectedRequest(final RequestType request) {
		if (expectingEventFor(request)) {
			removeOldestRequest(request);
		}
	}

	public int getCurrentReasonCode() {
		return reasonCode;
	}

	protected boolean isDialling() {
		return isDialling;
	}

	/**
	 * For an outbound call the interaction is flagged outbound and stamped with the call ID as
	 * UCID, an idle call is walked through line-opened and dialling, a TransferStart or ConfStart
	 * records the new call as the consultation leg, and the outbound request is removed after the
	 * established notification. For an inbound call a pending Answer is removed, or the event is
	 * logged as unexpected.
	 */
	protected void established(final String callID, final RequestType requestToRemove,
			final boolean makingOutboundCall) {
		// Dialling is over once the call is established, so later Established and Released events
		// no longer count as arriving during dialling.
		setIsDialling(false);
		final TelephonyInteraction interaction = getInteraction(callID, makingOutboundCall);
		// Idle state is read before ensureDialling can change it.
		final boolean inIdleState = isInIdleState(callID);
		ensureDialling(callID, makingOutboundCall, interaction, inIdleState);
		if (makingOutboundCall) {
			// Runs before the established notification, so the held call and the consultation call
			// are already linked when it is posted.
			checkConsultationStarted(callID, requestToRemove);
		}
		established(callID, interaction);
		if (makingOutboundCall) {
			removeOldestRequest(requestToRemove);
		} else {
			// Answering an incoming call
			if (expectingEventFor(RequestType.Answer)) {
				removeOldestRequest(RequestType.Answer);
			} else {
				addInfoLogMessage(UNEXPECTED_ESTABLISHED_EVENT);
			}
		}
	}

	/**
	 * Only outbound lookups pass TRUE and stamp the call ID as UCID; inbound ones pass null, not
	 * FALSE.
	 */
	protected TelephonyInteraction getInteraction(final String callID, final boolean makingOutboundCall) {
		Boolean outbound = null;
		if (makingOutboundCall) {
			outbound = Boolean.TRUE;
		}
		final TelephonyInteraction interaction = getInteractionWithID(callID, outbound);
		if (makingOutboundCall) {
			setUCID(callID, interaction);
		}
		return interaction;
	}

	/**
	 * Only TransferStart and ConfStart create a consultation leg; MakeCall and None do nothing
	 * here.
	 */
	private void checkConsultationStarted(final String callID, final RequestType currentRequest) {
		if (currentRequest.equals(RequestType.TransferStart) || currentRequest.equals(RequestType.ConfStart)) {
			consultationStarted(callID);
		}
	}

	/**
	 * Example: an outbound Established event for a call still idle posts lineOpened, then
	 * dialling, and then established posts its own notification; an inbound call or one that is
	 * not idle posts neither.
	 */
	protected void ensureDialling(final String callID, final boolean makingOutboundCall,
			final TelephonyInteraction interaction, final boolean inIdleState) {
		addInfoLogMessage(ENSURING_DIALLING + inIdleState + COMMA + makingOutboundCall);
		// Ensure that we go through the Dialling state on the way to realizing
		// an outbound call, so that a LINE_OPENED will have been posted...
		if (inIdleState && makingOutboundCall) {
			lineOpened(callID, interaction);
			dialling(callID, interaction);
		}
	}

	/**
	 * Returns the type when an entry was removed and null when none of that kind was queued.
	 */
	protected RequestType removeOldestRequest(final RequestType request) {
		if (requestQueue.removeOldest(request)) {
			return request;
		} else {
			return null;
		}
	}

	/**
	 * Checks if the supplied call ID is empty and logs the message as an error if
	 * asError is true, or as info otherwise.
	 * 
	 * @param callID
	 *            call ID to check
	 * @param message
	 *            message for logging
	 * @param asError
	 *            flags whether we log as an error or just info
	 * @return whether the call ID is empty
	 */
	protected boolean gotEmptyCallID(final String callID, final String message, final boolean asError) {
		// Only the empty string counts as empty; IDs from getCallIDFromInteraction are never null.
		final boolean emptyID = callID.equals("");
		if (emptyID) {
			if (asError) {
				addErrorLogMessage(message);
			} else {
				addInfoLogMessage(message);
			}
		}
		return emptyID;
	}

	/**
	 * Builds or updates the interaction as inbound (FALSE) with the CLI and DNIS, stamps the call
	 * ID as UCID, then notifies ringing.
	 */
	protected void ringing(final String cli, final String dnis, final String callID) {
		final TelephonyInteraction interaction = createInteraction(cli, dnis, callID);
		setUCID(callID, interaction);
		ringing(callID, interaction);
	}

	private void setUCID(final String callID, final TelephonyInteraction interaction) {
		final TelephonyData data = (TelephonyData) interaction.getConnectionData();
		data.setUCID(callID);
	}

	protected TelephonyInteraction createInteraction(final String cli, final String dnis, final String callID) {
		return getInteractionWithOptionalUpdate(cli, dnis, Boolean.FALSE, null, null, callID);
	}

	/**
	 * Empty means no held call.
	 */
	protected void setHeldID(final String callID) {
		heldID = callID;
	}

	protected TelephonyInteraction getInteractionWithID(final String callID, final Boolean outbound) {
		return getInteractionWithOptionalUpdate(null, null, outbound, null, null,
				callID);
	}

	private void setIsDialling(final boolean value) {
		isDialling = value;
	}

	/**
	 * The dialling flag is cleared first either way; a Released event belongs to a transfer when
	 * the oldest of TransferExec, TransferMute, HangUp and MakeCall is a transfer request, and
	 * otherwise finishes the call.
	 */
	protected void released(final String callID) {
		setIsDialling(false);
		final RequestType requestType = requestQueue.getOldestRequestType(RELEASE_REQUEST_TYPES);
		if (requestType.equals(RequestType.TransferExec) || requestType.equals(RequestType.TransferMute)) {
			handleTransfer(callID, requestType);
		} else {
			completeCall(callID);
		}
	}

	/**
	 * Example with held call A and consultation call B under TransferExec: Released A clears
	 * heldID, but B is still the consultation ID, so nothing is posted; Released B clears that
	 * too, both are empty, transferred(B) is posted and TransferExec is removed. A TransferMute
	 * completes on the first release, but its request is removed only when the released call was
	 * the held one.
	 */
	private void handleTransfer(final String callID, final RequestType requestType) {
		final boolean gotHeldID = getHeldID().equals(callID);
		if (gotHeldID) {
			setHeldID("");
		}
		final boolean completingTransfer = checkCompletingTransfer(callID, requestType);
		if (completingTransfer) {
			transferred(callID);
			// Ensure that we tidy up the request queue properly
			if (requestType.equals(RequestType.TransferExec) || gotHeldID) {
				removeOldestRequest(requestType);
			}
		}
	}

	/**
	 * Anything but TransferMute completes only when both the held and the consultation IDs are
	 * empty; TransferMute always completes.
	 */
	private boolean checkCompletingTransfer(final String callID, final RequestType requestType) {
		boolean completingTransfer;
		if (!requestType.equals(RequestType.TransferMute)) {
			if (getConsultationCallID().equals(callID)) {
				setConsultationCallID("");
			}
			completingTransfer = getHeldID().equals("") && getConsultationCallID().equals("");
		} else {
			completingTransfer = true;
		}
		return completingTransfer;
	}

	private void completeCall(final String callID) {
		finished(callID);
		// Could be Make Call or Hang Up request...
		removeOldestRequest(RequestType.MakeCall);
		// Both removals are attempted, so when both kinds are queued one Released event removes
		// one of each.
		removeOldestRequest(RequestType.HangUp);
	}

	/**
	 * Removes the oldest entry of the kind when one is queued, otherwise logs the given message at
	 * info level.
	 */
	protected void checkRemoveExpectedRequest(final RequestType request, final String message) {
		if (expectingEventFor(request)) {
			removeOldestRequest(request);
		} else {
			addInfoLogMessage(message);
		}
	}

	protected void setUserDataStore(final IUserDataStore store) {
		dataStore = store;
	}

	/**
	 * Marks the call outbound, notifies dialling and sets the dialling flag, which stops later
	 * Established and Released events for the call from being parked. No request is removed here;
	 * the event is only logged as unexpected when no outbound request is queued.
	 */
	protected void dialling(final String callID) {
		final TelephonyInteraction interaction = getInteraction(callID, true);
		dialling(callID, interaction);
		final RequestType request = requestQueue.getOldestRequestType(OUTBOUND_CALL_TYPES);
		if (request.equals(RequestType.None)) {
			addInfoLogMessage(UNEXPECTED_DIALLING_EVENT);
		}
		setIsDialling(true);
	}

	/**
	 * Checks whether a request of the given type is in the request queue.
	 */
	protected boolean expectingEventFor(final RequestType request) {
		// Every check is logged at info level; the answer comes from the queue's
		// containsRequestType.
		addInfoLogMessage(CHECKING_REQUEST + request);
		return requestQueue.containsRequestType(request);
	}

	protected String getHeldID() {
		return heldID;
	}

	protected String getConsultationCallID() {
		return consultationID;
	}

	/**
	 * Used when a parked Established event is replayed: whether the call is outbound is decided
	 * from the queue at replay time, not when the event first arrived.
	 */
	private void established(final String callID) {
		final RequestType outboundRequest = requestQueue.getOldestRequestType(OUTBOUND_CALL_TYPES);
		established(callID, outboundRequest, !outboundRequest.equals(RequestType.None));
	}

	/**
	 * True while an event with no call ID is parked under the empty key.
	 */
	protected boolean isWaitingForCallID() {
		final ServiceObjectEventHandler.Event event = getEventFromIDMap("");
		return event != null;
	}

	/**
	 * Cleaning up means a full shutdown.
	 */
	@Override
	protected void concreteCleanUpHook() {
		shutdown();
	}

	/**
	 * Logs the timed out request and posts the matching failure event.
	 */
	@Override
	public void requestTimedOut(final RequestType request) {
		String message = TIMED_OUT + " (" + request + ")";
		// None means a timeout was reported with nothing queued, which the message points out.
		if (request.equals(RequestType.None)) {
			message += " This should never happen!";
		}
		addErrorLogMessage(message);
		switch (request) {
		case AgentLogon:
			postLoginFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case AgentLogoff:
			postLogoutFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case AgentReady:
			postSetAvailableFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case AgentNotReady:
			postSetUnavailableFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case AlternateCalls:
			// An alternate timeout also clears both alternation flags, so late Held or Retrieved
			// events cannot complete it.
			setAlternating(false);
			postInteractionAlternateFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case Answer:
			postInteractionAcceptFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case ConfExec:
			postInteractionConferenceFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case HangUp:
			postInteractionReleaseFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case HoldCall:
			postInteractionHoldFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case MakeCall:
			postInteractionFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case TransferExec:
			postInteractionTransferFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case TransferMute:
			postInteractionTransferFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case TransferStart:
		case ConfStart:
			postInteractionConsultFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case RetrieveCall:
			postInteractionRetrieveFailureEvent(getChannelID(), TIMED_OUT);
			break;
		case SetUserData:
			postInteractionSetDataFailureEvent(getChannelID(), TIMED_OUT);
			break;
		// GetUserData, GetAllUserData, UserEvent and None post nothing; getUserDataFromReply runs
		// its own wait for user data.
		default:
			break;
		}
	}

	@Override
	public List<RequestType> removeTimedOutRequests(final long timeout) {
		// Delegates entirely to the request queue.
		return requestQueue.removeOldRequests(timeout);
	}

	/**
	 * The oldest outbound request is taken as the one this event completes: it may start the
	 * consultation leg, and it is removed after the model is told.
	 */
	protected void networkReached(final String callID) {
		final RequestType requestToRemove = requestQueue.getOldestRequestType(OUTBOUND_CALL_TYPES);
		checkConsultationStarted(callID, requestToRemove);
		networkReached(callID, getInteraction(callID, true));
		removeOldestRequest(requestToRemove);
	}

	/**
	 * Used for Abandoned events: finishes the call and silently drops a pending Answer.
	 */
	private void finishCall(final String callID) {
		finished(callID);
		checkRemoveExpectedRequest(RequestType.Answer);
	}

	/**
	 * Looks for an event parked under this call ID, then under the empty key. Taking the empty-key
	 * event also removes it, while an entry under the real ID is left for the caller to remove.
	 */
	private ServiceObjectEventHandler.Event getDeferredEvent(final String callID) {
		final ServiceObjectEventHandler.Event event = getEventFromIDMap(callID);
		if (event == null) {
			return checkEmptyCallIDOnMap();
		} else {
			return event;
		}
	}

	/**
	 * Replays a parked event as if it had just arrived with a usable call ID; a parked
	 * ContactScopeChange or ParticipantChanged has no case and is only logged.
	 */
	private void handleDeferredEvent(final String callID, final ServiceObjectEventHandler.Event event) {
		switch (event) {
		case Abandoned:
			finishCall(callID);
			break;
		case Established:
			established(callID);
			break;
		case Released:
			released(callID);
			break;
		case Ringing:
			ringing(pendingCli, pendingDnis, callID);
			break;
		case Dialling:
			dialling(callID);
			break;
		case NetworkR:
			networkReached(callID);
			break;
		default:
			addErrorLogMessage(UNHANDLED_DEFERRED_EVENT_MESG + event.toString());
			break;
		}
	}

	/**
	 * The HashMap holds one event per call ID, so a second put replaces the earlier event, which
	 * is logged as an error and lost.
	 */
	protected void addEventToIDMap(final String callID, final ServiceObjectEventHandler.Event event) {
		addInfoLogMessage(ADDING_EVENT_TO_CALL_ID_MAP + callID + ", " + event);
		final ServiceObjectEventHandler.Event otherEvent = callIDEventMap.put(callID, event);
		if (otherEvent != null) {
			addErrorLogMessage(CALL_ID_ALREADY_IN_MAP + otherEvent);
		}
	}

	protected void removeEventFromIDMap(final String callID) {
		callIDEventMap.remove(callID);
	}

	protected ServiceObjectEventHandler.Event getEventFromIDMap(final String callID) {
		return callIDEventMap.get(callID);
	}

	private ServiceObjectEventHandler.Event checkEmptyCallIDOnMap() {
		final ServiceObjectEventHandler.Event event = getEventFromIDMap("");
		if (event != null) {
			removeEventFromIDMap("");
		}
		return event;
	}

	/**
	 * Returns false only when the call ID is non-empty and a ContactScopeChange or
	 * ParticipantChanged entry is already parked for it; no entry, any other entry or an empty ID
	 * returns true, telling the caller to park the event. The empty-ID message is logged at info
	 * level here.
	 */
	protected boolean callIDEmptyOrNotInMap(final String callID) {
		final ServiceObjectEventHandler.Event event = getEventFromIDMap(callID);
		boolean result;
		if (gotEmptyCallID(callID, NO_CALL_ID_MESG, false) || event == null
				|| (!event.equals(ServiceObjectEventHandler.Event.ContactScopeChange)
						&& !event.equals(ServiceObjectEventHandler.Event.ParticipantChanged))) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * The Held event for this request records the call as held, and the new call's Established or
	 * NetworkReached event records it as the consultation leg.
	 */
	@Override
	public void consultTransferStart(final InteractionInterface interaction) {
		final String callID = getCallIDFromInteraction(interaction);
		if (gotEmptyCallID(callID, NO_CALL_ID_ON_INTERACTION, true)) {
			postInteractionConsultFailureEvent(getChannelID(), NO_CALL_ID_ON_INTERACTION);
			return;
		}
		try {
			final String destAddressName = interaction.getTransferURL();
			requestHandler.transferStart(destAddressName, callID);
			storeAndLogRequest(TRANSFER_START_REQUESTED + destAddressName, RequestType.TransferStart);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionConsultFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}

	}

	/**
	 * Same flow as consultTransferStart, using the conference URL and ConfStart.
	 */
	@Override
	public void consultConferenceStart(final InteractionInterface interaction) {
		final String callID = getCallIDFromInteraction(interaction);
		if (gotEmptyCallID(callID, NO_CALL_ID_ON_INTERACTION, true)) {
			postInteractionConsultFailureEvent(getChannelID(), NO_CALL_ID_ON_INTERACTION);
			return;
		}
		try {
			final String destAddressName = interaction.getConferenceURL();
			requestHandler.confStart(destAddressName, callID);
			storeAndLogRequest(REQUEST_CONFERENCE_START + destAddressName, RequestType.ConfStart);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionConsultFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}
	}

	/**
	 * Accepts either leg: a consultation call is hung up directly, and the held main call is
	 * redirected to the current consultation call. Example: held A consulting B, releaseConsult on
	 * A hangs up B. Any other call ID fails without sending anything.
	 */
	@Override
	public void releaseConsult(final InteractionInterface interaction) {
		String callID = getCallIDFromInteraction(interaction);
		if (!isConsultationCall(callID)) {
			if (!callID.equals(getHeldID())) {
				final String message = RELEASE_CONSULT_ERROR + callID;
				addErrorLogMessage(message);
				postInteractionReleaseFailureEvent(getChannelID(), message);
				return;
			} else {
				callID = getConsultationCallID();
			}
		}
		try {
			requestHandler.hangUp(callID);
			storeAndLogRequest(REQUEST_CONSULT_HANGUP_MESG + callID, RequestType.HangUp);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionReleaseFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}

	}

	/**
	 * Uses the current heldID, which handleHeldEvent sets when TransferStart or ConfStart is the
	 * oldest hold-related request.
	 */
	private void consultationStarted(final String callID) {
		associateConsultationCall(getHeldID(), callID);
		setConsultationCallID(callID);
	}

	protected void setConsultationCallID(final String callID) {
		consultationID = callID;
	}

	/**
	 * Execution acts on the main call whichever leg the interaction holds; an ID that is neither
	 * fails without sending.
	 */
	@Override
	public void consultTransferExecute(final InteractionInterface interaction) {
		final String callID = getCallIDFromInteraction(interaction);
		if (gotEmptyCallID(callID, NO_CALL_ID_ON_INTERACTION, true)) {
			postInteractionTransferFailureEvent("TELEPHONY", NO_CALL_ID_ON_INTERACTION);
			return;
		}
		final String mainCallID = getMainCallIDFromCall(callID);
		if (mainCallID == null) {
			postInteractionTransferFailureEvent(getChannelID(), INVALID_CALL_ID_ON_INTERACTION);
			return;
		}
		try {
			requestHandler.transferExec(mainCallID);
			storeAndLogRequest(TRANSFER_EXECUTE_REQUESTED + mainCallID, RequestType.TransferExec);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionTransferFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}
	}

	/**
	 * Same flow as consultTransferExecute, ending in ConfExec, which the ParticipantChanged event
	 * completes.
	 */
	@Override
	public void consultConferenceExecute(final InteractionInterface interaction) {
		final String callID = getCallIDFromInteraction(interaction);
		if (gotEmptyCallID(callID, NO_CALL_ID_ON_INTERACTION, true)) {
			postInteractionConferenceFailureEvent(getChannelID(), NO_CALL_ID_ON_INTERACTION);
			return;
		}
		final String mainCallID = getMainCallIDFromCall(callID);
		if (mainCallID == null) {
			postInteractionConferenceFailureEvent(getChannelID(), INVALID_CALL_ID_ON_INTERACTION);
			return;
		}

		try {
			requestHandler.confExec(mainCallID);
			storeAndLogRequest(REQUEST_CONFERENCE_EXECUTE + mainCallID, RequestType.ConfExec);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionConferenceFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}

	}

	/**
	 * Notifies the conference, clears the held call ID and removes ConfExec.
	 */
	protected void executeConference(final String callID) {
		conferenced(callID);
		setHeldID("");
		removeOldestRequest(RequestType.ConfExec);
	}

	/**
	 * Always fails.
	 */
	@Override
	public void singleStepConference(final InteractionInterface interaction) {
		// We don't support this
		addErrorLogMessage(SINGLE_STEP_CONF_NOT_SUPPORTED);
		postInteractionConferenceFailureEvent(getChannelID(), SINGLE_STEP_CONF_NOT_SUPPORTED);
	}

	/**
	 * Sent as a transfer-mute: the Held event records the held call and the first Released event
	 * completes the transfer.
	 */
	@Override
	public void singleStepTransfer(final InteractionInterface interaction) {
		final String callID = getCallIDFromInteraction(interaction);
		if (gotEmptyCallID(callID, NO_CALL_ID_ON_INTERACTION, true)) {
			postInteractionTransferFailureEvent(getChannelID(), NO_CALL_ID_ON_INTERACTION);
			return;
		}

		try {
			final String destAddressName = interaction.getTransferURL();
			requestHandler.transferMute(destAddressName, callID);
			storeAndLogRequest(SINGLE_STEP_TRANSFER_REQUESTED + destAddressName, RequestType.TransferMute);
		} catch (final GtRequestException e) {
			final String reason = constructBrokerCommsErrorMessage(e);
			logGtRequestException(e);
			postInteractionTransferFailureEvent(getChannelID(), reason);
			outOfService(reason);
		}

	}

	/**
	 * Always fails, so nothing in this class queues AlternateCalls.
	 */
	@Override
	public void alternate(final InteractionInterface interaction) {
		// We don't support this
		addErrorLogMessage(ALTERNATE_NOT_SUPPORTED);
		postInteractionAlternateFailureEvent(getChannelID(), ALTERNATE_NOT_SUPPORTED);
	}

	// Event handler methods

	protected void handleBrokerException(final GtBrokerException e) {
		addErrorLogMessage(e.getMessage());
	}

	/**
	 * An error event carries no request identity, so it is blamed on the oldest queued request of
	 * any kind: the matching failure is posted and that request removed. Kinds without a case,
	 * such as TransferMute or GetUserData, are only logged and removed.
	 */
	@Override
	public void handleErrorEvent(final String message) {
		final RequestType oldestRequest = getOldestRequest();
		switch (oldestRequest) {
		case AgentLogon:
			postLoginFailureEvent(getChannelID(), message);
			break;
		case AgentLogoff:
			postLogoutFailureEvent(getChannelID(), message);
			break;
		case AgentReady:
			postSetAvailableFailureEvent(getChannelID(), message);
			break;
		case AgentNotReady:
			postSetUnavailableFailureEvent(getChannelID(), message);
			break;
		case AlternateCalls:
			setAlternating(false);
			postInteractionAlternateFailureEvent(getChannelID(), message);
			break;
		case Answer:
			postInteractionAcceptFailureEvent(getChannelID(), message);
			break;
		case ConfExec:
			postInteractionConferenceFailureEvent(getChannelID(), message);
			break;
		case HangUp:
			postInteractionReleaseFailureEvent(getChannelID(), message);
			break;
		case HoldCall:
			postInteractionHoldFailureEvent(getChannelID(), message);
			break;
		case MakeCall:
			postInteractionFailureEvent(getChannelID(), message);
			break;
		case TransferExec:
			postInteractionTransferFailureEvent(getChannelID(), message);
			break;
		case TransferStart:
		case ConfStart:
			postInteractionConsultFailureEvent(getChannelID(), message);
			break;
		case RetrieveCall:
			postInteractionRetrieveFailureEvent(getChannelID(), message);
			break;
		case SetUserData:
			postInteractionSetDataFailureEvent(getChannelID(), message);
			break;
		default:
			// DO Nothing as this request type is not currently covered
			break;
		}
		addErrorLogMessage(message);
		removeOldestRequest(oldestRequest);
	}

	@Override
	public void handleLoggedOnEvent() {
		loggedIn(UNEXPECTED_LOGGED_ON_EVENT);
	}

	/**
	 * Mirrors loggedIn: notifies the model, clears the logged-in flag and completes a pending
	 * AgentLogoff.
	 */
	@Override
	public void handleLoggedOffEvent() {
		loggedOut();
		// TODO Do we need both? I guess channel provider needs to know about it...
		setLoggedIn(false);
		checkRemoveExpectedRequest(RequestType.AgentLogoff, UNEXPECTED_LOGGED_OFF_EVENT);
	}

	/**
	 * Treated as a successful logon, with an extra notice that the agent was already logged on.
	 */
	@Override
	public void handleAlreadyLoggedOnEvent() {
		addInfoLogMessage(ALREADY_LOGGED_ON_MESG);
		loggedIn(UNEXPECTED_ALREADY_LOGGED_ON_EVENT);
	}

	@Override
	public void handleReadyEvent() {
		// The model gets the -1 defaults for additional state and work mode.
		ready(DEFAULT_ADDITIONAL_STATE, DEFAULT_WORKMODE);
		isAvailable = true;
		checkRemoveExpectedRequest(RequestType.AgentReady);
	}

	@Override
	public void handleNotReadyEvent() {
		// Reports the reason code stored by the last setUnavailable, or -1 if there was none.
		notReady(DEFAULT_ADDITIONAL_STATE, DEFAULT_WORKMODE, getCurrentReasonCode());
		setIsAvailable(false);
		checkRemoveExpectedRequest(RequestType.AgentNotReady);
	}

	@Override
	public void handleDiallingEvent(final String callID) {
		// Parks the event unless a ContactScopeChange or ParticipantChanged entry is already
		// waiting for this call; in that case it is handled now and the entry dropped.
		if (callIDEmptyOrNotInMap(callID)) {
			addEventToIDMap(callID, ServiceObjectEventHandler.Event.Dialling);
		} else {
			dialling(callID);
			removeEventFromIDMap(callID);
		}
	}

	@Override
	public void handleDestBusyEvent(final String callID) {
		// Never parked: fails the call at once and removes a pending MakeCall.
		failed(callID, DESTINATION_BUSY);
		checkRemoveExpectedRequest(RequestType.MakeCall, UNEXPECTED_DEST_BUSY);
	}

	@Override
	public void handleNetworkReachedEvent(final String callID) {
		// Same parking rule as handleDiallingEvent.
		if (callIDEmptyOrNotInMap(callID)) {
			addEventToIDMap(callID, ServiceObjectEventHandler.Event.NetworkR);
		} else {
			networkReached(callID);
			removeEventFromIDMap(callID);
		}
	}

	@Override
	public void handleRingingEvent(final String cli, final String dnis, final String callID) {
		addInfoLogMessage(GOT_RINGING_EVENT_MESG + cli + COMMA + dnis + COMMA + callID);
		// Example: Ringing with an empty call ID saves the CLI and DNIS and parks under the empty
		// key; a later ContactScopeChange for C1 replays it as ringing(pendingCli, pendingDnis,
		// C1).
		if (callIDEmptyOrNotInMap(callID)) {
			// Store off the cli and dnis and add the callID / event to the map.
			pendingCli = cli;
			pendingDnis = dnis;
			addEventToIDMap(callID, ServiceObjectEventHandler.Event.Ringing);
		} else {
			ringing(cli, dnis, callID);
			removeEventFromIDMap(callID);
		}
	}

	@Override
	public void handleAbandonedEvent(final String callID) {
		// Never parked; handled immediately.
		finishCall(callID);
	}

	@Override
	public void handleEstablishedEvent(final String callID) {
		addInfoLogMessage(GOT_ESTABLISHED_MESG + callID);
		// The oldest outbound request decides both whether this is an outbound call and which
		// request it completes.
		final RequestType outboundRequest = requestQueue.getOldestRequestType(OUTBOUND_CALL_TYPES);
		final boolean makingOutboundCall = !outboundRequest.equals(RequestType.None);
		// Defer an outbound established event that arrives before dialling and
		// before the call ID is known
		if (callIDEmptyOrNotInMap(callID) && (makingOutboundCall && (!isDialling()))) {
			// Inbound Established events, and those arriving after a Dialling event, are always
			// handled immediately.
			addEventToIDMap(callID, ServiceObjectEventHandler.Event.Established);
		} else {
			established(callID, outboundRequest, makingOutboundCall);
			removeEventFromIDMap(callID);
		}
	}

	@Override
	public void handleReleasedEvent(final String callID) {
		addInfoLogMessage(GOT_RELEASED_MESG + callID);
		// Once a Dialling event has set the flag, a Released event is handled at once even without
		// a known call ID.
		if (callIDEmptyOrNotInMap(callID) && !isDialling()) {
			// Wait to see if we get another callID. Can happen if we
			// make a call to an unknown number, and the SO
			// uses the PDI as the new call ID for the
			// dialing and released events,
			// or if we are receiving a call, and subsequently
			// drop it, and we get the released as the first incoming event
			addEventToIDMap(callID, ServiceObjectEventHandler.Event.Released);
		} else {
			released(callID);
			removeEventFromIDMap(callID);
		}
	}

	@Override
	public void handleHeldEvent(final String callID) {
		final TelephonyInteraction interaction = getInteractionWithID(callID, null);
		// The oldest hold-related request decides what the event means: AlternateCalls records the
		// held ID and may finish the alternation, a consultation or mute transfer only records the
		// held ID, and anything else counts as a plain hold. The model is told held in every case,
		// after the bookkeeping.
		final RequestType requestType = requestQueue.getOldestRequestType(HOLD_CALL_REQUEST_TYPES);
		if (requestType.equals(RequestType.AlternateCalls)) {
			setHeldID(callID);
			if (isJustFinishedAlternating(true, false)) {
				checkRemoveExpectedRequest(RequestType.AlternateCalls, UNEXPECTED_HELD_EVENT);
			}
		} else if (requestType.equals(RequestType.TransferStart) || requestType.equals(RequestType.ConfStart)
				|| requestType.equals(RequestType.TransferMute)) {
			setHeldID(callID);
		} else {
			checkRemoveExpectedRequest(RequestType.HoldCall, UNEXPECTED_HELD_EVENT);
		}
		held(callID, interaction);
	}

	@Override
	public void handleRetrievedEvent(final String callID) {
		final TelephonyInteraction interaction = getInteractionWithID(callID, null);
		// The model is told first; then a RetrieveCall is removed, an alternation may finish, or a
		// pending ConfExec clears the held ID while ConfExec stays queued for the
		// ParticipantChanged event.
		retrieved(callID, interaction);
		final RequestType requestType = requestQueue.getOldestRequestType(RETRIEVED_REQUEST_TYPES);
		if (requestType.equals(RequestType.AlternateCalls)) {
			if (isJustFinishedAlternating(false, true)) {
				checkRemoveExpectedRequest(RequestType.AlternateCalls, UNEXPECTED_RETRIEVED_EVENT);
			}
		} else if (requestType.equals(RequestType.RetrieveCall)) {
			removeOldestRequest(requestType);
		} else if (requestType.equals(RequestType.ConfExec)) {
			setHeldID("");
		}
	}

	@Override
	public void handleContactScopeChangeEvent(final String callID) {
		addInfoLogMessage(GOT_SCOPE_CHANGED_MESG + callID);
		// Replays a parked event for this call, or the one parked without a call ID; with nothing
		// parked, a ContactScopeChange entry is parked instead, so the next Dialling, Ringing,
		// Established, Released or NetworkReached event for this call is handled immediately.
		final ServiceObjectEventHandler.Event event = getDeferredEvent(callID);
		if (event == null) {
			addEventToIDMap(callID, ServiceObjectEventHandler.Event.ContactScopeChange);
		} else {
			handleDeferredEvent(callID, event);
			// Removes any entry under the real call ID; an empty-key entry was already removed in
			// getDeferredEvent.
			removeEventFromIDMap(callID);
		}
	}

	@Override
	public void handleParticipantChangedEvent(final String callID) {
		droppedConsultativeCallId = callID;
		// The model is notified with empty CLI and DNIS; a pending ConfExec is then completed
		// through executeConference, and otherwise the event is logged as unexpected when no
		// ConfExec is found.
		participantChanged("", "", callID);
		final RequestType requestType = requestQueue.getOldestRequestType(PARTICIPANT_CHANGED_REQUEST_TYPES);
		if (requestType.equals(RequestType.ConfExec)) {
			executeConference(callID);
		} else {
			checkRemoveExpectedRequest(RequestType.ConfExec, UNEXPECTED_PARTICIPANT_CHANGED_EVENT);
		}
		addInfoLogMessage(GOT_PARTICIPANT_CHANGED_EVENT_MESG + callID);
	}

	@Override
	public void handleDataChangedEvent(final String callID) {
		addInfoLogMessage(GOT_DATA_CHANGED_MESG + callID);
		// Any DataChanged event is posted as a successful set, whether or not a SetUserData is
		// queued.
		final TelephonyInteraction interaction = getInteraction(callID);
		postInteractionSetDataSuccessEvent(getChannelID(), interaction);
		checkRemoveExpectedRequest(RequestType.SetUserData, UNEXPECTED_DATA_CHANGED);

	}

	@Override
	public void handleGetUserDataEvent(final String value) {
		// The single value is wrapped in a list for the data store; getUserDataFromReply later
		// turns it into key=value.
		final List<String> data = new ArrayList<String>();
		data.add(value);
		dataStore.storeUserData(data);
		checkRemoveExpectedRequest(RequestType.GetUserData, UNEXPECTED_GET_USER_DATA_EVENT);
	}

	@Override
	public void handleGetAllUserDataEvent(final IKVPListHolder data) {
		// Every pair is stored as key=value for the waiting getUserData call.
		final List<String> nameValuePairs = new ArrayList<String>();
		populateNameValuePairListFromKVPList(nameValuePairs, data);
		dataStore.storeUserData(nameValuePairs);
		checkRemoveExpectedRequest(RequestType.GetAllUserData, UNEXPECTED_GET_ALL_USER_DATA_EVENT);

	}

	/**
	 * No-op.
	 */
	@Override
	public void handleParticipantChangedEvent(String cli, String dnis, String oldCallID, String newCallID) {
	}

	/**
	 * No-op.
	 */
	@Override
	public void handleTerminalConnectionChangedEvent(String callId, String oldState, String newState, String reason,
			String cli, String dnis) {
	}

	/**
	 * No-op.
	 */
	@Override
	public void handleUserEvent() {
	}

}
