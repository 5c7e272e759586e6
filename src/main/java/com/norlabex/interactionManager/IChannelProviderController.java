package com.norlabex.interactionManager;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;

import java.util.List;

/**
 * Defines callback methods that are implemented by ChannelProviderController instances.
 */
public interface IChannelProviderController {

    /**
     * Identifies the session that the post methods in this interface take as sessionID.
     */
    public String getSessionID();

    /**
     * Sets this controller's logger.
     *
     * @param log the ILog implementation to use.
     */
    public void setLog(ILog log);

    /**
     * Returns the IUniversalController to use when posting events to the NORLABEX javascript journal.
     *
     * @return IUniversalController Universal controller for posting NORLABEX events.
     */
    public IUniversalController getUniversalController();

    /**
     * Callback method to notify that a login operation has performed successfully.
     *
     * @param sessionID the current session ID
     */
    public void postLoginSuccessEvent(String sessionID);

    /**
     * Callback method to notify that a login operation has failed.
     *
     * @param sessionID the current session ID
     * @param details the details of the failure to be sent to the client
     */
    public void postLoginFailureEvent(String sessionID, String details);

    /**
     * Callback method to notify that a user action was requested but the app is not logged in.
     *
     * @param sessionID the current session ID
     * @param details the details of the failure to be sent to the client
     */
    public void postNotLoggedInEvent(String sessionID, String details);

    /**
     * Callback method to notify that a logout operation has performed successfully.
     *
     * @param sessionID the current session ID
     */
    public void postLogoutSuccessEvent(String sessionID);

    /**
     * Callback method to notify that a logout operation has failed.
     *
     * @param sessionID the current session ID
     * @param details the details of the failure to be sent to the client
     */
    public void postLogoutFailureEvent(String sessionID, String details);

    /**
     * Callback method to notify that an activate operation has performed successfully.
     *
     * @param sessionID the current session ID
     */
    public void postActivateSuccessEvent(String sessionID);

    /**
     * Callback method to notify that an activate operation has failed.
     *
     * @param sessionID the current session ID
     * @param details the details of the failure to be sent to the client
     */
    public void postActivateFailureEvent(String sessionID, String details);

    /**
     * Unlike postSetUnavailableEvent, this carries no additionalState.
     */
    public void postSetAvailableEvent(String sessionID, int reasonCode, int workMode);

    /**
     * details is the failure text sent to the client.
     */
    public void postSetAvailableFailureEvent(String sessionID, String details);

    /**
     * Carries the same reasonCode, workMode and additionalState values that setUnavailable takes.
     */
    public void postSetUnavailableEvent(String sessionID, int reasonCode, int workMode, int additionalState);

    /**
     * details is the failure text sent to the client.
     */
    public void postSetUnavailableFailureEvent(String sessionID, String details);

    /**
     * Callback method to notify that the session is now logged out.
     *
     * @param sessionID the current session ID
     */
    public void postDisconnectSuccessEvent(String sessionID);

    /**
     * Failure counterpart of postDisconnectSuccessEvent.
     */
    public void postDisconnectFailureEvent(String sessionID, String details);

    /**
     * Callback method to tell client that session is now connected and logged in.
     *
     * @param sessionID the current session ID
     */
    public void postConnectSuccessEvent(String sessionID);

    /**
     * Failure counterpart of postConnectSuccessEvent.
     */
    public void postConnectFailureEvent(String sessionID, String details);

    /**
     * details explains why the session went out of service.
     */
    public void postOutOfServiceEvent(String sessionID, String details);

    /**
     * otherInteraction is the second party of a finished pair.
     */
    public void postInteractionFinishedEvent(String sessionID, InteractionInterface interaction, InteractionInterface otherInteraction);

    /**
     * Adds mainInteractionIsPrimary, which tells the receiver whether interaction is the primary
     * leg.
     */
    public void postInteractionFinishedEvent(String sessionID, InteractionInterface interaction, InteractionInterface otherInteraction,
            boolean mainInteractionIsPrimary);

    /**
     * Success counterpart of postInteractionRetrieveFailureEvent.
     */
    public void postInteractionRetrievedEvent(String sessionID, InteractionInterface interaction);

    /**
     * details is the failure text sent to the client.
     */
    public void postInteractionRetrieveFailureEvent(String sessionID, String details);

    /**
     * Callback method to notify the client that the interaction has been put on hold.
     *
     * @param sessionID the current session ID
     * @param interaction the interaction that has been put on hold
     */
    public void postInteractionHeldEvent(String sessionID, InteractionInterface interaction);

