package com.norlabex.interactionManager;

import com.norlabex.interactionManager.diallerInteraction.DiallerInteraction;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

/**
 * An interface definition of the DiallerChannelProviderInterface implementation.
 */
public interface IDiallerChannelProviderInterface extends ISynchronousChannelProvider {

    /**
     * Retrieve the raw reference to the underlying channel provider from the interface.
     *
     * @return the underlying dialler channel provider
     */
    public DiallerChannelProvider getChannelProvider() throws RemoteException;

    /**
     * @return Is the underlying channel provider logged in.
     */
    public boolean isLoggedIn() throws RemoteException;

    /**
     * Connect to an interaction.
     *
     * @param interaction interaction to connect to
     */
    public void connect(InteractionInterface interaction) throws RemoteException;

    /**
     * Hold an interaction.
     *
     * @param interaction
     */
    public void hold(InteractionInterface interaction) throws RemoteException;

    /**
     * Retrieve from hold.
     *
     * @param interaction
     */
    public void retrieve(InteractionInterface interaction) throws RemoteException;

    /**
     * Single step transfer.
     *
     * @param interaction
     */
    public void singleStepTransfer(InteractionInterface interaction) throws RemoteException;

    /**
     * Start a consultative transfer by putting the main interaction in a held state and starting a new interaction. The main
     * interaction is the parameter.
     *
     * @param interaction
     */
    public void consultTransferStart(InteractionInterface interaction) throws RemoteException;

    /**
     * Complete the consultative transfer. The main interaction is a parameter.
     *
     * @param interaction
     */
    public void consultTransferExecute(InteractionInterface interaction) throws RemoteException;

    /**
     * Single step conference. Participate in a conference without a consultation.
     *
     * @param interaction
     */
    public void singleStepConference(InteractionInterface interaction) throws RemoteException;

    /**
     * Start a consultative conference by putting the main interaction on hold and creating a new call. The main interaction is
     * the parameter.
     *
     * @param interaction
     */
    public void consultConferenceStart(InteractionInterface interaction) throws RemoteException;

    /**
     * Complete the consultative conference.
     *
     * @param interaction
     */
    public void consultConferenceExecute(InteractionInterface interaction) throws RemoteException;

    /**
     * This is used for releasing a consult interaction.
     *
     * @param interaction
     */
    public void releaseConsult(InteractionInterface interaction) throws RemoteException;

    /**
     * Alternate switch the interaction with the other interaction that is held within this session, e.g. after a consult has been
     * started.
     *
     * @param interaction
     */
    public void alternate(InteractionInterface interaction) throws RemoteException;

    /**
     * Get a property from the interaction.
     *
     * @param interaction
     * @param properties list consisting of ParameterName/ParameterValue pairs to define conditions for the retrieval of the property
     * @return value of property in interaction as an object
     */
    public Object getProperty(InteractionInterface interaction, List properties) throws RemoteException;

    /**
     * A conventional way an interaction can be marked as do not call again, normally used when interaction was handled.
     *
     * @param interaction the interaction to be marked with 'do not call'
     */
    public void doNotCall(InteractionInterface interaction) throws RemoteException;

    /**
     * A conventional way an interaction can be set for callback. The callback is directed to the contact pointer (i.e. the phone
     * number the interaction was last delivered to).
     *
     * @param interaction the interaction to be marked for callback
     * @param callbackTime date and time for the callback, or null for a preview job that will call the number after the wrapup time
     *           (without requiring user action)
     * @param callbackNumber number to call back when the job is a preview job (otherwise this parameter is ignored), or null to call
     *           back the contact pointer
     * @param callbackName name of the person to be called back when the job is a preview job (otherwise this parameter is ignored),
     *           or null to call back the contact associated with the contact pointer
     */
    public void setCallback(InteractionInterface interaction, Date callbackTime, String callbackNumber, String callbackName) throws RemoteException;

