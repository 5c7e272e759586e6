package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.Fork;

import java.io.Serializable;

/**
 * Names a thread of a process tree: the thread it was forked from, the fork's group and its own
 * number within the group. The root thread has no parent.
 */
public class ThreadIdentifier implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final ThreadIdentifier parent;
	private final transient Fork fork;
	private final int groupID;
	private final int threadID;

	public ThreadIdentifier(ThreadIdentifier parent, Fork fork, int groupID, int threadID)
	{
		this.parent = parent;
		this.fork = fork;
		this.groupID = groupID;
		this.threadID = threadID;
	}

	/**
	 * The root thread.
	 */
	public ThreadIdentifier()
	{
		this(null, null, 1, 1);
	}

	/**
	 * @return the identifier of a thread the fork starts from this one
	 */
	public ThreadIdentifier addThread(Fork fork, int groupID, int threadID)
	{
		return new ThreadIdentifier(this, fork, groupID, threadID);
	}

	public ThreadIdentifier getParent()
	{
		return parent;
	}

	public Fork getFork()
	{
		return fork;
	}

	public int getGroupID()
	{
		return groupID;
	}

	public int getThreadID()
	{
		return threadID;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof ThreadIdentifier))
		{
			return false;
		}
		ThreadIdentifier other = (ThreadIdentifier) o;
		return groupID == other.groupID && threadID == other.threadID && (parent == null ? other.parent == null : parent.equals(other.parent));
	}

	public int hashCode()
	{
		return (parent == null ? 0 : parent.hashCode() * 31) + groupID * 17 + threadID;
	}

	public String toString()
	{
		return (parent == null ? "" : parent + "/") + groupID + "." + threadID;
	}
}
