/*
 * Contract for reading messages from a stream into a handler, and for stopping that processing.
 */
package com.norlabex.win.v6;

import java.io.InputStream;

public interface IMessageProcessor
{
	public boolean readAndProcessMessage(InputStream inputStream, IMessageHandler messageHandler);
	public void terminateProcessor();
}
