/*
 * Receives every CTI OS library event through OnEvent, logs it with the provider, and routes each
 * numeric event ID to a handler that reads keyed values from the event's Arguments, looks up the
 * matching Call in the CTI session, and reports the result to the ICiscoChannelProvider as an
 * acknowledgement code or an interaction event. Most handlers first drop events whose monitored
 * flag (key 471) is true, so only the agent's own activity reaches the provider. Conference and
 * transfer progress carries across events in the pendingConference, conferenceIgnoreList and
 * pendingTransfer sets, which later call-end and call-cleared events read. Login flow state lives
 * in loginPending, guarded by synchObj, and in the provider's in-progress flags, which the
 * connection, agent-state and failure handlers clear.
 */
package com.norlabex.interactionManager.providers.cisco;

import com.cisco.cti.ctios.cil.Agent;
import com.cisco.cti.ctios.cil.Arg;
import com.cisco.cti.ctios.cil.Arguments;
import com.cisco.cti.ctios.cil.Call;
import com.cisco.cti.ctios.cil.CtiOsSession;
import com.cisco.cti.ctios.cil.CtiOs_EnumStrings;
import com.cisco.cti.ctios.cil.CtiOs_Enums;
import com.cisco.cti.ctios.cil.IGenericEvents;
import com.cisco.cti.ctios.util.CtiOs_IKeywordIDs;
import com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Processes events received from the CTI OS client interface library
 * and forwards them to the channel provider.
 */
