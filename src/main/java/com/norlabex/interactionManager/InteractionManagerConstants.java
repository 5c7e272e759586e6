/*
 * Defines the interaction manager's event names as string constants, each in two forms: a bare
 * name such as "LoginSuccess" and a full name made by prefixing INTERNAL_LOCATION. Every field is
 * a static final String built only from literals and other such constants, so each is a
 * compile-time constant that the compiler copies into the classes that use it. Editing a value
 * here therefore reaches those classes only after they are recompiled. Each bare name declared in
 * the class has a matching _LOC field, but the bare names from HEADSET_CONN_BROKEN onward are
 * private, so outside code can use only their full names. The class holds no state and has no
 * methods.
 */
package com.norlabex.interactionManager;

/**
 * Being final, the class cannot be subclassed, so these names cannot be redeclared or shadowed
 * through a subtype.
 */
public final class InteractionManagerConstants {
	/**
	 * Without this private constructor Java would add a public no-argument one; with it, the class
	 * cannot be instantiated and serves only as a holder of static constants.
	 */
	private InteractionManagerConstants() {}

	/**
	 * Public bare names start here. Their text is the last segment of the matching full name, e.g.
	 * NOT_LOGGED_IN holds "NotLoggedIn" and NOT_LOGGED_IN_LOC ends with that same text, so code
	 * can compare either form depending on which one it receives.
	 */
	public static final String NOT_LOGGED_IN = "NotLoggedIn";
	public static final String LOGIN_SUCCESS = "LoginSuccess";
	public static final String LOGIN_FAILURE = "LoginFailure";
	/**
	 * The class has no Success-suffixed name for SET_AVAILABLE or SET_UNAVAILABLE; code must match
	 * these exact names, while their failures use the separate SET_AVAILABLE_FAILURE and
	 * SET_UNAVAILABLE_FAILURE names below.
	 */
	public static final String SET_AVAILABLE = "SetAvailable";
	public static final String SET_UNAVAILABLE = "SetUnavailable";
	public static final String LOGOUT_SUCCESS = "LogoutSuccess";
	public static final String LOGOUT_FAILURE = "LogoutFailure";
	public static final String INTERACTION_ACCEPTED = "InteractionAccepted";
	public static final String INTERACTION_ACCEPT_FAILURE = "InteractionAcceptFailure";
	public static final String NEW_INTERACTION = "NewInteraction";
	public static final String NEW_WORK_ITEM_INTERACTION = "NewWorkItemInteraction";
	public static final String DISCONNECT_SUCCESS = "DisconnectSuccess";
	public static final String DISCONNECT_FAILURE = "DisconnectFailure";
	public static final String INTERACTION_FINISHED = "InteractionFinished";
	public static final String CONNECT_SUCCESS = "ConnectSuccess";
	public static final String CONNECT_FAILURE = "ConnectFailure";
	public static final String OUT_OF_SERVICE = "OutOfService";
	public static final String INTERACTION_CONSULT_FINISHED = "InteractionConsultFinished";
	public static final String INTERACTION_DELIVERED = "InteractionDelivered";
	public static final String INTERACTION_RETRIEVED = "InteractionRetrieved";
	public static final String INTERACTION_TRANSFER_FAILURE = "InteractionTransferFailure";
	public static final String INTERACTION_REJECTED = "InteractionRejected";
	public static final String INTERACTION_RELEASE_FAILURE = "InteractionReleaseFailure";
	public static final String INTERACTION_FAILURE = "InteractionFailure";
	public static final String INTERACTION_CONFERENCE_FAILURE = "InteractionConferenceFailure";
	public static final String INTERACTION_TRANSFERRED = "InteractionTransferred";
	public static final String INTERACTION_HELD = "InteractionHeld";
	public static final String INTERACTION_HOLD_FAILURE = "InteractionHoldFailure";
	public static final String INTERACTION_FINISHED_NON_CURRENT = "InteractionFinishedNonCurrent";
	public static final String INTERACTION_CONFERENCED = "InteractionConferenced";
	public static final String INTERACTION_ALREADY_IN_PROGRESS = "InteractionAlreadyInProgress";
	public static final String EXTENDED_EVENT = "ExtendedEvent";
	public static final String INTERACTION_RETRIEVE_FAILURE = "InteractionRetrieveFailure";
	public static final String INTERACTION_ALTERNATE_FAILURE = "InteractionAlternateFailure";
	public static final String INTERACTION_ALTERNATE_SUCCESS = "InteractionAlternateSuccess";
	public static final String INTERACTION_CONSULT_FAILURE = "InteractionConsultFailure";
	public static final String SET_AVAILABLE_FAILURE = "SetAvailableFailure";
	public static final String SET_UNAVAILABLE_FAILURE = "SetUnavailableFailure";
	public static final String MARK_WORK_DONE_SUCCESS = "MarkWorkDoneSuccess";
	public static final String MARK_WORK_DONE_FAILURE = "MarkWorkDoneFailure";
	public static final String INTERACTION_PARTICIPANT_CHANGED = "InteractionParticipantChanged";
	public static final String INTERACTION_SET_DATA_SUCCESS = "InteractionSetDataSuccess";
	public static final String INTERACTION_SET_DATA_FAILURE = "InteractionSetDataFailure";
	public static final String INTERACTION_NON_CONSULTING_FINISHED = "InteractionNonConsultingFinished";
	public static final String INTERACTION_WAITING = "InteractionWaiting";
	public static final String INTERACTION_DELIVERY_SERVICE_INITIATED = "InteractionDeliveryServiceInitiated";
	public static final String INTERACTION_INFORMATION_UPDATED = "InteractionInformationUpdated";
	public static final String INTERACTION_QUEUED = "InteractionQueued";
	public static final String SERVER_FAILOVER = "ServerFailover";
	public static final String INTERACTION_MESSAGE_SENT = "InteractionMessageSent";
	public static final String INTERACTION_MESSAGE_SENT_FAILURE = "InteractionMessageSentFailure";
	public static final String INTERACTION_MESSAGE_RECEIVED = "InteractionMessageReceived";
	public static final String WHISPER_MESSAGE_RECEIVED = "WhisperMessageReceived";
	/**
	 * This name is public like its neighbours, but its full-name field is declared last in the
	 * class rather than next to the other _LOC fields, so look there when searching.
	 */
	public static final String CHAT_SERVER_CONNECTION_LOST = "ChatServerConnectionLost";
	public static final String DO_NOT_CALL_SUCCESS = "DoNotCallSuccess";
	public static final String DO_NOT_CALL_FAILURE = "DoNotCallFailure";
	public static final String REGISTER_CALLBACK_SUCCESS = "RegisterCallbackSuccess";
	public static final String REGISTER_CALLBACK_FAILURE = "RegisterCallbackFailure";
	
