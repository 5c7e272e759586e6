/*
 * Binds the text-chat channel to Genesys: it builds the interaction manager, the server and
 * agent-state FSMs and the two listeners, then turns each lifecycle or agent-state request into an
 * operation object run through performOperation. initialiseTextChatChannelProvider must run first,
 * because every later method reads the fields it creates. placeLock is handed to the interaction
 * manager's connection manager and to the login, shutdown and clean-up operations, so all of them
 * coordinate on the same monitor. Consult transfer and outbound connection are rejected with
 * UnsupportedOperationException.
 */
package com.norlabex.interactionManager.providers.genesys.textChat;

import com.genesyslab.ail.AilFactory;
import com.genesyslab.ail.ServiceStatus;
import com.norlabex.interactionManager.ChannelProviderConnectFailureException;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.interactionManager.common.ChannelProperties;
import com.norlabex.interactionManager.common.agent.AgentStateFSM;
import com.norlabex.interactionManager.common.server.IServerFSM;
import com.norlabex.interactionManager.common.server.ServerFSM;
import com.norlabex.interactionManager.init.BaseTextChatChannelProvider;
import com.norlabex.interactionManager.init.LoginParameters;
import com.norlabex.interactionManager.providers.genesys.AilFactoryLoader;
import com.norlabex.interactionManager.providers.genesys.operation.CleanListenersOperation;
import com.norlabex.interactionManager.providers.genesys.operation.ShutdownOperation;
import com.norlabex.interactionManager.providers.genesys.textChat.operation.TextChatInitialiseOperation;
import com.norlabex.interactionManager.providers.genesys.textChat.operation.TextChatLoginOperation;
import com.norlabex.interactionManager.providers.genesys.textChat.operation.TextChatLogoutOperation;
import com.norlabex.interactionManager.providers.genesys.textChat.operation.TextChatSetAvailableOperation;
import com.norlabex.interactionManager.providers.genesys.textChat.operation.TextChatSetUnavailableOperation;
import com.norlabex.interactionManager.textChatInteraction.ITextChatTranscriptRetriever;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;

import java.util.List;

