package com.norlabex.interactionManager;

import com.norlabex.interactionManager.common.agent.IAgentStateFSM;

import java.util.Date;
import java.util.List;

/**
 * TelephonyChannelProvider is the base interface for the telephony channel
 * providers
 */
public interface TelephonyChannelProvider extends ChannelProvider
{

	/**
	 * Connects the given interaction to the Room.
	 * 
	 * @param interaction
	 */
	public void connect(InteractionInterface interaction);

	/**
	 * Puts the given interaction on hold.
	 * 
	 * @param interaction
	 */
	public void hold(InteractionInterface interaction);

	/**
	 * Retrieves the given interaction which is on hold.
	 * 
	 * @param interaction
	 */
	public void retrieve(InteractionInterface interaction);

	/**
	 * Blind transfer of the given interaction to a DN
	 * 
	 * @param interaction
	 */
	public void singleStepTransfer(InteractionInterface interaction);

	/**
	 * Consult transfer start of the given interaction to a DN
	 * 
	 * @param interaction
	 */
	public void consultTransferStart(InteractionInterface interaction);

	/**
	 * Complete the consult transfer of the given interaction to a DN
	 * 
	 * @param interaction
	 */
	public void consultTransferExecute(InteractionInterface interaction);

	/**
	 * Blind conference of the given interaction to a DN
	 * 
	 * @param interaction
	 */
	public void singleStepConference(InteractionInterface interaction);

	/**
	 * Consult conference start of the given interaction to a DN
	 * 
	 * @param interaction
	 */
	public void consultConferenceStart(InteractionInterface interaction);

	/**
	 * Complete the consult conference of the given interaction to a DN
	 * 
	 * @param interaction
	 */
	public void consultConferenceExecute(InteractionInterface interaction);

	/**
	 * Releases the given interaction which is on consult.
	 * 
	 * @param interaction
	 */
	public void releaseConsult(InteractionInterface interaction);

	/**
	 * Performs an alternate split between the current call and the call that
	 * was last on hold.
	 * 
	 * @param interaction
	 */
	public void alternate(InteractionInterface interaction);

	/**
	 * Cleans up any channel specific resources that have been allocated for an
	 * interaction
	 */
	public void cleanup();

	/**
	 * Sets the User Data on the given interaction.
	 * 
	 * @param interaction the interaction
	 * @param userData user data list
	 */
	public void setUserData(InteractionInterface interaction, List userData);

	/**
	 * Returns if there is an interaction in progress.
	 */
	public boolean isInteractionInProgress();

	/**
	 * Created a ticket to call back in a given time, and connect to an gt ivr
	 * then dial the number specified in the GtConnectionData
	 * 
	 * @param ix -
	 *            the interaction to callback
	 * @param calbackTimeDate -
	 *            The Date the call is scheduled
	 * @param wfObjectVersionClassName -
	 *            the classname of the versioning namespace that the work flow
	 *            objects are created in so we can find and use them in the
	 *            workwith
	 * @param ivrNumber -
	 *            the IVR to connect to at the scheduled callback time
	 * @param collectedDigits -
	 *            the digits entered in the oubound dialer
	 */

	public void setCallback(InteractionInterface ix, Date calbackTimeDate,
		String wfObjectVersionClassName, String ivrNumber, String collectedDigits);

	/**
	 * Creates a phone call to the number in the dialedNumber reference of the
	 * interaction, and connects the call to the CallbackTicket workflow scrip
	 * inside the workflow object.
	 * 
	 * @param ix -
	 *            the interaction to callback
	 */
	public void acceptCallback(InteractionInterface ix);

	/**
	 * Rejects the callback ticket, and logs the phone call reject in the
	 * activity log
	 * 
	 * @param ix -
	 *            the interaction to callback
	 */
	public void rejectCallback(InteractionInterface ix);

	public void setAgentStateFSM(IAgentStateFSM agentStateFSM);

}
