/*
 * Connects to a Cisco CTI OS server, logs one agent in and out, and turns interaction requests
 * (make call, answer, hold, retrieve, release, transfer, conference, alternate, callbacks, call
 * data) into calls on the CTI OS Agent and Call objects. Each request first checks session and
 * agent state; on failure it reports through sendAcknowledgement with a numeric report code.
 * sendAcknowledgement is also the path by which success outcomes update clientState and drive the
 * base class's ringing, established, finished, login and failure events, while
 * sendInteractionEvent maps new call events onto interactions. Lists of calls on the device and of
 * outbound, preview reservation and preview dialler calls decide when
 * getInteractionWithOptionalUpdate_Impl builds a DiallerInteraction instead of a plain telephony
 * interaction. Call data is read from and written to both the standard call variables and the
 * extended (ECC) data, with an optional name prefix.
 */
package com.norlabex.interactionManager.providers.cisco;

import com.cisco.cti.ctios.cil.Agent;
import com.cisco.cti.ctios.cil.Arg;
import com.cisco.cti.ctios.cil.Arguments;
import com.cisco.cti.ctios.cil.Call;
import com.cisco.cti.ctios.cil.CtiOsSession;
import com.cisco.cti.ctios.cil.CtiOs_Enums;
import com.cisco.cti.ctios.util.CtiOs_IKeywordIDs;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.diallerInteraction.DiallerData;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;
import com.norlabex.interactionManager.init.ConfiguratorStore;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.configurator.IChannelProviderConfigurator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds a single CtiOsSession and at most one Agent at a time; most state below is plain fields
 * shared between the request methods and the event-driven callbacks, with some flags guarded by
 * synchObj and others by the instance monitor.
 */
public class GTCiscoChannelProvider extends AbstractTelephonyChannelProvider implements CtiOs_IKeywordIDs, CtiOs_Enums.CilError, CtiOs_Enums.EventID, CtiOs_Enums.AgentState, CtiOs_Enums.SubscriberList, ICiscoChannelProvider {
	/**
	 * ECC key whose presence marks a transfer-type call as a dialler call, and whose value is read
	 * as the dialler campaign code.
	 */
	private static final String BA_CAMPAIGN = "BACampaign";
	/**
	 * Value of the call's "CallStatus" that blocks consultTransferExecute and
	 * consultConferenceExecute; when the call passed in is in this state the request is refused
	 * and the matching message below is posted.
	 */
	private static final int ACTIVE_PARTICIPANT_CALL_STATE = 3;
	private static final String MUST_ALTERNATE_BEFORE_TRANSFER =
		"Calls are not in a valid state to transfer - Original call must be in a held state. Please alternate and try again";
	private static final String MUST_ALTERNATE_BEFORE_CONFERENCE =
		"Calls are not in a valid state to conference - Original call must be in a held state. Please alternate and try again";

	private static final long serialVersionUID = 6667115227862257569L;
	
	/**
	 * Key in an interaction's additional values; the first transfer report for an interaction sets
	 * it, and the next one sees it and completes the transfer.
	 */
	private static final String IS_TRANSFER_PENDING = "isTransferPending";
	/**
	 * Key under which sendInteractionEvent stores the unique contact ID on each interaction it
	 * resolves.
	 */
	private static final String UNIQUE_CONTACT_ID = "uniqueContactID";
	/**
	 * Prefix put in front of call data names when prefixing is on; getCTIOSConstant only
	 * recognises CallVariable names that carry this prefix.
	 */
	static final String USER_PREFIX = "user.";
	static final int AGENT_SET_UNAVAILABLE = 0;
	/**
	 * Last client state, changed by connect and by most report codes in sendAcknowledgement; read
	 * through getClientState without locking.
	 */
	protected int clientState;
	protected boolean sessionConnected;
	protected boolean loginInProgress;
	protected boolean consultCallInProgress;
	protected boolean transferInProgress;
	protected boolean conferenceInProgress;
	protected boolean alternateInProgress;
	/**
	 * Listener registered with the session; created once by setUp and dropped only by
	 * concreteCleanUpHook.
	 */
	protected CiscoEventSink eventSink;
	/**
	 * Sent as the heartbeat value in the session connection arguments.
	 */
	protected int heartBeat;
	protected CtiOsSession ctiSession;
	/**
	 * Null until register creates an agent or a login report fetches the session's current agent;
	 * shutdown and cleanup set it back to null.
	 */
	protected Agent ctiAgent;
	protected String agentID;
	protected String agentInstrument;
	protected String agentExtension;
	protected String agentPassword;
	protected String peripheralGatewayID;
	/**
	 * Filled by setGlobalSettings from the login profile of the global settings.
	 */
	protected int custom_WarnIfAgentLoggedIn;
	protected int custom_RejectIfAgentLoggedIn;
	protected boolean duplicateTestThisTime = false;
	/**
	 * Set true by unregister just before the logout request is sent.
	 */
	protected boolean firstPostLogoutCallSinceRequest;
	private boolean logoutInProgress = false;
	/**
	 * Lock object for the synchronized accessors; the concatenation builds a new String for each
	 * instance, so each provider locks on its own object.
	 */
	protected String synchObj;
	/**
	 * Call IDs recorded through the setters and turned into interactions by
	 * createConsultedInteraction and createConsultInteraction.
	 */
	private String ccOrigCallID;
	private String ccConsultCallID;
	/**
	 * Ordered list of call IDs on the device; callsOnDeviceSet mirrors it so addCallToList can
	 * reject duplicates, and both must be changed together.
	 */
	ArrayList callsOnDevice;
	private HashSet callsOnDeviceSet;
	/**
	 * Set true by connect before MakeCall is sent; cleared only through setCreatingInteraction.
	 */
	private boolean creatingInteraction;
	/**
	 * Interaction most requests and events last worked on; alternate falls back to it when no
	 * interaction is given.
	 */
	private InteractionInterface currentInteraction;
	/**
	 * Ports parsed by checkPorts; -1 marks a port that could not be parsed.
	 */
	private int hostA_Port;
	private int hostB_Port;
	/**
	 * Dialler call ID lists; add methods do not check for duplicates and ArrayList.remove removes
	 * one occurrence per call.
	 */
	private ArrayList outboundDiallerCalls;
	private ArrayList previewReservationCalls;
	private ArrayList previewDiallerCalls;
	/**
	 * Call type values compared with the type read from the call by getCallType and the is...Call
	 * predicates.
	 */
	static final  int RESERVATION_CALL_V6 = 18;
	static final  int RESERVATION_CALL_V7 = 29;
	private static final int TRANSFER = 12;
	private static final int CONSULT_CALL = 12;
	private static final int TRANSFER_IN = 4;
	private static final int RESERVATION_CALL_PREVIEW = 27;
	private static final int OUTBOUND_DIALLER_CALL_V6 = 7;
	private static final int OUTBOUND_DIALLER_CALL_PREVIEW = 32;
	private static final int PERSONAL_CALLBACK_RESERVATION = 31;
	private static final int PERSONAL_CALLBACK = 36;
	private static final int CUSTOMER_PREDICTIVE_CALL_TYPE = 34;
	/**
	 * Call ID of the latest preview reservation call seen by sendInteractionEvent; it is finished
	 * and replaced when the preview dialler customer call arrives.
	 */
	private String currentPreviewReservationCallID;
	/**
	 * When false, addCallData writes names without nvpPrefix; set from the prefixCallData channel
	 * property.
	 */
	protected boolean prefixCallData = true;
	/**
	 * Keys read straight from the call and reported by getUserData under the names in the two maps
	 * below; a key added here needs entries in both maps.
	 */
	static final int[] EXTRA_DATA = { 17,
									  24,
									  25,
									  52,
									  89,
									  438,
									  683 };
	
	static final Map<Integer, String> EXTRA_DATA_NAMES_MAP = createDataNameMap();
	static final Map<String, Integer> EXTRA_NAMES_DATA_MAP = createNameDataMap();
	/**
	 * SimpleDateFormat patterns for setCallback; "kk" is the 1-24 hour, so midnight prints as
	 * "24:00".
	 */
	private static final String CALLBACK_DATE_FORMAT = "MMddyyyy";
	private static final String CALLBACK_TIME_FORMAT = "kk:mm";
	private static final String CALLBACK_PREFIX = "Callback";
	/**
	 * ECC key read by setCurrentCallMode; its first character decides progressive versus
	 * predictive mode in setDiallerMode.
	 */
	private static final String ECC_BASTATUS = "BAStatus";
	private static final char PROGRESSIVE_CODE = 'G';
	/**
	 * Stays null until setCurrentCallMode finds ECC data; setDiallerMode reads its first character
	 * for predictive call types.
	 */
	private String currentCallMode =  null;
	
	/**
	 * Maps each EXTRA_DATA key to the name shown in user data; createNameDataMap is its exact
	 * inverse for lookups by name.
	 */
	private static HashMap<Integer, String> createDataNameMap() {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(17, "CTIOS_SERVICEID");
		map.put(24, "CTIOS_SKILLGROUPNUMBER");
		map.put(25, "CTIOS_SKILLGROUPID");
		map.put(52, "CTIOS_SKILLGROUPPRIORITY");
		map.put(89, "CTIOS_MONITORID");
		map.put(438, "CTIOS_MONITOREDDEVICEID");
		map.put(683, "CTIOS_MONITOREDUNIQUEOBJECTID");
		return map;
	}

	private static HashMap<String, Integer> createNameDataMap() {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("CTIOS_SERVICEID", 17);
		map.put("CTIOS_SKILLGROUPNUMBER", 24);
		map.put("CTIOS_SKILLGROUPID", 25);
		map.put("CTIOS_SKILLGROUPPRIORITY", 52);
		map.put("CTIOS_MONITORID", 89);
		map.put("CTIOS_MONITOREDDEVICEID", 438);
		map.put("CTIOS_MONITOREDUNIQUEOBJECTID", 683);
		return map;
	}

	/**
	 * All set-up happens in setUp, which initialise calls again if cleanup has cleared the
	 * session.
	 */
	public GTCiscoChannelProvider() {
		setUp();
	}

	/**
	 * A subclass may override this to supply the session; setUp checks for null after calling it.
	 */
	protected void createCtiSession() {
		ctiSession = new CtiOsSession();
	}

	/**
	 * Registers the sink with the session using argument 0; a negative result is logged as fatal,
	 * and eventSink stays set although it is not registered.
	 */
	protected void createEventSink() {
		eventSink = new CiscoEventSink(this);
		if (ctiSession.AddEventListener(eventSink, 0) < 0) {
			addFatalErrorLogMessage("CiscoCP.constructor: Failed to add subscriber for AllInOne events.");
			return;
		}
	}
	
	protected void createCtiAgent() {
		ctiAgent = new Agent(); 
	}

	/**
	 * Resets the client to unconnected and builds session, sink and call lists; if no session is
	 * created it returns early and the call lists stay null.
	 */
	private void setUp() {
		clientState = CLIENT_UNCONNECTED;
		synchObj = "CiscoChannelProvider_cs_" + hashCode();
		setSessionConnected(false);

		//Create the CTI Session
		createCtiSession();
		if (ctiSession == null) {
			addFatalErrorLogMessage("Failed to create CTIOS Session.");
			return;
		}
		// set agent to null.  Can never have more than one agent
		ctiAgent = null;

		// create the Event Listener
		if(eventSink == null) {
			createEventSink();
		}
		
		callsOnDevice = new ArrayList();
		callsOnDeviceSet = new HashSet();
		// nvpPrefix is the inherited prefix used when reading and writing call data; here it
		// matches USER_PREFIX.
		nvpPrefix = USER_PREFIX;
		outboundDiallerCalls = new ArrayList();
		previewReservationCalls = new ArrayList();
		previewDiallerCalls = new ArrayList();
	}

