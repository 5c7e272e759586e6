/*
 * Keeps text-chat interaction wrappers keyed by event ID and owns the Genesys connection manager
 * for this channel. The connection manager is built with the place lock passed in by the channel
 * provider, so both share one monitor.
 */
package com.norlabex.interactionManager.providers.genesys.textChat;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.providers.genesys.GTGenesysConnectionManager;
import com.norlabex.interactionManager.textChatInteraction.BaseTextChatInteractionManager;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;

public class GenesysTextChatInteractionManager extends
		BaseTextChatInteractionManager<IGenesysTextChatInteractionWrapper> implements
		IGenesysTextChatInteractionManager {

	private GTGenesysConnectionManager connectionManager;
	
	public GenesysTextChatInteractionManager(
			ILog log, Object placeLock) {
		
		super(log);
		this.connectionManager = new GTGenesysConnectionManager(placeLock);
	}
	
	/**
	 * Each new wrapper is registered under eventID before being returned, so a later lookup by
	 * that ID finds it.
	 */
	@Override
	public IGenesysTextChatInteractionWrapper createTextChatInteractionWrapper(
			String eventID, TextChatInteraction interaction) {
		
		IGenesysTextChatInteractionWrapper result =
			new GenesysTextChatInteractionWrapper(interaction, super.log);
		this.setInteractionWrapper(eventID, result);
		return result;
	}
	
	@Override
	public GTGenesysConnectionManager getConnectionManager() {
		return this.connectionManager;
	}
	
	/**
	 * Always reports the state as valid.
	 */
	@Override
	public boolean isStateValid() {
		return true;
	}

}
