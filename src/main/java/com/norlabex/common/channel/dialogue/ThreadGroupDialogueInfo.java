package com.norlabex.common.channel.dialogue;

public class ThreadGroupDialogueInfo
{
	private boolean siblingsAdded;

	public void addSibling(NavigableDialogueInfo arg0)
	{
	}

	public Object haveSiblingsBeenAdded()
	{
		return null;
	}

	public void setSiblingsAdded(boolean siblingsAdded)
	{
		this.siblingsAdded = siblingsAdded;
	}
}
