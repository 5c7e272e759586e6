/*
 * Server-side platform settings: decorations added or removed per process path, a redirect URL,
 * and the client.
 */
package com.norlabex.common.channel.configuration;

import com.norlabex.pk.ecmas.common.IClient;

public interface IServerSidePlatformConfigurable
{
	void addDecoration(String processPath, IDecoration d);

	IClient getClient();

	void removeDecoration(String processPath);

	void setRedirectUrl(String url);
}
