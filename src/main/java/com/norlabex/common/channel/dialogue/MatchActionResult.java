package com.norlabex.common.channel.dialogue;

import com.norlabex.pk.nav.EcmaEventWrapper;

public class MatchActionResult
{
	public MatchActionResult(EcmaEventWrapper arg0)
	{
	}
}

