/*
 * Sends a Message as a response, or as a request that returns a Message.
 */
package com.norlabex.win.v6;

import java.io.IOException;

public interface IMessageWriter
{
	public void respond(Message message);
	public Message makeRequest(Message message) throws IOException;
}
