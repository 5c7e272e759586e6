/*
 * Stands for a non-browser client known only by a family name given to the constructor, which also
 * serves as its agent string and platform names. The platform is found on each call by matching
 * that name against the table set with setPlatformsTable. HTTP accept, request ID and SOAP action
 * are null, pairs split on '&', and cookies are reported as unsupported.
 */
package com.norlabex.common.channel.platform;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;

import java.io.Serializable;

/**
 * The agent of a session whose client is no browser: its platform is the one of the platforms table
 * that has the agent's family name.
 */
abstract class FamilyAgent implements IAgent, Serializable
{
	private static final long serialVersionUID = 1L;

	private final String family;

	private PlatformsTable platformsTable;

	protected FamilyAgent(String family)
	{
		this.family = family;
	}

	public Platform getPlatform()
	{
		// Null until a table is set. Otherwise it is the first table platform whose name occurs in
		// the family, ignoring case (GT_WINDOWS for a WinAgent), else the table's web platform.
		return platformsTable == null ? null : new PlatformIdentifier(platformsTable).getPlatformForAgentString(family);
	}

	public Platform getBasicFamily()
	{
		return getPlatform();
	}

	public String getBasicFamilyName()
	{
		return family;
	}

	public void setPlatformsTable(PlatformsTable platformsTable)
	{
		this.platformsTable = platformsTable;
	}

	public PlatformsTable getPlatformsTable()
	{
		return platformsTable;
	}

	public String getSpecificPlatformName()
	{
		return family;
	}

	public String getFullPlatform()
	{
		return family;
	}

	public String getAgentString()
	{
		return family;
	}

	public String getHttpAccept()
	{
		return null;
	}

	public String getRequestID()
	{
		return null;
	}

	public String getSoapAction()
	{
		return null;
	}

	public char getPairsDelimiter()
	{
		return '&';
	}

	public boolean hasCookieSupport()
	{
		return false;
	}
}
