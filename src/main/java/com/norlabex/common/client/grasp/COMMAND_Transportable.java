/*
 * Holds a command: an ID, two int and two string arguments, and a window ID. Setters cover all six
 * fields, but getters cover only the ID and the string arguments.
 */
package com.norlabex.common.client.grasp;

public class COMMAND_Transportable extends Transportable
{
	/**
	 * The two int arguments and WindowID have no getter, so readers take them from the public
	 * fields. code() returns 14 for every instance.
	 */
	public int CommandArg;
	public int CommandArg2;
	public String CommandCharArg;
	public String CommandCharArg2;
	public int CommandID;
	public String WindowID;

	public int code()
	{
		return 14;
	}

	public String getCommandCharArg()
	{
		return CommandCharArg;
	}

	public String getCommandCharArg2()
	{
		return CommandCharArg2;
	}

	public int getCommandID()
	{
		return CommandID;
	}

	public void setCommandArg(int commandArg)
	{
		CommandArg = commandArg;
	}

	public void setCommandArg2(int commandArg2)
	{
		CommandArg2 = commandArg2;
	}

	public void setCommandCharArg(String commandCharArg)
	{
		CommandCharArg = commandCharArg;
	}

	public void setCommandCharArg2(String commandCharArg2)
	{
		CommandCharArg2 = commandCharArg2;
	}

	public void setCommandID(int commandID)
	{
		CommandID = commandID;
	}

	public void setWindowID(String windowID)
	{
		WindowID = windowID;
	}
}

