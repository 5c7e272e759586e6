/*
 * Binds the platform configuration interface to one client given at construction. Adding and
 * removing decorations are accepted with empty bodies. A redirect URL is forwarded to that client
 * as command 719 carrying the URL.
 */
package com.norlabex.pk.comms;

import com.norlabex.common.channel.configuration.IDecoration;
import com.norlabex.common.channel.configuration.IServerSidePlatformConfigurable;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;

public class ServerSidePlatformConfigured implements IServerSidePlatformConfigurable {
	private static final long serialVersionUID = -195218454551066547L;
	private final IClient client;	
	
	/**
	 * Creates a new instance of ServerSidePlatformConfigured
	 */
	public ServerSidePlatformConfigured(IClient client) {
		this.client = client;
	}

	public void addDecoration(String processPath, IDecoration d) {
	}

	public void removeDecoration(String processPath) {
	}

	public void setRedirectUrl(String url) {
		getClient().sendCommand(new Command(719, url));
	}

	public IClient getClient() {
		return client;
	}
}