    /**
     * A conventional way an interaction can be set for callback. The callback is directed to the contact pointer (i.e. the phone
     * number the interaction was last delivered to).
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
            String callbackNote) throws RemoteException;

    /**
     * A conventional way to mark work done in an interaction.
     *
     * @param interaction the interaction to be marked done
     * @param status the Interaction status code
     */
    public void markWorkDone(DiallerInteraction interaction, String status) throws RemoteException;

    /**
     * Attach the agent to an existing job.
     *
     * @param jobName the job name
     */
    public void attachToJob(String jobName) throws RemoteException;

    /**
     * Detach the agent from job.
     */
    public void detachFromJob() throws RemoteException;

    /**
     * Asks for a list of jobs currently available
     */
    public void listAvailableJobs() throws RemoteException;

    /**
     * Prepare for callback
     *
     * @param callbackParameters the following event-related parameters are recognised CALL_NOTE, CALL_CONNECTED, JOB_NAME, CAMPAIGN,
     *           RECORD_KEY_FIELD
     */
    public void prepareForCallback(List callbackParameters) throws RemoteException;

    /**
     * List call fields
     *
     * @param includeValues
     */
    public void listCallFields(Boolean includeValues) throws RemoteException;

    /**
     * set call field
     *
     * @param fieldName
     * @param fieldValue
     * @param updateRecord
     */
    public void setCallField(String fieldName, String fieldValue, Boolean updateRecord) throws RemoteException;

    /**
     * Single step transfer of an interaction to a job.
     *
     * @param interaction the interaction to transfer
     * @param jobName the job to transfer to
     */
    public void singleStepTransferToJob(InteractionInterface interaction, String jobName) throws RemoteException;

    /**
     * Start a consultative transfer of an interaction to a job.
     *
     * @param interaction the main interaction
     * @param jobName the job to transfer to
     */
    public void consultTransferToJobStart(InteractionInterface interaction, String jobName) throws RemoteException;

    /**
     * Complete a consultative transfer to a job.
     *
     * @param interaction the main interaction
     */
    public void consultTransferToJobExecute(InteractionInterface interaction) throws RemoteException;

    /**
     * Set whether a field is to be included in the record.
     *
     * @param fieldName the name of the field
     * @param include whether the field is to be included
     */
    public void includeInRecord(String fieldName, Boolean include) throws RemoteException;

    /**
     * Single step conference of an interaction with a job.
     *
     * @param interaction the interaction to conference
     * @param jobName the job to conference with
     */
    public void singleStepConferenceToJob(InteractionInterface interaction, String jobName) throws RemoteException;

    /**
     * Start a consultative conference of an interaction with a job.
     *
     * @param interaction the main interaction
     * @param jobName the job to conference with
     */
    public void consultConferenceToJobStart(InteractionInterface interaction, String jobName) throws RemoteException;

    /**
     * Complete a consultative conference with a job.
     *
     * @param interaction the main interaction
     */
    public void consultConferenceToJobExecute(InteractionInterface interaction) throws RemoteException;

    /**
     * retrieve a user data field
     *
     * @param fieldName the field whose value to retrieve
     * @param includeValue should the value be included in the data block
     */
    public void readField(String fieldName, Boolean includeValue) throws RemoteException;

    /**
     * Commence a call by asking the i3 server to call the dialler.
     *
     * @param interaction dialler interaction
     * @param allocatePrimary whether a primary seat must be allocated before request is to be initiated
     */
    public boolean commence(InteractionInterface interaction, Boolean allocatePrimary) throws RemoteException;

    /**
     * Reject a pro-active SSPE call reservation
     *
     * @param interaction infact rejects the identifier derived from the interaction
     */
    public void rejectCall(InteractionInterface interaction) throws RemoteException;

    /**
     * Connect a headset (only to be called after a user has humanly accepted a pro-active call).
     */
    public void connectHeadset() throws RemoteException;

    /**
     * Disconnect a headset. This method will cause the headset to not receive the dummy call that was sent to it when an agent
     * established a connection.
     */
    public void disconnectHeadset() throws RemoteException;
}
