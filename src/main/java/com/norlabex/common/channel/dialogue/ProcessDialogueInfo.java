package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.ProcessDefinition;
import java.util.List;

public class ProcessDialogueInfo
{
	private NavigableDialogueInfo childDialogueInfo;

	public ProcessDialogueInfo(ProcessDefinition arg0, Object arg1, String arg2, int arg3, int arg4, ThreadIdentifier arg5, boolean arg6)
	{
	}

	public void addFormDialogueInfo(List arg0)
	{
	}

	public Object getThreadID()
	{
		return null;
	}

	public boolean isLookAhead()
	{
		return false;
	}

	public NavigableDialogueInfo setChildDialogueInfo(NavigableDialogueInfo arg0)
	{
		this.childDialogueInfo = arg0;
	}
}
