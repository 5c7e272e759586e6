package com.norlabex.common.channel.platform;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;

public class PlatformIdentifier
{
	public PlatformIdentifier(PlatformsTable arg0)
	{
	}

	public Platform getPlatformForAgentString(String arg0)
	{
		return null;
	}
}
