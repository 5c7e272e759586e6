/*
 * Callback contract for receiving one Message at a time.
 */
package com.norlabex.win.v6;

public interface IMessageHandler
{
	public void handleMessage(Message message);
}
