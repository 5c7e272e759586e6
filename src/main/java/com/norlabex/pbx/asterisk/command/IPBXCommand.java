package com.norlabex.pbx.asterisk.command;

import com.norlabex.pbx.PBXCommandException;

/**
 * A command sent to the PBX.
 */
public interface IPBXCommand
{
	/**
	 * Sends the command and waits for its response.
	 *
	 * @throws PBXCommandException if it cannot be sent, times out or the PBX reports an error
	 */
	public void runCommand() throws PBXCommandException;
}
