package com.norlabex.common.comms;

import java.util.Collection;

/**
 * Sends the co-browse messages pushed for a client in the response to its waiting request.
 */
public interface ICobrowseResponseUpdater
{
	void sendResponse(Collection<String> returnMessageList);
}
