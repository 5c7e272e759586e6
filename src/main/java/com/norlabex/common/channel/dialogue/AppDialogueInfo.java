package com.norlabex.common.channel.dialogue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The dialogue state of a whole session: its threads and thread groups, and the grammar rules
 * disabled.
 */
public class AppDialogueInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final DisabledGrammarRulesManager disabledGrammarRulesManager;
	private final Map<ThreadIdentifier, ThreadDialogueInfo> threads = new HashMap<ThreadIdentifier, ThreadDialogueInfo>();
	private final Map<String, ThreadGroupDialogueInfo> groups = new HashMap<String, ThreadGroupDialogueInfo>();

	public AppDialogueInfo(DisabledGrammarRulesManager disabledGrammarRulesManager)
	{
		this.disabledGrammarRulesManager = disabledGrammarRulesManager;
	}

	public DisabledGrammarRulesManager getDisabledGrammarRulesManager()
	{
		return disabledGrammarRulesManager;
	}

	/**
	 * Records a thread under the identifier of the process it is in.
	 */
	public void addThread(ThreadDialogueInfo thread)
	{
		threads.put(thread.getThreadCurrentProcess().getThreadID(), thread);
	}

	public ThreadDialogueInfo findThread(ThreadIdentifier threadID)
	{
		return threads.get(threadID);
	}

	/**
	 * @return the group of the threads forked beside the thread, made when first asked for
	 */
	public ThreadGroupDialogueInfo findThreadGroup(ThreadIdentifier threadID)
	{
		String key = (threadID == null ? "" : threadID.getParent() + "#" + threadID.getGroupID());
		ThreadGroupDialogueInfo group = groups.get(key);
		if (group == null)
		{
			group = new ThreadGroupDialogueInfo();
			groups.put(key, group);
		}
		return group;
	}
}
