/*
 * Checked wrapper thrown by session pop states, keeping the underlying failure as its cause.
 */
package com.norlabex.httpClient.comms.sessionPopper.client.popState;

public class SessionPopException extends Exception 
{
	private static final long serialVersionUID = -9075152026620136489L;

	public SessionPopException(Exception originalException)
	{
		super(originalException);
	}
}