	/**
	 * Campaign and callback names down to PREPARE_FOR_CALLBACK_FAILURE are still public; only the
	 * block that follows is private.
	 */
	public static final String ATTACH_CAMPAIGN_SUCCESS = "AttachCampaignSuccess";
	public static final String ATTACH_CAMPAIGN_FAILURE = "AttachCampaignFailure";	
	public static final String DETACH_CAMPAIGN_SUCCESS = "DetachCampaignSuccess";
	public static final String DETACH_CAMPAIGN_FAILURE = "DetachCampaignFailure";
	public static final String LIST_AVAILABLE_CAMPAIGNS_SUCCESS = "ListAvailableCampaignsSuccess";
	public static final String LIST_AVAILABLE_CAMPAIGNS_FAILURE = "ListAvailableCampaignsFailure";
	public static final String CALLBACK_PENDING = "CallbackPending";
	public static final String ACTIVATE_SUCCESS = "ActivateSuccess";
	public static final String ACTIVATE_FAILURE = "ActivateFailure";
	public static final String PREPARE_FOR_CALLBACK_SUCCESS="PrepareForCallbackSuccess";
	public static final String PREPARE_FOR_CALLBACK_FAILURE="PrepareForCallbackFailure";

	/**
	 * From here the bare names are private: they exist only to build the public _LOC fields
	 * further down, and no code outside this class can read them by name.
	 */
	private static final String HEADSET_CONN_BROKEN = "HeadsetConnectionBroken";
	private static final String CAMPAIGN_ENDED = "CampaignEnded";
	private static final String CAMPAIGN_SWING = "CampaignSwing";
	private static final String LIST_CALL_FIELDS_SUCCESS = "ListCallFieldsSuccess";
	private static final String LIST_CALL_FIELDS_FAILURE = "ListCallFieldsFailure";
	private static final String SET_CALL_FIELD_SUCCESS = "SetCallFieldSuccess";
	private static final String SET_CALL_FIELD_FAILURE = "SetCallFieldFailure";
	
