package com.norlabex.common.channel.dialogue;

public class AppDialogueInfo
{
	public AppDialogueInfo(DisabledGrammarRulesManager arg0)
	{
	}

	public ThreadIdentifier addThread(ThreadDialogueInfo arg0)
	{
		return null;
	}

	public ThreadDialogueInfo findThread(ThreadIdentifier arg0)
	{
		return null;
	}

	public ThreadGroupDialogueInfo findThreadGroup(ThreadIdentifier arg0)
	{
		return null;
	}
}
