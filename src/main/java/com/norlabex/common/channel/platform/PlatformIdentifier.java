package com.norlabex.common.channel.platform;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;

/**
 * Finds the platform of a platforms table that an agent string names.
 */
public class PlatformIdentifier
{
	private final PlatformsTable platformsTable;

	public PlatformIdentifier(PlatformsTable platformsTable)
	{
		this.platformsTable = platformsTable;
	}

	/**
	 * @return the first platform of the table whose name the agent string holds (ignoring case),
	 *         else the table's web platform, else null
	 */
	public Platform getPlatformForAgentString(String agentString)
	{
		String agent = agentString == null ? "" : agentString.toUpperCase();
		Platform web = null;
		for (int i = 0;; i++)
		{
			Platform p = platformsTable.getPlatform(i);
			if (p == null)
			{
				break;
			}
			String name = p.getName();
			if (name != null && agent.indexOf(name.toUpperCase()) >= 0)
			{
				return p;
			}
			if (Agent.WEB.equals(name))
			{
				web = p;
			}
		}
		return web;
	}
}