    /**
     * Failure counterpart of postInteractionHeldEvent.
     */
    public void postInteractionHoldFailureEvent(String sessionID, String details);

    /**
     * Callback method to notify the client that the interaction has been accepted.
     *
     * @param sessionID the current session ID
     * @param interaction the interaction that has been accepted
     */
    public void postInteractionAcceptedEvent(String sessionID, InteractionInterface interaction);

    /**
     * Failure counterpart of postInteractionAcceptedEvent.
     */
    public void postInteractionAcceptFailureEvent(String sessionID, String details);

    /**
     * Callback method that signals that an interaction has been queued.
     *
     * @param sessionID the session ID for the user
     * @param interaction the interaction that has been queued
     */
    public void postInteractionQueuedEvent(String sessionID, InteractionInterface interaction);

    /**
     * Callback method that signals that an interaction has been delivered and is in a status that it can be accepted.
     *
     * @param sessionID the session ID for the user
     * @param interaction the interaction that has been delivered
     */
    public void postInteractionDeliveredEvent(String sessionID, InteractionInterface interaction);

    /**
     * This overload has no interaction to report.
     */
    public void postInteractionRejectedEvent(String sessionID, String details);

    /**
     * Same as the two-argument overload, with the rejected interaction attached.
     */
    public void postInteractionRejectedEvent(String sessionID, String details, InteractionInterface interaction);

    /**
     * Like postInteractionFinishedEvent, but for an interaction that is not the current one.
     */
    public void postInteractionFinishedNonCurrentEvent(String sessionID, InteractionInterface interaction, InteractionInterface otherInteraction);

    /**
     * details describes the failure on the given interaction.
     */
    public void postInteractionFailureEvent(String sessionID, String details, InteractionInterface interaction);

    /**
     * interaction is the one already in progress.
     */
    public void postInteractionAlreadyInProgressEvent(String sessionID, InteractionInterface interaction);

    /**
     * Failure counterpart of postInteractionAlternateSuccessEvent.
     */
    public void postInteractionAlternateFailureEvent(String sessionID, String details);

    /**
     * interaction is the one made active by the alternate.
     */
    public void postInteractionAlternateSuccessEvent(String sessionID, InteractionInterface interaction);

    /**
     * Callback method that signals the arrival of a new Interaction.
     *
     * @param sessionID the session ID for the user
     * @param interaction the new interaction that has arrived
     */
    public void postNewInteractionEvent(String sessionID, InteractionInterface interaction);

    /**
     * Callback method that signals the arrival of a new work item.
     *
     * @param sessionID the session ID for the user
     * @param interaction the new interaction that has arrived
     */
    public void postNewWorkItemInteractionEvent(String sessionID, InteractionInterface interaction);

    /**
     * details is the failure text sent to the client.
     */
    public void postInteractionReleaseFailureEvent(String sessionID, String details);

    /**
     * Callback method to notify the client that an interaction has been transferred.
     *
     * @param sessionID the current session ID
     * @param interaction the main interaction
     * @param otherSideInteraction the interaction on the other side of a transfer that may or may not have been transferred
     */
    public void postInteractionTransferredEvent(String sessionID, InteractionInterface interaction, InteractionInterface otherSideInteraction);

    /**
     * Failure counterpart of postInteractionTransferredEvent.
     */
    public void postInteractionTransferFailureEvent(String sessionID, String details);

    /**
     * Callback method to notify the client that an interaction has been conferenced.
     *
     * @param sessionID the current session ID
     * @param interaction the main interaction that is being conferenced
     * @param otherInteraction the other interaction that is being conferenced
     */
    public void postInteractionConferencedEvent(String sessionID, InteractionInterface interaction, InteractionInterface otherInteraction);

    /**
     * Failure counterpart of postInteractionConferencedEvent.
     */
    public void postInteractionConferenceFailureEvent(String sessionID, String details);

    /**
     * Callback method to notify the client that a consultative transfer or conference has been completed.
     *
     * @param sessionID the current session ID
     * @param interaction the main interaction
     * @param interaction2 the other interaction
     */
    public void postInteractionConsultFinishedEvent(String sessionID, InteractionInterface interaction, InteractionInterface interaction2);

    /**
     * This overload carries no interaction; see postInteractionConsultFailureEventWithInteraction.
     */
    public void postInteractionConsultFailureEvent(String sessionID, String details);

    /**
     * Pertains to telephony.
     *
     * @param sessionID
     * @param details
     * @param interaction
     */
    public void postInteractionConsultFailureEventWithInteraction(String sessionID, String details, InteractionInterface interaction);