	private static final String INCLUDE_IN_CAMPAIGN_RECORD_SUCCESS = "IncludeInCampaignRecordSuccess";
	private static final String INCLUDE_IN_CAMPAIGN_RECORD_FAILURE = "IncludeInCampaignRecordFailure";
	private static final String NO_LONGER_PENDING_CONTACT = "NoLongerPendingContact";
	private static final String SWING_INBOUND = "SwingInbound";
	private static final String SWING_OUTBOUND = "SwingOutbound";
	private static final String REPLACE_RESERVATION_CALL = "ReplaceReservationCall";
	
	/**
	 * Composing and ComposingCancel are distinct events; see COMPOSING_LOC for why the shared
	 * prefix matters when matching.
	 */
	private static final String COMPOSING = "Composing";
	private static final String COMPOSING_CANCEL = "ComposingCancel";
	private static final String STATUS_MESSAGE = "StatusMessage";
	/**
	 * The value here is "MonitorAgents", not text derived from the field name, and its full-name
	 * field is MONITOR_AGENT_LOC; both differences matter when searching for where this event is
	 * used.
	 */
	private static final String MONITOR_AGENT_MESSAGE = "MonitorAgents";
	
	
	//Escalate to cobrowse
	private static final String ESCALATE_TO_COBROWSE_SUCCESS = "EscalateToCobrowseSuccess";
	private static final String ESCALATE_TO_COBROWSE_FAILURE = "EscalateToCobrowseFailure";


