package com.norlabex.common.comms;

import java.util.Map;

/**
 * The chat channel a co-browse session talks to.
 */
public interface ICobrowseRequestListener
{
	String generateInitialPage(Map parameterMap);

	void sendRequestToChatServer(String message);
}