    /**
     * Counterpart of postInteractionConsultFinishedEvent for the interaction pair that was not
     * consulting.
     */
    public void postInteractionNonConsultingFinishedEvent(String sessionID, InteractionInterface interaction, InteractionInterface otherInteraction);

    /**
     * A generic event. internalEventCode selects the event and parameters carries its data.
     */
    public void postExtendedEvent(String sessionID, int internalEventCode, List parameters);

    /**
     * Success counterpart of postMarkWorkDoneFailureEvent.
     */
    public void postMarkWorkDoneSuccessEvent(String sessionID, InteractionInterface interaction);

    /**
     * details is the failure text sent to the client.
     */
    public void postMarkWorkDoneFailureEvent(String sessionID, String details);

    /**
     * The event used to inform clients that the participants of an interaction have changed.
     *
     * @param sessionID The session ID of the user.
     * @param interaction The interaction which has changed.
     */
    public void postInteractionParticipantChangedEvent(String sessionID, InteractionInterface interaction);

    /**
     * Same as the two-argument overload, with details describing the change.
     */
    public void postInteractionParticipantChangedEvent(String sessionID, InteractionInterface interaction, String details);

    /**
     * This overload names no interaction.
     */
    public void postInteractionSetDataSuccessEvent(String sessionID);

    /**
     * Names the interaction whose data was set.
     */
    public void postInteractionSetDataSuccessEvent(String sessionID, InteractionInterface interaction);

    /**
     * details is the failure text sent to the client.
     */
    public void postInteractionSetDataFailureEvent(String sessionID, String details);

    /**
     * interaction is the one now waiting.
     */
    public void postInteractionWaitingEvent(String sessionID, InteractionInterface interaction);

    /**
     * Used to indicate to i3 that an interaction has been initiated by the delivery service which could later be delivered to an
     * agent.
     *
     * @param sessionID the session Id associated with the interaction
     * @param interaction The interaction which has been initiated.
     */
    public void postInteractionDeliveryServiceInitiatedEvent(String sessionID, InteractionInterface interaction);

    /**
     * To notify i3 that the interaction information has been updated.
     *
     * @param sessionID the session Id associated with the interaction
     * @param interaction The interaction which has been updated.
     * @param updateItems (Name, Value) InteractionData for those items that have been updated.
     */
    public void postInteractionInformationUpdatedEvent(String sessionID, InteractionInterface interaction, List updateItems);

    /**
     * Notifies us that the telephony server has failed over onto the backup server.
     *
     * @param sessionID
     * @param interaction
     */
    public void postServerFailoverEvent(String sessionID, TelephonyInteraction interaction);

    /**
     * Indicates that a message has been sent on a chat interaction.
     *
     * @param sessionID
     * @param interaction
     * @param message
     */
    public void postInteractionMessageSentEvent(String sessionID, TextChatInteraction interaction, String message);

    /**
     * Indicates that a message has been received on a chat interaction.
     *
     * @param sessionID
     * @param interaction
     * @param message
     */
    public void postInteractionMessageReceivedEvent(String sessionID, TextChatInteraction interaction, String message);

    /**
     * Indicates that a message has been received on a chat interaction.
     *
     * @param sessionID
     * @param interaction
     * @param from
     * @param message
     */
    public void postInteractionMessageReceivedEvent(String sessionID, TextChatInteraction interaction, String from, String message);

    /**
     * Indicates that a message has been received on a chat interaction.
     *
     * @param sessionID
     * @param interaction
     * @param message
     */
    public void postInteractionMessageReceivedEvent(String sessionID, TextChatInteraction interaction, ITextChatMessage message);

    /**
     * Indicates that a WHISPER message has been received on a chat interaction, which the agent must NOT see.
     *
     * @param sessionID
     * @param interaction
     * @param from
     * @param message
     */
    public void postWhisperMessageReceivedEvent(String sessionID, TextChatInteraction interaction, String from, String message);

    /**
     * Carries both the message that was not sent and the failure details.
     */
    public void postInteractionMessageSentFailureEvent(String sessionID, TextChatInteraction interaction, String message, String details);

    /*******************************************************************************************************************************
     * Callbacks for ChannelProviders implementing DiallerChannelProvider.
     ******************************************************************************************************************************/
    public void postDoNotCallSuccessEvent(String sessionID, InteractionInterface interaction);

    /**
     * details explains why the do-not-call marking failed on interaction.
     */
    public void postDoNotCallFailureEvent(String sessionID, InteractionInterface interaction, String details);

    /**
     * Result of setCallback on a dialler provider.
     */
    public void postRegisterCallbackSuccessEvent(String sessionID, InteractionInterface interaction);

