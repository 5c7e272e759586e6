/*
 * The channel provider's listener is set and removed here, requests arrive as ICobrowseEvent, and
 * pushed messages go through the server push controller this returns.
 */
package com.norlabex.common.comms;

import com.norlabex.common.comms.event.ICobrowseEvent;

import java.util.Map;

/**
 * Handles co-browse requests for a session.
 */
public interface ICobrowseController
{
	void setChannelProviderCobrowseListener(ICobrowseRequestListener requestListener);

	void removeChannelProviderCobrowseListener();

	String createInitialPageContent(Map parameterMap) throws NullPointerException;

	void handleRequest(ICobrowseEvent event);

	void clean();

	ICobrowseServerPushController getCobrowseServerPushController();
}
