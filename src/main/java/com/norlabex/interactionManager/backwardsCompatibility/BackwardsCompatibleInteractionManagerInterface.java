package com.norlabex.interactionManager.backwardsCompatibility;

import com.norlabex.interactionManager.InteractionManagerInterface;
import com.norlabex.interactionManager.InvalidChannelListException;
import com.norlabex.interactionManager.KeyValuePair;
import com.norlabex.interactionManager.init.LoginParameters;

import java.util.List;

/**
 * Defines the backwards compatible functionality of the Interaction Manager public API
 *
 */
public interface BackwardsCompatibleInteractionManagerInterface extends InteractionManagerInterface {
	
	/**
	 * Notifies the Interaction Manager that it can safely try to connect to the primary and secondary servers on the specified address
	 * @param primaryServerAddress IP address for the primary server
	 * @param primaryServerPort IP port for the primary server
	 * @param secondaryServerAddress IP address for the secondary server
	 * @param secondaryServerPort IP port for the secondary server
	 */
	public void connect(String primaryServerAddress, String primaryServerPort,
            String secondaryServerAddress, String secondaryServerPort);
	
	/**
	 * Notifies the Interaction Manager that it can now safely try to connect to the primary and secondary servers using the supplied parameters.
	 * @param parameters List of name-value pairs for initialisation parameters
	 */
	public void connect(List<KeyValuePair> parameters);

	/**
	 * Sends a login request to a media server
	 * @param loginParams The set of parameters required for login
	 */
	public void login(LoginParameters loginParams);

	/**
	 * This method can be called to set a new set of channels immediately.
	 * Telephony or text chat channels should be supplied to be active on the relevant queueing mechanism.
	 * @param channels List of channels
	 * @throws InvalidChannelListException Thrown when list of channels is null and can't proceed
	 */
	public void swing(List channels) throws InvalidChannelListException;

	
}
