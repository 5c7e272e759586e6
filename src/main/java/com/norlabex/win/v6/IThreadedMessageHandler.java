/*
 * A message handler that can also be told to terminate.
 */
package com.norlabex.win.v6;

public interface IThreadedMessageHandler extends IMessageHandler
{

	void terminate();
}
