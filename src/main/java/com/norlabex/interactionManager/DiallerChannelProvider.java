package com.norlabex.interactionManager;

import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;

import java.util.Date;
import java.util.List;

/**
 * Interface for channel providers which handle dialler interactions. This interface provides the methods which are required to work
 * with dialler interactions for example doNotCall().
 */
public interface DiallerChannelProvider extends TelephonyChannelProvider {
    /**
     * A conventional way an interaction can be marked as do not call again, normally used when interaction was handled.
     *
     * @param interaction the interaction to be marked with 'do not call'
     */
    public void doNotCall(InteractionInterface interaction);

    /**
     * A conventional way an interaction can be set for callback. The callback is directed to the contact pointer (i.e. the phone number
     * the interaction was last delivered to).
     *
     * @param interaction the interaction to be marked for callback
     * @param callbackTime date and time for the callback, or null for a preview job that will call the number after the wrapup time
     *           (without requiring user action)
     * @param callbackNumber number to call back when the job is a preview job (otherwise this parameter is ignored), or null to call
     *           back the contact pointer
     * @param callbackName name of the person to be called back when the job is a preview job (otherwise this parameter is ignored),
     *           or null to call back the contact associated with the contact pointer
     */
    public void setCallback(InteractionInterface interaction, Date callbackTime, String callbackNumber, String callbackName);

    /**
     * A conventional way an interaction can be set for callback. The callback is directed to the contact pointer (i.e. the phone number
     * the interaction was last delivered to).
     *
     * @param interaction the interaction to be marked for callback
     * @param callbackTime date and time for the callback, or null for a preview job that will call the number after the wrapup time
     *           (without requiring user action)
     * @param callbackNumber number to call back when the job is a preview job (otherwise this parameter is ignored), or null to call
     *           back the contact pointer
     * @param callbackName name of the person to be called back when the job is a preview job (otherwise this parameter is ignored),
     *           or null to call back the contact associated with the contact pointer
     * @param callbackNote note to be attached to the callback
     */
    public void setCallback(DiallerInteraction interaction, Date callbackTime, String callbackNumber, String callbackName,
            String callbackNote);

    /**
     * A conventional way to mark work done in an interaction, can be called with any status value.
     *
     * @param interaction the interaction to be marked done
     * @param status the Interaction status code
     */
    public void markWorkDone(InteractionInterface interaction, String status);

    /**
     * Connect to a job, an interaction may be delivered after this request is made.
     *
     * @param jobName the campaign name to be connected
     */
    public void attachToJob(String jobName);

    /**
     * Disconnect from a job. An interaction may be delivered prior to this request being made.
     */
    public void detachFromJob();

    /**
     * The method will list all jobs that the agent is assigned to.
     */
    public void listAvailableJobs();

    /**
     * The method will set up context for a subsequent setCallback, markWorkDone, or setUserData call (other than CALL_NOTE and
     * CALL_CONNECTED are mandatory).
     *
     * @param callbackParameters the following event-related parameters are recognised CALL_NOTE, CALL_CONNECTED, JOB_NAME, CAMPAIGN,
     *           RECORD_KEY_FIELD
     */
    public void prepareForCallback(List callbackParameters);

    /**
     * The method will determine whether all fields are to be returned for the current record. Only applicable when RECORD_KEY_VALUE
     * is set on the interaction (either through WorkflowGT or SetUserData). This result will be delivered in an extended event,
     * DIALLER_LIST_CALL_FIELDS_SUCCESS or DIALLER_LIST_CALL_FIELDS_FAILURE.
     *
     * @param includeValues If this parameter is set to true, then the values of all fields will be returned along with the name
     */
    public void listCallFields(Boolean includeValues);

    /**
     * The method will enable a setting for the current call that will (optionally) update a particular field in the record. That
     * field will be changed to the new value specified once the call has been brought down and the contact record saved to the
     * database. Only applicable when RECORD_KEY_VALUE is set on the interaction (either through WorkflowGT or SetUserData). This
     * result will be delivered in an extended event, DIALLER_SET_CALL_FIELD_SUCCESS or DIALLER_SET_CALL_FIELD_FAILURE.
     *
     * @param fieldName the name of the field to be added to the contact record
     * @param fieldValue the value of the field to be added to the contact record
     * @param updateRecord whether the record is to be updated with the field
     */
    public void setCallField(String fieldName, String fieldValue, Boolean updateRecord);

    /**
     * Single step transfer of an interaction to a job.
     *
     * @param interaction the interaction to transfer
     * @param jobName the job to transfer to
     */
    public void singleStepTransferToJob(InteractionInterface interaction, String jobName);

    /**
     * Start a consultative transfer of an interaction to a job.
     *
     * @param interaction the main interaction
     * @param jobName the job to transfer to
     */
    public void consultTransferToJobStart(InteractionInterface interaction, String jobName);

    /**
     * Complete a consultative transfer to a job.
     *
     * @param interaction the main interaction
     */
    public void consultTransferToJobExecute(InteractionInterface interaction);

    /**
     * Set whether a field is to be included in the record.
     *
     * @param fieldName the name of the field
     * @param include whether the field is to be included
     */
    public void includeInRecord(String fieldName, Boolean include);

    /**
     * Single step conference of an interaction with a job.
     *
     * @param interaction the interaction to conference
     * @param jobName the job to conference with
     */
    public void singleStepConferenceToJob(InteractionInterface interaction, String jobName);

    /**
     * Start a consultative conference of an interaction with a job.
     *
     * @param interaction the main interaction
     * @param jobName the job to conference with
     */
    public void consultConferenceToJobStart(InteractionInterface interaction, String jobName);

    /**
     * Complete a consultative conference with a job.
     *
     * @param interaction the main interaction
     */
    public void consultConferenceToJobExecute(InteractionInterface interaction);

    /**
     * Retrieve a user data field. Only applicable when RECORD_KEY_VALUE is set on the interaction (either through WorkflowGT or
     * SetUserData).
     *
     * @param fieldName the field whose value to retrieve
     * @param includeValue should the value be included in the data block
     */
    public void readField(String fieldName, Boolean includeValue);

    /**
     * Commence a call by asking the i3 server to call the dialler. Only applicable when RECORD_KEY_VALUE is set on the interaction
     * (either through WorkflowGT or SetUserData). A DIALLER_COMMENCE_SUCCESS or DIALLER_COMMENCE_FAILURE extended event should then
     * be raised.
     *
     * @param interaction dialler interaction
     * @param allocatePrimary whether a primary seat must be allocated before request is to be initiated
     * @return true if successful
     */
    public boolean commence(InteractionInterface interaction, boolean allocatePrimary);

    /**
     * Reject an SSPE reservation
     *
     * @param interaction infact rejects the identifier derived from the interaction
     */
    public void rejectCall(InteractionInterface interaction);

    /**
     * Connect a headset (only to be called after a user has humanly accepted a pro-active call).
     */
    public void connectHeadset();

    /**
     * Disconnect a headset. This method will cause the headset to not receive the dummy call that was sent to it when an agent
     * established a connection.
     */
    public void disconnectHeadset();
}
