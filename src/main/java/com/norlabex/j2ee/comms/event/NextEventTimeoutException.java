/*
 * Unchecked exception thrown when the wait for the client's next event runs out of time.
 */
package com.norlabex.j2ee.comms.event;

public class NextEventTimeoutException extends RuntimeException
{
	private static final long serialVersionUID = -7780421640632323980L;

	public NextEventTimeoutException(String msg)
	{
		super(msg);
	}

}