	/**
	 * The trailing dot separates the prefix from the event name, e.g. LOGIN_SUCCESS_LOC becomes
	 * "GT.System.InternalObjects.GTInteractionManager.LoginSuccess"; without it the last prefix
	 * segment would run into the event name. This field and the bare names must stay declared
	 * above the _LOC fields, because Java rejects a static field initializer that reads another
	 * static field by simple name before that field's declaration.
	 */
	public static final String INTERNAL_LOCATION = "GT.System.InternalObjects.GTInteractionManager.";
	/**
	 * Because both operands are compile-time constants, the concatenation is done by the compiler,
	 * not at class load. As a result these _LOC fields can be used as case labels in a switch on a
	 * String.
	 */
	public static final String NOT_LOGGED_IN_LOC = INTERNAL_LOCATION + NOT_LOGGED_IN;
	public static final String LOGIN_SUCCESS_LOC = INTERNAL_LOCATION + LOGIN_SUCCESS;
	public static final String LOGIN_FAILURE_LOC = INTERNAL_LOCATION + LOGIN_FAILURE;
	public static final String SET_AVAILABLE_LOC = INTERNAL_LOCATION + SET_AVAILABLE;
	public static final String SET_UNAVAILABLE_LOC = INTERNAL_LOCATION + SET_UNAVAILABLE;
	public static final String LOGOUT_SUCCESS_LOC = INTERNAL_LOCATION + LOGOUT_SUCCESS;
	public static final String LOGOUT_FAILURE_LOC = INTERNAL_LOCATION + LOGOUT_FAILURE;
	public static final String INTERACTION_ACCEPTED_LOC = INTERNAL_LOCATION + INTERACTION_ACCEPTED;
	public static final String INTERACTION_ACCEPT_FAILURE_LOC = INTERNAL_LOCATION + INTERACTION_ACCEPT_FAILURE;
	public static final String NEW_INTERACTION_LOC = INTERNAL_LOCATION + NEW_INTERACTION;
	/**
	 * The full-name field's spelling drops the underscores of its bare name
	 * NEW_WORK_ITEM_INTERACTION, so a search on one spelling will not find the other.
	 */
	public static final String NEW_WORKITEMINTERACTION_LOC = INTERNAL_LOCATION + NEW_WORK_ITEM_INTERACTION;
	public static final String DISCONNECT_SUCCESS_LOC = INTERNAL_LOCATION + DISCONNECT_SUCCESS;
	public static final String DISCONNECT_FAILURE_LOC = INTERNAL_LOCATION + DISCONNECT_FAILURE;
	/**
	 * Several full names are prefixes of others, e.g. INTERACTION_FINISHED_LOC is a prefix of
	 * INTERACTION_FINISHED_NON_CURRENT_LOC, which ends in "InteractionFinishedNonCurrent". Only an
	 * exact equality test tells them apart; a startsWith test would match both.
	 */
	public static final String INTERACTION_FINISHED_LOC = INTERNAL_LOCATION + INTERACTION_FINISHED;
	public static final String CONNECT_SUCCESS_LOC = INTERNAL_LOCATION + CONNECT_SUCCESS;
	public static final String CONNECT_FAILURE_LOC = INTERNAL_LOCATION + CONNECT_FAILURE;
	public static final String OUT_OF_SERVICE_LOC = INTERNAL_LOCATION + OUT_OF_SERVICE;
	public static final String INTERACTION_CONSULT_FINISHED_LOC = INTERNAL_LOCATION + INTERACTION_CONSULT_FINISHED;
	public static final String INTERACTION_DELIVERED_LOC = INTERNAL_LOCATION + INTERACTION_DELIVERED;
	public static final String INTERACTION_RETRIEVED_LOC = INTERNAL_LOCATION + INTERACTION_RETRIEVED;
	public static final String INTERACTION_TRANSFER_FAILURE_LOC = INTERNAL_LOCATION + INTERACTION_TRANSFER_FAILURE;
	public static final String INTERACTION_REJECTED_LOC = INTERNAL_LOCATION + INTERACTION_REJECTED;
	public static final String INTERACTION_RELEASE_FAILURE_LOC = INTERNAL_LOCATION + INTERACTION_RELEASE_FAILURE;
	public static final String INTERACTION_FAILURE_LOC = INTERNAL_LOCATION + INTERACTION_FAILURE;
	public static final String INTERACTION_CONFERENCE_FAILURE_LOC = INTERNAL_LOCATION + INTERACTION_CONFERENCE_FAILURE;
	public static final String INTERACTION_TRANSFERRED_LOC = INTERNAL_LOCATION + INTERACTION_TRANSFERRED;
	public static final String INTERACTION_HELD_LOC = INTERNAL_LOCATION + INTERACTION_HELD;
	public static final String INTERACTION_HOLD_FAILURE_LOC = INTERNAL_LOCATION + INTERACTION_HOLD_FAILURE;
	public static final String INTERACTION_FINISHED_NON_CURRENT_LOC = INTERNAL_LOCATION + INTERACTION_FINISHED_NON_CURRENT;
	public static final String INTERACTION_CONFERENCED_LOC = INTERNAL_LOCATION + INTERACTION_CONFERENCED;
	public static final String INTERACTION_ALREADY_IN_PROGRESS_LOC = INTERNAL_LOCATION + INTERACTION_ALREADY_IN_PROGRESS;
	public static final String EXTENDED_EVENT_LOC = INTERNAL_LOCATION + EXTENDED_EVENT;
	public static final String INTERACTION_RETRIEVE_FAILURE_LOC = INTERNAL_LOCATION + INTERACTION_RETRIEVE_FAILURE;
	public static final String INTERACTION_ALTERNATE_FAILURE_LOC = INTERNAL_LOCATION + INTERACTION_ALTERNATE_FAILURE;
	public static final String INTERACTION_ALTERNATE_SUCCESS_LOC = INTERNAL_LOCATION + INTERACTION_ALTERNATE_SUCCESS;
	public static final String INTERACTION_CONSULT_FAILURE_LOC = INTERNAL_LOCATION + INTERACTION_CONSULT_FAILURE;
	/**
	 * The full-name field carries an INTERACTION_ prefix that its bare name SET_AVAILABLE_FAILURE
	 * lacks; the next line does the same for SET_UNAVAILABLE_FAILURE. The string values are
	 * unaffected: "SetAvailableFailure" follows the location prefix directly.
	 */
	public static final String INTERACTION_SET_AVAILABLE_FAILURE_LOC = INTERNAL_LOCATION + SET_AVAILABLE_FAILURE;
	public static final String INTERACTION_SET_UNAVAILABLE_FAILURE_LOC = INTERNAL_LOCATION + SET_UNAVAILABLE_FAILURE;
	public static final String MARK_WORK_DONE_SUCCESS_LOC = INTERNAL_LOCATION + MARK_WORK_DONE_SUCCESS;
	public static final String MARK_WORK_DONE_FAILURE_LOC = INTERNAL_LOCATION + MARK_WORK_DONE_FAILURE;
	public static final String INTERACTION_PARTICIPANT_CHANGED_LOC = INTERNAL_LOCATION + INTERACTION_PARTICIPANT_CHANGED;
	public static final String INTERACTION_SET_DATA_SUCCESS_LOC = INTERNAL_LOCATION + INTERACTION_SET_DATA_SUCCESS;
	public static final String INTERACTION_SET_DATA_FAILURE_LOC = INTERNAL_LOCATION + INTERACTION_SET_DATA_FAILURE;
	public static final String INTERACTION_NON_CONSULTING_FINISHED_LOC = INTERNAL_LOCATION + INTERACTION_NON_CONSULTING_FINISHED;
	public static final String INTERACTION_WAITING_LOC = INTERNAL_LOCATION + INTERACTION_WAITING;
	public static final String INTERACTION_DELIVERY_SERVICE_INITIATED_LOC = INTERNAL_LOCATION + INTERACTION_DELIVERY_SERVICE_INITIATED;
	public static final String INTERACTION_INFORMATION_UPDATED_LOC = INTERNAL_LOCATION + INTERACTION_INFORMATION_UPDATED;
	public static final String INTERACTION_QUEUED_LOC = INTERNAL_LOCATION + INTERACTION_QUEUED;
	/**
	 * Built from SERVER_FAILOVER, so the value ends in "ServerFailover" even though the field name
	 * says INTERACTION_FAILOVER.
	 */
	public static final String INTERACTION_FAILOVER_LOC = INTERNAL_LOCATION + SERVER_FAILOVER;
	public static final String INTERACTION_MESSAGE_SENT_LOC = INTERNAL_LOCATION + INTERACTION_MESSAGE_SENT;
	public static final String INTERACTION_MESSAGE_RECEIVED_LOC = INTERNAL_LOCATION + INTERACTION_MESSAGE_RECEIVED;
	public static final String WHISPER_MESSAGE_RECEIVED_LOC = INTERNAL_LOCATION + WHISPER_MESSAGE_RECEIVED;
	public static final String INTERACTION_MESSAGE_SENT_FAILURE_LOC = INTERNAL_LOCATION + INTERACTION_MESSAGE_SENT_FAILURE;
	public static final String DO_NOT_CALL_SUCCESS_LOC = INTERNAL_LOCATION + DO_NOT_CALL_SUCCESS;
	public static final String DO_NOT_CALL_FAILURE_LOC = INTERNAL_LOCATION + DO_NOT_CALL_FAILURE;
	public static final String REGISTER_CALLBACK_SUCCESS_LOC = INTERNAL_LOCATION + REGISTER_CALLBACK_SUCCESS;
	public static final String REGISTER_CALLBACK_FAILURE_LOC = INTERNAL_LOCATION + REGISTER_CALLBACK_FAILURE;
	/**
	 * Declaration order among these _LOC fields differs from the bare names above, e.g. ATTACH
	 * comes after ACTIVATE here. That order has no effect, because each value depends only on
	 * INTERNAL_LOCATION and its own bare name.
	 */
	public static final String DETACH_CAMPAIGN_SUCCESS_LOC = INTERNAL_LOCATION + DETACH_CAMPAIGN_SUCCESS;
	public static final String DETACH_CAMPAIGN_FAILURE_LOC = INTERNAL_LOCATION + DETACH_CAMPAIGN_FAILURE;
	public static final String LIST_AVAILABLE_CAMPAIGNS_SUCCESS_LOC = INTERNAL_LOCATION + LIST_AVAILABLE_CAMPAIGNS_SUCCESS;
	public static final String LIST_AVAILABLE_CAMPAIGNS_FAILURE_LOC = INTERNAL_LOCATION + LIST_AVAILABLE_CAMPAIGNS_FAILURE;
	public static final String CALLBACK_PENDING_LOC = INTERNAL_LOCATION + CALLBACK_PENDING;
	public static final String ACTIVATE_SUCCESS_LOC = INTERNAL_LOCATION+ACTIVATE_SUCCESS;
	public static final String ACTIVATE_FAILURE_LOC = INTERNAL_LOCATION+ACTIVATE_FAILURE;
	public static final String ATTACH_CAMPAIGN_SUCCESS_LOC=INTERNAL_LOCATION+ATTACH_CAMPAIGN_SUCCESS;
	public static final String ATTACH_CAMPAIGN_FAILURE_LOC=INTERNAL_LOCATION+ATTACH_CAMPAIGN_FAILURE;
	public static final String PREPARE_FOR_CALLBACK_SUCCESS_LOC=INTERNAL_LOCATION+PREPARE_FOR_CALLBACK_SUCCESS;
    public static final String PREPARE_FOR_CALLBACK_FAILURE_LOC=INTERNAL_LOCATION+PREPARE_FOR_CALLBACK_FAILURE;
	

