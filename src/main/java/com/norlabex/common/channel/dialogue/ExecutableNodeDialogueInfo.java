package com.norlabex.common.channel.dialogue;

/**
 * A node of the dialogue that runs something other than a process: an activity, a decision...
 */
public class ExecutableNodeDialogueInfo extends NavigableDialogueInfo
{
	private static final long serialVersionUID = 1L;

	private final int nodeID;
	private final ThreadIdentifier threadID;
	private final String name;

	public ExecutableNodeDialogueInfo(int nodeID, ThreadIdentifier threadID, String name)
	{
		this.nodeID = nodeID;
		this.threadID = threadID;
		this.name = name;
	}

	public int getNodeID()
	{
		return nodeID;
	}

	public ThreadIdentifier getThreadID()
	{
		return threadID;
	}

	public String getName()
	{
		return name;
	}
}
