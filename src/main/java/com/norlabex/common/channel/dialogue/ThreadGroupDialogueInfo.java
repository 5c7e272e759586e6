package com.norlabex.common.channel.dialogue;

/**
 * The threads a fork starts, as siblings of one dialogue node.
 */
public class ThreadGroupDialogueInfo extends NavigableDialogueInfo
{
	private static final long serialVersionUID = 1L;

	private boolean siblingsAdded;

	public boolean haveSiblingsBeenAdded()
	{
		return siblingsAdded;
	}

	public void setSiblingsAdded(boolean siblingsAdded)
	{
		this.siblingsAdded = siblingsAdded;
	}
}