	/**
	 * True when the call's ECC data exists and has a BACampaign value; isOutboundDiallerCall uses
	 * this only for transfer call types.
	 */
	private boolean isDiallerTransferCall(Call call) {
		Arguments callArgs = new Arguments();
		callArgs = call.GetValueArray(477);
		if (callArgs != null && callArgs.GetValueString(BA_CAMPAIGN) != null){
			return true;
		}
		return false;
	}

	/**
	 * Initialise the provider with the supplied parameters, or values from the configuration if not supplied, and
	 * start connecting to the CTIOS server. Used properties:
	 * 
	 * <p>
	 * <table border="2" width="80%" bgcolor="#ffcc99">
	 * <tr>
	 * <td>Property Name</td>
	 * <td>Property Value</td>
	 * </tr>
	 * <tr>
	 * <td>hostA_IP</td>
	 * <td>IP address of primary CTI Server</td>
	 * </tr>
	 * <tr>
	 * <td>aPort</td>
	 * <td>Port number of primary CTI Server</td>
	 * </tr>
	 * <tr>
	 * <td>hostB_IP</td>
	 * <td>IP address of secondary CTI Server</td>
	 * </tr>
	 * <tr>
	 * <td>bPort</td>
	 * <td>Port number of secondary CTI Server</td>
	 * </tr>
	 * </table>
	 * 
	 * @param initialiseProperties
	 *            A list of parameters required by this provider to initialise properly when used. This also includes
	 *            the system override values for the parameters that are specified in the configuration.
	 */
	@Override
	public void initialise(List initialiseProperties) {
		// Resolves each property from the supplied list or, failing that, from the configurator;
		// peripheralGatewayID is read from the supplied list only.
		ChannelProperties channelProperties = new ChannelProperties(initialiseProperties,getChannelID());

		IChannelProviderConfigurator configurator = ConfiguratorStore.getConfigConfigurator();

		String hostA_IP = channelProperties.getPropertyValueToUse("hostA_IP", configurator);
		String aPort = channelProperties.getPropertyValueToUse("aPort", configurator);
		String hostB_IP = channelProperties.getPropertyValueToUse("hostB_IP", configurator);
		String bPort = channelProperties.getPropertyValueToUse("bPort", configurator);
		setPrefixCallData(channelProperties);
		peripheralGatewayID = channelProperties.getValueFromNameValuePairList("peripheralGatewayID");
		
		// After concreteCleanUpHook the session is null, so the provider is rebuilt before
		// connecting.
		if (ctiSession == null) {
			setUp();
		}
		
		// Must run before the connected check, because it sets hostA_Port and hostB_Port, which
		// that check compares with the session's current port.
		if (!checkPorts(aPort, bPort)) {
			return;
		}

		// Returns true in every already-connected case, having already sent the success or failure
		// report.
		if (checkIfSessionAlreadyConnected(hostA_IP, hostB_IP)) {
			return;
		}

		addInfoLogMessage("Connecting to CTIOS Server...");
		// A failed Connect has already sent report 1, which sets the client unconnected and posts
		// a connect failure.
		if (!openConnection(createSessionConnectionArgument(hostA_IP, hostB_IP))) {
			return;
		}
		
		// Connect returning a positive value only starts the connection; sessionConnected changes
		// later through setSessionConnected.
		addInfoLogMessage("Connecting...");
	}
	
	/**
	 * Only the value "false" in any letter case turns prefixing off; a missing value or anything
	 * else, such as "no", leaves it on.
	 */
	protected boolean setPrefixCallData(ChannelProperties channelProperties) {
		String prefixCallDataValue=channelProperties.getValueFromNameValuePairList("prefixCallData");
		if (prefixCallDataValue!=null && prefixCallDataValue.equalsIgnoreCase("false"))
			this.prefixCallData=false;
		else
			this.prefixCallData=true;
		return prefixCallData;
	}

	/**
	 * Any return below 1 counts as failure; known codes get a specific reason and all others get
	 * the unhandled-error text, then report 1 is sent.
	 */
	private boolean openConnection(Arguments argSessionConn) {
		int retVal = ctiSession.Connect(argSessionConn);
		if (retVal < 1) {
			addErrorLogMessage("Session->Connect to CTIOS Server Failed");
			String reason;
			switch (retVal) {
				case -116:
					reason = "Failed before event sent:  value must be provided for at least one of CTIOS_CTIOSA or " + "CTIOS_CTIOSB";
					break;
				case -114:
					reason = "Failed before event sent:  in failover from previous connection attempt.  Wait for previous "
							+ "attempt to successfully conclude or Disconnect";
					break;
				case -105:
					reason = "Failed before event sent:  unexpected error";
					break;
				case -103:
					reason = "Failed before event sent:  null argument passed to Connect";
					break;
				case -351:
					reason = "Failed before event sent:  session not disconnected";
					break;
				default:
					reason = "Failed before event sent:  unhandled error";
					break;
			}
			sendAcknowledgement(1, reason);
			return false;
		}
		return true;
	}

	/**
	 * Both host entries are set even when the secondary host is null; ports come from checkPorts
	 * and must be parsed first.
	 */
	private Arguments createSessionConnectionArgument(String hostA_IP, String hostB_IP) {
		addTraceLogMessage("Connection arguments supplied : ");
		Arguments argSessionConn = new Arguments();
		argSessionConn.SetValue(529, hostA_IP);
		addTraceLogMessage("CTIOS_CTIOSA = " + hostA_IP);
		argSessionConn.SetValue(531, hostA_Port);
		addTraceLogMessage("CTIOS_PORTA = " + hostA_Port);
		argSessionConn.SetValue(530, hostB_IP);
		addTraceLogMessage("CTIOS_CTIOSB = " + hostB_IP);
		argSessionConn.SetValue(532, hostB_Port);
		addTraceLogMessage("CTIOS_PORTB = " + hostB_Port);
		argSessionConn.SetValue(533, heartBeat);
		addTraceLogMessage("CTIOS_HEARTBEAT = " + heartBeat);
		return argSessionConn;
	}

	/**
	 * Reports success (report 0) if the session is already on either the primary or the secondary
	 * host and port; if a further session value is present the reply says a connection attempt is
	 * under way; otherwise it names the host it is connected to.
	 */
	private boolean checkIfSessionAlreadyConnected(String hostA_IP, String hostB_IP) {
		// have we already started a connection?
		if (isSessionConnected()) {
			addErrorLogMessage("Already Connected");
			if (ctiSession.GetValueString(516).equals(hostA_IP) &&
					ctiSession.GetValueIntObj(517).intValue() == hostA_Port) {
				sendAcknowledgement(0, null);
				return true;
			}
			else if (ctiSession.GetValueString(516).equals(hostB_IP) &&
								ctiSession.GetValueIntObj(517).intValue() == hostB_Port) {
				sendAcknowledgement(0, null);
				return true;
			}
			else if (ctiSession.GetValueString(548) != null) {
				sendAcknowledgement(1, "Failed before event sent:  already trying to connect...");
				return true;
			}
			else {
			 sendAcknowledgement(1, "Failed before event sent:  session already connected to " +
			 ctiSession.GetValueString(516) + ": " +
			 ctiSession.GetValueIntObj(517));
			return true;
			}
		}
		return false;
	}

	/**
	 * Both ports reset to -1 first, so a failure on the first parse leaves the second at -1 too;
	 * for example aPort "x" gives failure, and a port given as "-1" is treated the same as
	 * unparsable. A null string also fails, since Integer.parseInt throws NumberFormatException
	 * for it.
	 */
	private boolean checkPorts(String aPort, String bPort) {
		hostA_Port = -1;
		hostB_Port = -1;
		try {
			hostA_Port = Integer.parseInt(aPort);
			hostB_Port = Integer.parseInt(bPort);
		}
		catch (NumberFormatException nfe) {
			addErrorLogMessage("Port parameter not an int");
		}
		if (hostA_Port == -1 || hostB_Port == -1) {
			sendAcknowledgement(1, "Failed before event sent:  supplied port parameter not " + "an int");
			return false;
		}
		return true;
	}

	/**
	 * Handle a request to shutdown by disconnecting from the Cisco CTI Server
	 */
	@Override
	public void shutdown() {
		// Clears the agent before disconnecting; sessionConnected is not changed here.
		addInfoLogMessage("Disconnecting from CTIOS Server...");
		ctiAgent = null;
		ctiSession.Disconnect(new Arguments());
	}

	@Override
	public void register(LoginParameters loginParams) {
		// Uses the telephony credentials unless none were supplied, in which case the general
		// login username and password are used and the peripheral is looked up for that username.
		String agentUsername = loginParams.getTelephonyUsername();
		String agentPassword = loginParams.getTelephonyPassword();

		String place = getPlaceToLogInto(loginParams);

		if (!loginParams.telephonyUsernameSupplied() &&
				(agentUsername == null || agentUsername.length() == 0)) {
			agentUsername = loginParams.getUsername();
			agentPassword = loginParams.getPassword();
			peripheralGatewayID = getPeripheralID(agentUsername);
		}

		// A missing peripheral ID ends the login with report 5, which posts a login failure.
		if (peripheralGatewayID == null || peripheralGatewayID.length() == 0) {
			String errorMessage = "No peripheralID supplied for agent : " + agentUsername;
			addErrorLogMessage(errorMessage);
			sendAcknowledgement(5, errorMessage);
			return;
		}

		addDebugLogMessage("Using extensionagentFSM " + place + " for agent " + agentUsername);

		// Returns true when login must stop: the session is not connected or a login is already
		// running; the report has then been sent.
		if (checkIfAlreadyConnected()) {
			return;
		}

		// Set before the agent checks so a second register in the meantime is refused;
		// checkCtiAgent clears it again on a credential mismatch.
		setLoginInProgress(true);
		
		// An existing agent with the same ID and instrument passes this check and is replaced by a
		// new Agent below.
		if (checkCtiAgent(agentUsername, place)) {
			return;
		}
		createCtiAgent();
		addInfoLogMessage("Requesting Login");
		if (ctiAgent != null) {
			setAgentProperties(agentUsername, agentPassword, place);
			if (!setAgentOnSession()) {
				return;
			}
		}
		else {
			// Reached only if createCtiAgent leaves ctiAgent null, for example in an overriding
			// subclass.
			sendLoginFailureEvent();
		}
	}

	/**
	 * Clears loginInProgress and reports login failure with report 5.
	 */
	private void sendLoginFailureEvent() {
		addErrorLogMessage("Failed to create agent object");
		setLoginInProgress(false);
		sendAcknowledgement(5, "Failed before event sent:  couldn't create " + "Agent object");
	}

	/**
	 * Attaches the agent to the session; a return below 1 reports login failure with report 5 and
	 * returns false.
	 */
	private boolean setAgentOnSession() {
		String agentID = ctiAgent.GetValueString(367);
		addTraceLogMessage("Requesting SetAgent on Session for Agent : " + agentID);
		int retVal = ctiSession.SetAgent(ctiAgent);
		if (retVal < 1) {
			addErrorLogMessage("Session->SetAgent Failed");
			String reason = "Failed before event sent:  setAgent failed";
			sendAcknowledgement(5, reason);
			return false;
		}
		return true;
	}

