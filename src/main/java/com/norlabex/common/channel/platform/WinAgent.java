package com.norlabex.common.channel.platform;

/**
 * The agent of a session whose client is no browser: its platform is the one of the platforms table
 * named GT_WINDOWS.
 */
public class WinAgent extends FamilyAgent
{
	private static final long serialVersionUID = 1L;

	public static final String FAMILY = "GT_WINDOWS";

	public WinAgent()
	{
		super(FAMILY);
	}
}
