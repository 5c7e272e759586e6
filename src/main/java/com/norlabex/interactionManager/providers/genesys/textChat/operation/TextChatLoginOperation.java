/*
 * Logs an agent into the chat media of a Genesys place using the multimedia credentials from the
 * login parameters. performOperation runs the base login first, then checks in turn that a place
 * exists, that a username was given, and that the person found for it has a matching password. The
 * first failed check posts one login-failure event and returns without touching the agent state.
 * On success the agent is logged in with a media list holding only chat, and the state machine
 * moves to logged in.
 */
package com.norlabex.interactionManager.providers.genesys.textChat.operation;

import com.genesyslab.ail.Agent;
import com.genesyslab.ail.AilFactory;
import com.genesyslab.ail.event.PlaceListener;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.genesys.AilFactoryLoader;
import com.norlabex.interactionManager.providers.genesys.operation.AbstractLoginOperation;
import com.norlabex.interactionManager.providers.genesys.textChat.IGenesysTextChatInteractionManager;

import java.util.ArrayList;
import java.util.Collection;

public class TextChatLoginOperation extends AbstractLoginOperation {

	static final String NO_USERNAME_SUPPLIED = "No Multimedia username supplied.";
	static final String INCORRECT_LOGIN_DETAILS = "Could not log into Genesys with supplied login details.";
	static final String NO_PLACE_SUPPLIED = "No Genesys place supplied.";

	/**
	 * Constructor. Create login operation
	 * 
	 * @param loginParams
	 * @param textChatInteractionManager
	 * @param placeLock
	 * @param controller
	 * @param agentStateFSM
	 * @param placeListener
	 */
	public TextChatLoginOperation(LoginParameters loginParams, IGenesysTextChatInteractionManager textChatInteractionManager, Object placeLock, IChannelProviderController controller,
			IAgentStateFSM agentStateFSM, PlaceListener placeListener) {
		super(loginParams, textChatInteractionManager.getConnectionManager(), placeLock, controller, agentStateFSM, placeListener);
	}

	@Override
	public void performOperation() {
		super.performOperation();

		// if no place, fail login

		if (this.connectionDetails.getPlace() == null) {
			this.controller.postLoginFailureEvent("TEXTCHAT", NO_PLACE_SUPPLIED);
			return;
		}

		// now login
		AilFactory ailFactory = AilFactoryLoader.getInstance();

		String multiMediaUsername = this.getUsername();
		// Only null is refused here; an empty username goes on to the person lookup.
		if (multiMediaUsername == null) {
			this.controller.postLoginFailureEvent("TEXTCHAT", NO_USERNAME_SUPPLIED);
			return;
		}

		// perform login
		Agent multiMediaAgent = (Agent) ailFactory.getPerson(multiMediaUsername);
		// A missing person and a wrong password post the same failure message.
		if (multiMediaAgent == null || !multiMediaAgent.checkPassword(this.getPassword())) {
			this.controller.postLoginFailureEvent(
					"TEXTCHAT",
					INCORRECT_LOGIN_DETAILS);
			return;
		}

		// media list
		Collection mediaList = this.createMediaList();
		// Login
		this.connectionDetails.getPlace().loginMultimedia(multiMediaAgent, mediaList, null, null);
		// set state
		this.agentStateFSM.loggedIn();
	}

	/**
	 * Builds a new list on each call, holding the single media name chat.
	 */
	private Collection createMediaList() {
		// what channels supported ?
		ArrayList<String> mediaList = new ArrayList<String>();
		mediaList.add("chat");// add textChat

		return mediaList;
	}

	// do nothing methods
	@Override
	protected boolean checkForExistingLogin(AilFactory ailFactory, String agentUsername, String placeName)
	{
		// Returning false reports no existing login for any username and place.
		return false;
	}

	@Override
	protected void handleExistingInteractions(String agentUsername, String agentPassword) {
		// do nothing
	}

	@Override
	protected String handleNoUsername(String agentUsername) {
		// This and handleNoUsernamePassword pass their argument back unchanged.
		return agentUsername;
	}

	@Override
	protected String handleNoUsernamePassword(String agentPassword) {
		return agentPassword;
	}

	@Override
	protected String getUsername() {
		return this.loginParams.getMultiMediaUsername();
	}

	@Override
	protected String getPassword() {
		return this.loginParams.getMultiMediaPassword();
	}

	/**
	 * Skips listener registration when the connection details hold no place, the same case in
	 * which performOperation posts a login failure.
	 */
	@Override
	protected void registerListener() {
		// if valid place added, register listener
		if (this.connectionDetails.getPlace() != null) {
			super.registerListener();
		}
	}

}