	/**
	 * Stores the credentials through the synchronized setters, then copies them onto the Agent;
	 * the password is set but never traced.
	 */
	private void setAgentProperties(String userName, String password, String extension) {
		setAgentID(userName);
		setAgentPassword(password);
		setAgentInstrument(extension);

		addTraceLogMessage("Setting properties on newly created Agent object :");
		ctiAgent.SetValue(367, agentID);
		addTraceLogMessage("CTIOS_AGENTID = " + agentID);
		ctiAgent.SetValue(418, agentPassword);
		ctiAgent.SetValue(370, agentInstrument);
		addTraceLogMessage("CTIOS_AGENTINSTRUMENT = " + agentInstrument);
		ctiAgent.SetValue(3, peripheralGatewayID);
		addTraceLogMessage("CTIOS_PERIPHERALID = " + peripheralGatewayID);
		ctiAgent.SetValue(578, 1);
		addTraceLogMessage("CTIOS_AUTOLOGIN = 1");

	}

	/**
	 * Returns true, and reports failure, only when an agent already exists with a different ID or
	 * instrument; for example agent "100" on "2001" asked to log in as "100" on "2002" fails with
	 * the text naming instrument "2001".
	 */
	private boolean checkCtiAgent(String userName, String extension) {
		if (ctiAgent != null) {
			// if trying to log in with different credentials then give up
			if (!ctiAgent.GetValueString(367).equals(userName) ||
					!ctiAgent.GetValueString(370).equals(extension)) {
				StringBuilder failureReason = new StringBuilder("Failed before event sent: Failed login before event " +
						"sent: This session already has user logged in ");
				if (!ctiAgent.GetValueString(367).equals(userName)) {
					failureReason.append("as Agent ");
					failureReason.append(ctiAgent.GetValueString(367));
				}
				if (!ctiAgent.GetValueString(370).equals(extension)) {
					failureReason.append(" on instrument ");
					failureReason.append(ctiAgent.GetValueString(370));
				}
				sendAcknowledgement(5, failureReason.toString());
				setLoginInProgress(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks in order: session connected, then no login running; only the first failing check is
	 * reported.
	 */
	private boolean checkIfAlreadyConnected() {
		boolean retValue = true;
		// CTIOSSession must be connected
		if (!isSessionConnected()) {
			addErrorLogMessage("Must be connected first");
			sendAcknowledgement(5, "Failed before event sent: Session not connected");
		}

		// CiscoCP must not be currently trying to login
		else if (isLoginInProgress()) {
			addErrorLogMessage("Login already in progress");
			sendAcknowledgement(5, "Failed before event sent: Login already in progress");
		}
		else {
			retValue = false;
		}
		return retValue;
	}

	/**
	 * Logs the current agent out. The agent must not be in the ready state.
	 * 
	 */
	@Override
	public void unregister(int reasonCode) {

		// check required conditions
		if (checkForFailureCondition(11)) {
			return;
		}
		else if (ctiAgent.GetAgentState() == 3) {
			addErrorLogMessage("Agent must be in Not Ready / Unavailable mode to logout");
			sendAcknowledgement(11, "Failed before event sent: Set agent to "
					+ "Not Ready / Unavailable");
			return;
		}

		// build arguments
		int eventReasonCode;
		if (reasonCode == -1) {
			// no reason supplied, so use the default logout reason code 1
			eventReasonCode = 1;
		}
		else {
			eventReasonCode = reasonCode;
		}
		addInfoLogMessage("Requesting Logout for Agent : " + ctiAgent.GetValueString(367));
		addTraceLogMessage("Logout parameters supplied : ");
		Arguments logoutArgs = new Arguments();
		addTraceLogMessage("CTIOS_EVENTREASONCODE = " + eventReasonCode);
		logoutArgs.SetValue(57, eventReasonCode);

		// send request
		logoutInProgress = true;
		firstPostLogoutCallSinceRequest = true;
		ctiAgent.Logout(logoutArgs);
	}

	/**
	 * Checks in order: session connected, an agent exists, and the agent state is not 9 or 1; on
	 * the first failure it sends the given report code and returns true, so callers return at
	 * once.
	 */
	protected boolean checkForFailureCondition(int reasonCode) {
		String reason = "";

		// CTIOSSession must be connected
		if (!isSessionConnected()) {
			addErrorLogMessage("Must be connected first");
			reason = reason + "Failed before event sent: Session not connected";
		}

		// must have a current Agent object
		else if (ctiAgent == null) {
			addErrorLogMessage("No current Agent");
			reason = reason + "Failed before event sent: No current Agent";
		}
		else {
			int currentState = ctiAgent.GetAgentState();

			// must be logged in
			if (currentState == 9 || currentState == 1) {
				addErrorLogMessage("Must login first");
				reason = reason + "Failed before event sent: Not logged in";
			}
		}

		if (!reason.equals("")) {
			sendAcknowledgement(reasonCode, reason);
			return true;
		}
		return false;
	}

	/**
	 * Needs a logged-in agent who is not on an unheld call (state 4) and not in state 3 or 6.
	 */
	@Override
	public void connect(InteractionInterface interaction) {
		// check required conditions
		if (checkForFailureCondition(25)) {
			return;
		}
		String agentID = ctiAgent.GetValueString(367);
		int currentState = ctiAgent.GetAgentState();
		if (currentState == 4) {
			addErrorLogMessage("Agent " + agentID + " already on call");
			sendAcknowledgement(25, "Failed before event sent: Already on (unheld) call");
			return;
		}
		else if (currentState == 3 || currentState == 6) {
			addErrorLogMessage("Must be in not ready state to make a call");
			sendAcknowledgement(25, "Failed before event sent: Must be in not ready state to make a call");
			return;
		}

		// The connection URL holds the number to dial; null or empty is refused with report 25.
		String dn = interaction.getConnectionURL();
		String cv = "";
		if (dn == null || dn.compareTo("") == 0) {
			addErrorLogMessage("Must provide phone number to dial");
			sendAcknowledgement(25, "Failed before event sent: No DNIS information");
			return;
		}

		// Check that the user isn't trying to dial themselves
		if (attemptingToDialSelf(25, dn)) {
			return;
		}

		// build arguments
		addInfoLogMessage("Requesting MakeCall for Agent : " + ctiAgent.GetValueString(367));
		addTraceLogMessage("MakeCall parameters supplied : ");
		Arguments reqArgs = new Arguments();
		reqArgs.SetValue(374, dn);
		addTraceLogMessage("CTIOS_DIALEDNUMBER = " + dn);
		if (cv.compareTo("") != 0) {
			reqArgs.SetValue(376, cv);
			addTraceLogMessage("CTIOS_CALLVARIABLE1 = " + cv);
		}
		// send request
		creatingInteraction = true;
		setCurrentInteraction(interaction);
		ctiAgent.MakeCall(reqArgs);
		clientState = CLIENT_CALLING;
	}

	/**
	 * Compares the number with a value of the session's current agent by exact string equality, so
	 * no formatting differences are ignored; on a match it sends the given report code and returns
	 * true.
	 */
	private boolean attemptingToDialSelf(int errorToThrow, String dn) {
		Agent currentAgent = ctiSession.GetCurrentAgent();
		if (currentAgent.GetValueString(366).equals(dn)) {
			addErrorLogMessage("Cannot dial yourself");
			sendAcknowledgement(errorToThrow, "Failed before event sent: Cannot dial self");
			return true;
		}
		return false;
	}

	/**
	 * Same pattern as release, hold and retrieve: state check with its own report code, call
	 * lookup that reports unknown calls, then the request on the Call.
	 */
	@Override
	public void accept(InteractionInterface interaction) {

		// check required conditions
		if (checkForFailureCondition(30)) {
			return;
		}

		// check there's a call there to be accepted
		Call call = getCallFromInteraction(interaction, 30);
		if (call == null) {
			return;
		}

		// send request
		addInfoLogMessage("Requesting Call Answer for: " + call.GetValueString(468));
		call.Answer(new Arguments());
	}

	@Override
	public void release(InteractionInterface interaction) {
		// check required conditions
		if (checkForFailureCondition(26)) {
			return;
		}

		// check there's a call there to be released
		Call call = getCallFromInteraction(interaction, 26);
		if (call == null) {
			return;
		}

		// send request
		addInfoLogMessage("Requesting Call Release for: " + call.GetValueString(468));
		call.ClearConnection(new Arguments());
	}

	@Override
	public void hold(InteractionInterface interaction) {
		// check required conditions
		if (checkForFailureCondition(34)) {
			return;
		}

		// check there's a call there to be held
		Call call = getCallFromInteraction(interaction, 34);
		if (call == null) {
			return;
		}

		// send request
		addInfoLogMessage("Requesting Call Hold for: " + call.GetValueString(468));
		call.Hold(new Arguments());
	}

	@Override
	public void retrieve(InteractionInterface interaction) {
		// check required conditions
		if (checkForFailureCondition(33)) {
			return;
		}

		// check there's a call there to be retrieved
		Call call = getCallFromInteraction(interaction, 33);
		if (call == null) {
			return;
		}

		// send request
		addInfoLogMessage("Requesting Call Retrieve for: " + call.GetValueString(468));
		call.Retrieve(new Arguments());
	}

	/**
	 * Action type 1 means transfer (failure report 20) and 2 means conference (failure report 24);
	 * any other value returns without a report. The current interaction is replaced even when a
	 * later check fails.
	 */
	private void makeConsultCall(int actionType, InteractionInterface interaction) {
		setCurrentInteraction(interaction);
		String actionTypeStr;
		int failType;
		switch (actionType) {
			case 1:
				actionTypeStr = "Transfer";
				failType = 20;
				break;
			case 2:
				actionTypeStr = "Conference";
				failType = 24;
				break;
			default:
				return;
		}
		if (checkForFailureCondition(failType)) {
			return;
		}

		// check there's a call there to be consulted off
		Call call = getCallFromInteraction(interaction, failType);
		if (call == null) {
			return;
		}

		// grab some phone number to use
		String contactNumber = "";
		switch (actionType) {
			case 1:
				contactNumber = getTransferDestinationFromInteraction(interaction);
				break;
			case 2:
				contactNumber = getConferenceDestinationFromInteraction(interaction);
				break;
			default:
				return;
		}

		if (contactNumber == null || contactNumber.length() == 0) {
			addErrorLogMessage("Must fill in phone number field for " + actionTypeStr);
			sendAcknowledgement(failType, "Failed before event sent: No DNIS information");
			return;
		}

		// Check that the user isn't trying to dial themselves
		if (attemptingToDialSelf(failType, contactNumber)) {
			return;
		}

		// build arguments
		addInfoLogMessage("Requesting Consult Call - " + actionTypeStr + " - for : " + call.GetValueString(468));
		addTraceLogMessage("MakeConsultCall parameters supplied : ");
		Arguments argConsult = new Arguments();
		argConsult.SetValue(374, contactNumber);
		addTraceLogMessage("CTIOS_DIALEDNUMBER = " + contactNumber);
		// The consult type sent to the server is the same 1 or 2 given as actionType.
		argConsult.SetValue(69, actionType);
		addTraceLogMessage("CTIOS_CONSULTTYPE = " + actionType);

		// send request
		call.MakeConsultCall(argConsult);
	}

	/**
	 * Unlike makeConsultCall, no check is made against dialling the agent's own number.
	 */
	@Override
	public void singleStepTransfer(InteractionInterface interaction) {
		setCurrentInteraction(interaction);

		// check required conditions
		if (checkForFailureCondition(20)) {
			return;
		}

		// check there's a call there to be single stepped
		Call call = getCallFromInteraction(interaction, 20);
		if (call == null) {
			return;
		}

		// grab some phone number to use
		String contactNumber = getTransferDestinationFromInteraction(interaction);
		if (contactNumber == null || contactNumber.length() == 0) {
			addErrorLogMessage("Must fill in phone number field for transfer");
			sendAcknowledgement(20, "Failed before event sent: No DNIS information");
			return;
		}

		// build arguments
		addInfoLogMessage("Requesting Single Step Transfer for : " + call.GetValueString(468));
		addTraceLogMessage("SingleStepTransfer parameters supplied : ");
		Arguments rArgTransfer = new Arguments();
		rArgTransfer.SetValue(374, contactNumber);
		addTraceLogMessage("CTIOS_DIALEDNUMBER = " + contactNumber);

		// send request
		setTransferInProgress(true);
		call.SingleStepTransfer(rArgTransfer);
	}

	@Override
	public void consultTransferStart(InteractionInterface interaction) {
		makeConsultCall(1, interaction);
	}

	@Override
	public void consultTransferExecute(InteractionInterface interaction) {
		setCurrentInteraction(interaction);

		// check required conditions
		if (checkForFailureCondition(20)) {
			return;
		}

		// check there's a call there to be transferred
		Call call = getCallFromInteraction(interaction, 20);
		if (call == null) {
			return;
		}

		// Check call state is ok
		Integer callState = call.GetValueIntObj("CallStatus");
		if (callState == ACTIVE_PARTICIPANT_CALL_STATE) {
			// cannot transfer - consultation call is active
			addDebugLogMessage(MUST_ALTERNATE_BEFORE_TRANSFER);
			this.controller.postInteractionTransferFailureEvent(getChannelID(), MUST_ALTERNATE_BEFORE_TRANSFER);
			return;
		}

		// send request
		addInfoLogMessage("Requesting Transfer Complete for : " + call.GetValueString(468));
		setTransferInProgress(true);
		call.Transfer(new Arguments());
	}

	@Override
	public void singleStepConference(InteractionInterface interaction) {
		setCurrentInteraction(interaction);

		// check required conditions
		if (checkForFailureCondition(24)) {
			return;
		}

		// check there's a call there to be single stepped
		Call call = getCallFromInteraction(interaction, 24);
		if (call == null) {
			return;
		}

		// grab some phone number to use
		String contactNumber = getConferenceDestinationFromInteraction(interaction);
		if (contactNumber == null || contactNumber.length() == 0) {
			addErrorLogMessage("Must fill in phone number field for conference");
			sendAcknowledgement(24, "Failed before event sent: No DNIS information");
			return;
		}

		// send request
		addInfoLogMessage("Requesting Single Step Conference Complete for: " + call.GetValueString(468));
		addTraceLogMessage("SingleStepConference parameters supplied : ");
		Arguments argsConference = new Arguments();
		argsConference.SetValue(374, contactNumber);
		addTraceLogMessage("CTIOS_DIALEDNUMBER = " + contactNumber);

		// send request
		setConferenceInProgress(true);
		call.SingleStepConference(argsConference);
	}

	/**
	 * Assumes the interaction's connection data is TelephonyData; other types fail with
	 * ClassCastException.
	 */
	String getConnectionDataCallID(InteractionInterface interaction) {
		return ((TelephonyData)interaction.getConnectionData()).getTelephonySystemCallID();
	}
	
	/**
	 * Finds the consult leg either as the given call itself or as the call associated with it;
	 * with neither, report 26 is sent.
	 */
	@Override
	public void releaseConsult(InteractionInterface interaction) {
		// check required conditions
		if (checkForFailureCondition(26)) {
			return;
		}

		String callID = getConnectionDataCallID(interaction);
		
		String consultCallID;
		if (isConsultationCall(callID)) {
			consultCallID = callID;
		}
		else {
			if (hasConsultationCall(callID)) {
				consultCallID = getAssociatedCallID(callID);
				
				if (consultCallID == null || consultCallID.equals("")) {
					addErrorLogMessage("No consultation call retrieved from " + callID + " to release");
					sendAcknowledgement(26, "Failed before event sent: No consult call to release");
					return;
				}
			} else {
				sendAcknowledgement(26, "Failed before event sent: No consult call to release");
				return;
			}
		}
		
		Call call = (Call)ctiSession.GetObjectFromObjectID(consultCallID);
		if (call == null) {
			sendAcknowledgement(26, "Action attempted on a call unknown to Cisco: " + consultCallID);
			return;
		}
		
		addInfoLogMessage("Requesting Call Release for consult call: " + call.GetValueString(468));
		call.ClearConnection(new Arguments());
	}

	private String getTransferDestinationFromInteraction(InteractionInterface interaction) {
		return interaction.getTransferURL();
	}

	private String getConferenceDestinationFromInteraction(InteractionInterface interaction) {
		return interaction.getConferenceURL();
	}

	@Override
	public void consultConferenceStart(InteractionInterface interaction) {
		makeConsultCall(2, interaction);
	}

	@Override
	public void consultConferenceExecute(InteractionInterface interaction) {
		setCurrentInteraction(interaction);

		// check required conditions
		if (checkForFailureCondition(24)) {
			return;
		}

		// check there's a call there to be conferenced
		Call call = getCallFromInteraction(interaction, 24);
		if (call == null) {
			return;
		}

		// Check call state is ok
		Integer callState = call.GetValueIntObj("CallStatus");
		if (callState == ACTIVE_PARTICIPANT_CALL_STATE) {
			// cannot conference - consultation call is active
			String sError = MUST_ALTERNATE_BEFORE_CONFERENCE;
			addDebugLogMessage(sError);
			this.controller.postInteractionConferenceFailureEvent(getChannelID(), sError);
			return;
		}

		// send request
		addInfoLogMessage("Requesting Call Conference Complete for: " + call.GetValueString(468));
		setConferenceInProgress(true);
		call.Conference(new Arguments());
	}

	/**
	 * Reporting version: a missing TelephonyData or a call ID the session does not know sends the
	 * given report code and returns null.
	 */
	protected Call getCallFromInteraction(InteractionInterface interaction, int eventToPostOnFailure) {
		TelephonyData td = getTelephonyDataFromInteraction(interaction);
		if (td == null) {
			addErrorLogMessage("Error in ConnectionData sent to CiscoCP");
			sendAcknowledgement(eventToPostOnFailure, "Failed before event sent: Wrong ConnectionData type");
			return null;
		}
		String thisCallID = td.getTelephonySystemCallID();
		Call call = (Call) ctiSession.GetObjectFromObjectID(thisCallID);
		if(call==null) {
			String errorMsg = "Action attempted on a call unknown to Cisco: " + thisCallID;
			addErrorLogMessage(errorMsg);
			sendAcknowledgement(eventToPostOnFailure, errorMsg);
			return null;
		}
		return call;
	}

	/**
	 * Silent version: returns null without any report when data or call is missing.
	 */
	protected Call getCallFromInteraction(InteractionInterface interaction) {
		TelephonyData td = getTelephonyDataFromInteraction(interaction);
		if (td == null) {
			return null;
		}
		String thisCallID = td.getTelephonySystemCallID();
		return (Call) ctiSession.GetObjectFromObjectID(thisCallID);
	}

	/**
	 * Same checks as checkForFailureCondition, but only logs and returns false instead of sending
	 * a report.
	 */
	boolean checkAgentState() {

		// CTIOSSession must be connected
		if (!isSessionConnected()) {
			addErrorLogMessage("Must be connected first");
			return false;
		}

		// must have a current Agent object
		else if (ctiAgent == null) {
			addErrorLogMessage("No current Agent");
			return false;
		}
		else {
			int currentState = ctiAgent.GetAgentState();

			// must be logged in
			if (currentState == 9 || currentState == 1) {
				addErrorLogMessage("Must login first");
				return false;
			}
		}
		return true;
	}

	/**
	 * These accessors share synchObj, so reads and writes of these fields from event threads and
	 * request threads see each other's updates.
	 */
	boolean isSessionConnected() {
		synchronized (synchObj) {
			return sessionConnected;
		}
	}

	@Override
	public void setSessionConnected(boolean b) {
		synchronized (synchObj) {
			sessionConnected = b;
		}
	}

	@Override
	public boolean isLoginInProgress() {
		synchronized (synchObj) {
			return loginInProgress;
		}
	}

	@Override
	public void setLoginInProgress(boolean bVal) {
		synchronized (synchObj) {
			this.loginInProgress = bVal;
		}
	}

	@Override
	public Agent getAgent() {
		synchronized (synchObj) {
			return ctiAgent;
		}
	}

	@Override
	public String getAgentID() {
		synchronized (synchObj) {
			return agentID;
		}
	}
	
	@Override
	public String getPeripheralID() {
		synchronized (synchObj) {
			return peripheralGatewayID;
		}
	}
	
	void setAgentID(String aID) {
		synchronized (synchObj) {
			agentID = aID;
		}
	}

	@Override
	public String getAgentPassword() {
		synchronized (synchObj) {
			return agentPassword;
		}
	}

	@Override
	public void setAgentPassword(String agentPassword) {
		synchronized (synchObj) {
			this.agentPassword = agentPassword;
		}
	}

	@Override
	public String getAgentInstrument() {
		synchronized (synchObj) {
			return agentInstrument;
		}
	}

	@Override
	public void setAgentInstrument(String agentInstrument) {
		synchronized (synchObj) {
			this.agentInstrument = agentInstrument;
		}
	}

	@Override
	public String getAgentExtension() {
		synchronized (synchObj) {
			return agentExtension;
		}
	}

	@Override
	public void setAgentExtension(String agentExtension) {
		synchronized (synchObj) {
			this.agentExtension = agentExtension;
		}
	}

	@Override
	public void logEvent(String msg, Arguments args) {
		addTraceLogMessage(msg);
		logArguments(args);
	}

	/**
	 * Puts each space-separated piece of the arguments' text on its own line; for example "A=1
	 * B=2" is logged as a tab, "A=1", a line break, "B=2" and a line break.
	 */
	public void logArguments(Arguments args) {
		StringBuilder buffer = new StringBuilder("\t");
		String[] bits = args.toString().split(" ");
		for (String bit : bits) {
			buffer.append(bit);
			buffer.append("\r\n");
		}
		addTraceLogMessage(buffer.toString());
	}

	@Override
	public void callFinished(String callId) {
		finished(callId);
	}

	/**
	 * Resolves or creates the interaction for the call, records its unique contact ID, links
	 * consultation calls, stamps the call ID, notes preview reservation calls, then dispatches on
	 * the event type to the base class handlers.
	 */
	@Override
	public void sendInteractionEvent(int type, String cli, String dnis, String callID, Boolean isOutboundCall, String uniqueContactID, 
			boolean isConsultationCall, boolean isOutboundDiallerCall) {
		TelephonyInteraction interaction = getInteractionWithOptionalUpdate(cli, dnis, isOutboundCall, null, uniqueContactID,
			callID);
		
		if (interaction != null) {
			interaction.putAdditionalValue(UNIQUE_CONTACT_ID, uniqueContactID);
			if (isConsultationCall) {
				associateConsultationCallIfPossible(callID, interaction);
			}
		}
		// The interaction may be null here, so the call ID is only stored when telephony data
		// exists.
		TelephonyData td = getTelephonyDataFromInteraction(interaction);
		Call call = (Call) ctiSession.GetObjectFromObjectID(callID);
		if(td!=null){
			td.setTelephonySystemCallID(callID);
		}
		
		// A preview reservation call's ID is kept so a later preview dialler customer call can
		// replace it.
		if (isPreviewReservationCall(call)) {
			currentPreviewReservationCallID = call.GetValueString(468);
		}
		
		if (isConsultCall(call)) {
			interaction.setAsConsultCall(true);
		}
		
		setCurrentInteraction(interaction);
		switch (type) {
			// For this type, outbound calls go to dialling, preview dialler calls replace the
			// pending reservation call, and all others ring.
			case 6: {
				if (isOutboundCall)	{
					dialling(callID, interaction);
				} else if (isPreviewDiallerCall(call)) {
					replaceReservationWithCustomerCall(callID, interaction);
				} else {
					ringing(callID, interaction);
				}
				break;
			}
			case 12: {
				clientState = CLIENT_RINGING;
				ringing(callID, interaction);
				break;
			}
			case 13: {
				clientState = CLIENT_TALKING;
				callInProgress(callID, interaction);
				break;
			}
			case 39: {
				lineOpened(callID, interaction);
				break;
			}
			case 40: {
				clientState = CLIENT_TALKING;
				networkReached(callID, interaction);
				break;
			}
			case 41: {
				this.controller.postServerFailoverEvent(getChannelID(), interaction);
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Finishes and removes the reservation call before ringing the customer call, then posts the
	 * replacement event naming the old reservation call ID.
	 */
	private void replaceReservationWithCustomerCall(String callID, TelephonyInteraction interaction) {
		DiallerInteraction diallerInteraction = (DiallerInteraction) interaction;
		finished(currentPreviewReservationCallID);
		removeCallFromList(currentPreviewReservationCallID);
		addTraceLogMessage("Removing Preview Reservation call ID " + callID + " to replace it with customer call");
		ringing(callID, interaction);
		controller.postReplaceReservationCallEvent(getChannelID(), diallerInteraction, currentPreviewReservationCallID);
	}

	/**
	 * Links the new consultation call with the first other interaction whose call has no
	 * consultation link in either direction; at most one link is made.
	 */
	private void associateConsultationCallIfPossible(String consultationCallID, TelephonyInteraction consultationInteraction) {
		Collection<TelephonyInteraction> otherInteractions = getAllOtherInteractions(consultationInteraction);
		
		for (TelephonyInteraction interaction : otherInteractions) {
			String callID = ((TelephonyData)interaction.getConnectionData()).getTelephonySystemCallID();
			if (!hasConsultationCall(callID) && !isConsultationCall(callID)) {
				addTraceLogMessage("ASSOCIATING CONSULT CALL - " + consultationCallID + "WITH CALL ID " + callID);
				associateConsultationCall(callID, consultationCallID);
				break;
			}
		}
	}

	@Override
	public void sendAcknowledgement(int reportCode, String reason) {
		sendAcknowledgement(reportCode, reason, null);
	}
	
	/**
	 * When a call ID is given the interaction is looked up first, so call-related report codes act
	 * on it; without one, interaction and td stay null.
	 */
	@Override
	public void sendAcknowledgement(int reportCode, String reason, String callID) {
		TelephonyInteraction interaction = null;
		TelephonyData td = null;
		if (callID != null) {
			interaction = getInteractionWithOptionalUpdate(null, null, null, null, null, callID);
			td = getTelephonyDataFromInteraction(interaction);
		}
		switch (reportCode) {
			// Session connected: the client counts as logged out and the server as up.
			case 0: {
				clientState = CLIENT_LOGGEDOUT;
				serverIsUp();
				break;
			}
			case 1: {
				clientState = CLIENT_UNCONNECTED;
				postConnectFailureEvent("TELEPHONY",reason);
				break;
			}
			case 2: {
				clientState = CLIENT_UNCONNECTED;
				serverIsDown();
				break;
			}
			case 3: {
				postDisconnectFailureEvent("TELEPHONY", reason);
				break;
			}
			// Login success: takes the session's current agent if none is held, then reports the
			// agent's state; state 2 sends report 16 (not ready), state 3 sends report 17 (ready),
			// and any other state requests unavailable with reason 0.
			case 4: {
				clientState = CLIENT_LOGGEDIN; 
				if (ctiAgent == null) {
					ctiAgent = ctiSession.GetCurrentAgent();
				}
				if (ctiAgent == null) {
					setLoggedIn(false);
					sendAcknowledgement(5, "Unexpected login error");
					return;
				}
				else {
					setLoggedIn(true);
					this.loggedIn();
					
					int readyOrNot = ctiAgent.GetAgentState();
					this.getLog().asTrace("Post-login ctiAgent state is ["+readyOrNot+"]");
					if(readyOrNot==2 || readyOrNot==3) {
						// For example, state 2 sends report 16 with a null reason, which calls
						// notReady with reason code -1.
						this.sendAcknowledgement((readyOrNot==2)?16:17,null);
					} else {
						this.getLog().asWarning("Post-login state was neither Available or Unavailable.  Setting Unavailable explicitly");
						this.setUnavailable(0, -1, -1);
					}
				}
				break;
			}
			case 5: {
				clientState = CLIENT_UNCONNECTED;
				setLoggedIn(false);
				this.postLoginFailureEvent("TELEPHONY",reason);
				break;
			}
			case 6: {
				ringing(callID, interaction);
				break;
			}
			// Established: for outbound dialler calls the CLI and DNIS are copied from the call
			// onto the interaction's data.
			case 7: {
				clientState = CLIENT_TALKING;
				setCurrentInteraction(interaction);
				established(callID, interaction);
				Call establishedCall = getCallFromInteraction(interaction);
				if (isOutboundDiallerCall(establishedCall)) {
					String cli = establishedCall.GetValueString(393);
					String dnis = establishedCall.GetValueString(391);
					td.setCLI(cli);
					td.setDNIS(dnis);
				}
				break;
			}
			// Call ended: the call is removed from all lists first, and clientState drops to
			// logged in only when no calls remain; the remaining interaction becomes current
			// before the ended call is finished.
			case 8: {
				logCallEnding(callID);
				removeCallFromList(callID);
				Call call = getCallFromInteraction(interaction);
				if (callsOnDevice.isEmpty()) {
					clientState = CLIENT_LOGGEDIN;
				}
		        TelephonyInteraction remainingInteraction = getRemainingInteraction(interaction);
		        // A preview reservation call that ends while no preview dialler call is pending
		        // marks the dialler interaction as failed.
		        if (isPreviewReservationCall(call)) {
		        	checkIfOutboundCallFailed(interaction);
		        }
				setCurrentInteraction(remainingInteraction);	        		
				finished(callID);
				break;
			}
			case 9: {
				clientState = CLIENT_LOGGEDIN;
				rejected(callID,reason);
				break;
			}
			case 10: {
				clientState = CLIENT_LOGGEDOUT;
				setLoggedIn(false);
				this.loggedOut();
				break;
			}
			case 11: {
				clientState = CLIENT_LOGGEDIN;
				this.postLogoutFailureEvent("TELEPHONY",reason);
				break;
			}
			case 14: {
				clientState = CLIENT_HELD;
				held(callID, interaction);
				break;
			}
			case 15: {
				clientState = CLIENT_TALKING;
				retrieved(callID, interaction);
				break;
			}
			// The reason, when given, must be a decimal reason code; null becomes -1, and
			// non-numeric text throws NumberFormatException.
			case 16: {
				clientState = CLIENT_LOGGEDIN;
				int reasonCode = -1;
				if (reason != null) {
					reasonCode = Integer.parseInt(reason);
				}
				
				notReady(-1, -1, reasonCode);
				
				break;
			}
			case 17: {
				ready(-1,-1);
				break;
			}
			// A transfer completes on the second report for the same interaction: the first only
			// marks it pending.
			case 19: {
				clientState = CLIENT_LOGGEDIN;
				if (isTransferPending(interaction)) {
					transferred(callID);
				} else {
					setTransferPending(interaction);
				}
				break;
			}
			case 20: {
				clientState = CLIENT_TALKING;
				if(td!=null){
					td.transferAbandoned();
				}
				postInteractionTransferFailureEvent("TELEPHONY", reason);
				break;
			}
			case 23: {
				clientState = CLIENT_TALKING;
				if(td!=null){
					td.conferenceComplete();
				}
				addDebugLogMessage("Remaining call ID after conference completed: " + callID);
				conferenced(callID);
				break;
			}
			case 24: {
				clientState = CLIENT_TALKING;
				if(td!=null){
					td.conferenceAbandoned();
				}
				postInteractionConferenceFailureEvent("TELEPHONY", reason);
				break;
			}
			case 25: {
				postInteractionFailureEvent("TELEPHONY", reason, interaction);
				break;
			}
			case 26: {
				postInteractionReleaseFailureEvent("TELEPHONY", reason);
				break;
			}
			// After a successful alternate the interaction is rebuilt from the session's current
			// call and made current.
			case 27: {
				setAlternateInProgress(false);
				InteractionInterface alternatedInteraction = createInteractionWithCallType(null);
				setCurrentInteraction(alternatedInteraction);
				this.postInteractionAlternateSuccessEvent("TELEPHONY", alternatedInteraction);
				break;
			}
			case 28: {
				setAlternateInProgress(false);
				postInteractionAlternateFailureEvent("TELEPHONY", reason);
				break;
			}
			case 29: {
				postInteractionConsultFailureEvent("TELEPHONY", reason);
				break;
			}
			case 30: {
				postInteractionAcceptFailureEvent("TELEPHONY", reason);
				break;
			}
			case 31: {
				postSetAvailableFailureEvent("TELEPHONY", reason);
				break;
			}
			case 32: {
				postSetUnavailableFailureEvent("TELEPHONY", reason);
				break;
			}
			case 33: {
				postInteractionRetrieveFailureEvent("TELEPHONY", reason);
				break;
			}
			case 34: {
				postInteractionHoldFailureEvent("TELEPHONY", reason);
				break;
			}
			case 36: {
				postInteractionSetDataSuccessEvent("TELEPHONY", interaction);		
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Assumes the interaction is a DiallerInteraction; marks it failed only when no preview
	 * dialler call is pending.
	 */
	private void checkIfOutboundCallFailed(TelephonyInteraction interaction) {
		if (previewDiallerCalls.size() == 0) {
			DiallerInteraction diallerInteraction = (DiallerInteraction) interaction;
			diallerInteraction.setCallFailed(true);
		}
	}

	/**
	 * Only logs; the extra message appears when the ended call is the reservation call already
	 * replaced.
	 */
	private void logCallEnding(String callID) {
		if (callID.equals(currentPreviewReservationCallID)) {
			addTraceLogMessage("Received request to end reservation preview event from server. Call has already been replaced.");
		}
		addTraceLogMessage("Removing call ID " + callID + " due to handling a call end event");
	}

	private void setTransferPending(TelephonyInteraction interaction) {
		interaction.putAdditionalValue(IS_TRANSFER_PENDING, true);
	}
	
	/**
	 * A missing value counts as not pending; the stored value must be a Boolean.
	 */
	private boolean isTransferPending(TelephonyInteraction interaction) {
		Object value = interaction.getAdditionalValue(IS_TRANSFER_PENDING);
		if (value != null) {
			return ((Boolean) value).booleanValue();
		}
		return false;
	}

	/**
	 * Builds an interaction for the session's current call, using that call's own ID; returns null
	 * when there is no current call.
	 */
	InteractionInterface createInteractionWithCallType(Boolean isOutboundCall) {
		Call theCall = ctiSession.GetCurrentCall();
		return createInteraction(theCall, null, isOutboundCall);
	}

	/**
	 * Outbound dialler calls get a new DiallerInteraction without dialler data; other calls are
	 * built from the call and marked outbound.
	 */
	protected TelephonyInteraction createInteraction(String callID) {
		Call theCall = (Call) ctiSession.GetObjectFromObjectID(callID);
		if(isOutboundDiallerCall(callID)) {
			return createDiallerInteraction();
		}
		return createInteraction(theCall, callID, true);
	}

	private TelephonyInteraction createDiallerInteraction() {
		return new DiallerInteraction(new CiscoDiallerChannelProviderAdapter(this));
	}

	InteractionInterface createConsultedInteraction() {
		return createInteraction(ccOrigCallID);
	}

	InteractionInterface createConsultInteraction() {
		return createInteraction(ccConsultCallID);
	}

	/**
	 * Reads DNIS and CLI from the call, finds or creates the interaction for the call ID (the
	 * given one, or the call's own when null), and stores that ID on its data.
	 */
	private TelephonyInteraction createInteraction(Call theCall, String callID, Boolean isOutboundCall) {
		if (theCall == null) {
			addTraceLogMessage("No call to create interaction for");
			return null;
		}
		String dnis = theCall.GetValueString(373);
		String cli = theCall.GetValueString(371);
		String callIDToUse = callID == null ? theCall.GetValueString(468) : callID;

		TelephonyInteraction interaction = getInteractionWithOptionalUpdate(cli, dnis, isOutboundCall, null, null, callIDToUse);
		TelephonyData td = getTelephonyDataFromInteraction(interaction);
		td.setTelephonySystemCallID(theCall.GetValueString(468));
		td.setTelephonySystemCallID(callIDToUse);
		
		return interaction;
	}

	/**
	 * Walks the nested global settings down to the "IPCC/SoftACD" login profile and copies its two
	 * custom flags.
	 */
	@Override
	public void setGlobalSettings(Arguments args) {
		Arguments logInArgs = args.GetValueArray(640);
		Arguments connectionProfilesArgs = logInArgs.GetValueArray(641);
		Arguments IPCCLogInArgs = connectionProfilesArgs.GetValueArray("IPCC/SoftACD"); 
		Integer warnIntObj = IPCCLogInArgs.GetValueIntObj("custom_WarnIfAgentLoggedIn");
		Integer rejectIntObj = IPCCLogInArgs.GetValueIntObj("custom_RejectIfAgentLoggedIn");
		custom_WarnIfAgentLoggedIn = warnIntObj;
		custom_RejectIfAgentLoggedIn = rejectIntObj;
	}

	@Override
	public int getClientState() {
		return clientState;
	}

	// Cisco Only
	@Override
	public CtiOsSession getCtiosSession() {
		synchronized (synchObj) {
			return ctiSession;
		}
	}
	@Override
	public void setAgentNull() {
		ctiAgent = null;
	}

	/**
	 * These accessors lock on the instance, not on synchObj, so they do not block or wait for the
	 * synchObj group.
	 */
	@Override
	public synchronized boolean isDuplicateTestThisTime() {
		return duplicateTestThisTime;
	}

	@Override
	public synchronized void setDuplicateTestThisTime(boolean duplicateTestThisTime) {
		this.duplicateTestThisTime = duplicateTestThisTime;
	}

	@Override
	public void markWorkDone(InteractionInterface interaction) {
	}
	
	/**
	 * Writes the reason code into the call data only when the agent's wrap-up setting is on; with
	 * no matching call it logs and returns.
	 */
	public void markWorkDone(InteractionInterface interaction, String reasonCode) {
		Call call = getCallFromInteraction(interaction);
		if(call==null) {
			addInfoLogMessage("No call found to mark work done on");
			return;
		}
		Boolean wrapUpEnabled = ctiAgent.GetValueBoolObj(486);
		if(wrapUpEnabled) {
			Arguments callData = getCallArgs(call);
			callData.SetValue(409, reasonCode);
			call.SetCallData(callData);
			addTraceLogMessage("Setting wrap up data reason code - " + reasonCode + "on call"+call.GetValueString(468));
		}
	}

	@Override
	public synchronized int getCustom_WarnIfAgentLoggedIn() {
		return custom_WarnIfAgentLoggedIn;
	}

	@Override
	public synchronized void setCustom_WarnIfAgentLoggedIn(int custom_WarnIfAgentLoggedIn) {
		this.custom_WarnIfAgentLoggedIn = custom_WarnIfAgentLoggedIn;
	}

	@Override
	public synchronized int getCustom_RejectIfAgentLoggedIn() {
		return custom_RejectIfAgentLoggedIn;
	}

	@Override
	public synchronized void setCustom_RejectIfAgentLoggedIn(int custom_RejectIfAgentLoggedIn) {
		this.custom_RejectIfAgentLoggedIn = custom_RejectIfAgentLoggedIn;
	}

	@Override
	public synchronized boolean isFirstPostLogoutCallSinceRequest() {
		return firstPostLogoutCallSinceRequest;
	}

	@Override
	public synchronized void setFirstPostLogoutCallSinceRequest(boolean firstPostLogoutCallSinceRequest) {
		this.firstPostLogoutCallSinceRequest = firstPostLogoutCallSinceRequest;
	}

	/**
	 * logoutInProgress is read and written without locking.
	 */
	@Override
	public boolean isLogoutInProgress() {
		return logoutInProgress;
	}

	@Override
	public void setLogoutInProgress(boolean b) {
		logoutInProgress = b;
	}

	@Override
	public boolean isConsultCallInProgress() {
		synchronized (synchObj) {
			return consultCallInProgress;
		}
	}
	
	@Override
	public void setConsultCallInProgress(boolean consultCallInProgress) {
		synchronized (synchObj) {
			this.consultCallInProgress = consultCallInProgress;
		}
	}
	
	@Override
	public void setCcOrigCallID(String ccOrigCallID) {
		synchronized (synchObj) {
			this.ccOrigCallID = ccOrigCallID;
		}
	}

	@Override
	public String getCcConsultCallID() {
		synchronized (synchObj) {
			return ccConsultCallID;
		}
	}

	@Override
	public void setCcConsultCallID(String ccConsultCallID) {
		synchronized (synchObj) {
			this.ccConsultCallID = ccConsultCallID;
		}
	}

	@Override
	public synchronized boolean isTransferInProgress() {
		return transferInProgress;
	}

	@Override
	public synchronized void setTransferInProgress(boolean transferInProgress) {
		this.transferInProgress = transferInProgress;
	}

	@Override
	public ArrayList getCallsOnDevice() {
		return callsOnDevice;
	}

	@Override
	public HashSet getCallsOnDeviceSet() {
		return callsOnDeviceSet;
	}

	/**
	 * Removes the call from both device collections and from each dialler list holding it; each
	 * dialler removal takes out one occurrence only.
	 */
	@Override
	public void removeCallFromList(String callID) {
		callsOnDevice.remove(callID);
		callsOnDeviceSet.remove(callID);
		if (isOutboundDiallerCall(callID)) {
			removeOutboundDiallerCall(callID);
			addTraceLogMessage("Removing call ID " + callID + " from outbound dialler call list due to call ending");
		}
        if (isPreviewReservationCall(callID)) {
        	removePreviewReservationCall(callID);
        	addTraceLogMessage("Removing preview reservation call ID " + callID + " due to customer call arriving or preview call being rejected");
        }
        if (isPreviewDiallerCall(callID)) {
        	removePreviewDiallerCall(callID);
        	addTraceLogMessage("Removing preview dialler call ID " + callID);
        }
	}
	
	/**
	 * The set check keeps each ID once in the ordered list.
	 */
	@Override
	public void addCallToList(String sUID) {
		if (!callsOnDeviceSet.contains(sUID)) {
			callsOnDevice.add(sUID);
			callsOnDeviceSet.add(sUID);
		}
	}

	@Override
	public synchronized boolean isConferenceInProgress() {
		return conferenceInProgress;
	}

	@Override
	public synchronized void setConferenceInProgress(boolean conferenceInProgress) {
		this.conferenceInProgress = conferenceInProgress;
	}

	@Override
	public synchronized boolean isCreatingInteraction() {
		return creatingInteraction;
	}

	@Override
	public synchronized void setCreatingInteraction(boolean creatingInteraction) {
		this.creatingInteraction = creatingInteraction;
	}

	/**
	 * Needs a current interaction with telephony data.
	 */
	@Override
	public void setInteractionID(String uid) {
		TelephonyData td = getTelephonyDataFromInteraction(getCurrentInteraction());
		td.setTelephonySystemCallID(uid);
	}
	
	@Override
	public String getInteractionID() {
		TelephonyData td = getTelephonyDataFromInteraction(getCurrentInteraction());
		return td != null ? td.getTelephonySystemCallID() : null;
	}

	/**
	 * Available means agent state 3; with no agent the result is false.
	 */
	@Override
	public boolean isAvailable() {
		return ctiAgent == null ? false : ctiAgent.GetAgentState() == 3;
	}
	
	@Override
	public void execute(InteractionInterface interaction, String methodName, List methodParameters) {
		// No extended functionality
	}
	
	@Override
	public void execute(String methodName, List methodParameters) {
		// No extended functionality
	}

	/**
	 * The arguments are not used; the request always asks for agent state 3 once the state checks
	 * pass.
	 */
	@Override
	public void setAvailable(int reasonCode, int workMode, int additionalState) {
		// check required conditions
		if (checkForFailureCondition(31)) {
			return;
		}
		String agentID = ctiAgent.GetValueString(367);
		addInfoLogMessage("Requesting Agent Ready State = true for Agent : " + agentID);
		addTraceLogMessage("SetAgentState parameters supplied : ");
		Arguments reqArgs = new Arguments();
		reqArgs.SetValue(10, 3);
		addTraceLogMessage("CTIOS_AGENTSTATE = 3");
		ctiAgent.SetAgentState(reqArgs);
	}

	/**
	 * Asks for agent state 2 with the reason converted by getReasonCodeAsInt; the agent's current
	 * reason is logged for comparison.
	 */
	@Override
	public void setUnavailable(int reasonCode, int workMode, int additionalState) {
		// Check required conditions
		if (checkForFailureCondition(32)) {
			return;
		}
		String agentID = ctiAgent.GetValueString(367);
		addInfoLogMessage("Requesting Agent Ready State = false, current reason = " + ctiAgent.GetValue(57) + ", requested reason = " + reasonCode + " for Agent : " + agentID);
		addTraceLogMessage("SetAgentState parameters supplied : ");
		Arguments reqArgs = new Arguments();
		reqArgs.SetValue(10, 2);
		addTraceLogMessage("CTIOS_AGENTSTATE = 2");
		reqArgs.SetValue(57, getReasonCodeAsInt(reasonCode));
		addTraceLogMessage("CTIOS_EVENTREASONCODE = " + getReasonCodeAsInt(reasonCode));
		ctiAgent.SetAgentState(reqArgs);
	}

	@Override
	public void setUnavailable(String reason, int workMode, int additionalState) {
		// Not supported
	}

	public InteractionInterface getCurrentInteraction() {
		return currentInteraction;
	}
	
	public void setCurrentInteraction(InteractionInterface currentInteraction) {
		this.currentInteraction = currentInteraction;
	}
	
	/**
	 * With no interaction given, the current interaction is used; if there is none, report 28 is
	 * sent.
	 */
	@Override
	public void alternate(InteractionInterface interaction) {

		// check required conditions
		if (checkForFailureCondition(28)) {
			return;
		}
		else if (interaction == null) {
			// no interaction supplied, so fall back to the current one
			if (currentInteraction == null) {
				sendAcknowledgement(28, "Failed before event sent: No current interaction");
				return;
			}
			else {
				doAlternate(currentInteraction);
			}
		}
		else {
			doAlternate(interaction);
		}
	}

	/**
	 * Marks an alternate as running before the request; report 27 or 28 clears it.
	 */
	private void doAlternate(InteractionInterface interaction) {
		Call call = getCallFromInteraction(interaction, 28);
		if (call == null) {
			return;
		}
		addInfoLogMessage("Requesting Call Alternate for : " + call.GetValueString(468));
		setAlternateInProgress(true);
		call.Alternate(new Arguments());
	}

	@Override
	public boolean isAlternateInProgress() {
		return alternateInProgress;
	}

	@Override
	public void setAlternateInProgress(boolean alternateInProgress) {
		this.alternateInProgress = alternateInProgress;
	}

	/**
	 * Builds "name=value" strings from the extra call values, then the ECC data, then the standard
	 * call data; with a key, each source adds at most its first match.
	 */
	@Override
	public List getUserData(InteractionInterface interaction, String key) {
		Call call = getCallFromInteraction(interaction);
		if (call == null) {
			addInfoLogMessage("No call found to retrieve user data from");
			return null;
		}
		List userData = new ArrayList();
		Arguments eccData = call.GetValueArray(477);
		Arguments standardCallData = call.GetCallData();
		getExtraData(key, call, userData);
		
		// ECC names lose their first nvpPrefix-length characters, except on dialler and
		// reservation calls where names are kept whole; for example "user.Account" becomes
		// "Account" on an ordinary call.
		int index = nvpPrefix.length();
		
		if (isOutboundDiallerCall(call) ||
			isPersonalCallbackReservationCall(call) ||
			isPreviewReservationCall(call) ||
			isReservationCall(call)) {
			index = 0;
		}
		userData = parseDataFromArgs(key, userData, eccData, index);
		userData = parseDataFromArgs(key, userData, standardCallData, 0);
		return userData;
	}

	/**
	 * With no key all seven extra values are added; with a key only a known name adds one entry,
	 * and a missing value prints as "null".
	 */
	private void getExtraData(String key, Call call, List userData) {
		if (key == null) {
			for (int dataKey : EXTRA_DATA) {
				String value = call.GetValueString(dataKey);
				String item = EXTRA_DATA_NAMES_MAP.get(dataKey) + "=" + value;
				userData.add(item);
			}
		} else {
			if (EXTRA_NAMES_DATA_MAP.containsKey(key)) {
				String value = call.GetValueString(EXTRA_NAMES_DATA_MAP.get(key));
				String item = key + "=" + value;
				userData.add(item);
			}
		}
	}
	
	/**
	 * Elements are numbered from 1; every key except BAResponse loses its first index characters,
	 * and with a key the search stops at the first equal name.
	 */
	protected List parseDataFromArgs(String key, List userData, Arguments callData, int index) {
		if (callData != null) {
			int numVariables = callData.NumElements();
			for (int i = 1; i <= numVariables; i++) {
				String keyName = callData.GetElementKey(i);
				if (isPrefixedKeyName(keyName)) {
					keyName = keyName.substring(index);
				}
				String value = callData.GetElementString(i);
				String nameValue = keyName + "=" + value;
				if (key != null) {
					if (keyName.equals(key)) {
						userData.add(nameValue);
						return userData;
					}
				}
				else {
					userData.add(nameValue);
				}
			}
		}
		return userData;
	}

	/**
	 * BAResponse is the one name never prefixed or stripped.
	 */
	private boolean isPrefixedKeyName(String keyName) {
		return !"BAResponse".equals(keyName);
	}

	/**
	 * Returns an empty Arguments when the call has no ECC data, so callers can always write into
	 * it.
	 */
	private Arguments getECCArgs(Call call) {
		Arguments callData = call.GetValueArray(477);
		if (callData==null) {
			callData = new Arguments();
		}
		return callData;
	}
	
	protected Arguments getCallArgs(Call call) {
		Arguments callData = call.GetCallData();
		if (callData==null) {
			callData = new Arguments();
		}
		return callData;
	}

	/**
	 * A null or empty list clears the ECC data only; standard call variables stay as they were.
	 * The success event is posted right after SetCallData is sent.
	 */
	@Override
	public void setUserData(InteractionInterface interaction, List nameValuePairList) {
		Call call = getCallFromInteraction(interaction);
		if (call == null) {
			addInfoLogMessage("No call found to set user data on");
			return;
		}
		Arguments callData = getCallArgs(call);
		Arguments eccCallData = getECCArgs(call);
		String callID = call.GetValueString(468);
		if (nameValuePairList!=null && nameValuePairList.size()!=0) {
			addCallData(eccCallData, callData, nameValuePairList);
		}
		else {
			// the caller has supplied an empty list.  Interpret this as a request to clear the call data
			eccCallData.Clear();
			addInfoLogMessage("Clearing ECC call data for : " + callID);
		}
		addInfoLogMessage("Requesting SetCallData for : " + callID);
		callData.SetValue(477, eccCallData);
		call.SetCallData(callData);
		postInteractionSetDataSuccessEvent("TELEPHONY", interaction);
	}

	/**
	 * Each entry is a "name=value" string; names are prefixed unless they are BAResponse or
	 * prefixing is off, then CallVariable names go to standard call data and all others to ECC
	 * data.
	 */
	private void addCallData(Arguments eccCallData, Arguments callData, List nameValuePairList) {
		addTraceLogMessage("Building Arguments for call data :");
		Iterator iter = nameValuePairList.iterator();
		while (iter.hasNext()) {
			String nameValuePair = (String) iter.next();
			NameValuePair nvp = new NameValuePair(nameValuePair,"");
			if(isPrefixedKeyName(nvp.getName()) && prefixCallData) 
				nvp.setName(nvpPrefix+nvp.getName());


			// make a guess on where to put the value based on value name
			int callVariableConstant = getCTIOSConstant(nvp.getName());
			if (callVariableConstant != -1) {
				addTraceLogMessage("CallData : " + nvp.getName() + " = " + nvp.getValue());
				callData.SetValue(callVariableConstant, nvp.getValue());
			}
			else {
				addTraceLogMessage("ECC CallData : " + nvp.getName() + " = " + nvp.getValue());
				eccCallData.SetValue(nvp.getName(), nvp.getValue());
			}
		}
	}

	/**
	 * Only the exact prefixed names CallVariable1 to CallVariable10 map to a call data key;
	 * anything else returns -1.
	 */
	private int getCTIOSConstant(String name) {
		if (name != null) {
			if (name.equals(USER_PREFIX + "CallVariable1")) {
			 return 376;
			}
			if (name.equals(USER_PREFIX + "CallVariable2")) {
			 return 377;
			}
			if (name.equals(USER_PREFIX + "CallVariable3")) {
			 return 378;
			}
			if (name.equals(USER_PREFIX + "CallVariable4")) {
			 return 379;
			}
			if (name.equals(USER_PREFIX + "CallVariable5")) {
			 return 380;
			}
			if (name.equals(USER_PREFIX + "CallVariable6")) {
			 return 381;
			}
			if (name.equals(USER_PREFIX + "CallVariable7")) {
			 return 382;
			}
			if (name.equals(USER_PREFIX + "CallVariable8")) {
			 return 383;
			}
			if (name.equals(USER_PREFIX + "CallVariable9")) {
			 return 384;
			}
			if (name.equals(USER_PREFIX + "CallVariable10")) {
			 return 385;
			}
		}
		return -1;
	}

	/**
	 * Makes a fresh interaction and gives it the session's current call ID, or null when there is
	 * no current call.
	 */
	@Override
	public void receiverLifted() {
		InteractionInterface interaction = makeInteraction(null, null);
		setCurrentInteraction(interaction);
		String telephonySystemCallID = null; 
		Call currentCall = ctiSession.GetCurrentCall();
		if (currentCall != null) {
			telephonySystemCallID = currentCall.GetValueString(468);
		}
		TelephonyData td = getTelephonyDataFromInteraction(interaction);
		td.setTelephonySystemCallID(telephonySystemCallID);
	}

	/**
	 * Runs only while both session and sink exist; after disconnecting and removing the listener
	 * all three are cleared, which makes the next initialise call setUp again.
	 */
	@Override
	protected void concreteCleanUpHook() {
		if(ctiSession != null && eventSink != null) {
			shutdown();
			addDebugLogMessage("Cleaning up CISCO channel provider");
			int result = ctiSession.RemoveEventListener(eventSink, 0);
			if (result == 1) {
				addDebugLogMessage("Event sink successfully unregistered");
			}
			else {
				addDebugLogMessage("Error unregistering event sink");
			}
			ctiSession = null;
			ctiAgent = null;
			eventSink = null;
		}
	}

	@Override
	public Object getProperty(InteractionInterface interaction, List parameters) {
		return null;
	}
	
	@Override
	public void callIdHasChanged(String oldCallID, String newCallID, String cli, String dnis) {
		callIdChanged(oldCallID, newCallID, cli, dnis);
	}

	/**
	 * Exact, case-sensitive comparison of the CLI in the event with the interaction's stored CLI.
	 */
	@Override
	public boolean hasCLIChanged(Arguments args, String callID) {
		addTraceLogMessage("Checking if CLI has changed for call ID " + callID + "...");
		TelephonyInteraction interaction = getInteraction(callID);
		String cli = args.GetValueString(371);
		addTraceLogMessage("Supplied CLI " + cli);
		String interactionCLI = ((TelephonyData) interaction.getConnectionData()).getCLI();
		addTraceLogMessage("Interaction CLI " + interactionCLI);
		if(!cli.equals(interactionCLI)) {
			return true;
		}
		return false;
	}
	
	@Override
	public void participantInfoChanged(Arguments args, String callID) {
		String cli = args.GetValueString(371);
		String dnis = args.GetValueString(373);
		participantChanged(cli, dnis, callID);
	}
	
	@Override
	public boolean doesCallExist(String callID) {
		return isKnownCallID(callID);
	}

	/**
	 * True when the call has a consultation call or is one itself.
	 */
	@Override
	public boolean hasAssociatedCall(String callID) {
		return hasConsultationCall(callID) || isConsultationCall(callID);
	}

	@Override
	public String getAssociatedCall(String callID) {
		return getAssociatedCallID(callID);
	}

	/**
	 * Only capability codes 1001 to 1008 are supported.
	 */
	@Override
	public boolean hasCapability(int capability) {
		switch (capability) {
			case  1001:
			case  1002:
			case  1003:
			case  1004:
			case  1005:
			case  1006:
			case  1007:
			case  1008:	
				return true;
			default:
				// Not a capability to provide
				return false;
		}
	}
	
	/**
	 * Sends two call data updates in order: BAResponse set to "Callback <date> <time>", then on a
	 * clone of the call data BAResponse set to "P#" and the phone number. A given deltaTime
	 * replaces the formatted time.
	 */
	@Override
	public void setCallback(InteractionInterface interaction, Date callbackDate, String deltaTime, String customerName, String phoneNumber) {
		Call call =  getCallFromInteraction(interaction);
		if (call == null) {
			addInfoLogMessage("No call found to set user data on");
			return;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(CALLBACK_DATE_FORMAT);
		String formattedDate = dateFormat.format(callbackDate);
		SimpleDateFormat timeFormat = new SimpleDateFormat(CALLBACK_TIME_FORMAT);
		String formattedTime;
		// use the delta time if one is supplied
		if (deltaTime==null) {
			formattedTime = timeFormat.format(callbackDate);
		} 
		else {
			formattedTime =  deltaTime;
		}
		String callbackString = CALLBACK_PREFIX + " " + formattedDate + " " + formattedTime;
		
		addInfoLogMessage("Setting callback on call - " + call.GetValueString(468));
		addInfoLogMessage("setCallback - callbackString [" + callbackString + "] callbackNumber [" + phoneNumber +"]");
		Arguments callData = getCallArgs(call);
		Arguments eccCallData = callData.GetValueArray(477);
		eccCallData.SetValue("BAResponse", callbackString);
		callData.SetValue(477, eccCallData);
		call.SetCallData(callData);
		
		Arguments callData2 = (Arguments)callData.Clone();
		eccCallData = callData2.GetValueArray(477);
		eccCallData.SetValue("BAResponse", "P#" + phoneNumber);
		callData2.SetValue(477, eccCallData);
		call.SetCallData(callData2);
	}
	
	/**
	 * Same as commence, but without a return value; rejectCallback below writes "Reject" instead.
	 */
	@Override
	public void acceptCallback(InteractionInterface interaction) {
		Call call = getCallFromInteraction(interaction);
		if (call == null) {
			addInfoLogMessage("No call found to set user data on");
			return;
		}
		Arguments callData = getCallArgs(call);
		Arguments eccCallData = callData.GetValueArray(477);
		eccCallData.SetValue("BAResponse", "Accept");
		callData.SetValue(477, eccCallData);
		call.SetCallData(callData);
		addInfoLogMessage("Accepting callback from reservation call - " + call.GetValueString(468));
	}

	@Override
	public void rejectCallback(InteractionInterface interaction) {
		Call call = getCallFromInteraction(interaction);
		if (call == null) {
			addInfoLogMessage("No call found to set user data on");
			return;
		}
		Arguments callData = getCallArgs(call);
		Arguments eccCallData = callData.GetValueArray(477);
		eccCallData.SetValue("BAResponse", "Reject");
		callData.SetValue(477, eccCallData);
		call.SetCallData(callData);
		addInfoLogMessage("Rejecting callback from reservation call - " + call.GetValueString(468));
	}
	
	/**
	 * Returns the call type read from the call, or -1 when the session does not know the call ID.
	 */
	@Override
	public int getCallType(String callID) {
		Call call = (Call) ctiSession.GetObjectFromObjectID(callID);
		if (call!=null) {
			return call.GetValueIntObj(14);
		}
		else {
			return -1;
		}
	}

	@Override
	public void addOutboundDiallerCall(String callID) {
		outboundDiallerCalls.add(callID);
	}
	
	public void removeOutboundDiallerCall(String callID) {
		outboundDiallerCalls.remove(callID);
	}
	
	/**
	 * Outbound dialler and preview reservation calls reuse their interaction or get a new
	 * registered DiallerInteraction; every other call goes to the base implementation.
	 */
	@Override
	public TelephonyInteraction getInteractionWithOptionalUpdate_Impl(String cli, String dnis, Boolean isOutboundCall, String collectedDigits, String ucid, String callID,
			ILog log) {
		if (outboundDiallerCalls.contains(callID) || previewReservationCalls.contains(callID)) {
			TelephonyInteraction interaction = getInteraction(callID);
			if (interaction == null) {
				interaction = createDiallerInteraction(callID);
			}
			return interaction;
		}
		return super.getInteractionWithOptionalUpdate_Impl(cli, dnis, isOutboundCall, collectedDigits, ucid, callID, log);
	}

	/**
	 * Order matters: the dialler data is set before mode, campaign and pending flag, and the
	 * interaction is registered last.
	 */
	private DiallerInteraction createDiallerInteraction(String callID) {
		DiallerInteraction interaction = new DiallerInteraction(new CiscoDiallerChannelProviderAdapter(this));
		createDiallerData(callID, interaction);
		setDiallerMode(callID, interaction);
		setCampaignCode(callID, interaction);
		setAsPendingContact(callID, interaction);
		addInteraction(callID, interaction);
		return interaction;
	}

	/**
	 * Sets the campaign code only when the call data holds ECC data.
	 */
	private void setCampaignCode(String callID, DiallerInteraction interaction) {
		Call call = (Call) ctiSession.GetObjectFromObjectID(callID);
		Arguments args = getCallArgs(call);
		Arguments ecc = args.GetValueArray(477);
		if (ecc != null) {
			Arg campaignCode = ecc.GetValue(BA_CAMPAIGN);
			interaction.setCampaignCode(campaignCode.GetValueString());
		}
	}

	/**
	 * Preview reservation calls are tagged PREVIEW_DIALLER, all others OUTBOUND_DIALLER.
	 */
	private void createDiallerData(String callID, DiallerInteraction interaction) {
		String inboundOrOutbound;
		if (previewReservationCalls.contains(callID)) {
			inboundOrOutbound = "PREVIEW_DIALLER"; 
		}
		else {
			inboundOrOutbound = "OUTBOUND_DIALLER";
		}
		DiallerData diallerData = new DiallerData(inboundOrOutbound);
		diallerData.setIsOutboundDiallerCall(true);
		interaction.setConnectionData(diallerData);
	}

	/**
	 * Predictive call types are progressive when the current call mode starts with 'G', otherwise
	 * predictive; preview types give preview mode, consult calls dialler transfer, and any other
	 * type leaves the mode null.
	 */
	private void setDiallerMode(String callID, DiallerInteraction interaction) {
		int callType = getCallType(callID);
		String diallerMode = null;
		if (isPredictiveCall(callType)) {
			if (currentCallMode.charAt(0) == PROGRESSIVE_CODE) {
				diallerMode = "PROGRESSIVE_MODE";
			}
			else {
				diallerMode = "PREDICTIVE_MODE";
			}
		}
		else if (isPreviewReservationCall(callType) || isPreviewDiallerCall(callType)) {
			diallerMode = "PREVIEW_MODE";
		}
		else if (isConsultCall(callType)) {
			diallerMode = "DIALLER_TRANSFER";
		}
		interaction.setDiallerMode(diallerMode);
	}

	private void setAsPendingContact(String callID, DiallerInteraction interaction) {
		Call call = (Call) ctiSession.GetObjectFromObjectID(callID); 
		if (isPreviewReservationCall(call)) {
			interaction.setAsPendingContact(true);
		}
	}

	private boolean isPredictiveCall(int callType) {
		return callType == CUSTOMER_PREDICTIVE_CALL_TYPE;
	}
	
	private boolean isOutboundDiallerCall(String callID) {
		return outboundDiallerCalls.contains(callID);
	}
	
	private boolean isPersonalCallbackReservationCall(int callType) {
		return callType == PERSONAL_CALLBACK_RESERVATION;
	}
	
	@Override
	public boolean isPersonalCallback(Call call) {
		int callType = call.GetValueIntObj(14);
		return isPersonalCallback(callType);
	}
	
	private boolean isPersonalCallback(int callType) {
		return callType == PERSONAL_CALLBACK;
	}
	
	@Override
	public boolean isPersonalCallbackReservationCall(Call call) {
		int callType = call.GetValueIntObj(14);
		return isPersonalCallbackReservationCall(callType);
	}
	
	private boolean isPreviewReservationCall(String callID) {
        return previewReservationCalls.contains(callID);
	}
	
	private boolean isPreviewDiallerCall(String callID) {
        return previewDiallerCalls.contains(callID);
	}

	/**
	 * Either reservation type value counts as a reservation call.
	 */
	private boolean isReservationCall(int callType) {
		return callType == RESERVATION_CALL_V6 || callType == RESERVATION_CALL_V7;
	}

	@Override
	public boolean isReservationCall(Call call) {
		Integer callType = call.GetValueIntObj(14);
		return callType != null && isReservationCall(callType);
	}

	/**
	 * Outbound dialler call types are the older outbound type, the customer predictive type and
	 * the preview dialler type.
	 */
	private boolean isOutboundDiallerCall(int callType) {
		return callType == OUTBOUND_DIALLER_CALL_V6 ||
			callType == CUSTOMER_PREDICTIVE_CALL_TYPE ||
			callType == OUTBOUND_DIALLER_CALL_PREVIEW;
	}

	/**
	 * A call with no type is false; transfer types count as dialler calls only when they carry a
	 * BACampaign value, for example type 12 with BACampaign is true and without it false.
	 */
	@Override
	public boolean isOutboundDiallerCall(Call call) {
		Integer callType = call.GetValueIntObj(14);
		if (callType == null) {
			return false;
		}
		if (callType != TRANSFER && callType != TRANSFER_IN) {
			return isOutboundDiallerCall(callType);
		}
		return isDiallerTransferCall(call);
	}

	@Override
	public void addPreviewReservationCall(String callID) {
		previewReservationCalls.add(callID);
	}
	
	public void removePreviewReservationCall(String callID){
        previewReservationCalls.remove(callID);
	}

	@Override
	public boolean isPreviewReservationCall(Call call) {
		Integer callType = call.GetValueIntObj(14);
		return callType != null && isPreviewReservationCall(callType);
	}

	private boolean isPreviewReservationCall(int callType) {
		return callType == RESERVATION_CALL_PREVIEW;
	}

	@Override
	public boolean isConsultCall(Call call) {
		Integer callType = call.GetValueIntObj(14);
		return callType != null && isConsultCall(callType);
	}

	private boolean isConsultCall(int callType) {
		return callType == CONSULT_CALL;
	}

	@Override
	public void addPreviewDiallerCall(String callID) {
		previewDiallerCalls.add(callID);
	}

	public void removePreviewDiallerCall(String callID) {
		previewDiallerCalls.remove(callID);
	}
	
	@Override
	public boolean isPreviewDiallerCall(Call call) {
		int callType = call.GetValueIntObj(14);
		return isPreviewDiallerCall(callType);
	}

	private boolean isPreviewDiallerCall(int callType) {
		return callType == OUTBOUND_DIALLER_CALL_PREVIEW;
	}

	/**
	 * Writes "Accept" as the BAResponse on the call; returns false only when no call is found.
	 */
	public boolean commence(InteractionInterface interaction) {
		Call call = getCallFromInteraction(interaction);
		if (call == null) {
			addInfoLogMessage("No call found to set user data on");
			return false;
		}
		Arguments callData = getCallArgs(call);
		Arguments eccCallData = callData.GetValueArray(477);
		eccCallData.SetValue("BAResponse", "Accept");
		callData.SetValue(477, eccCallData);
		call.SetCallData(callData);
		return true;
	}

	/**
	 * Writes "Reject" as the BAResponse and, for dialler interactions, marks the interaction
	 * rejected.
	 */
	public void rejectCall(InteractionInterface interaction) {
		Call call = getCallFromInteraction(interaction);
		if (call == null) {
			addInfoLogMessage("No call found to set user data on");
			return;
		}
		Arguments callData = getCallArgs(call);
		Arguments eccCallData = callData.GetValueArray(477);
		eccCallData.SetValue("BAResponse", "Reject");
		callData.SetValue(477, eccCallData);
		call.SetCallData(callData);
		if (interaction instanceof DiallerInteraction) {
			DiallerInteraction diallerInteraction = (DiallerInteraction) interaction;
			diallerInteraction.setRejected(true);
		}
	}
	
	/**
	 * Without ECC data the previous mode is kept; with ECC data but no BAStatus it becomes null.
	 */
	@Override
	public void setCurrentCallMode(Arguments args) {
		Arguments ecc = args.GetValueArray(477);
		if (ecc != null) {
			currentCallMode = ecc.GetValueString(ECC_BASTATUS);
		}
	}
	
	/**
	 * Updates the campaign code only for dialler interactions, and only when the call's ECC value
	 * is present and differs from the stored one.
	 */
	@Override
	public void refreshCampaignCode(Arguments args) {
		String callID = args.GetValueString(468);
		TelephonyInteraction interaction = getInteraction(callID);
		if (interaction instanceof DiallerInteraction) {
			DiallerInteraction diallerInteraction = (DiallerInteraction) interaction;
			Call call = getCallFromInteraction(interaction);
			Arguments eccCallData = call.GetValueArray(477);
			if (eccCallData != null) {
				String campaignCode = eccCallData.GetValueString(BA_CAMPAIGN);
				if (campaignCode != null && !campaignCode.equals(diallerInteraction.getCampaignCode())) {
					diallerInteraction.setCampaignCode(campaignCode);
				}
			}
		}
	}
		
}
