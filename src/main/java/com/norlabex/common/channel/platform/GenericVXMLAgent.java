package com.norlabex.common.channel.platform;

/**
 * The agent of a session whose client is no browser: its platform is the one of the platforms table
 * named GT_VXML.
 */
public class GenericVXMLAgent extends FamilyAgent
{
	private static final long serialVersionUID = 1L;

	public static final String FAMILY = "GT_VXML";

	public GenericVXMLAgent()
	{
		super(FAMILY);
	}
}
