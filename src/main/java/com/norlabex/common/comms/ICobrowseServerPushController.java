package com.norlabex.common.comms;

import java.util.List;

/**
 * Holds the co-browse messages waiting to be pushed to a client.
 */
public interface ICobrowseServerPushController
{
	void depositPushMessage(String msg);

	void withdrawPushMessages(ICobrowseResponseUpdater responseUpdater);

	void processCobrowseMessages(ICobrowseResponseUpdater responseUpdater, List<String> msgs);
}
