package com.norlabex.common.comms.event;

/**
 * A co-browse message from a client.
 */
public interface ICobrowseEvent
{
	String getMessage();
}
