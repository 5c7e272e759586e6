/*
 * Lookahead node for a Join that always exits through the join's single post-transition. When it
 * builds dialogue info, its future siblings are routed into the shared thread group's info rather
 * than under this node.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.Join;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.NavigableDialogueInfo;
import com.norlabex.common.channel.dialogue.ProcessDialogueInfo;
import com.norlabex.common.channel.dialogue.ThreadGroupDialogueInfo;
import com.norlabex.common.channel.dialogue.ThreadIdentifier;

import java.util.Iterator;

/**
 * Store the lookahead or the state of the process tree
 * 
 */
public class LookAheadJoinReference extends LookAheadBaseReference {
	
	private static final long serialVersionUID = 5749830846720443959L;
	protected Join join = null;
	private Transition postTransition;
	/**
	 * Stays null until setThreadGroup is called; getDialogueInfo looks up the group's info with
	 * it.
	 */
	private ThreadIdentifier threadGroup;
	
	public LookAheadJoinReference(Join join) {
		super(join);
		this.join = join;
		// Resolved once at construction, so exitTransitions always returns a one-element array
		// holding this transition.
		this.postTransition = join.getPostTransition().getTransition();
	}
	
	public String getName() {
		return "Join";
	}

	public Transition[] exitTransitions() {
		return new Transition[] {postTransition};
	}
	
	public ThreadIdentifier getThreadGroup() {
		return threadGroup;
	}

	public void setThreadGroup(ThreadIdentifier threadGroup) {
		this.threadGroup = threadGroup;
	}

	@SuppressWarnings("unchecked")
	public NavigableDialogueInfo getDialogueInfo(AppDialogueInfo info, ProcessDialogueInfo parentNodeInfo)
	{
		// siblings are added to the thread group rather than to the node
		ProcessDialogueInfo nodeInfo = createNodeInfo(info, parentNodeInfo);
		
		//find the thread group info
		ThreadGroupDialogueInfo groupInfo = info.findThreadGroup(this.threadGroup);
		// The flag is set before the loop, so only the first join of a group to reach here adds
		// siblings. Later joins still call getDialogueInfo on each sibling but discard the
		// results.
		boolean shouldAddSibling = !groupInfo.haveSiblingsBeenAdded();
		if (shouldAddSibling)
		{
			groupInfo.setSiblingsAdded(true);
		}
		
		for (Iterator it = getFutureSiblings().iterator(); it.hasNext();)
		{
			ProcessTreeNode sibling = (ProcessTreeNode) it.next();
			// Siblings are built under the caller's parent node info, not under this join's
			// nodeInfo.
			NavigableDialogueInfo siblingNodeInfo = sibling.getDialogueInfo(info, parentNodeInfo);
			if (shouldAddSibling && siblingNodeInfo != null)
			{
				groupInfo.addSibling(siblingNodeInfo);
			}
		}

		return nodeInfo;
	}
}