	/**
	 * Full names built from the private bare names start here; for these events they are the only
	 * public form.
	 */
	public static final String HEADSET_CONN_BROKEN_LOC = INTERNAL_LOCATION + HEADSET_CONN_BROKEN;
	public static final String CAMPAIGN_ENDED_LOC = INTERNAL_LOCATION + CAMPAIGN_ENDED;
	public static final String CAMPAIGN_SWING_LOC = INTERNAL_LOCATION + CAMPAIGN_SWING;
	public static final String LIST_CALL_FIELDS_SUCCESS_LOC = INTERNAL_LOCATION + LIST_CALL_FIELDS_SUCCESS;
	public static final String LIST_CALL_FIELDS_FAILURE_LOC = INTERNAL_LOCATION + LIST_CALL_FIELDS_FAILURE;
	public static final String SET_CALL_FIELD_SUCCESS_LOC = INTERNAL_LOCATION + SET_CALL_FIELD_SUCCESS;
	public static final String SET_CALL_FIELD_FAILURE_LOC = INTERNAL_LOCATION + SET_CALL_FIELD_FAILURE;
	public static final String INCLUDE_IN_CAMPAIGN_RECORD_SUCCESS_LOC = INTERNAL_LOCATION + INCLUDE_IN_CAMPAIGN_RECORD_SUCCESS;
	public static final String INCLUDE_IN_CAMPAIGN_RECORD_FAILURE_LOC = INTERNAL_LOCATION + INCLUDE_IN_CAMPAIGN_RECORD_FAILURE;	
	public static final String REPLACE_RESERVATION_CALL_LOC = INTERNAL_LOCATION + REPLACE_RESERVATION_CALL;
	
