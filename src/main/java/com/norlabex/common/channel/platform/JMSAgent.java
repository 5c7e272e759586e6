package com.norlabex.common.channel.platform;

/**
 * The agent of a session whose client is no browser: its platform is the one of the platforms table
 * named GT_WEB (a popped session is shown by the web client).
 */
public class JMSAgent extends FamilyAgent
{
	private static final long serialVersionUID = 1L;

	public static final String FAMILY = "GT_WEB";

	public JMSAgent()
	{
		super(FAMILY);
	}
}
