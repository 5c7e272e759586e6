/*
 * Binds one Asterisk Manager action, its connection and a timeout into an IPBXCommand. Its
 * runCommand sends the action, waits up to the timeout for the reply, and turns every kind of
 * failure into a PBXCommandException.
 */
package com.norlabex.pbx.asterisk.command;

import com.norlabex.pbx.PBXCommandException;

import java.io.IOException;

import net.sf.asterisk.manager.ManagerConnection;
import net.sf.asterisk.manager.TimeoutException;
import net.sf.asterisk.manager.action.ManagerAction;
import net.sf.asterisk.manager.response.ManagerResponse;

/**
 * Builds commands that send an action over an Asterisk Manager connection.
 */
public class ManagerCommandRunnerFactory
{
	/**
	 * @param timeout milliseconds to wait for the response
	 */
	public IPBXCommand createCommandRunner(final ManagerAction action, final ManagerConnection connection, final long timeout)
	{
		return new IPBXCommand()
		{
			public void runCommand() throws PBXCommandException
			{
				ManagerResponse response;
				try
				{
					// The runner keeps no result, so each runCommand call sends the action again.
					response = connection.sendAction(action, timeout);
				}
				catch (IOException e)
				{
					throw new PBXCommandException(e);
				}
				catch (TimeoutException e)
				{
					throw new PBXCommandException(e);
				}
				// A missing response and an "Error" response (in any letter case) both fail. The
				// message names the action and adds the response's own message only when a
				// response arrived.
				if (response == null || "Error".equalsIgnoreCase(response.getResponse()))
				{
					throw new PBXCommandException(action.getAction() + " failed"
						+ (response == null ? "" : ": " + response.getMessage()));
				}
			}
		};
	}
}
