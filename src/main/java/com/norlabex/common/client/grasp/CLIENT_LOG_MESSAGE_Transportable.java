/*
 * Holds a client log entry as four strings: level, message, source and time. Each has a getter and
 * no setter, so writers set the public fields directly.
 */
package com.norlabex.common.client.grasp;

public class CLIENT_LOG_MESSAGE_Transportable extends Transportable
{
	public String Level;
	public String Message;
	public String Source;
	public String Time;

	public int code()
	{
		return 202;
	}

	public String getLevel()
	{
		return Level;
	}

	public String getMessage()
	{
		return Message;
	}

	public String getSource()
	{
		return Source;
	}

	public String getTime()
	{
		return Time;
	}
}

