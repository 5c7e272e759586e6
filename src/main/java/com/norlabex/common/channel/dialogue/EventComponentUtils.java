package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.EventComponent;

public class EventComponentUtils
{
	public static boolean supportsEvent(EventComponent arg0, int arg1)
	{
		return false;
	}
}

