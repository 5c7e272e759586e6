/*
 * Keeps a synchronized map from telephony system call IDs to TelephonyInteraction objects and
 * passes call and server events on to an interaction FSM and a server FSM. Subclasses report
 * events through the protected facade methods such as ringing, established, transferred,
 * conferenced and finished. These look up, create or re-key interactions in the map, link
 * consultation calls through their TelephonyData, and forward to the FSMs, which must first be set
 * with setCallFSM and setServerFSM. A pending outbound interaction can be stored before its call
 * ID is known and is attached to the next outbound event. The post* methods forward notifications
 * to the inherited controller.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IConnectionData;
import com.norlabex.interactionManager.ITelephonyChannelProviderInterface;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.TelephonyChannelProvider;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.common.call.IInteractionFSM;
import com.norlabex.interactionManager.common.server.IServerFSM;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTelephonyChannelProvider
    extends AbstractChannelProvider
    implements TelephonyChannelProvider {

  protected String nvpPrefix = "";

	private static final long serialVersionUID = -2998430251170272495L;

	private static final java.lang.String NUMBER_MAY_BE_BUSY_OR_INVALID = " - number may be busy or invalid";

  // Only sys properties starting with this are relevant to this provider
	protected static final String SYS_PROPERTIES_BASE_TELEPHONY = "interactionManager.providers.telephony";
	/**
	 * Returned by getSystemPropertiesMapName; the name sits under the
	 * SYS_PROPERTIES_BASE_TELEPHONY prefix, so it counts among the properties this provider reads.
	 */
	private static final String CONFIGURATION_OPTIONS_PROP_NAME =
    "interactionManager.providers.telephony.options";

	public static final String PRIMARY_SERVER_ADDRESS = "primaryServerAddress";
	public static final String PRIMARY_SERVER_PORT = "primaryServerPort";
	public static final String SECONDARY_SERVER_ADDRESS = "secondaryServerAddress";
	public static final String SECONDARY_SERVER_PORT = "secondaryServerPort";

	/**
	 * Event codes run consecutively from 0 to 42; no two event codes share a value.
	 */
	public static final int CONNECT_SUCCESS = 0;
	public static final int CONNECT_FAIL = 1;
	public static final int DISCONNECT_SUCCESS = 2;
	public static final int DISCONNECT_FAIL = 3;
	public static final int LOGIN_SUCCESS = 4;
	public static final int LOGIN_FAIL = 5;
	public static final int CALL_DELIVERED = 6;
	public static final int CALL_ESTABLISHED = 7;
	public static final int CALL_ENDED = 8; // Or released
	public static final int CALL_REJECTED = 9;
	public static final int LOGOUT_SUCCESS = 10;
	public static final int LOGOUT_FAIL = 11;
	public static final int NEW_INTERACTION_ALERT = 12;
	public static final int NEW_INTERACTION_NO_ALERT = 13;
	public static final int CALL_HELD = 14;
	public static final int CALL_RETRIEVED = 15;
	public static final int SET_NOT_AVAILABLE = 16;
	public static final int SET_AVAILABLE = 17;
	public static final int CONSULT_CALL_ENDED = 18;
	public static final int CALL_TRANSFERRED = 19;
	public static final int CALL_TRANSFER_FAIL = 20;
	public static final int CALL_ENDED_WHILE_CC_ACTIVE = 21;
	public static final int NON_CURRENT_CALL_ENDED = 22;
	public static final int CALL_CONFERENCED = 23;
	public static final int CALL_CONFERENCE_FAIL = 24;
	public static final int CREATE_INTERACTION_FAILED = 25;
	public static final int RELEASE_FAILED = 26;
	public static final int ALTERNATE_SUCCESS = 27;
	public static final int ALTERNATE_FAILURE = 28;
	public static final int CONSULT_FAILURE = 29;
	public static final int ACCEPT_FAIL = 30;
	public static final int SET_AVAILABLE_FAIL = 31;
	public static final int SET_UNAVAILABLE_FAIL = 32;
	public static final int RETRIEVE_FAIL = 33;
	public static final int HOLD_FAIL = 34;

	public static final int INTERACTION_PARTICIPANT_CHANGED = 35;
	public static final int	CALL_DATA_CHANGED = 36;
	public static final int INTERACTION_NON_CONSULTING_FINISHED = 37;
	public static final int INTERACTION_WAITING = 38;
	public static final int CALL_DELIVERY_SERVICE_INITIATED = 39;
  public static final int NETWORK_REACHED = 40;
  public static final int CTIOS_IN_FAILOVER = 41;
  public static final int CALL_FAILED = 42;

	/**
	 * Client-state codes run from 100 to 106, a separate range from the event codes, so the two
	 * sets never overlap.
	 */
	public static final int CLIENT_UNCONNECTED = 100;
	public static final int CLIENT_LOGGEDOUT = 101;
	public static final int CLIENT_LOGGEDIN = 102;
	public static final int CLIENT_CALLING = 103;
	public static final int CLIENT_TALKING = 104;
	public static final int CLIENT_HELD = 105;
	public static final int CLIENT_RINGING = 106;

	public static final int CONSULT_TYPE_TRANSFER = 1;
	public static final int CONSULT_TYPE_CONFERENCE = 2;

	/**
	 * Most failure messages share the "Failed before event sent" prefix; FAIL_EARLY and
	 * FAIL_EARLY_METHOD_NOCALL are exactly that prefix, so a detail can be appended to them.
	 */
	public static final String FAIL_EARLY = "Failed before event sent: ";
	public static final String FAIL_EARLY_ALTERNATE_NO_CURRENT_INTERACTION = "Failed before event sent: No current interaction";
	public static final String FAIL_EARLY_CONSULTRELEASE = "Failed before event sent: No consult call to release";

	public static final String FAIL_EARLY_METHOD_AGENTSTATE = "Failed before event sent: Ensure connected and agent logged in";
	public static final String FAIL_EARLY_METHOD_NOCALL = "Failed before event sent: ";
	public static final String FAIL_EARLY_METHOD_UNSUPPORTED = "Failed before event sent: Method not supported";

	public static final String FAIL_CONN_EARLY_PORT_NOT_INT = "Failed before event sent:  supplied port parameter not an int";
	public static final String FAIL_CONN_EARLY_ALREADY_TRYING = "Failed before event sent:  already trying to connect...";
	public static final String FAIL_CONN_EARLY_ALREADY_CONN = "Failed before event sent:  session already connected to ";
	public static final String FAIL_CONN_EARLY_NULL_ARG = "Failed before event sent:  null argument passed to Connect";
	public static final String FAIL_CONN_EARLY_NO_VAL = "Failed before event sent:  value must be provided for at least one of CTIOS_CTIOSA or CTIOS_CTIOSB";
	public static final String FAIL_CONN_EARLY_IN_FAILOVER = "Failed before event sent:  in failover from previous connection attempt.  Wait for previous attempt to successfully conclude or Disconnect";
	public static final String FAIL_CONN_EARLY_NOT_DISCONNECTED = "Failed before event sent:  session not disconnected";
	public static final String FAIL_CONN_EARLY_UNEXPECTED = "Failed before event sent:  unexpected error";
	public static final String FAIL_CONN_EARLY_UNHANDLED = "Failed before event sent:  unhandled error";

	public static final String FAIL_EARLY_NOT_CONNECTED = "Failed before event sent: Session not connected";
	public static final String FAIL_EARLY_TYPE_MATCH_ERROR = "Failed before event sent: Type match error";
	public static final String FAIL_EARLY_NO_TELEPHONY_DATA_IN_INTERACTION = "Failed before event sent: No telephony data in interaction.";
	public static final String FAIL_EARLY_CALL_IN_INCORRECT_STATE = "Failed before event sent: Call in incorrect state";

	public static final String FAIL_LOGIN_EARLY_LOGIN_IN_PROGRESS = "Failed before event sent: Login already in progress";
	public static final String FAIL_LOGIN_EARLY_INVALID_USERNAME = "Failed before event sent: Invalid username";
	public static final String FAIL_LOGIN_EARLY_SESSION_HAS_USER_LOGGED_IN = "Failed before event sent: Failed login before event sent: This session already has user logged in ";
	public static final String FAIL_LOGIN_EARLY_SETAGENT_FAILS = "Failed before event sent:  setAgent failed";

	public static final String FAIL_EARLY_NO_AGENT = "Failed before event sent: No current Agent";
	public static final String FAIL_EARLY_NOT_LOGGED_IN = "Failed before event sent: Not logged in";
	public static final String FAIL_LOGOUT_EARLY_IN_READY_MODE = "Failed before event sent: Set agent to Not Ready / Unavailable";
	public static final String FAIL_DISCONNECT_EARLY_ON_CALL = "Failed before event sent: Release call before disconnect";

	public static final String FAIL_MAKECALL_EARLY_NO_DNIS = "Failed before event sent: No DNIS information";
	public static final String FAIL_EARLY_WRONG_CONNECTION_DATA_TYPE = "Failed before event sent: Wrong ConnectionData type";
	public static final String FAIL_MAKECALL_EARLY_ALREADY_ON_CALL = "Failed before event sent: Already on (unheld) call";
	public static final String FAIL_MAKECALL_EARLY_NOT_READY = "Failed before event sent: Must be in not ready state to make a call";
	/**
	 * Built at class load by appending the shared busy-or-invalid suffix, so both call-failure
	 * messages end with the same text.
	 */
	public static final String FAIL_MAKECALL_FAILED = "Make call failed" + NUMBER_MAY_BE_BUSY_OR_INVALID;
	public static final String FAIL_CONSULTCALL_FAILED = "Consult call failed" + NUMBER_MAY_BE_BUSY_OR_INVALID;

	public static final String UNKNOWN_CALL = "Action attempted on a call unknown to Cisco: ";
  public static final String FAIL_MAKECALL_EARLY_DIALLING_SELF =
      "Failed before event sent: Cannot dial self";

	private ITelephonyChannelProviderInterface telephonyChannelProviderInterface;
	private IInteractionFSM interactionFSM;
  protected IServerFSM serverFSM;

	public TelephonyInteraction pendingOutboundInteraction;

  /**
   * Returns true for any value of displayError, so this level never rejects the provider and never
   * shows an error.
   */
  @Override
	public boolean isChannelProviderValid(boolean displayError) {
		return true;
	}

	@Override
	protected String getSystemPropertiesMapName() {
		return CONFIGURATION_OPTIONS_PROP_NAME;
	}

	protected String getPeripheralID(String userName) {
		// Peripheral ID comes from the desktop configurator's per-user setting; nothing is cached
		// here.
		return ConfiguratorStore.getDesktopConfigurator().getPeripheralIDForUser(userName);
	}

	protected String getReasonCode(int reasonCode) {
		return ConfiguratorStore.getConfigConfigurator().getReasonCode(reasonCode);
	}

	/**
	 * Maps an internal reason code through the configuration, falling back to the input. Example:
	 * with no mapping for 3 the result is 3; if 3 maps to "12" the result is 12. A mapping that is
	 * not numeric makes Integer.parseInt throw NumberFormatException to the caller.
	 */
	protected int getReasonCodeAsInt(int reasonCode) {
		String eventReasonCode = getReasonCode(reasonCode);

		if (eventReasonCode == null) {
			return reasonCode;
		} else {
			return Integer.parseInt(eventReasonCode);
		}
	}

	@Override
  public boolean isLoggedIn() {
    // Login state comes from the inherited agent-state FSM, not from any field of this class.
    return getAgentStateFSM().isLoggedIn();
  }

  @Override
  public String getChannelID() {
    return "TELEPHONY";
  }

  @Override
	public String getChannelID(String workType) {
		// workType is ignored; every work type maps to the single telephony channel ID.
		return getChannelID();
	}

	/**
	 * Set this session as being able to receive requests on the telephony channel.
	 *
	 */
	@Override
  public void swingIn() {
    // The base-class swing-in runs before this channel is made available, and the log line comes
    // between the two steps.
    super.swingIn();
    getLog().asInfo("Swinging session into telephony channel.");

    // Update channel to eligible to receive requests now
		setAvailable(-1, -1, -1);
	}

	/**
	 * Set this session as being not available to receive requests on the telephony channel.
	 *
	 */
	@Override
  public void swingOut() {
    // Mirrors swingIn: base-class swing-out first, then the channel is made unavailable.
    super.swingOut();
    getLog().asInfo("Swinging session out of telephony channel.");

    // Update channel to not eligible to receive requests now
		setUnavailable(-1, -1, -1);
	}

	@Deprecated
	public TelephonyInteraction makeInteraction(String cli, String dnis, boolean isOutboundCall, String userEnteredDigits
                                             , String callID) {
		// The flag only selects the type string stored in TelephonyData; cli, dnis and digits are
		// passed through unchanged and may be null.
		TelephonyData telData = null;
		if (isOutboundCall) {
			addTraceLogMessage("Constructing outbound telephony interaction , cli = " + cli + ", dnis = " + dnis
				+ ", entereddigits = " + userEnteredDigits
				+ " ...");
			telData = new TelephonyData("OUTBOUND_TELEPHONE", cli, dnis, userEnteredDigits);
		} else {
			addTraceLogMessage("Constructing inbound telephony interaction , cli = " + cli + ", dnis = " + dnis
				+ ", entereddigits = " + userEnteredDigits
				+ " ...");
			telData = new TelephonyData("INBOUND_TELEPHONE", cli, dnis, userEnteredDigits);
		}
		addTraceLogMessage("Setting Telephony System Call ID to " + callID + " for interaction");
		// callID may be null here, as the shorter overloads pass;
		// getInteractionWithOptionalUpdate_Impl stamps the real ID later.
		telData.setTelephonySystemCallID(callID);
		TelephonyInteraction interaction = new TelephonyInteraction(this);
		interaction.setConnectionData(telData);
		return interaction;
	}

	@Deprecated
	public TelephonyInteraction makeInteraction(String cli, String DNIS, boolean isOutboundCall, String userEnteredDigits) {
		// Delegates with no call ID.
		return makeInteraction(cli, DNIS, isOutboundCall, userEnteredDigits, null);
	}

	@Deprecated
	public TelephonyInteraction makeInteraction(String cli, String DNIS) {
		// Defaults to an inbound call with no collected digits and no call ID.
		return makeInteraction(cli, DNIS, false, null);
	}

	/**
	 * Get the given interaction's TelephonyData and return it. If the interaction
	 * does not contain TelephonyData, return null.
	 *
	 * @param interaction - The interaction to get the TelephonyData from.
	 * @return TelephonyData with interaction information or null if unsuccessful.
	 */
  public TelephonyData getTelephonyDataFromInteraction(InteractionInterface interaction) {
		TelephonyData data = null;
		// instanceof is false for a null connection data, so both a null interaction and
		// non-telephony data give a null result.
		if (interaction != null && interaction.getConnectionData() instanceof TelephonyData) {
			data = (TelephonyData) interaction.getConnectionData();
		}
		return data;
	}

	@Deprecated
	protected void postNewInteractionEvent(String channelID, InteractionInterface interaction) {
		// The post* wrappers forward to the controller with the channel ID unchanged; several
		// deprecated ones fill the controller's extra trailing argument or arguments with null.
		controller.postNewInteractionEvent(channelID, interaction);
	}

	@Deprecated
	public void postInteractionFinishedEvent(String channelID, InteractionInterface interaction) {
		controller.postInteractionFinishedEvent(channelID, interaction, null);
	}

	@Deprecated
	protected void postInteractionAcceptedEvent(String channelID, InteractionInterface gtInteraction) {
		controller.postInteractionAcceptedEvent(channelID, gtInteraction);
	}

	@Deprecated
	protected void postInteractionAlreadyInProgressEvent(String channelID, InteractionInterface interaction) {
		controller.postInteractionAlreadyInProgressEvent(channelID, interaction);
	}

	@Deprecated
	protected void postInteractionHeldEvent(String channelID, InteractionInterface interaction) {
		controller.postInteractionHeldEvent(channelID, interaction);
	}

	@Deprecated
	protected void postInteractionRetrievedEvent(String channelID, InteractionInterface interaction) {
		controller.postInteractionRetrievedEvent(channelID, interaction);
	}

  public void postInteractionReleaseFailureEvent(String channelID, String failureReason) {
		controller.postInteractionReleaseFailureEvent(channelID, failureReason);
	}

  public void postInteractionAcceptFailureEvent(String channelID, String failureReason) {
		controller.postInteractionAcceptFailureEvent(channelID, failureReason);
	}

  public void postInteractionHoldFailureEvent(String channelID, String failureReason) {
		controller.postInteractionHoldFailureEvent(channelID, failureReason);
	}

  public void postInteractionRetrieveFailureEvent(String channelID, String failureReason) {
		controller.postInteractionRetrieveFailureEvent(channelID, failureReason);
	}

	@Deprecated
	protected void postInteractionFinishedNonCurrentEvent(String channelID, InteractionInterface interaction) {
		controller.postInteractionFinishedNonCurrentEvent(channelID, interaction, null);
	}

  @Deprecated
	public void postInteractionFailureEvent(String channelID, String failureReason) {
		controller.postInteractionFailureEvent(channelID, failureReason, null);
	}

	/**
	 * Pass on the failure to subscribers. If the affected interaction is provided
	 * and carries TelephonyData, finish its call.
	 */
  public void postInteractionFailureEvent(String channelID, String failureReason, InteractionInterface interaction) {
		// Subscribers are told about the failure before finished runs, so they see it while the
		// call is still in the map and in the interaction FSM.
		controller.postInteractionFailureEvent(channelID, failureReason, interaction);

		// With no interaction, or data that is not TelephonyData, only the event is posted and no
		// call is finished.
		if (null != interaction) {
		  IConnectionData data = interaction.getConnectionData();
		  if (null != data && data instanceof TelephonyData) {
		    String callID = ((TelephonyData) data).getTelephonySystemCallID();
		    // finished also clears any pending outbound interaction and removes the call ID from
		    // the map.
		    finished(callID);
		  }
		}
	}

	@Deprecated
	public void postInteractionDeliveredEvent(String channelID, InteractionInterface interaction) {
		controller.postInteractionDeliveredEvent(channelID, interaction);
	}

	@Deprecated
	protected void postInteractionRejectedEvent(String channelID, String reason) {
		controller.postInteractionRejectedEvent(channelID, reason);
	}

	@Deprecated
	protected void postInteractionConsultFinishedEvent(String channelID, InteractionInterface interaction) {
		controller.postInteractionConsultFinishedEvent(channelID, interaction, null);
	}

	@Deprecated
	protected void postInteractionTransferredEvent(String channelID) {
		// Both the remaining and the removed interaction are passed as null in this older form.
		controller.postInteractionTransferredEvent(channelID, null, null);
	}

  public void postInteractionTransferFailureEvent(String channelID, String reason) {
		controller.postInteractionTransferFailureEvent(channelID, reason);
	}

	@Deprecated
	protected void postInteractionConferencedEvent(String channelID) {
		controller.postInteractionConferencedEvent(channelID, null, null);
	}

  public void postInteractionConferenceFailureEvent(String channelID, String reason) {
		controller.postInteractionConferenceFailureEvent(channelID, reason);
	}

  public void postInteractionAlternateFailureEvent(String CHANNEL_ID, String reason) {
		controller.postInteractionAlternateFailureEvent(CHANNEL_ID, reason);
	}

  protected void postInteractionAlternateSuccessEvent(String CHANNEL_ID,
                                                      InteractionInterface interaction) {
		controller.postInteractionAlternateSuccessEvent(CHANNEL_ID, interaction);
	}

  public void postInteractionConsultFailureEvent(String channelID, String reason) {
		controller.postInteractionConsultFailureEvent(channelID, reason);
	}

  @Override
  protected void postMarkWorkDoneSuccessEvent(String channelID, InteractionInterface interaction) {
		controller.postMarkWorkDoneSuccessEvent(channelID, interaction);
	}

  public void postMarkWorkDoneFailureEvent(String channelID, String reason) {
		controller.postMarkWorkDoneFailureEvent(channelID, reason);
	}

	@Deprecated
	protected void postInteractionParticipantChangedEvent(String channelID, InteractionInterface interaction) {
		controller.postInteractionParticipantChangedEvent(channelID, interaction);
	}

  public void postInteractionSetDataSuccessEvent(String channelID, InteractionInterface interaction) {
		controller.postInteractionSetDataSuccessEvent(channelID, interaction);
	}

 	@Deprecated
	public void postInteractionSetDataSuccessEvent(String channelID) {
		// Older form that carries no interaction.
		controller.postInteractionSetDataSuccessEvent(channelID);
	}

  public void postInteractionSetDataFailureEvent(String channelID, String reason) {
		controller.postInteractionSetDataFailureEvent(channelID, reason);
	}

  @Deprecated
  public void postInteractionNonConsultingFinishedEvent(String channelID, InteractionInterface interaction) {
    controller.postInteractionNonConsultingFinishedEvent(channelID, interaction, null);
  }

  @Deprecated
	public void postInteractionDeliveryServiceInitiatedEvent(String channelID, InteractionInterface interaction) {
		controller.postInteractionDeliveryServiceInitiatedEvent(channelID, interaction);
	}

  @Deprecated
	protected void postInteractionWaitingEvent(String channelID, InteractionInterface interaction) {
		controller.postInteractionWaitingEvent(channelID, interaction);
	}

  protected void postInteractionInformationUpdatedEvent(String channelID, InteractionInterface interaction,
                                                        List reasons) {
		// reasons is a raw List of reason strings; callIdChanged builds one to report the updated
		// fields.
		controller.postInteractionInformationUpdatedEvent(channelID, interaction, reasons);
	}

	public ITelephonyChannelProviderInterface getTelephonyChannelProviderInterface() {
		return telephonyChannelProviderInterface;
	}

	public void setTelephonyChannelProviderInterface(ITelephonyChannelProviderInterface telephonyChannelProviderInterface) {
		this.telephonyChannelProviderInterface = telephonyChannelProviderInterface;
	}

	@Override
  public boolean isInteractionInProgress() {
		// Requires setCallFSM to have run; with no interaction FSM set this throws
		// NullPointerException.
		return interactionFSM.isAgentOnSyncTask();
	}

	public void setCallFSM(IInteractionFSM callFSM) {
		interactionFSM = callFSM;
	}

	public void setServerFSM(IServerFSM serverFSM) {
		this.serverFSM = serverFSM;
	}

	protected final TelephonyInteraction getInteractionWithOptionalUpdate(String cli, String dnis
                                                  , Boolean isOutboundCall
																									, String collectedDigits
																									, String ucid
																									, String callID) {
		// Final wrapper that supplies this provider's own log to the implementation.
		return getInteractionWithOptionalUpdate_Impl(
			cli, dnis, isOutboundCall, collectedDigits, ucid, callID, getLog());
	}

  /**
   * Finds or creates the interaction for callID, then copies each non-null argument into its
   * TelephonyData; null arguments leave stored values untouched, so callers pass nulls for fields
   * they don't know.
   */
  public TelephonyInteraction getInteractionWithOptionalUpdate_Impl(String cli, String dnis
                                                  , Boolean isOutboundCall
																									, String collectedDigits
																									, String ucid
                                                  , String callID, ILog log) {

		// A null call ID gives null without touching the map or the pending outbound interaction.
		if (callID == null) {
			log.asTrace("No call ID to make interaction for");
			return null;
		}

		TelephonyInteraction interaction = getOrMakeInteraction(cli, dnis, isOutboundCall, callID);

		// Now update all the supplied (non-null) data
		TelephonyData data = (TelephonyData)interaction.getConnectionData();
		if (cli != null) {
			log.asTrace("Setting CLI to " + cli);
			data.setCLI(cli);
		}
		if (dnis != null) {
			log.asTrace("Setting DNIS to " + dnis);
			data.setDNIS(dnis);
		}
		// Boolean is three-state: TRUE or FALSE rewrites the type string, null keeps whatever type
		// the interaction already had.
		if (isOutboundCall != null) {
			data.setType(isOutboundCall ? "OUTBOUND_TELEPHONE" : "INBOUND_TELEPHONE");
		}
		if (collectedDigits != null) {
			log.asTrace("Setting collected digits to " + collectedDigits);
			data.setCollectDigits(collectedDigits);
		}
		if (ucid != null) {
			log.asTrace("Setting UCID to " + ucid);
			data.setUCID(ucid);
		}
		// The call ID is always written, which is how a pending outbound interaction or one built
		// without an ID learns its ID.
		log.asTrace("Setting Telephony System Call ID to " + callID);
		data.setTelephonySystemCallID(callID);
		return interaction;
	}

  private TelephonyInteraction getOrMakeInteraction(String cli, String dnis,
                                                    Boolean isOutboundCall,
                                                    String callID) {
    // An outbound event consumes the pending outbound interaction: it is stored under this call
    // ID, replacing any entry already there, and cleared. Example: after
    // storePendingOutboundInteraction(x), an event with TRUE and "A" maps "A" to x; a later
    // outbound event for "B" finds nothing pending and builds a new interaction.
    if (isOutboundCall != null && isOutboundCall
        && pendingOutboundInteraction != null) {
      TelephonyInteraction interaction = pendingOutboundInteraction;
      interactions.put(callID, interaction);
      pendingOutboundInteraction = null;
      return interaction;
    }

    // Inbound events, and outbound ones with nothing pending, reuse the interaction already mapped
    // to this call ID.
    TelephonyInteraction interaction = interactions.get(callID);
    if (interaction == null) {
      // A null direction is treated as inbound; digits start empty and the call ID is stamped by
      // the caller.
      interaction =
          makeInteraction(cli, dnis, isOutboundCall == null ? false : isOutboundCall,
                          "");
      interactions.put(callID, interaction);
    }
    return interaction;
  }

	protected final TelephonyInteraction getRemainingInteraction(TelephonyInteraction interaction) {
    // The other interactions come from a snapshot, so the map is not held locked while the result
    // is used.
    Collection<TelephonyInteraction> interactions = getAllOtherInteractions(interaction);
    if (interactions.isEmpty()) {
      return null;
    }
    // With several other interactions the one returned is element 0 of the set's array, and
    // HashSet defines no iteration order, so any of them may be chosen.
    return (TelephonyInteraction) interactions.toArray()[0];
	}

  /**
   * Keyed by telephony system call ID. Single get, put and remove calls are synchronized by the
   * wrapper, but iterating its values needs the map's own lock.
   */
  private final Map<String, TelephonyInteraction> interactions = Collections.synchronizedMap(new HashMap<String, TelephonyInteraction>());

  protected final Collection<TelephonyInteraction> getAllOtherInteractions(TelephonyInteraction excludingThis) {
    Set<TelephonyInteraction> values = new HashSet<TelephonyInteraction>();
    // Copying values() under the map's lock keeps iteration from clashing with concurrent puts and
    // removes.
    synchronized (interactions) {
      values.addAll(interactions.values());
    }
    // Removal affects only the copy; a null or unmapped argument removes nothing, and an
    // interaction stored under two call IDs appears once in the set.
    values.remove(excludingThis);
    return values;
  }

	// State facade
	protected final void serverIsUp() {
    // Requires setServerFSM to have run.
    serverFSM.goUp();
	}

	protected final void serverIsDown() {
		serverFSM.goDown();
	}

	/**
	 * Order matters: links are cleared first, the remaining interaction is picked while this call
	 * is still mapped (it is excluded explicitly), the FSM is told, and only then is the entry
	 * removed and any pending outbound interaction dropped.
	 */
	protected final void finished(String callID) {
		TelephonyInteraction interaction = dissociateCallsIfAppropriate(callID);
		interactionFSM.finished(callID, getRemainingInteraction(interaction), interaction);
		removeInteraction(callID);
		pendingOutboundInteraction = null;
	}

  private TelephonyInteraction dissociateCallsIfAppropriate(String callID) {
    // For an unknown call ID nothing is changed and null is returned.
    TelephonyInteraction interaction = interactions.get(callID);
    if (interaction != null) {
      // The associated ID is read before dissociateCall runs so the other side of the link can
      // still be found.
      String associatedCallID = ((TelephonyData)interaction.getConnectionData()).getAssociatedCallID();
      ((TelephonyData)interaction.getConnectionData()).dissociateCall();

      // A null or unknown associated ID finds no interaction, so only this side is dissociated.
      TelephonyInteraction associatedInteraction = getInteraction(associatedCallID);
      if (associatedInteraction != null) {
        ((TelephonyData)associatedInteraction.getConnectionData()).dissociateCall();
      }
    }

    return interaction;
  }

	protected final void participantChanged(String cli, String dnis, String callID) {
    // Returns early when both values match what is stored, so no FSM notification is sent for an
    // unchanged participant.
    if (areCLIandDNISSame(cli, dnis, callID)) {
      addTraceLogMessage("CLI and DNIS have not changed");
      return;
    } else {
      addTraceLogMessage("CLI and DNIS have changed");
    }
	  
		// Only non-null cli and dnis overwrite stored values; an unknown call ID gets a new
		// inbound interaction here.
		TelephonyInteraction interaction = getInteractionWithOptionalUpdate(cli, dnis, null, null, null, callID);
		 interactionFSM.participantChanged(callID, interaction);
	}

  /**
   * Tells you whether or not passed CLI and DNIS are same as current data stored for the callID 
   */
  private boolean areCLIandDNISSame(String cli, String dnis, String callID) {
    // Returns true only when both arguments are non-null, the call is known and both match the
    // stored CLI and DNIS; a null argument or an unknown call always counts as changed.
    addTraceLogMessage("Supplied CLI " + cli);
    addTraceLogMessage("Supplied DNIS " + dnis);
    TelephonyInteraction interaction = getInteraction(callID);
    if (interaction != null) {
      TelephonyData data = (TelephonyData) interaction.getConnectionData();
      addTraceLogMessage("Data CLI " + data.getCLI());
      addTraceLogMessage("Data DNIS " + data.getDNIS());
      if (cli != null && dnis != null && cli.equals(data.getCLI()) 
          && dnis.equals(data.getDNIS())) {
        return true;
      }
    }
    return false;
  }
	
	  
  protected final void callIdChanged(String oldCallID, String newCallID, String cli, String dnis) {

    // Needs two non-null, different IDs; otherwise only a debug message is logged and neither the
    // FSM nor the map changes.
    if (oldCallID != null && newCallID != null && !oldCallID.equals(newCallID)) {

      // The FSM is re-keyed first, even if the map turns out to have no interaction for the old
      // ID.
      interactionFSM.callIdChanged(oldCallID, newCallID);

      addTraceLogMessage("Removing interaction with call ID " + oldCallID);
      // Removing before re-adding moves the interaction from the old key to the new one rather
      // than leaving it under both.
      TelephonyInteraction interaction = removeInteraction(oldCallID);
      if (interaction == null) {
        addTraceLogMessage("No interaction found with call ID " + oldCallID);
        return;
      }

      addTraceLogMessage("Setting Telephony System Call ID to " + newCallID);
      ((TelephonyData) interaction.getConnectionData())
          .setTelephonySystemCallID(newCallID);
      // Put under the new ID before the update call, so that call finds this interaction instead
      // of creating another one.
      interactions.put(newCallID, interaction);
      // Direction is passed as null, so the pending outbound interaction is not consumed and null
      // cli or dnis leave stored values.
      getInteractionWithOptionalUpdate(cli, dnis, null, null, null, newCallID);
      // All three reasons are reported whenever the ID changes, even if cli or dnis were null and
      // nothing else was updated.
      List reasons = new ArrayList();
      reasons.add("CALL_ID_UPDATED");
      reasons.add("CLI_UPDATED");
      reasons.add("DNIS_UPDATED");
      controller.postInteractionInformationUpdatedEvent(getChannelID(), interaction,
                                                        reasons);
    } else {
      addDebugLogMessage("Cannot replace old call ID: '" + oldCallID
          + "' with new call ID: '" + newCallID + "'");
    }
  }

	protected final TelephonyInteraction getInteraction(String callID) {
	  return interactions.get(callID);
	}

  /**
   * Checks only the map; isKnownCallID asks the interaction FSM instead, and the two can differ.
   */
  public boolean isKnownInteraction(String callID) {
    return interactions.containsKey(callID);
  }

  protected final void storePendingOutboundInteraction(TelephonyInteraction interaction) {
    // Overwrites any interaction already pending; the next outbound event, finished or transferred
    // takes or clears it.
    pendingOutboundInteraction = interaction;
	}

	// Delegation facade
	protected final void ringing(String callID, TelephonyInteraction interaction) {
		// Most delegation methods forward straight to the interaction FSM; the map is read only
		// where an interaction is looked up and is not modified.
		interactionFSM.ringing(callID, interaction);
	}

	protected final void rejected(String callID, String reason) {
		interactionFSM.rejected(callID, reason);
	}

	protected final void failed(String callID, String reason) {
		// The interaction is looked up and may be null if the call is unknown; unlike finished,
		// the entry is left in the map.
		interactionFSM.failed(callID, reason, getInteraction(callID));
	}

  protected final void lineOpened(String callID, TelephonyInteraction interaction) {
    interactionFSM.lineOpened(callID, interaction);
  }

  protected final void dialling(String callID, TelephonyInteraction interaction) {
    interactionFSM.dialling(callID, interaction);
  }

	protected final void callInProgress(String callID, TelephonyInteraction interaction) {
		interactionFSM.callInProgress(callID, interaction);
	}

  protected final void networkReached(String callID, TelephonyInteraction interaction) {
    interactionFSM.networkReached(callID, interaction);
  }

	protected final void associateConsultationCall(String mainCallID, String consultCallID) {
		// The FSM records the link before the two TelephonyData objects are linked.
		interactionFSM.associateConsultationCall(mainCallID, consultCallID);

    // Link the main and consultation interactions to each other.
    TelephonyInteraction mainInteraction = getInteractionWithOptionalUpdate(null, null, null, null, null, mainCallID);
		TelephonyInteraction consultInteraction = getInteractionWithOptionalUpdate(null, null, null, null, null, consultCallID);
		((TelephonyData)mainInteraction.getConnectionData()).setAssociatedCallId(consultCallID, true);
		((TelephonyData)consultInteraction.getConnectionData()).setAssociatedCallId(mainCallID, false);
	}

	protected final void established(String callID, TelephonyInteraction interaction) {
		interactionFSM.established(callID, interaction);
  }

	protected final void held(String callID, TelephonyInteraction interaction) {
		interactionFSM.held(callID, interaction);
	}

	protected final void retrieved(String callID, TelephonyInteraction interaction) {
		interactionFSM.retrieved(callID, interaction);
	}

	/**
	 * Tells the interaction FSM which interaction is remaining and which has been
	 * removed by the transfer, depending on whether the call is a consultation call,
	 * has a consultation call, or neither (blind transfer). Both the call and its
	 * associated call are then removed.
	 *
	 * @param callID The callID that has been transferred.
	 */

	protected final void transferred(String callID) {
		// The associated ID and both interactions are read before anything is removed; for a blind
		// transfer the associated ID and interaction may be null.
		String associatedCallID = getAssociatedCallID(callID);
		TelephonyInteraction associatedInteraction = interactions.get(associatedCallID);
		TelephonyInteraction interaction = interactions.get(callID);
		if (isConsultationCall(callID)) {
			interactionFSM.transferred(callID, associatedInteraction, interaction);
		} else if (hasConsultationCall(callID)) {
			interactionFSM.transferred(callID, interaction, associatedInteraction);
		} else {
			interactionFSM.transferred(callID, interaction, null);
		}
    // Both entries are dropped whichever branch ran; removing a null or absent key does nothing.
    removeInteractions(callID, associatedCallID);
    pendingOutboundInteraction = null;
	}

  private void removeInteractions(String callID, String associatedCallID) {
    // Returns nothing, so callers can't tell whether either entry existed.
    removeInteraction(callID);
    removeInteraction(associatedCallID);
  }

  /**
   *
   * @return Returns the interaction removed.
   * Can be null if the interaction to be removed was not added.
   */
  protected TelephonyInteraction removeInteraction(String callID) {
    // Returns null when nothing was mapped to callID, as callIdChanged and conferenced check.
    return interactions.remove(callID);
  }

  protected void addInteraction(String callID, TelephonyInteraction interaction) {
    // Overwrites any interaction already stored under the same call ID.
    interactions.put(callID, interaction);
  }

	/**
	 * Notify the interaction FSM that the conference call ID has
	 * absorbed the call ID of the other interaction.
	 * We also remove the interaction associated with the call that is being dropped.
	 *
	 * @param remainingCallID The call ID that remains after the conference.
	 */
	protected final void conferenced(String remainingCallID) {
    // The TelephonyData links are cleared first; the dropped call is then found through the FSM's
    // own association, not through the cleared link.
    dissociateCallsIfAppropriate(remainingCallID);

    String finishedCallID = interactionFSM.getAssociatedCallID(remainingCallID);
    TelephonyInteraction droppedInteraction = null;
    // With no associated call in the FSM nothing is removed and the dropped interaction passed on
    // is null.
    if (finishedCallID != null) {
      droppedInteraction = removeInteraction(finishedCallID);
    }

    // The remaining call stays in the map; only the absorbed call's entry was removed.
    interactionFSM.conferenced(remainingCallID, droppedInteraction, interactions.get(remainingCallID));
	}

	protected final void queued(String callID, TelephonyInteraction interaction) {
		interactionFSM.queued(callID, interaction);
	}

	protected final boolean hasConsultationCall(String callID) {
		// Consultation queries answer from the interaction FSM's records, not from the
		// TelephonyData links kept in the map.
		return interactionFSM.hasConsultationCall(callID);
    }

	protected final boolean isConsultationCall(String callID) {
		return interactionFSM.isConsultationCall(callID);
	}

	protected final String getAssociatedCallID(String callID) {
		return interactionFSM.getAssociatedCallID(callID);
	}

	protected final String getTalkingCallID() {
		// The talking call ID comes from the interaction FSM; this class keeps no record of which
		// call is talking.
		return interactionFSM.getTalkingCallID();
	}

	protected final boolean isKnownCallID(String callID) {
		return interactionFSM.isKnownCallID(callID);
	}

	protected final boolean isInIdleState(String callID) {
		return interactionFSM.isInIdleState(callID);
	}

  protected String getDesktopSettingProperty(String propertyName) {
    // Reads a single property from the desktop configurator on each call.
    return ConfiguratorStore.getDesktopConfigurator().getProperty(propertyName);
}


    /**
   *
   * @param loginParams LoginParameters
   * @return The telephony place name.
   */
  protected String getPlaceToLogInto(LoginParameters loginParams) {
     // Lookup order: the TELEPHONY_PLACE parameter, else the desktop property named by the
     // hostname parameter. Example: no place and hostname "ws1" yields the property "ws1". With
     // neither parameter the error is logged and the null or empty value is returned.
     String place = loginParams.getAdditionalParameter("TELEPHONY_PLACE");
    if (place == null || place.length() == 0) {
      String hostname = loginParams.getAdditionalParameter("hostname");
      if (hostname != null && hostname.length() > 0) {
        place = ConfiguratorStore.getDesktopConfigurator().getProperty(hostname);
        addInfoLogMessage("Place name is [" + place + "] based on SUPPLIED hostname [" + hostname + "]");
      } else {
        addErrorLogMessage("hostname parameter not specified - cannot derive place name");
      }

    }
    return place;
  }

	protected int getServerCurrentState() {
    // Requires setServerFSM to have run.
    return serverFSM.getCurrentState();
  }

	/**
	 * Plain holder; nothing in this class reads or sets it except the accessors below.
	 */
	private String telephonyPlace = null;

	public String getTelephonyPlace() {
		return telephonyPlace;
	}
	public void setTelephonyPlace(String place) {
		telephonyPlace = place;
	}

  @Override
  public void setCallback(InteractionInterface interaction,
                          Date callbackDate,
                          String deltaTime,
                          String customerName,
                          String phoneNumber) {
    // Callbacks are not supported on this channel; each callback method throws
    // UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }

  @Override
  public void acceptCallback(InteractionInterface interaction) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void rejectCallback(InteractionInterface interaction) {
    throw new UnsupportedOperationException();
  }

}
