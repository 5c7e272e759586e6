/*
 * Represents a fork in the lookahead tree. Its exit transitions are an ArrayList copy of the
 * fork's post transitions, taken when it is constructed. Its dialogue ID comes from
 * getForkDialogueInfoID, and hashCode returns that same ID. Asking it for dialogue info first
 * builds the info of every future sibling, then returns the thread group found in the application
 * info for the first sibling's thread identifier.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.NavigableDialogueInfo;
import com.norlabex.common.channel.dialogue.ProcessDialogueInfo;
import com.norlabex.common.channel.dialogue.ThreadGroupDialogueInfo;
import com.norlabex.common.channel.dialogue.ThreadIdentifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LookAheadForkReference extends LookAheadBaseReference {
	private static final long serialVersionUID = -5952658077944615118L;
	
	protected Fork fork = null;

	private List exitTransitions;

	public LookAheadForkReference(Fork fork) {
		super(fork);
		this.fork = fork;
		exitTransitions = new ArrayList(
				Arrays // Convert array to Arraylist
				.asList(fork.getPostTransitions()));
	}

	public String getName() {
		return "Fork";
	}
	
	public Transition[] exitTransitions() {
		Transition[] retval = new Transition[exitTransitions.size()];
		return (Transition[]) exitTransitions.toArray(retval);
	}
	
	public int getDialogueInfoID() {
		return getForkDialogueInfoID(fork);
	}
	
	/**
	 * Builds the dialogue info of all future siblings and returns the
	 * ThreadGroupDialogueInfo found for the ThreadIdentifier of the first
	 * sibling ProcessTreeNode
	 */
	public NavigableDialogueInfo getDialogueInfo(AppDialogueInfo info, ProcessDialogueInfo parentNodeInfo) {
		List siblings = getFutureSiblings();
		// Only the calls matter here and their results are discarded. Each sibling's info is built
		// before the thread group is looked up.
		for (Iterator it = siblings.iterator(); it.hasNext();) {
			ProcessTreeNode siblingNode = (ProcessTreeNode) it.next();			
			@SuppressWarnings("unused")
			NavigableDialogueInfo dlgInfo = siblingNode.getDialogueInfo(info, parentNodeInfo);
		}
		ProcessTreeNode siblingNode = (ProcessTreeNode) siblings.get(0);
		ThreadIdentifier groupID = siblingNode.getThreadIdentifier();
		return info.findThreadGroup(groupID);
	}
	
	/**
	 * Matching hashCode to the dialogue ID makes two fork references with the same ID hash alike.
	 */
	public int hashCode() {
		return getDialogueInfoID();
	}
}
