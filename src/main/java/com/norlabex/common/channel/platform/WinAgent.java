package com.norlabex.common.channel.platform;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;

import java.io.Serializable;

/**
 * The agent of a session whose client is no browser: its platform is the one of the platforms table
 * named GT_WINDOWS.
 */
public class WinAgent implements IAgent, Serializable
{
	private static final long serialVersionUID = 1L;

	public static final String FAMILY = "GT_WINDOWS";

	private PlatformsTable platformsTable;

	public Platform getPlatform()
	{
		return platformsTable == null ? null : new PlatformIdentifier(platformsTable).getPlatformForAgentString(FAMILY);
	}

	public Platform getBasicFamily()
	{
		return getPlatform();
	}

	public String getBasicFamilyName()
	{
		return FAMILY;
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
		return FAMILY;
	}

	public String getFullPlatform()
	{
		return FAMILY;
	}

	public String getAgentString()
	{
		return FAMILY;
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
