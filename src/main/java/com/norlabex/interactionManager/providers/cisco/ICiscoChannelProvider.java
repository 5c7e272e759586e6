/*
 * Declares the state and services a Cisco CTI OS channel provider exposes: session and login
 * flags, agent credentials and device, logging, event and acknowledgement sending, and tracking of
 * call IDs. Many members come as is/set pairs over boolean flags for login, logout, consult,
 * transfer, conference, alternate and interaction creation in progress. Calls are registered by
 * String ID and later classified from CTI OS Call objects as outbound, preview, reservation,
 * callback or consult calls.
 */
package com.norlabex.interactionManager.providers.cisco;

import com.cisco.cti.ctios.cil.Agent;
import com.cisco.cti.ctios.cil.Arguments;
import com.cisco.cti.ctios.cil.Call;
import com.cisco.cti.ctios.cil.CtiOsSession;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Operations of the Cisco channel provider: session and agent state, logging,
 * interaction events and call tracking.
 */
public interface ICiscoChannelProvider {
    
    
    /**
     * Only a setter is declared for the session-connected flag; nothing here reads it back.
     */
    public void                 setSessionConnected(boolean sessionConnected);
    public boolean              isLoginInProgress();
    public void                 setLoginInProgress(boolean loginInProgress);

    /**
     * There is no setter taking an Agent; setAgentNull below is the only member here that changes
     * the agent.
     */
    public Agent                getAgent();
    public String               getAgentID();
    public String               getPeripheralID();
    public String               getAgentPassword();
    public void                 setAgentPassword(String agentPassword);
    public String               getAgentInstrument();
    public void                 setAgentInstrument(String agentInstrument);
    public String               getAgentExtension();
    public void                 setAgentExtension(String agentExtension);
    
    public void                 addDebugLogMessage(String msg);
    public void                 addErrorLogMessage(String msg);
    public void                 addInfoLogMessage(String msg);

    /**
     * inbound is a boxed Boolean, so it may be null, unlike the two primitive flags at the end.
     */
    public void                 sendInteractionEvent( int eventID, 
                                                      String interactionID, 
                                                      String ani, 
                                                      String dnis,
                                                      Boolean inbound,
                                                      String callID,
                                                      boolean sendConsultRelatedEventAlways,
                                                      boolean isReservationEvent);

    /**
     * The overload further down adds an args string to the same acknowledgement.
     */
    public void                 sendAcknowledgement(int eventID, String interactionID);
    public void                 setGlobalSettings(Arguments globalSettings);
    public int                  getClientState();
    
    public CtiOsSession         getCtiosSession();
    public void                 setAgentNull();
    
    /**
     * The warn and reject settings below are int values rather than booleans.
     */
    public boolean              isDuplicateTestThisTime();
    public void                 setDuplicateTestThisTime(boolean duplicateTestThisTime);
    public int                  getCustom_WarnIfAgentLoggedIn();
    public void                 setCustom_WarnIfAgentLoggedIn(int custom_WarnIfAgentLoggedIn);
    public int                  getCustom_RejectIfAgentLoggedIn();
    public void                 setCustom_RejectIfAgentLoggedIn(int custom_RejectIFAgentLoggedIn);
    
    public boolean              isFirstPostLogoutCallSinceRequest();
    public void                 setFirstPostLogoutCallSinceRequest(boolean firstPostLogoutCallSinceRequest);
    public boolean              isLogoutInProgress();
    public void                 setLogoutInProgress(boolean logoutInProgress);
    public boolean              isConsultCallInProgress();
    public void                 setConsultCallInProgress(boolean consultCallInProgress);

    /**
     * The original call ID has only a setter here, while the consult call ID has both getter and
     * setter.
     */
    public void                 setCcOrigCallID(String ccOrigCallID);
    public String               getCcConsultCallID();
    public void                 setCcConsultCallID(String CcConsultCallID);
    public boolean              isTransferInProgress();
    public void                 setTransferInProgress(boolean transferInProgress);
    /**
     * Both collections are raw types, so the compiler does not enforce what element type they
     * hold.
     */
    public ArrayList            getCallsOnDevice();
        
    public HashSet              getCallsOnDeviceSet();
    
    /**
     * Calls are added and removed by String call ID.
     */
    public void                 removeCallFromList(String callID);
    public void                 addCallToList(String callID);
    
    public boolean              isConferenceInProgress();
    public void                 setConferenceInProgress(boolean conferenceInProgress);
    public boolean              isCreatingInteraction();
    public void                 setCreatingInteraction(boolean creatingInteraction);
    public void                 setInteractionID(String interactionID);
    public String               getInteractionID();
    public boolean              isAlternateInProgress();
    public void                 setAlternateInProgress(boolean alternateInProgress);
    
    
    public void                 receiverLifted();
    public void                 sendAcknowledgement(int eventID, String interactionID, String args);
    
    public void                 logEvent(String eventName, Arguments args);
    
    /**
     * Receives both the old and new call IDs together with the interaction and device.
     */
    public void                 callIdHasChanged(String oldCallID, String newCallID, String interactionID, String device);
    /**
     * Returns whether the calling line identity differs for the interaction, given the call's
     * Arguments.
     */
    public boolean              hasCLIChanged(Arguments callArguments, String interactionID);
    public void                 participantInfoChanged(Arguments callArguments, String interactionID);
    public boolean              doesCallExist(String newCallID);
    
    /**
     * hasAssociatedCall gives a yes/no check alongside getAssociatedCall, which returns the
     * associated call as a String.
     */
    public boolean              hasAssociatedCall(String callID);
    public String               getAssociatedCall(String callID);
    /**
     * Call type is reported as an int code.
     */
    public int                  getCallType (String callID);

    /**
     * Registration takes String call IDs, while the classification checks below take CTI OS Call
     * objects.
     */
    public void                 addOutboundDiallerCall(String callID);
    public void                 addPreviewReservationCall(String callID);
    public void                 addPreviewDiallerCall(String callId);
    
    public boolean              isOutboundDiallerCall(Call call);
    /**
     * The fully qualified Call is the same type as the imported Call used in the lines around it.
     */
    public boolean              isReservationCall(com.cisco.cti.ctios.cil.Call call);
    public boolean              isPreviewReservationCall(com.cisco.cti.ctios.cil.Call call);
    public boolean              isPersonalCallbackReservationCall(com.cisco.cti.ctios.cil.Call call);
    public boolean              isPersonalCallback(com.cisco.cti.ctios.cil.Call call);
    public boolean              isPreviewDiallerCall(com.cisco.cti.ctios.cil.Call call);
    
    /**
     * Both take CTI OS Arguments.
     */
    public void                 setCurrentCallMode(Arguments args);
    public void                 refreshCampaignCode(Arguments args);
    
    public boolean              isConsultCall(Call call);
    /**
     * Takes the interaction ID, not a call ID.
     */
    public void                 callFinished(String interactionID);

}