	/**
	 * The field name says NO_LONG, but it is built from NO_LONGER_PENDING_CONTACT, so its value
	 * ends in "NoLongerPendingContact".
	 */
	public static final String NO_LONG_PENDING_CONTACT_LOC = INTERNAL_LOCATION + NO_LONGER_PENDING_CONTACT;
	
	public static final String SWING_INBOUND_LOC = INTERNAL_LOCATION + SWING_INBOUND;
	public static final String SWING_OUTBOUND_LOC = INTERNAL_LOCATION + SWING_OUTBOUND;
	/**
	 * COMPOSING_LOC is a prefix of COMPOSING_CANCEL_LOC, so matching on startsWith(COMPOSING_LOC)
	 * would also catch a composing-cancel event; compare whole strings.
	 */
	public static final String COMPOSING_LOC = INTERNAL_LOCATION + COMPOSING;
	public static final String COMPOSING_CANCEL_LOC = INTERNAL_LOCATION + COMPOSING_CANCEL;
	public static final String STATUS_MESSAGE_LOC = INTERNAL_LOCATION + STATUS_MESSAGE;
	public static final String MONITOR_AGENT_LOC = INTERNAL_LOCATION + MONITOR_AGENT_MESSAGE;
	
	
	//escalate to cobrowse
	public static final String ESCALATE_TO_COBROWSE_SUCCESS_LOC = INTERNAL_LOCATION + ESCALATE_TO_COBROWSE_SUCCESS ;
	public static final String ESCALATE_TO_COBROWSE_FAILURE_LOC = INTERNAL_LOCATION + ESCALATE_TO_COBROWSE_FAILURE;	
	
	/**
	 * Unlike the fields around it, this one is built from a public bare name,
	 * CHAT_SERVER_CONNECTION_LOST, which outside code can also use directly.
	 */
	public static final String CHAT_SERVER_CONNECTION_LOST_LOC = INTERNAL_LOCATION + CHAT_SERVER_CONNECTION_LOST;
}