    /**
     * details explains why the callback could not be registered.
     */
    public void postRegisterCallbackFailureEvent(String sessionID, InteractionInterface interaction, String details);

    /**
     * jobName is the job the agent is now attached to.
     */
    public void postAttachJobSuccessEvent(String sessionID, String jobName);

    /**
     * details explains why attaching failed.
     */
    public void postAttachJobFailureEvent(String sessionID, String details);

    /**
     * Success counterpart of postDetachJobFailureEvent.
     */
    public void postDetachJobSuccessEvent(String sessionID);

    /**
     * details explains why detaching failed.
     */
    public void postDetachJobFailureEvent(String sessionID, String details);

    /**
     * jobs is a raw list, unlike the typed list in postListCallFieldsSuccess.
     */
    public void postListAvailableJobsSuccessEvent(String sessionID, List jobs);

    /**
     * details explains why the job list could not be produced.
     */
    public void postListAvailableJobsFailureEvent(String sessionID, String details);

    /**
     * details describes the pending callback.
     */
    public void postCallbackPendingEvent(String sessionID, String details);

    /**
     * Result of prepareForCallback.
     */
    public void postPrepareForCallbackSuccess(String sessionID);

    /**
     * details explains why prepareForCallback failed.
     */
    public void postPrepareForCallbackFailure(String sessionID, String details);

    /**
     * details describes the broken headset connection.
     */
    public void postHeadsetConnBrokenEvent(String sessionID, String details);

    /**
     * campaignName names the campaign that ended.
     */
    public void postCampaignEndedEvent(String sessionID, String campaignName);

    /**
     * campaignName names the campaign swung to.
     */
    public void postCampaignSwingEvent(String sessionID, String campaignName);

    /**
     * data holds the fields returned by listCallFields.
     */
    public void postListCallFieldsSuccess(String sessionID, List<String> data);

    /**
     * details explains why listCallFields failed.
     */
    public void postListCallFieldsFailure(String sessionID, String details);

    /**
     * callField names the field that setCallField could not set.
     */
    public void postSetCallFieldFailure(String sessionID, String callField, String details);

    /**
     * callField names the field that was set.
     */
    public void postSetCallFieldSuccess(String sessionID, String callField);

    /**
     * key and value are the data field that was set.
     */
    public void postSetDataFieldSuccessEvent(String sessionID, String key, String value);

    /**
     * Takes the key and value but no failure details.
     */
    public void postSetDataFieldFailureEvent(String sessionID, String key, String value);

    /**
     * newInteraction replaces the reserved call, and detail describes the replacement.
     */
    public void postReplaceReservationCallEvent(String sessionID, DiallerInteraction newInteraction, String detail);

    /*******************************************************************************************************************************
     * The following methods are not required to be implemented by ChannelProviderController implementations, but some may want to use
     * these.
     ******************************************************************************************************************************/
    public void postComposingEvent(String sessionID, InteractionInterface interaction);

    /**
     * Adds userName, the participant who is composing.
     */
    public void postComposingEvent(String sessionID, InteractionInterface interaction, String userName);

    /**
     * Cancels a postComposingEvent for the same interaction.
     */
    public void postComposingCancelEvent(String sessionID, InteractionInterface interaction);

    /**
     * The status message is read from interaction itself.
     */
    public void postStatusMessageEvent(String sessionID, InteractionInterface interaction);

    /**
     * interaction is the one being monitored.
     */
    public void postAgentMonitorEvent(String sessionID, InteractionInterface interaction);

    /**
     * TextChannel request to return a non-pending interaction.
     *
     * @param sessionID
     */
    public void postNoLongerPendingContact(String sessionID);

    /**
     * Counterpart of swingIn.
     */
    public void postSwingInboundEvent(String sessionID);

    /**
     * Counterpart of swingOut.
     */
    public void postSwingOutboundEvent(String sessionID);

    /**
     * Callback method to notify client of result of EscalateToCobrowse operation.
     *
     * @param sessionID
     * @param interaction
     * @param url
     */
    public void postEscalateToCobrowseSuccessEvent(String sessionID, TextChatInteraction interaction, String url);

    /**
     * Callback method to notify client of result of EscalateToCobrowse operation.
     *
     * @param sessionID
     * @param interaction
     */
    public void postEscalateToCobrowseFailureEvent(String sessionID, TextChatInteraction interaction);

    /**
     * Callback method to notify client that the connection to the chat server has been lost.
     *
     * @param sessionId
     * @param reason
     */
    public void postChatServerConnectionLostEvent(String sessionId, String reason);
}
