package com.norlabex.common.channel.dialogue;

public class NavigableDialogueInfo
{
	public void addSibling(NavigableDialogueInfo arg0)
	{
	}
}
