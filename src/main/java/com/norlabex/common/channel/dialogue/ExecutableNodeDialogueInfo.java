package com.norlabex.common.channel.dialogue;

public class ExecutableNodeDialogueInfo
{
	public ExecutableNodeDialogueInfo(int arg0, ThreadIdentifier arg1, String arg2)
	{
	}
}
