/*
 * Base for a dialler channel provider. It keeps a map from telephony call IDs to
 * DiallerInteraction objects, plus one pending outbound interaction waiting for its call ID.
 * Subclasses report line, ring, hold, transfer, conference and finish events through the protected
 * final hooks, which look up, add or drop map entries around each call to the shared interaction
 * state machine (IInteractionFSM). serverIsUp and serverIsDown drive a separate server state
 * machine (IServerFSM). Most other methods pass success and failure notifications unchanged to the
 * inherited controller. setCallFSM and setServerFSM must be called before any hook that uses those
 * machines, since both fields start null.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.DiallerChannelProvider;
import com.norlabex.interactionManager.IDiallerChannelProviderInterface;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.TelephonyData;
import com.norlabex.interactionManager.TelephonyInteraction;
import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.common.call.IInteractionFSM;
import com.norlabex.interactionManager.common.server.IServerFSM;
import com.norlabex.interactionManager.diallerInteraction.DiallerData;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.providers.util.OperationThreadRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Concrete providers extend this class. It fixes the channel ID as DIALLER and leaves all
 * connection work to subclasses, which feed call events back through the protected hooks.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractDiallerChannelProvider extends AbstractChannelProvider implements DiallerChannelProvider {
	private static final long serialVersionUID = 6951121515145417551L;
	/**
	 * Passed to every DiallerInteraction built in makeInteraction; interactions built before it is
	 * set receive null.
	 */
	private IDiallerChannelProviderInterface diallerChannelProviderInterface;
    /**
     * Set through setCallFSM; every call-state hook and query below delegates to it, and the map
     * lookups are arranged around those calls.
     */
    private IInteractionFSM interactionFSM;
    /**
     * Set through setServerFSM; serverIsUp and serverIsDown are the only transitions driven from
     * this class.
     */
    private IServerFSM serverFSM;
    private static final String NAME_VALUE_PAIR_SEPARATOR = "=";
    /**
     * Keyed by telephony call ID, one interaction per ID. An entry lives from its first sighting
     * or adoption until finished, transferred or conferenced removes it.
     */
    private final Map<String, DiallerInteraction> interactions = new HashMap<String, DiallerInteraction>();
    /**
     * Interaction created ahead of an outbound dial, before its call ID is known. The next
     * outbound call event adopts it in getOrMakeInteraction. Adoption, finished and transferred
     * all clear it.
     */
    private DiallerInteraction pendingOutboundInteraction;

    /**
     * Always returns false in this base class.
     */
    public boolean commence() {
        return false;
    }

    /**
     * Fixed identifier; the same literal is the event key in both execute overloads.
     */
    public String getChannelID() {
        return "DIALLER";
    }

    /**
     * {@inheritDoc}
     */
     public void swingIn() {
         getLog().asInfo("Swinging session into dialler channel.");
         // Both swing methods pass -1 for all three arguments of the inherited availability
         // setters.
         setAvailable(-1, -1, -1);
     }

     /**
      * {@inheritDoc}
      */
     public void swingOut() {
         getLog().asInfo("Swinging session out of dialler channel.");
         setUnavailable(-1, -1, -1);
     }

     
     /**
      * Returns the connection data only when it is a DiallerData. A null interaction, or data of
      * any other type, yields null, so callers must check the result.
      */
     public DiallerData getDiallerDataFromInteraction(InteractionInterface interaction) {
         if ((interaction != null) && (interaction.getConnectionData() instanceof DiallerData)) {
             return (DiallerData) interaction.getConnectionData();
         } else {
             return null;
         }
     }


     /**
      * {@inheritDoc}
      */
     public void execute(InteractionInterface interaction, String methodName, List methodParameters) {
    	 
         // methodName and the interaction are not forwarded. Only the parameter list is posted to
         // the controller as an extended DIALLER event at priority 1.
         final int PRIORITY = 1;
     controller.postExtendedEvent("DIALLER", PRIORITY, methodParameters);
     }

     /**
      * {@inheritDoc}
      */
     public void execute(String methodName, List methodParameters) {
     
     
         // Same posting as the interaction-bound overload above; methodName is not forwarded here
         // either.
         final int PRIORITY = 1;
     controller.postExtendedEvent("DIALLER", PRIORITY, methodParameters);
    
     }

     /**
      * {@inheritDoc}
      */
     public List getUserData(InteractionInterface interaction, String key) {
         
         // No lookup is made. Every key yields a fresh empty list, never null.
         return new ArrayList();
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

     public void postInteractionFailureEvent(String channelID, String failureReason) {
         // Unlike the other failure forwarders, this one passes an extra null third argument to
         // the controller.
         controller.postInteractionFailureEvent(channelID, failureReason, null);
     }

     public void postInteractionTransferFailureEvent(String channelID, String reason) {
         controller.postInteractionTransferFailureEvent(channelID, reason);
     }

     public void postInteractionConferenceFailureEvent(String channelID, String reason) {
         controller.postInteractionConferenceFailureEvent(channelID, reason);
     }

     public void postInteractionAlternateFailureEvent(String CHANNEL_ID, String reason) {
         controller.postInteractionAlternateFailureEvent(CHANNEL_ID, reason);
     }

     protected void postInteractionAlternateSuccessEvent(String CHANNEL_ID, InteractionInterface interaction) {
         controller.postInteractionAlternateSuccessEvent(CHANNEL_ID, interaction);
     }

     public void postInteractionConsultFailureEvent(String channelID, String reason) {
         controller.postInteractionConsultFailureEvent(channelID, reason);
     }

     protected void postMarkWorkDoneSuccessEvent(String channelID, InteractionInterface interaction) {
         controller.postMarkWorkDoneSuccessEvent(channelID, interaction);
     }

     public void postMarkWorkDoneFailureEvent(String channelID, String reason) {
         controller.postMarkWorkDoneFailureEvent(channelID, reason);
     }

     public void postInteractionSetDataSuccessEvent(String channelID, InteractionInterface interaction) {
         controller.postInteractionSetDataSuccessEvent(channelID, interaction);
     }

     public void postInteractionSetDataFailureEvent(String channelID, String reason) {
         controller.postInteractionSetDataFailureEvent(channelID, reason);
     }

     protected void postInteractionInformationUpdatedEvent(String channelID, InteractionInterface interaction, List reasons) {
     controller.postInteractionInformationUpdatedEvent(channelID, interaction, reasons);
     }

     protected void postDoNotCallSuccessEvent(String channelID, InteractionInterface interaction) {
     controller.postDoNotCallSuccessEvent(channelID, interaction);
     }

     protected void postDoNotCallFailureEvent(String channelID, InteractionInterface interaction, String reason) {
     controller.postDoNotCallFailureEvent(channelID, interaction, reason);
     }

     protected void postRegisterCallbackSuccessEvent(String channelID, InteractionInterface interaction) {
     controller.postRegisterCallbackSuccessEvent(channelID, interaction);
     }

     protected void postRegisterCallbackFailureEvent(String channelID, InteractionInterface interaction, String reason) {
     controller.postRegisterCallbackFailureEvent(channelID, interaction, reason);
     }

     protected void postAttachJobSuccessEvent(String channelID, String jobName) {
     controller.postAttachJobSuccessEvent(channelID, jobName);
     }

     protected void postAttachJobFailureEvent(String channelID, String reason) {
     controller.postAttachJobFailureEvent(channelID, reason);
     }

     protected void postDetachJobSuccessEvent(String channelID) {
     controller.postDetachJobSuccessEvent(channelID);
     }

     protected void postDetachJobFailureEvent(String channelID, String reason) {
     controller.postDetachJobFailureEvent(channelID, reason);
     }

     protected void postListAvailableJobsSuccessEvent(String channelID, List availablejobs) {
     controller.postListAvailableJobsSuccessEvent(channelID, availablejobs);
     }

     protected void postListAvailableJobsFailureEvent(String channelID, String reason) {
     controller.postListAvailableJobsFailureEvent(channelID, reason);
     }

     protected void postCallbackPendingEvent(String channelID , String callbackData){
     controller.postCallbackPendingEvent(channelID, callbackData);
     }

     protected void postPrepareForCallbackSuccessEvent(String channelID) {
     // The three callback forwarders below call controller methods without the Event suffix; their
     // arguments pass through unchanged.
     controller.postPrepareForCallbackSuccess(channelID);
     }

     protected void postPrepareForCallbackFailureEvent(String channelID, String reason) {
     controller.postPrepareForCallbackFailure(channelID, reason);
     }

     protected void postNoLongerPendingContactEvent(String channelID) {
     controller.postNoLongerPendingContact(channelID);
     }

     protected void postSwingInboundEvent(String channelID) {
     controller.postSwingInboundEvent(channelID);
     }

     protected void postSwingOutboundEvent(String channelID) {
     controller.postSwingOutboundEvent(channelID);
     }

     public IDiallerChannelProviderInterface getDiallerChannelProviderInterface() {
         return diallerChannelProviderInterface;
     }

     public void setDiallerChannelProviderInterface(IDiallerChannelProviderInterface diallerChannelProviderInterface) {
         this.diallerChannelProviderInterface = diallerChannelProviderInterface;
     }

     /**
      * Delegates to the interaction FSM, so it throws NullPointerException if setCallFSM has not
      * yet been called.
      */
     public boolean isInteractionInProgress() {
         return interactionFSM.isAgentOnSyncTask();
     }

     /**
      * The parameter name differs from the field: callFSM is stored in interactionFSM.
      */
     public void setCallFSM(IInteractionFSM callFSM) {
         this.interactionFSM = callFSM;
     }

     public void setServerFSM(IServerFSM serverFSM) {
         this.serverFSM = serverFSM;
     }

     public IServerFSM getServerFSM() {
         return serverFSM;
     }

     /**
      * For an outbound call while an interaction is pending, the pending one is adopted. It is
      * filed under callId, replacing any entry already there, and the slot is cleared so it is
      * used only once. Otherwise the map is consulted, and a new interaction is built and stored
      * only on a miss. Example: after storePendingOutboundInteraction(p), getOrMakeInteraction(a,
      * b, true, "C1") returns p and maps C1 to p. A later call for "C1" finds p in the map.
      * Inbound calls never touch the pending slot.
      */
     protected DiallerInteraction getOrMakeInteraction(String cli , String dnis , boolean isOutboundCall, String callId) {
         if (isOutboundCall && (pendingOutboundInteraction != null)) {
             final DiallerInteraction interaction = pendingOutboundInteraction;
             addInteraction(callId, interaction);
             pendingOutboundInteraction = null;
             return interaction;
         } else {
             DiallerInteraction interaction = interactions.get(callId);
             if (interaction == null) {
                 interaction = makeInteraction(cli, dnis, isOutboundCall, callId);
                 interactions.put(callId, interaction);
             }

             return interaction;
         }
     }

     /**
      * Builds an interaction whose connection data is a DiallerData. Its type is OUTBOUND_DIALLER
      * or INBOUND_DIALLER according to direction, and it carries the telephony call ID. cli and
      * dnis are accepted but not used in this method.
      */
     private DiallerInteraction makeInteraction(String cli , String dnis , boolean isOutboundCall , String callId) {
         TelephonyData telData = null;
         String type;
         if (isOutboundCall) {
             type = "OUTBOUND_DIALLER";
         } else {
             type = "INBOUND_DIALLER";
         }

         telData = new DiallerData(type);
             // Traces the call ID before it is stored on the new connection data.
             addTraceLogMessage("Setting Telephony System Call ID to " + callId
                     + " for interaction");
             telData.setTelephonySystemCallID(callId);
         
         DiallerInteraction interaction;
         interaction = new DiallerInteraction(diallerChannelProviderInterface);
         interaction.setConnectionData(telData);
         return interaction;
     }

     /**
      * Declared final so subclasses report server state only through the server FSM transitions.
      */
     protected final void serverIsUp() {
         serverFSM.goUp();
     }

     protected final void serverIsDown() {
         serverFSM.goDown();
     }

     /**
      * The lookup comes before removal so the FSM still receives the interaction, passed as both
      * of its interaction arguments. For an unknown callID both arguments are null. Afterwards the
      * entry is removed and any pending outbound interaction is discarded.
      */
     protected final void finished(String callID) {
         final DiallerInteraction interaction = getInteraction(callID);
         interactionFSM.finished(callID, interaction, interaction);
         removeInteraction(callID);
         pendingOutboundInteraction = null;
     }

     /**
      * Empty by default, like callIdChanged below; a subclass that needs either event overrides
      * it.
      */
     protected void participantChanged(String cli, String dnis, String callID) {
     }

     // not handled by default
     protected void callIdChanged(String oldCallID , String newCallID , String cli , String dnis) {
     }

    protected final DiallerInteraction getInteraction(String callID) {
        return interactions.get(callID);
    }

    /**
     * Overwrites any earlier pending interaction, so only the most recent one can be adopted.
     */
    protected final void storePendingOutboundInteraction(DiallerInteraction interaction) {
        pendingOutboundInteraction = interaction;
    }

    /**
     * These state hooks hand the event to the FSM without touching the map; callers pass the
     * interaction they already hold.
     */
    protected final void lineOpened(String callID, TelephonyInteraction interaction) {
        interactionFSM.lineOpened(callID, interaction);
    }

    protected final void dialling(String callID, TelephonyInteraction interaction) {
        interactionFSM.dialling(callID, interaction);
    }

    protected final void ringing(String callID, DiallerInteraction interaction) {
        interactionFSM.ringing(callID, interaction);
    }

    protected final void established(String callID, DiallerInteraction interaction) {
        interactionFSM.established(callID, interaction);
    }

    protected final void held(String callID, DiallerInteraction interaction) {
        interactionFSM.held(callID, interaction);
    }

    protected final void retrieved(String callID, DiallerInteraction interaction) {
        interactionFSM.retrieved(callID, interaction);
    }

    /**
     * The argument order depends on the leg's role. If callID is the consultation leg, its
     * associated interaction goes first and its own second. If callID has a consultation leg, its
     * own interaction goes first. Otherwise the second slot is null. Example: if the FSM reports C
     * as a consultation call associated with M, transferred("C") calls transferred("C", map[M],
     * map[C]).
     */
    protected final void transferred(String callID) {
        final String associatedCallID = getAssociatedCallID(callID);
        final DiallerInteraction associatedInteraction = interactions.get(associatedCallID);
        final DiallerInteraction interaction = interactions.get(callID);
        if (isConsultationCall(callID)) {
            interactionFSM.transferred(callID, associatedInteraction, interaction);
        } else if (hasConsultationCall(callID)) {
            interactionFSM.transferred(callID, interaction, associatedInteraction);
        } else {
            interactionFSM.transferred(callID, interaction, null);
        }
        // Both legs are removed only after the FSM call, because the lookups above need the
        // entries. A null associatedCallID is harmless, since HashMap.remove accepts a null key.
        removeInteractions(callID, associatedCallID);
        pendingOutboundInteraction = null;
    }

    /**
     * Registers the pairing in the FSM first, then records it on both legs' data, flagging the
     * main leg with true and the consultation leg with false. Both call IDs must already be in the
     * map, because the looked-up interactions are dereferenced directly.
     */
    protected final void associateConsultationCall(String mainCallID, String consultCallID) {
        interactionFSM.associateConsultationCall(mainCallID, consultCallID);
        TelephonyInteraction mainInteraction = (TelephonyInteraction) getInteraction(mainCallID);
        TelephonyInteraction consultInteraction = (TelephonyInteraction) getInteraction(consultCallID);
        ((TelephonyData) mainInteraction.getConnectionData()).setAssociatedCallId(consultCallID, true);
        ((TelephonyData) consultInteraction.getConnectionData()).setAssociatedCallId(mainCallID, false);
    }

    private void removeInteractions(String callID, String associatedCallID) {
        removeInteraction(callID);
        removeInteraction(associatedCallID);
    }

    /**
     * Returns the removed interaction, or null if the ID was not mapped.
     */
    protected DiallerInteraction removeInteraction(String callID) {
        return interactions.remove(callID);
    }

    /**
     * Returns the interaction previously filed under callID, or null if there was none.
     */
    protected DiallerInteraction addInteraction(String callID, DiallerInteraction diallerInteraction) {
        return interactions.put(callID, diallerInteraction);
    }

    /**
     * The associated ID is read before dissociateCall runs, because it is needed afterwards to
     * clear the partner leg's data as well. An unknown callID, or a partner missing from the map,
     * is skipped. Returns the callID interaction or null; conferenced ignores the result.
     */
    private DiallerInteraction dissociateCallsIfAppropriate(String callID) {
        final DiallerInteraction interaction = interactions.get(callID);
        if (interaction != null) {
            final String associatedCallID = ((DiallerData) interaction.getConnectionData()).getAssociatedCallID();
            ((DiallerData) interaction.getConnectionData()).dissociateCall();
            final DiallerInteraction associatedInteraction = getInteraction(associatedCallID);
            if (associatedInteraction != null) {
                ((DiallerData) associatedInteraction.getConnectionData()).dissociateCall();
            }
        }
        return interaction;
    }

    /**
     * Clears the data-level association first. The FSM's own association is still queried
     * afterwards to find the dropped leg, which is removed from the map and passed to the FSM
     * alongside the surviving interaction. If the FSM reports no associated ID, the dropped
     * interaction is null.
     */
    protected final void conferenced(String remainingCallID) {
        dissociateCallsIfAppropriate(remainingCallID);
        final String finishedCallID = interactionFSM.getAssociatedCallID(remainingCallID);
        DiallerInteraction droppedInteraction = null;
        if (finishedCallID != null) {
            droppedInteraction = removeInteraction(finishedCallID);
        }
        interactionFSM.conferenced(remainingCallID, droppedInteraction, interactions.get(remainingCallID));
    }

    protected final void queued(String callID, DiallerInteraction interaction) {
        interactionFSM.queued(callID, interaction);
    }

    /**
     * These queries read only the FSM's view of the calls, never the interaction map, so they can
     * disagree with the map between events.
     */
    protected final boolean hasConsultationCall(String callID) {
        return interactionFSM.hasConsultationCall(callID);
    }

    protected final boolean isConsultationCall(String callID) {
        return interactionFSM.isConsultationCall(callID);
    }

    protected final String getAssociatedCallID(String callID) {
        return interactionFSM.getAssociatedCallID(callID);
    }

    protected final String getTalkingCallID() {
        return interactionFSM.getTalkingCallID();
    }

    protected final boolean isKnownCallID(String callID) {
        return interactionFSM.isKnownCallID(callID);
    }

    protected final boolean isInIdleState(String callID) {
        return interactionFSM.isInIdleState(callID);
    }

    /**
     * Delegates the blocking operation to the static OperationThreadRunner helper.
     */
    public void performOperation(BlockingOperation operation) {
        OperationThreadRunner.performOperation(operation);
    }
    protected void postCampaignEndedEvent(String channelID , String linkJob) {
        controller.postCampaignEndedEvent(channelID , linkJob);
    }

    protected void postCampaignSwingEvent(String channelID , String linkJob) {
        controller.postCampaignSwingEvent(channelID , linkJob);
    }
    
    protected void postHeadsetConnBrokenEvent(String channelID , String failureReason) {
        controller.postHeadsetConnBrokenEvent(channelID , failureReason);
    }
    
    /**
     * The channelID argument is ignored here and in the failure variant below; getChannelID(),
     * which is always DIALLER, is sent instead.
     */
    protected void postListCallFieldsSuccessEvent(String channelID,List<String> fieldNames) {
        controller.postListCallFieldsSuccess(getChannelID(), fieldNames);
    }

    protected void postListCallFieldsFailureEvent(String channelID,String failureReason) {
        controller.postListCallFieldsFailure(getChannelID(), failureReason);
    }
    
    /**
     * Note the argument order: the failure reason comes before the field name, matching the
     * data-field failure forwarder below.
     */
    protected void postSetCallFieldFailure(String channelID,String failureReason , String fieldName) {
        controller.postSetCallFieldFailure(channelID , failureReason , fieldName);
    }

    protected void postSetCallFieldSuccess(String channelID , String fieldName) {
        controller.postSetCallFieldSuccess(channelID, fieldName);
    }

    protected void postSetDataFieldSuccessEvent(String channelID, String fieldName, String listType) {
        controller.postSetDataFieldSuccessEvent(channelID, fieldName, listType);
    }

    protected void postSetDataFieldFailureEvent(String channelID, String failureReason, String fieldName) {
        controller.postSetDataFieldFailureEvent(channelID, failureReason, fieldName);
    }

    /**
     * Static accessor for the name/value pair separator constant.
     */
    public static String getNameValuePairSeparator() {
        return NAME_VALUE_PAIR_SEPARATOR;
    }

	/**
	 * Throws UnsupportedOperationException on every call unless a subclass overrides it.
	 */
	public void sendDTMF(InteractionInterface interaction, String dtmf) {
		throw new UnsupportedOperationException();
	}
	
    /**
     * The three callback operations throw UnsupportedOperationException in this base class; none
     * of the arguments are read.
     */
    public void setCallback(InteractionInterface interaction, Date callbackDate, String deltaTime, String customerName, String phoneNumber) {
        throw new UnsupportedOperationException();
    }

    public void acceptCallback(InteractionInterface interaction) {
        throw new UnsupportedOperationException();
    }

    public void rejectCallback(InteractionInterface interaction) {
        throw new UnsupportedOperationException();
    }
}