public class CiscoEventSink
	implements IGenericEvents, CtiOs_IKeywordIDs
	,CtiOs_Enums.CilError
	,CtiOs_Enums.EventID
	,CtiOs_Enums.AgentState
	,CtiOs_Enums.ButtonEnablement
{
	/**
	 * Prefix that stripIPCCError looks for before trimming an error text; onCTIOSFailure also
	 * tests it before sending the login failure acknowledgement.
	 */
	public static final String IPPC_errorMsg = "IPCC Error [";
    /**
     * Lock for loginPending. It is built at run time from the instance hash code, so it is a new
     * String per instance rather than a shared interned literal.
     */
    protected String synchObj;
	/**
	 * Set true by onCallBegin and false by onCallFailed for a known call; onCallOriginated only
	 * reports an outbound call while it is true.
	 */
	protected boolean callAlive;
	/**
	 * Last agent state read from key 10 of a state event, or 9 when that key is absent;
	 * onConnectionFailure forces it to 2 or 1. States 9 and 1 block the login acknowledgement in
	 * checkForLogin.
	 */
	protected int currentAgentState;
	protected CtiOsSession ctiSession;
	protected String consultCallEndingID;
	/**
	 * True from the moment onSetAgentModeEvent sends a Login until a connection,
	 * connection-failure, rejection or close event resets it; it stops a second Login request.
	 * Read and written only through the synchronized accessors.
	 */
	protected boolean loginPending = false;
    protected ICiscoChannelProvider ciscoCP;
    /**
     * Call IDs already reported by onCallOriginated. Entries are only added, so each ID is
     * reported at most once for the life of this sink; the list is also the lock for that
     * check-then-add.
     */
    protected List currentDeliveredOutboundCalls;
    /**
     * Call IDs for which onCallFailed sent end acknowledgement 8 instead of failure
     * acknowledgement 25; entries are only added here.
     */
    protected List acknowledgedFailedCalls;
    /**
     * Set by a connection failure while the session's system status is 0; the next Login in
     * onSetAgentModeEvent consumes it and reposts the agent state.
     */
    private boolean isFailover = false;
	private static final String ALTERNATE_CALL = "AlternateCall:";
	/**
	 * Failure code string that makes onControlFailureConf send acknowledgement 25 regardless of
	 * which operations are in progress.
	 */
	private static final String N0_AGENT_AVAIL = "32";

    /**
     * Holds the ID of a call this agent conferenced while a consult call was associated with it; a
     * later end or cleared event for that ID sends acknowledgement 23 for the associated call and
     * empties the set.
     */
    protected final HashSet<String> pendingConference = new HashSet<String>();
    /**
     * Holds the associated consult call ID recorded in onCallConferenced, so the conferenced event
     * that later arrives for that ID does not send acknowledgements 15 and 23; the whole set is
     * cleared on that match.
     */
    private final HashSet<String> conferenceIgnoreList = new HashSet<String>();
    /**
     * Toggled per call ID by the transferred and transfer-confirmation events: whichever arrives
     * first adds the ID, the second removes it. An end or cleared event that still finds the ID
     * sends acknowledgement 8 and clears the set.
     */
    protected HashSet<String> pendingTransfer = new HashSet<String>();

    /**
     * ctiSession is never reassigned in this class, so handlers that use it keep the session
     * returned at construction, while onCallDataUpdated asks the provider for its session each
     * time.
     */
    public CiscoEventSink(ICiscoChannelProvider ccp) {
        synchObj = "EventSinkTest_cs_" + hashCode();
        ctiSession = ccp.getCtiosSession();
        ciscoCP = ccp;
        currentDeliveredOutboundCalls = new ArrayList();
        acknowledgedFailedCalls = new ArrayList();
    }

    /**
     * Each event is logged first, with its name from EventIDToString, then handed to at most one
     * handler; IDs not listed fall to default and are only logged.
     */
    public void OnEvent (int eventID, Arguments arguments)
    {
        String eventTypeName =  CtiOs_EnumStrings.EventIDToString(eventID);
        ciscoCP.logEvent("Cisco event [" + eventID + ": " + eventTypeName + "] received", arguments);
        switch (eventID) {
            case 1 :
                onFailureConf(arguments);
                break;
            case 2 :
                onFailure(arguments);
                break;
            case 9 :
                // Events 9 and 34 share onCallDelivered; the second argument becomes the
                // interaction event type and also changes how isOutboundCall decides the
                // direction, since 40 uses call status alone.
                onCallDelivered(arguments, 6);
                break;
            case 10:
                onCallEstablished(arguments);
                break;
            case 11 :
                onCallHeld(arguments);
                break;
            case 12 :
                onCallRetrieved(arguments);
                break;
            case 13:
                onCallCleared(arguments);
                break;
            case 14 :
                onCallConnectionCleared(arguments);
                break;
            case 15 :
                onCallOriginated(arguments);
                break;
            case 16 :
                onCallFailed(arguments);
                break;
            case 17 :
                onCallConferenced(arguments);
                break;
            case 18 :
                onCallTransferred(arguments);
                break;
            case 20 :
                onCallServiceInitiated(arguments);
                break;
            case 23 :
                onCallBegin(arguments);
                break;
            case 24 :
                onCallEnd(arguments);
                break;
            case 25 :
                onCallDataUpdated(arguments);
                break;
            case 30 :
                onAgentStateChange(arguments);
                break;
            case 34:
                onCallDelivered(arguments, 40);
                break;
            case 35:
                    onControlFailureConf(arguments);
                break;
            case 37 :
                onQueryAgentStateConf(arguments);
                break;
            case 65:
                onTransferCallConf(arguments);
                break;
            case 83:
                onSnapshotCallConf(arguments);
                break;
            case 536870918:
                onCTIOSFailure(arguments);
                break;
            case 536870923 :
                onSetAgentModeEvent(arguments);
                break;
            case 536870913:
                onConnection();
                break;
            case 536870914 :
                onConnectionClosed();
                break;
            case 536870915 :
                onConnectionRejected();
                break;
            case 536870916:
                onConnectionFailure(arguments);
                break;
           case 536870935:
                onGlobalSettingsDownloadConf(arguments);
                break;
            case 536870938:
                onPostLogout();
                break;
            default :
                break;

        }
    }

    /**
     * Makes this call the session's current call and reports interaction event 39 with outbound
     * fixed to true. CLI and DNIS come from keys 371 and 373 here, unlike sendInteractionEvent,
     * which reads 390 and 391.
     */
    private void onCallServiceInitiated(Arguments arguments) {
        String callID = arguments.GetValueString(468);
        String ucid = arguments.GetValueString(607);

		Call rCall = (Call)ctiSession.GetObjectFromObjectID(callID);
		ctiSession.SetCurrentCall(rCall);
		ciscoCP.sendInteractionEvent(39
                , arguments.GetValueString(371)
                , arguments.GetValueString(373)
                , callID
                , true
				, ucid
                , isConsultationCall(arguments)
                , ciscoCP.isOutboundDiallerCall(rCall));
    }

    /**
     * Handles either a call ID change or a plain data update. When key 558 carries an old ID, the
     * provider's call list swaps old for new, the session's current call moves if it held the old
     * ID, and callIdHasChanged is sent; otherwise acknowledgement 36 goes out only while the call
     * is still on the device.
     */
    private void onCallDataUpdated(Arguments arguments) {
        String oldCallID 		= arguments.GetValueString(558);
        String currentCallID 	= arguments.GetValueString(468);

        // Defaults to true when the event has no current call ID. Example: call list ["A"],
        // current ID "B", no old ID: the check gives false and only the info message is logged.
        boolean callIsOnDevice 	= true;
        if (null!=currentCallID) {
            callIsOnDevice = ciscoCP.getCallsOnDevice().contains(currentCallID);
        }

        if (oldCallID != null) {
            String cli = arguments.GetValueString(371);
            String dnis = arguments.GetValueString(373);
            //remove old call and add new call to call collection on provider
            ciscoCP.addDebugLogMessage("Removing old call ID " + oldCallID);
            ciscoCP.removeCallFromList(oldCallID);

            ciscoCP.addDebugLogMessage("Adding call ID " + currentCallID);
            ciscoCP.addCallToList(currentCallID);

            //see if the current call on the session needs changing
            Call call = ciscoCP.getCtiosSession().GetCurrentCall();
            // Only a current call that holds the old ID is replaced; a current call on another
            // line is left as it is.
            if (call != null && call.GetValueString(468).equals(oldCallID)) {
                ciscoCP.addDebugLogMessage("Current call equal to old call, setting current call  on session to " + currentCallID);
                Call newCall = (Call) ciscoCP.getCtiosSession().GetObjectFromObjectID(currentCallID);
                ciscoCP.getCtiosSession().SetCurrentCall(newCall);
            }

            //finally send the call id change to the provider
            ciscoCP.setInteractionID(currentCallID);
            ciscoCP.callIdHasChanged(oldCallID, currentCallID, cli, dnis);
        } else if (currentCallID != null && callIsOnDevice) {
            //send the current callid acknowledgement
            ciscoCP.sendAcknowledgement(36, null, currentCallID);
        } else if (currentCallID != null && !callIsOnDevice) {
            ciscoCP.addInfoLogMessage("** Channel Provider won't process this Call Data Update Event as call has already been ended before this was received **");
        }

        // Runs after every branch, including the ID-change case, so a reservation or
        // preview-reservation call has its mode and campaign code refreshed from this event's
        // arguments.
        Call call = (Call) ctiSession.GetObjectFromObjectID(currentCallID);
        if (ciscoCP.isReservationCall(call)) {
            ciscoCP.setCurrentCallMode(arguments);
        }
        if (ciscoCP.isPreviewReservationCall(call)) {
            ciscoCP.refreshCampaignCode(arguments);
        }
	}

    /**
     * Resetting loginPending here lets the next set-agent-mode event send a fresh Login. It then
     * requests desktop settings with desktop type 0, marks the session connected and sends
     * acknowledgement 0.
     */
    private void onConnection() {
        /* Reset the login pending flag */
        setLoginPending(false);
        /* Get desktop settings */
        Arguments rArgs = new Arguments();
        rArgs.SetValue("CTIOS_DESKTOPTYPE", 0);
        ctiSession.RequestDesktopSettings(rArgs);
        ciscoCP.addInfoLogMessage("You can Login now!");
        ciscoCP.setSessionConnected(true);
        ciscoCP.sendAcknowledgement(0, null);
    }

    /**
     * With system status 0 the failure is treated as failover: the agent state becomes 2 if the
     * client was neither unconnected nor logged out, else 1, and interaction event 41 is sent with
     * outbound false. Any other status sends acknowledgement 1 with the key 554 text. The pending
     * login is cleared either way.
     */
    private void onConnectionFailure(Arguments arguments) {
        if (ctiSession.GetSystemStatus() == 0) {
            isFailover = true;
            if (ciscoCP.getClientState() != AbstractTelephonyChannelProvider.CLIENT_UNCONNECTED && ciscoCP.getClientState() != AbstractTelephonyChannelProvider.CLIENT_LOGGEDOUT) {
                currentAgentState = 2;
            } else {
                currentAgentState = 1;
            }
            /* FAILOVER EVENT */
            ciscoCP.addInfoLogMessage("***** POSTING FAILOVER EVENT *****");
            sendInteractionEvent(arguments, false, 41);
        } else {
            ciscoCP.sendAcknowledgement(1, arguments.GetValueString(554));
        }
        setLoginPending(false);
    }

    /**
     * Reported as acknowledgement 1 with a fixed message, the same code a non-failover connection
     * failure uses.
     */
    private void onConnectionRejected() {
        ciscoCP.sendAcknowledgement(1, "Server unable to support the requested protocol");
        setLoginPending(false);
        ciscoCP.setSessionConnected(false);
    }

    /**
     * Both flags are reset even when the closed acknowledgement is withheld, so a later connection
     * starts from a clear state.
     */
    private void onConnectionClosed() {
        setLoginPending(false);
        ciscoCP.setSessionConnected(false);
        //don't send closed acknowledgement if login is in progress
        if (!ciscoCP.isLoginInProgress()) {
            ciscoCP.sendAcknowledgement(2, null);
        }
    }

     /**
      * Stores the queried agent state. A logged-out client goes through checkForLogin; a talking
      * client gets acknowledgement 4 at once and the login in progress ends, with no state or
      * instrument check.
      */
     private void onQueryAgentStateConf(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
        Integer IState = arguments.GetValueIntObj(10);
        // A missing state becomes 9, which checkForLogin treats like 1 and does not acknowledge.
        currentAgentState = (null == IState) ? 9 : IState;
        int cState = ciscoCP.getClientState();
        if (cState == AbstractTelephonyChannelProvider.CLIENT_LOGGEDOUT) {
            checkForLogin(arguments);
        } else if (cState == AbstractTelephonyChannelProvider.CLIENT_TALKING) {
            ciscoCP.sendAcknowledgement(4, null);
            if (ciscoCP.isLoginInProgress()) {
                ciscoCP.setLoginInProgress(false);
            }
        }
    }

    /**
     * The checks run independently rather than as else-if, so one event can both run the login
     * check and clear loginInProgress. For a logged-in client, state 3 sends acknowledgement 17
     * and state 2 sends 16 through postAgentStateEvent.
     */
    private void onAgentStateChange(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
        Integer IState = arguments.GetValueIntObj(10);
        currentAgentState = (null == IState) ? 9 : IState;
        int clientState = ciscoCP.getClientState();
        if (clientState == AbstractTelephonyChannelProvider.CLIENT_LOGGEDOUT) {
            checkForLogin(arguments);
        }
        if (clientState == AbstractTelephonyChannelProvider.CLIENT_LOGGEDIN) {
            postAgentStateEvent(arguments);
        }
        // Example: client logged in, current call with an ID, key 10 = 4: currentAgentState
        // becomes 4, postAgentStateEvent sends nothing because 4 is neither 2 nor 3, and
        // receiverLifted is called.
        if (clientState == AbstractTelephonyChannelProvider.CLIENT_LOGGEDIN
            && ctiSession.GetCurrentCall() != null
            && ctiSession.GetCurrentCall().GetValueString(468) != null
            && currentAgentState == 4) {
            ciscoCP.receiverLifted();
        }
        // Any state other than 9 or 1 ends the login in progress, whatever the client state.
        if (ciscoCP.isLoginInProgress() && currentAgentState != 9 && currentAgentState != 1) {
            ciscoCP.setLoginInProgress(false);
        }
     }

    /**
     * Sends login acknowledgement 4 only when the agent state is neither 9 nor 1 and the
     * instrument in key 370 equals the configured one, compared as integers. Example: key 370 =
     * 1001, configured "1001", state 2 gives acknowledgement 4; state 1 gives nothing. The
     * configured instrument is parsed with Integer.parseInt, so it must be a decimal number.
     */
    private void checkForLogin(Arguments arguments) {
        if (currentAgentState != 9
                 && currentAgentState != 1) {
              if (arguments.GetValueIntObj(370).intValue() == Integer.parseInt(ciscoCP.getAgentInstrument())) {
                ciscoCP.sendAcknowledgement(4, null);
                if (ciscoCP.isLoginInProgress()) {
                    ciscoCP.setLoginInProgress(false);
                }
            }
         }
     }

    /**
     * Returns key 57 as a decimal string, or null when the event has no reason code;
     * postAgentStateEvent passes it as the acknowledgement text.
     */
    private String getEventReasonCode(Arguments arguments) {
        Short reasonCode = arguments.GetValueShortObj(57);
        String retVal;
        if (reasonCode != null) {
            retVal = reasonCode.toString();
        } else {
            retVal = null;
        }
        return retVal;
    }

    /**
     * Builds and sends one Login per pending cycle. Only non-empty provider settings are copied
     * in: peripheral ID to key 3, agent ID to 367, password to 418, instrument to 370, extension
     * to 366; key 578 is always 1. loginPending stays true until a connection-level event resets
     * it, so repeated mode events do not log in twice.
     */
    private void onSetAgentModeEvent(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }

        Agent ctiAgent = ciscoCP.getAgent();
        if (null == ctiAgent) {
            ciscoCP.addErrorLogMessage("ERROR: Unable to determine current agent. Aborting login");
            return;
        }

        if (!isLoginPending()) {
            setLoginPending(true);
            Arguments argLogAgent = new Arguments();
            String iPeriphID = ciscoCP.getPeripheralID();
            if ((iPeriphID != null) && (iPeriphID.length() > 0)) {
                argLogAgent.SetValue(3, iPeriphID);
            }
            String sAgentID = ciscoCP.getAgentID();
            if ((sAgentID != null) && (sAgentID.length() > 0)) {
                argLogAgent.SetValue(367, sAgentID);
            }
            String sPassword = ciscoCP.getAgentPassword();
            if ((sPassword != null) && (sPassword.length() > 0)) {
                argLogAgent.SetValue(418, sPassword);
            }
            String sInstrument = ciscoCP.getAgentInstrument();
            if ((sInstrument != null) && (sInstrument.length() > 0)) {
                argLogAgent.SetValue(370, sInstrument);
            }
            String sExtension = ciscoCP.getAgentExtension();
            if ((sExtension != null) && (sExtension.length() > 0)) {
                argLogAgent.SetValue(366, sExtension);
            }

            argLogAgent.SetValue(578,  1);
            ctiAgent.Login(argLogAgent);
            // After a failover the Login arguments go to postAgentStateEvent, which reports the
            // state onConnectionFailure set: 2 sends acknowledgement 16, 1 sends nothing.
            if (isFailover) {
                isFailover = false;
                postAgentStateEvent(argLogAgent);
            }
        }
    }

    /**
	 * Handles the start of a voice call.
	 */
	protected void onCallBegin(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
        // The current call is only switched in the calling or logged-in states or while a consult
        // is in progress; in any other client state the session keeps its existing current call.
        int clientState = ciscoCP.getClientState();
        String sUID = arguments.GetValueString(468);
        Call rCall = (Call) ctiSession.GetObjectFromObjectID(sUID);

        // check to see if this is a cisco consult call
        if (clientState == AbstractTelephonyChannelProvider.CLIENT_CALLING
            || clientState == AbstractTelephonyChannelProvider.CLIENT_LOGGEDIN
            || ciscoCP.isConsultCallInProgress()) {
            ctiSession.SetCurrentCall(rCall);
        }

        // Every begun call joins the provider's call list, which later gates call-end and
        // data-update handling, and sets callAlive so onCallOriginated may report it.
        ciscoCP.addCallToList(sUID);
        callAlive = true;

        // A pending interaction creation adopts this call's ID and is marked done; a consult in
        // progress also adopts it and records it as the consult call ID, so both can apply to the
        // same call.
        if (ciscoCP.isCreatingInteraction()) {
            ciscoCP.setInteractionID(sUID);
            ciscoCP.setCreatingInteraction(false);
        }
        if (ciscoCP.isConsultCallInProgress()) {
            ciscoCP.setInteractionID(sUID);
            ciscoCP.setCcConsultCallID(sUID);
        }

        determineCallType(arguments, sUID, rCall);
    }

    /**
     * Registers the call under each dialer category it matches; the checks are independent, so one
     * call can be added to several provider lists. Nothing happens when getCallType finds no type.
     */
    private void determineCallType(Arguments arguments, String sUID, Call call) {
        Integer callType = getCallType(arguments);
        if (callType != null && ciscoCP.isReservationCall(call)) {
            ciscoCP.setCurrentCallMode(arguments);
        }
        if (callType != null && ciscoCP.isOutboundDiallerCall(call)) {
            ciscoCP.addOutboundDiallerCall(sUID);
        }
        if (callType != null && ciscoCP.isPreviewReservationCall(call)) {
            ciscoCP.addPreviewReservationCall(sUID);
        }
        if  (callType != null && ciscoCP.isPersonalCallbackReservationCall(call)) {
            ciscoCP.addInfoLogMessage("Personal Call Back Reservation Call Received");
            ciscoCP.addPreviewReservationCall(sUID);
        }
        if (callType != null && ciscoCP.isPersonalCallback(call)) {
            ciscoCP.addInfoLogMessage("Personal Call Back Call Received");
            ciscoCP.addOutboundDiallerCall(sUID);
        }
        if (callType != null && ciscoCP.isPreviewDiallerCall(call)) {
            ciscoCP.addInfoLogMessage("Personal Customer Call Received");
            ciscoCP.addPreviewDiallerCall(sUID);
        }
    }

    /**
     * Reports a snapshot as interaction event 13 with outbound false, taking CLI and DNIS from
     * keys 371 and 373 rather than 390 and 391.
     */
    private void onSnapshotCallConf(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
        String callID = arguments.GetValueString(468);
        String ani = arguments.GetValueString(371);
        String dnis = arguments.GetValueString(373);
        String ucid = arguments.GetValueString(607);
        Call call = (Call) ctiSession.GetObjectFromObjectID(callID);
        ciscoCP.sendInteractionEvent(13, ani, dnis, callID, false, ucid, isConsultationCall(arguments), ciscoCP.isOutboundDiallerCall(call));
    }


    /**
	 * Handles the end of a voice call.
	 * @param arguments the arguments returned from the event
	 */
	protected void onCallEnd(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }

        // Priority order: a pending conference beats a pending transfer, which beats the on-device
        // check. Example: pendingConference = {C1} and C1 ends: acknowledgement 23 goes out for
        // C1's associated call, C1 leaves the call list, the set empties, and pendingTransfer is
        // untouched.
        String callID = arguments.GetValueString(468);

        // Defaults to true, so an event without a call ID still sends acknowledgement 8 with a
        // null ID.
        boolean callIsOnDevice = true;
        if (callID != null) {
            // check to see if call is still on device map
            callIsOnDevice = ciscoCP.getCallsOnDevice().contains(callID);
        }

        // following pendingConference can only ever contain one callID
        // that callId is compared with the current callID
        if (pendingConference.contains(callID)) {
            ciscoCP.sendAcknowledgement(23, null, ciscoCP.getAssociatedCall(callID));
            ciscoCP.addDebugLogMessage("Removing " + callID + " from call map as conference is successful and this is the consult call that has ended");
            ciscoCP.removeCallFromList(callID);
            pendingConference.clear();
        }
        else if (pendingTransfer.contains(callID)) {
            // Unlike the same branch in onCallCleared, this one leaves the call in the provider's
            // call list.
            ciscoCP.sendAcknowledgement(8, null, callID);
            pendingTransfer.clear();
        }
        else if (callIsOnDevice) {
            ciscoCP.sendAcknowledgement(8, null, callID);
        }else {
            ciscoCP.addInfoLogMessage("** Channel Provider won't process this Call End Event as call has already been ended before this was received **");
        }
    }


    /**
     * Follows the same order as onCallEnd, but reservation calls are skipped entirely and a
     * pending transfer also removes the call from the provider's list.
     */
    protected void onCallCleared(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }

        String callID = arguments.GetValueString(468);

        boolean callIsOnDevice = true;
        if (callID != null) {
            // check to see if call is still on device map
            callIsOnDevice = ciscoCP.getCallsOnDevice().contains(callID);
        }
        // The reservation check comes before any acknowledgement or set change, so a cleared
        // reservation call alters no state here.
        Call call = (Call) ctiSession.GetObjectFromObjectID(callID);
        if (call != null && ciscoCP.isReservationCall(call)) {
            return;
        }

        // following pendingConference can only ever contain one callID
        // that callId is compared with the current callID
        if (pendingConference.contains(callID)) {
            ciscoCP.sendAcknowledgement(23, null, ciscoCP.getAssociatedCall(callID));
            ciscoCP.addDebugLogMessage("Removing " + callID + " from call map as conference is successful and this is the consult call that has ended");
            ciscoCP.removeCallFromList(callID);
            pendingConference.clear();
        }
        else if (pendingTransfer.contains(callID)) {
            ciscoCP.sendAcknowledgement(8, null, callID);
            ciscoCP.removeCallFromList(callID);
            pendingTransfer.clear();
        }
        else if (callIsOnDevice) {
            ciscoCP.sendAcknowledgement(8, null, callID);
        }else {
            ciscoCP.addInfoLogMessage("** Channel Provider won't process this Call Cleared Event as call has already been ended before this was received **");
        }
	}


    /**
     * Acts only on call type 15: status 3 reports a participant change and status 0 ends the call
     * with acknowledgement 8; every other combination is ignored.
     */
    private void onCallConnectionCleared(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
        String callID = arguments.GetValueString(468);
        int callStatus = arguments.GetValueIntObj(472);
        Integer callType = getCallType(arguments);
        if (callType != null && callType == 15 && callStatus == 3) {
            ciscoCP.participantInfoChanged(arguments, callID);
        }
        else if (callType != null && callType == 15 && callStatus == 0) {
            ciscoCP.sendAcknowledgement(8, null, callID);
        }
    }



    /**
     * Reservation calls and monitored events produce nothing; otherwise the event type passed from
     * OnEvent (6 or 40) is reported, with a direction from isOutboundCall.
     */
    protected void onCallDelivered (Arguments arguments, int eventType) {
        String callID = arguments.GetValueString(468);
        Call call = (Call) ctiSession.GetObjectFromObjectID(callID);
        if (call != null && ciscoCP.isReservationCall(call)) {
            return;
        }
        if (isMonitoredEvent(arguments)) {
            return;
    	}
        sendInteractionEvent(arguments, isOutboundCall(arguments, eventType), eventType);
    }

    /**
     * Status 2 always means inbound. For type 40 the status alone decides; for other types call
     * type 2 also means inbound. Example: type 6, status 1, call type 2 gives false; type 40,
     * status 1, call type 2 gives true.
     */
    private boolean isOutboundCall(Arguments arguments, int eventType) {
        int callStatus = arguments.GetValueIntObj(472);
        if (eventType == 40) {
            return callStatus != 2;
        }
        Integer callType = getCallType(arguments);
        return !(callStatus == 2 || (callType != null && callType == 2));
    }

    /**
     * Shared sender for delivered and failover events: CLI and DNIS come from keys 390 and 391,
     * the contact ID from 607, and the consult and dialer flags from the call type and the Call
     * found by ID.
     */
    private void sendInteractionEvent(Arguments arguments, boolean outbound, int eventType) {
        String callID = arguments.GetValueString(468);
        String thisANI = arguments.GetValueString(390);
        String thisDNIS = arguments.GetValueString(391);
        String uniqueContactID = arguments.GetValueString(607);
        Call call = (Call) ctiSession.GetObjectFromObjectID(callID);
        ciscoCP.sendInteractionEvent(eventType, thisANI, thisDNIS
                , callID, outbound, uniqueContactID
                , isConsultationCall(arguments)
                , ciscoCP.isOutboundDiallerCall(call));
    }


    /**
     * Callers hold the list's monitor, so this add and the contains check below happen together.
     */
    private void callDelivered(String theCallID) {
        currentDeliveredOutboundCalls.add(theCallID);
    }

    private boolean hasCallBeenDeliveredPreviously(String theCallID) {
        return currentDeliveredOutboundCalls.contains(theCallID);
    }

    /**
     * Reports interaction event 6 with outbound true at most once per call ID, and only while
     * callAlive is set. CLI, DNIS and contact ID are read from the session's Call object, not from
     * the event.
     */
    private void onCallOriginated(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
        String sUID = arguments.GetValueString(468);
        /*call lock*/
        synchronized (currentDeliveredOutboundCalls) {
            if (callAlive && !hasCallBeenDeliveredPreviously(sUID)) {
                callDelivered(sUID);

                /* Notify the provider of the new outbound call */
                Call call = (Call) ctiSession.GetObjectFromObjectID(sUID);
                String thisANI = call.GetValueString(371);
                String thisDNIS = call.GetValueString(373);
                String thisUcid = call.GetValueString(607);
                ciscoCP.sendInteractionEvent(6, thisANI, thisDNIS, sUID, true, thisUcid, isConsultationCall(call), ciscoCP.isOutboundDiallerCall(call));
            }
        }
    }

    private boolean isConsultationCall(Call call) {
        Integer callType = call.GetValueIntObj(14);
        // Call types 12, 13 and 14 count as consultation. Both overloads use the same set
        // and return false when the type is missing.
        return callType != null && (callType == 12 || callType == 14 || callType == 13);
    }

    /**
     * The call type comes from getCallType, so the session's Call takes precedence over the
     * event's own key 14.
     */
    private boolean isConsultationCall(Arguments arguments) {
        Integer callTypeObj = getCallType(arguments);
        if (callTypeObj != null) {
            int callType = callTypeObj;
	        return callType == 12 || callType == 14 || callType == 13;
        }
        return false;
    }

    /**
     * The call becomes current before the reservation check, so a reservation call is still made
     * the session's current call though no acknowledgement 7 is sent. The acknowledged ID is read
     * back from the Call object.
     */
    protected void onCallEstablished(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
        String sUID = arguments.GetValueString(468);
        Call rCall = (Call) ctiSession.GetObjectFromObjectID(sUID);
        String callID = rCall.GetValueString(468);
        ctiSession.SetCurrentCall(rCall);
        if (ciscoCP.isReservationCall(rCall)) {
            return;
        }
        ciscoCP.sendAcknowledgement(7, null, callID);
    }

    private void onGlobalSettingsDownloadConf(Arguments arguments) {
        ciscoCP.setGlobalSettings(arguments);
    }

    /**
     * Acknowledges hold (14) only when the holding device in key 394 equals this agent's
     * instrument, so a hold placed by another party on the call is not reported; reservation calls
     * are ignored.
     */
    protected void onCallHeld (Arguments arguments) {
        String callID = arguments.GetValueString(468);
        if (isMonitoredEvent(arguments)) {
            return;
        }
        Call call = (Call) ctiSession.GetObjectFromObjectID(callID);
        if (call != null && ciscoCP.isReservationCall(call)) {
            return;
        }
        String holdingDeviceID = arguments.GetValueString(394);
    	if (holdingDeviceID.equals(ciscoCP.getAgentInstrument())) {
    		ciscoCP.sendAcknowledgement(14, null, callID);
        }
    }

	/**
	 * When this agent's instrument (key 395) retrieved the call, it becomes current and
	 * acknowledgement 15 is sent; during an alternate operation acknowledgement 27 follows, so one
	 * event yields two acknowledgements.
	 */
	private void onCallRetrieved(Arguments arguments) {
		String callID = arguments.GetValueString(468);
        if (isMonitoredEvent(arguments)) {
            return;
        }
		String retrievingDeviceID = arguments.GetValueString(395);
		if (retrievingDeviceID.equals(ciscoCP.getAgentInstrument())) {
        	Call rCall = (Call) ctiSession.GetObjectFromObjectID(callID);
        	ctiSession.SetCurrentCall(rCall);
			ciscoCP.sendAcknowledgement(15, null, callID);
			if (ciscoCP.isAlternateInProgress()) {
				ciscoCP.sendAcknowledgement(27, null);
			}
        }
	}

	/**
	 * With onTransferCallConf this toggles the ID in pendingTransfer. Example: transferred for T1
	 * adds T1, the confirmation for T1 removes it; if only one arrives, T1 stays and the next end
	 * or cleared event for T1 takes the transfer branch. Both send acknowledgement 19, but only
	 * this one drops the call from the provider's list.
	 */
	private void onCallTransferred (Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
        String callID = arguments.GetValueString(468);
        if (pendingTransfer.contains(callID)) {
            pendingTransfer.remove(callID);
        } else {
            pendingTransfer.add(callID);
        }
        ciscoCP.removeCallFromList(callID);
        ciscoCP.sendAcknowledgement(19, null, callID);
    }


    private void onTransferCallConf(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
        String callID = arguments.GetValueString(468);
        if (pendingTransfer.contains(callID)) {
            pendingTransfer.remove(callID);
        } else {
            pendingTransfer.add(callID);
        }
        ciscoCP.sendAcknowledgement(19, null, callID);
    }

    /**
     * Only calls the provider knows are handled. When this agent's instrument (key 400) controls
     * the conference and no consult is associated, acknowledgements 15 and 23 are sent unless the
     * ID is in conferenceIgnoreList, which is then cleared instead. With an associated consult,
     * the ID goes into pendingConference and the consult ID into the ignore list, deferring
     * acknowledgement 23 to the end or cleared event. The conference flag clears in every case.
     */
    private void onCallConferenced(Arguments arguments) {
	    if (isMonitoredEvent(arguments)) {
		    return;
	    }
		String callID = arguments.GetValueString(468);
		String controllerID = arguments.GetValueString(400);
		if (ciscoCP.doesCallExist(callID)) {

			// this agent's device controls the conference
			if (controllerID.equals(ciscoCP.getAgentInstrument())) {

				// do we have consult
				if (!ciscoCP.hasAssociatedCall(callID)) {
					if (!conferenceIgnoreList.contains(callID)) {
						ciscoCP.sendAcknowledgement(15, null, callID);
						ciscoCP.sendAcknowledgement(23, null, callID);
					} else {
						conferenceIgnoreList.clear();
					}
				} else {
					pendingConference.add(callID);
					conferenceIgnoreList.add(ciscoCP.getAssociatedCall(callID));
				}

			} else 	// another device controls the conference,
				// so only the participant information has changed
				ciscoCP.participantInfoChanged(arguments, callID);
		}
		if(ciscoCP.isConferenceInProgress()) {
			ciscoCP.setConferenceInProgress(false);
		}
	}

	/**
	 * Maps a failure onto each operation the provider marks in progress: consult 29, transfer 20,
	 * conference 24, alternate 28. The flags are stored in locals first, and each one acknowledged
	 * is cleared except the alternate flag. With nothing in progress and an empty call list
	 * acknowledgement 25 is sent.
	 */
	protected void onControlFailureConf(Arguments arguments)
	{
        if (isMonitoredEvent(arguments)) {
            return;
        }
		if (ciscoCP.isLoginInProgress()) {
			ciscoCP.setLoginInProgress(false);
		}
		String errorMessage = getErrorMessage(arguments);
        String failureCode = getFailureCode(arguments);
        //look at in progress functions
        boolean consultCallInProgress = ciscoCP.isConsultCallInProgress();
        if (consultCallInProgress) {
            ciscoCP.sendAcknowledgement(29, errorMessage);
            ciscoCP.setConsultCallInProgress(false);
        }

        boolean transferCallInProgress = ciscoCP.isTransferInProgress();
		if (transferCallInProgress) {
            String callID = arguments.GetValueString(468);
            Call call = (Call) ctiSession.GetObjectFromObjectID(callID);
            // A transfer on a dialer, reservation or preview-reservation call gets no
            // acknowledgement 20 here; its flag stays set, though the local still counts it as in
            // progress for the final check.
            if (!ciscoCP.isOutboundDiallerCall(call) && !ciscoCP.isReservationCall(call) && !ciscoCP.isPreviewReservationCall(call)) {
                ciscoCP.sendAcknowledgement(20, errorMessage);
                ciscoCP.setTransferInProgress(false);
            }
		}

        boolean conferenceCallInProgress = ciscoCP.isConferenceInProgress();
        if (conferenceCallInProgress) {
            ciscoCP.sendAcknowledgement(24, errorMessage);
            ciscoCP.setConferenceInProgress(false);
        }

        boolean alternateCallInProgress = ciscoCP.isAlternateInProgress();
        if (alternateCallInProgress) {
            ciscoCP.sendAcknowledgement(28, errorMessage);
        }

        // finally check to see if we still have got calls in call map
        ArrayList callsOnDevice = ciscoCP.getCallsOnDevice();
        // Example: no flags set, empty call list, failure code "32": acknowledgement 25 is sent
        // twice, once per check.
        if (!consultCallInProgress && !transferCallInProgress && !conferenceCallInProgress && !alternateCallInProgress && callsOnDevice != null && callsOnDevice.size() == 0) {
            ciscoCP.sendAcknowledgement(25, errorMessage);
        }
        if (N0_AGENT_AVAIL.equals(failureCode)) {
            ciscoCP.sendAcknowledgement(25, errorMessage);
        }
	}

    /**
     * Key 554 text with any leading IPCC error tag removed by stripIPCCError; a missing text stays
     * null.
     */
    protected String getErrorMessage(Arguments arguments) {
        String errorMsg = arguments.GetValueString(554);
        return stripIPCCError(errorMsg);
    }

    private String getFailureCode(Arguments arguments) {
        return arguments.GetValueString(55);
    }

    /**
     * Generic failure and failure-confirmation events only end a login in progress; they send
     * nothing to the provider.
     */
    private void onFailure(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
        if (ciscoCP.isLoginInProgress()) {
            ciscoCP.setLoginInProgress(false);
        }
    }
    private void onFailureConf(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
        if (ciscoCP.isLoginInProgress()) {
            ciscoCP.setLoginInProgress(false);
        }
    }

	/**
	 * The call leaves the provider's list before doesCallExist decides. For a known call in agent
	 * state 4 or 10, the current call gets failure acknowledgement 25 with the key 554 reason
	 * while any other call gets end acknowledgement 8; other agent states send 8. Each 8 also
	 * records the ID in acknowledgedFailedCalls; an unknown call gets 25.
	 */
	private void onCallFailed(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
		String callID = arguments.GetValueString(468);
        ciscoCP.removeCallFromList(callID);
		String reason = arguments.GetValueString(554);
		if (ciscoCP.doesCallExist(callID)) {
			callAlive = false;
			int agentState = ctiSession.GetCurrentAgent().GetAgentState();
			if(agentState == 4
					|| agentState == 10) {
				if(ctiSession.GetCurrentCall().GetValueString(468).equals(callID))
					ciscoCP.sendAcknowledgement(25, reason, callID);
				else {
					ciscoCP.sendAcknowledgement(8, null, callID);
					acknowledgedFailedCalls.add(callID);
				}
			} else {
				ciscoCP.sendAcknowledgement(8, null, callID);
				acknowledgedFailedCalls.add(callID);
			}
		} else {
			ciscoCP.sendAcknowledgement(25, reason, callID);
		}
	}

	/**
	 * Decides in order: failure code "10" is a login error; with no message ID nothing is; message
	 * ID "eControlFailureConf" or "35" is; "536870918" with failure code "8" is, unless the text
	 * is the set-session-mode failure. Keys here are looked up by name, apart from 554.
	 */
	private boolean couldBeLoginError(Arguments args) {
		//failure code 10 is treated as a login error
		//use this as first check
		String failureCode = args.GetValueString("FailureCode");
		if ((failureCode != null)
            && (failureCode.equals("10"))) {
			return true;
		}

		//retrieve message identifier
		String msgSearch = args.GetValueString("MessageID");
		if (msgSearch == null) {
            return false;
        }
		if (msgSearch.equals("eControlFailureConf")
            || msgSearch.equals("35")) {
			return true;
		}

		String errorMsg = args.GetValueString(554);
		if ((msgSearch.equals("536870918"))
            && ("8".equals(failureCode))) {
			// the set session mode failure is not a login error
			if (!isSetSessionModeFailureError(errorMsg)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param errorMsg the String containing the error message
	 * @return true if  this errorMsg is a Set Session Mode failure, false otherwise
	 */
	private boolean isSetSessionModeFailureError(String errorMsg) {
		// An exact, case-sensitive match on the whole text; any other wording counts as a login
		// error in couldBeLoginError.
		return errorMsg.equals("SYSTEM ERROR: Can't process request eSetSessionModeRequest. Object [] was not found and unable to create object.");
	}

	/**
	 * When the text starts with the prefix, everything up to and including the first ']'
	 * (character code 93) is dropped; with the prefix but no ']' the result is empty. Example:
	 * "IPCC Error [42] Line busy" gives " Line busy", leading space kept. Other text and null come
	 * back unchanged.
	 */
	private String stripIPCCError(String errorMsg) {
        if (errorMsg != null) {
            if (errorMsg.startsWith(IPPC_errorMsg)) {
                int index = errorMsg.indexOf(93);
                if (index > -1) {
                    return errorMsg.substring(index + 1);
                } else {
                    return "";
                }
            }
        }
        return errorMsg;
    }

    /**
     * Only events carrying key 554 are examined; others just log the key 575 text. A login error
     * during login clears the agent, sends acknowledgement 5 with the stripped text and returns
     * before the alternate check; during logout it sends 11 and then falls through to
     * checkForAlternateError.
     */
    private void onCTIOSFailure(Arguments arguments) {
        if (isMonitoredEvent(arguments)) {
            return;
        }
		if (arguments.IsValid(554)) {
			if (couldBeLoginError(arguments)) {
                String errorMsg = arguments.GetValueString(554);
                if (ciscoCP.isLoginInProgress()) {
                    ciscoCP.setLoginInProgress(false);
                    ciscoCP.setAgentNull();
                    if (errorMsg.startsWith(IPPC_errorMsg)) {
                        errorMsg = stripIPCCError(errorMsg);
                        ciscoCP.sendAcknowledgement(5, errorMsg);
                        return;
                    }
                    ciscoCP.sendAcknowledgement(5, errorMsg);
                    return;
                }else if (ciscoCP.isLogoutInProgress()){
                    ciscoCP.setLogoutInProgress(false);
                    ciscoCP.sendAcknowledgement(11, "unexpected logout fail");
				}
            }
			checkForAlternateError(arguments);
        }
        else {
            String msg = arguments.GetValueString(575);
            if (null != msg) {
                ciscoCP.addDebugLogMessage(msg);
            }
        }
    }

	/**
	 * Text starting with "AlternateCall:" ends the alternate operation and sends acknowledgement
	 * 28 with the full, unstripped message.
	 */
	private void checkForAlternateError(Arguments args) {
		String errorMsg = args.GetValueString(554);
		if (errorMsg.startsWith(ALTERNATE_CALL)) {
			ciscoCP.setAlternateInProgress(false);
			ciscoCP.sendAcknowledgement(28, errorMsg);
		}
	}

	/**
	 * The first post-logout event after a request only clears the provider's first-call flag; the
	 * next one ends the logout and sends acknowledgement 10. The agent is cleared in both cases.
	 */
	private void onPostLogout() {
        if (ciscoCP.isFirstPostLogoutCallSinceRequest()) {
            ciscoCP.setFirstPostLogoutCallSinceRequest(false);
        }
        else {
		    ciscoCP.setLogoutInProgress(false);
		    ciscoCP.sendAcknowledgement(10, null);
		}
		ciscoCP.setAgentNull();
	}

    /**
     * Utility function that determines whether the message arguments currently handled are from an agent that is being monitored
    **/
    protected boolean isMonitoredEvent(Arguments arguments) {
        // A missing flag counts as not monitored, so events without key 471 are processed.
        Boolean BMonitored = arguments.GetValueBoolObj(471);
        if (null != BMonitored && BMonitored) {
            return true;
        }
        return false;
    }

    /**
     * Both accessors lock on synchObj, so a read sees the latest write made under that lock from
     * any thread.
     */
    private boolean isLoginPending() {
        synchronized (synchObj) {
            return loginPending;
        }
    }

    private void setLoginPending(boolean bLoginPending) {
        synchronized (synchObj) {
            loginPending = bLoginPending;
        }
    }

	/**
	 * Only states 3 and 2 are reported, as acknowledgements 17 and 16, each with the key 57 reason
	 * code; every other state sends nothing.
	 */
	private void postAgentStateEvent(Arguments arguments) {
        if (currentAgentState == 3) {
            ciscoCP.sendAcknowledgement(17, getEventReasonCode(arguments));
        } else if (currentAgentState == 2) {
            ciscoCP.sendAcknowledgement(16, getEventReasonCode(arguments));
        }
    }

    /**
     * Prefers the call type stored on the session's Call (key 14) and falls back to the event's
     * key 14 only when no Call is found; if the Call exists but has no such value, null is
     * returned without checking the event.
     */
    private Integer getCallType(Arguments arguments) {
        String sUID = arguments.GetValueString(468);
        Call call = (Call) ctiSession.GetObjectFromObjectID(sUID);
        if (call != null) {
            Arg arg = call.GetValue(14);
            return arg == null ? null : arg.GetValueIntObj();
        }
        return arguments.GetValueIntObj(14);
    }
}
