package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.ProcedureReference;

public class MatchActionInfo
{
	public MatchActionInfo(String arg0)
	{
	}

	public ProcedureReference getProcRef()
	{
		return null;
	}

	public boolean isEscapeAction()
	{
		return false;
	}
}

