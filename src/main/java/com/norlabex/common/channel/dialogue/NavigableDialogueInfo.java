package com.norlabex.common.channel.dialogue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the dialogue a session can go through next: what it leads to (its child) and the nodes
 * reachable beside it (its siblings).
 */
public class NavigableDialogueInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final List<NavigableDialogueInfo> siblings = new ArrayList<NavigableDialogueInfo>();
	private NavigableDialogueInfo child;

	public void addSibling(NavigableDialogueInfo sibling)
	{
		siblings.add(sibling);
	}

	public List<NavigableDialogueInfo> getSiblings()
	{
		return siblings;
	}

	/**
	 * @return the child given
	 */
	public NavigableDialogueInfo setChildDialogueInfo(NavigableDialogueInfo child)
	{
		this.child = child;
		return child;
	}

	public NavigableDialogueInfo getChildDialogueInfo()
	{
		return child;
	}
}