public class GenesysTextChatChannelProvider
	extends	BaseTextChatChannelProvider<IGenesysTextChatInteractionManager> {
	
	private static final long serialVersionUID = -3260093294340314977L;
	
	/** Lock used to synchronise access to the place object */
	private final Object placeLock = new Object();
	
	/** The server FSM */
	private IServerFSM serverFSM;

	/** Listener for place events */
	private TextChatAgentListener placeListener;
	
	/** Listener for service events */
	private TextChatServiceListener serviceListener;
	
	/**
	 * Calls super first so that the log, channel ID and channel provider interfaces are available
	 * for the objects built here. The interaction manager and agent-state FSM must exist before
	 * placeListener is built, since the listener takes both; serviceListener is wired to the
	 * server FSM so that service events drive server state.
	 */
	@Override
	public void initialiseTextChatChannelProvider(
			ITextChatChannelProviderInterface textChatCPIF,
			IChannelProviderController controller) {
		super.initialiseTextChatChannelProvider(textChatCPIF, controller);
		
		this.textChatInteractionManager =
			new GenesysTextChatInteractionManager(
				this.getLog(), this.getPlaceLock());
		
		this.serverFSM = new ServerFSM(controller, this.getChannelID());
		this.setAgentStateFSM(
			new AgentStateFSM(controller, this.getLog(), 
					getChannelID()));
		
		this.placeListener = new TextChatAgentListener(
				this.getTextChatChannelProviderInterface(),
				this.getWorkflowChannelProviderInterface(),
				this.textChatInteractionManager,
				this.getAgentStateFSM(),
				controller,
				this.getLog());
		
		this.serviceListener = new TextChatServiceListener(
			this.serverFSM, this.getLog());
	}
	
	/**
	 * The raw property list is wrapped with this channel's ID, and the operation receives
	 * serviceListener, so the initialise step depends on the fields set up by
	 * initialiseTextChatChannelProvider.
	 */
	@Override
	public void initialise(List initialiseProperties)
		throws ChannelProviderConnectFailureException {
		ChannelProperties channelProperties =
			new ChannelProperties(initialiseProperties, this.getChannelID());
		
		this.performOperation(
			new TextChatInitialiseOperation(channelProperties, 
					this.textChatInteractionManager, 
					this.serviceListener,
					controller,
					ServiceStatus.Type.CHAT));
	}
	
	/**
	 * The multimedia nickname is given to placeListener before the login operation runs, so it is
	 * already set when the listener is registered during login.
	 */
	@Override
	public void register(LoginParameters loginParameters) {
		this.placeListener.setChatNickName(
			loginParameters.getMultiMediaNickname());
		
		this.performOperation(
			new TextChatLoginOperation(loginParameters, 
					this.textChatInteractionManager,
					this.placeLock,
					this.controller,
					this.getAgentStateFSM(),
					this.placeListener));
	}

	/**
	 * Shutdown receives both listeners, the connection manager and placeLock, the same set used by
	 * concreteCleanUpHook, plus the server FSM.
	 */
	@Override
	public void shutdown() {
		ShutdownOperation shutdownOperation =
			new ShutdownOperation(
				this.placeListener, this.serviceListener,
				this.textChatInteractionManager.getConnectionManager(),
				this.serverFSM, this.placeLock);
		
		this.performOperation(shutdownOperation);
	}
	
	/**
	 * @return Returns the placeLock.
	 */
	public Object getPlaceLock() {
		return placeLock;
	}

	/**
	 * Delegates to the four-argument overload with a null reason string, so both paths build the
	 * same operation.
	 */
	@Override
	public void setAvailable(int reasonCode, int workMode, int additionalState) {
		/* No reason string is supplied here, so null is passed */
		this.setAvailable(null, reasonCode, workMode, additionalState);												
	}

	@Override
	public void setUnavailable(int reasonCode, int workMode, int additionalState) {
		/* No reason string is supplied here, so null is passed */
		this.setUnavailable(null, reasonCode, workMode, additionalState);													
	}
	
	@Override
	public void setUnavailable(String reason, int workMode, int additionalState) {
	}

	/**
	 * The logged-in flag is cleared after the logout operation has been handed to
	 * performOperation, whatever that operation did.
	 */
	@Override
	public void unregister(int reason) {
		this.performOperation(
			new TextChatLogoutOperation(this.textChatInteractionManager,
					this.controller,
					this.getLog(), this.getAgentStateFSM()));
		this.setLoggedIn(false);
	}

	/**
	 * All four values, including a possibly null reasonString from the three-argument overload,
	 * pass straight into the operation.
	 */
	@Override
	public void setUnavailable(String reasonString, int reasonCode, int workMode, int additionalState) {
		this.performOperation(
			new TextChatSetUnavailableOperation(
				this.textChatInteractionManager, 
				this.getAgentStateFSM(),
				reasonString,
				reasonCode,
				workMode,
				additionalState));
	}

	@Override
	public void setAvailable(String reasonString, int reasonCode, int workMode, int additionalState) {
		this.performOperation(
			new TextChatSetAvailableOperation(
					this.textChatInteractionManager, 
					this.getAgentStateFSM(),
					reasonString,
					workMode,
					additionalState));
		
	}
	
	/**
	 * Unlike the other methods, this runs the operation directly rather than through
	 * performOperation.
	 */
	@Override
	protected void concreteCleanUpHook() {
		CleanListenersOperation cleanListenersOperation =
			new CleanListenersOperation(
					this.placeListener,
					this.serviceListener,
					this.textChatInteractionManager.getConnectionManager(),
					this.placeLock);
		
		cleanListenersOperation.performOperation();
	}
	
	/**
	 * Returns null when AilFactoryLoader has no factory; otherwise the retriever reads transcripts
	 * through that factory's interaction manager.
	 */
	@Override
	protected ITextChatTranscriptRetriever initialiseTranscriptRetriever() {
		AilFactory factory = AilFactoryLoader.getInstance();
		if (factory != null) {
			return new GenesysTextChatTranscriptRetriever(
					factory.getInteractionManager(), this.getLog());
		} else {
			return null;
		}
	}
	
	/**
	 * Consult transfer is not offered on this channel, so any call fails immediately.
	 */
	@Override
	public void consultTransferStart(TextChatInteraction interaction, String targetNumberString) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void makeConnection(TextChatInteraction interaction, String targetNumberString) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void consultTransferExecute(TextChatInteraction interaction) {
		throw new UnsupportedOperationException();
	}

}
