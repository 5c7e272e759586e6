/*
 * Runs an agent login against the Genesys Agent Interaction Layer as a fixed sequence of steps,
 * leaving the credential and existing-login decisions to subclasses. performOperation asks the
 * subclass hooks for a username and password and lets them replace missing values. It takes the
 * place name from connectionDetails and sets the login work mode. It then looks up the place and
 * stores it on connectionDetails. Listener registration and interaction handling run only when
 * checkForExistingLogin returns false. placeLock comes from the caller and guards every read or
 * write of the stored place, so other operations holding the same lock never see it half replaced.
 */
package com.norlabex.interactionManager.providers.genesys.operation;

import com.genesyslab.ail.AilFactory;
import com.genesyslab.ail.event.PlaceListener;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.common.agent.IAgentStateFSM;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.genesys.AilFactoryLoader;
import com.norlabex.interactionManager.providers.genesys.GTGenesysConnectionManager;
import com.norlabex.interactionManager.providers.genesys.GenesysEventWorker;

public abstract class AbstractLoginOperation implements BlockingOperation {
	protected LoginParameters loginParams;
	protected GTGenesysConnectionManager connectionDetails;
	protected final Object placeLock;
	protected IChannelProviderController controller;
	protected IAgentStateFSM agentStateFSM;
	protected PlaceListener placeListener;
	
	static final protected String DN_BUSY_STATE_ERROR = "Selected Dn is in a busy state.";

	public AbstractLoginOperation(LoginParameters loginParams, GTGenesysConnectionManager connectionDetails, Object placeLock, 
								  IChannelProviderController controller, IAgentStateFSM agentStateFSM, PlaceListener placeListener) {
		super();
		this.loginParams = loginParams;
		this.connectionDetails = connectionDetails;
		this.placeLock = placeLock;
		this.controller = controller;
		this.agentStateFSM = agentStateFSM;
		this.placeListener = placeListener;
	}

	// Hooks the event worker onto the current place and routes its place events to placeListener
	protected void registerListener() {
		// The worker singleton is added as the place's own listener first, then told to forward
		// that place's events to placeListener. This reads the place stored by performOperation,
		// so it must run after that store.
		synchronized (placeLock) {
			com.genesyslab.ail.Place place = connectionDetails.getPlace();
			place.addPlaceListener(GenesysEventWorker.getSingleton());
			// register the listener of action
			GenesysEventWorker.getSingleton().addPlaceListener(placeListener, place);
		}
	}

	@Override
	public void performOperation() {
		String password = getPassword();
		String username = getUsername();
		String placeName = connectionDetails.getPlaceToLogInto(loginParams);
		
		// The password hook gets only the password and runs before the username hook, so it cannot
		// see a substituted username.
		password = handleNoUsernamePassword(password);
		username = handleNoUsername(username);

		// The work mode string saved by BaseInitialiseOperation from its workmode pair must be a
		// plain integer: "1" becomes getWorkmode(1), while null or a non-numeric value makes
		// parseInt throw before any place is looked up.
		connectionDetails.setLoginWorkmode(com.genesyslab.ail.Dn.Workmode.getWorkmode(Integer.parseInt(connectionDetails.getWorkMode())));

		AilFactory ailFactory = AilFactoryLoader.getInstance();

		// The place lookup and store share one lock so that registerListener and listener cleanup
		// read a complete place.
		synchronized (placeLock) {
			com.genesyslab.ail.Place place = ailFactory.getPlace(placeName);
			connectionDetails.setPlace(place);
		}

		// If the subclass reports an existing login, the place stays stored but no listener is
		// registered and existing interactions are not handled.
		if (checkForExistingLogin(ailFactory, username, placeName) == false) {
			registerListener();
			handleExistingInteractions(username, password);
		}
	}

	protected abstract void handleExistingInteractions(String username, String password);

	protected abstract boolean checkForExistingLogin(AilFactory ailFactory, String username, String placeName);

	protected abstract String handleNoUsernamePassword(String password);

	protected abstract String handleNoUsername(String username);

	protected abstract String getPassword();

	protected abstract String getUsername();
}
